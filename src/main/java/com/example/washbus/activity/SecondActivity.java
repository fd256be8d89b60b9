/*
 * Hosts four pages (waiting to grab, in service, completed and personal) in a ViewPager and polls
 * the server for new orders. init builds the tabs and the polling TimerTask, and onCreate then
 * schedules that task every 20 seconds on the Timer's own thread. When the newest returned order
 * has an id above the LastId stored in the save preferences, the task sends message 0. handler
 * then switches to the first page and refreshes fragment1. onDestroy cancels the timer, and a
 * second back press within two seconds clears isLogin and kills the process.
 */
package com.example.washbus.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.washbus.R;
import com.example.washbus.bean.GetOrderListBean;
import com.example.washbus.bean.OrderBean;
import com.example.washbus.fragment.Fragment1;
import com.example.washbus.fragment.Fragment2;
import com.example.washbus.fragment.Fragment3;
import com.example.washbus.fragment.Fragment4;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class SecondActivity extends FragmentGroupActivity {
	
	
	private ArrayList<Tab> tabs;
	private Fragment1 fragment1;
	private Fragment2 fragment2;
	private Fragment3 fragment3;
	private Fragment4 fragment4;
	
	private ViewPager vp;
	private RadioGroup rg_choose;
	private long mExitTime;
	private SharedPreferences preferences;
	private View view_newOrder;
	/**
	 * Assigned only by the polling task, from the LastId preference; it holds the id that the
	 * first returned order is compared against.
	 */
	private int lastId;
	
	/**
	 * One Timer per activity; its background thread runs task, and cancel in onDestroy stops
	 * further runs.
	 */
	private final Timer timer = new Timer();
	private TimerTask task;
	
	/**
	 * Created on the main thread with the activity, so message 0 from the timer thread is handled
	 * where views and fragments can be touched.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				vp.setCurrentItem(0);
				fragment1.refersh();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// Must follow init, because task is only created there. The first poll comes 20 seconds
		// after creation, then one every 20 seconds.
		timer.schedule(task, 20000, 20000);
	}

	private void init() {
		
		preferences = getSharedPreferences("save", MODE_PRIVATE);
		vp = (ViewPager)findViewById(R.id.second_vp);
		view_newOrder = findViewById(R.id.second_view_neworder);
		// With four pages, a limit of 3 keeps every other page retained while one is shown.
		vp.setOffscreenPageLimit(3);
		
		tabs = new ArrayList<Tab>();
		fragment1 = new Fragment1();
		// fragment1 is kept in a field because handler calls its refersh; the other fragments are
		// held only in tabs.
		tabs.add(new Tab("待抢", new int[]{R.drawable.waitinggrab,R.drawable.waitinggrab1}, "Fragment1", fragment1));
		tabs.add(new Tab("服务中", new int[]{R.drawable.inservice,R.drawable.inservice1}, "Fragment2", new Fragment2()));
		tabs.add(new Tab("已完成", new int[]{R.drawable.complete,R.drawable.complete1}, "Fragment3", new Fragment3()));
		tabs.add(new Tab("个人", new int[]{R.drawable.personal,R.drawable.personal1}, "Fragment4", new Fragment4()));
		
		initItems(tabs, 0, 0);

		task = new TimerTask() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient(); 
				//请求超时  
				httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);  
				//读取超时  
				httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 30000);  
				//2.创建HttpPost对象  
				HttpPost httpPost=new HttpPost(LoginActivity.serverUrl + "/API/GetLeatestOrders?");  
				try {
					List<NameValuePair> params=new ArrayList<NameValuePair>();  
					// Each poll sends the id and password kept in LoginActivity's static fields.
					params.add(new BasicNameValuePair("Id",LoginActivity.userId+""));
					params.add(new BasicNameValuePair("Password",LoginActivity.password));
					httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
					HttpResponse httpResp = httpClient.execute(httpPost);//执行post请求  
					// 判断请求是否成功  
					int code = httpResp.getStatusLine().getStatusCode();  
					if (HttpStatus.SC_OK == code) {  
						// 4.获取服务器返回的数据  
						HttpEntity entity = httpResp.getEntity();  
						String content = EntityUtils.toString(entity, "UTF-8");
						Gson gson=new Gson();
						GetOrderListBean orderListBean=gson.fromJson(content, GetOrderListBean.class);
						List<OrderBean>newOrderList=orderListBean.getData();
						lastId=preferences.getInt("LastId", -1);
						// Only the first order's id is compared. With LastId 40, a first id of 41
						// triggers a refresh and 40 does not; with no LastId stored, the default
						// -1 lets any order through.
						if(newOrderList!=null&&newOrderList.size()>0&&newOrderList.get(0).getId()>lastId){
							Log.i("service",newOrderList.get(0).getId()+"");
							// The task runs off the main thread, so the page switch and refresh
							// are handed to handler.
							handler.sendEmptyMessage(0);
						}
					}  
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} 
				catch (IOException e) {
					e.printStackTrace();	

				} catch (RuntimeException e) {//返回数据无法解析
					e.printStackTrace();
				}

			}
		};
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
				boolean ret = false;
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN&&event.getRepeatCount() == 0) {
					// mExitTime starts at 0, so the first back press always lands here. So does
					// any press more than two seconds after the last one: it only shows the hint
					// and restarts the two-second window.
					if ((System.currentTimeMillis() - mExitTime) > 2000) {
						Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
						mExitTime = System.currentTimeMillis();
					} else {
						// commit writes isLogin synchronously, so the flag is saved before
						// killProcess ends the app.
						preferences.edit().putBoolean("isLogin", false).commit();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				} else {
					// Every other key, and back-key releases or repeats, go to the normal
					// dispatch.
					ret = super.dispatchKeyEvent(event);
				}
				return ret;
			}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

}

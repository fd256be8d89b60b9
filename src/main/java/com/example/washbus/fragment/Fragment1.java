/*
 * Shows the latest orders from the server in a pull-to-refresh list and lets the user claim one by
 * tapping its state button. Background threads post form-encoded requests carrying LoginActivity's
 * userId and password, and report back through the handler by message code: 0 shows the fetched
 * list, 1 removes a claimed row, 8 shows a network failure toast, 11 drives the bell. When the
 * first fetched order has an Id above the LastId saved in the "save" preferences, that Id is
 * stored and a ringing run starts. The player, preferences and views are set up in
 * onActivityCreated before the first fetch, and the player and pending bell message are torn down
 * in onDestroy.
 */
package com.example.washbus.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.washbus.R;
import com.example.washbus.activity.LoginActivity;
import com.example.washbus.bean.GetOrderListBean;
import com.example.washbus.bean.OrderBean;
import com.example.washbus.view.MyDialog;
import com.example.washbus.view.RefreshableView;
import com.example.washbus.view.RefreshableView.PullToRefreshListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Fragment1 extends Fragment {
	private RefreshableView rv;
	private ListView lv;
	/**
	 * Ids of the orders from the last successful fetch, rebuilt by GetNewOrderThread; the claim
	 * click checks a row's order against it.
	 */
	public int[] orderIds;
	OrderListAdapter adapter;
	MyDialog dialog;
	private List<OrderBean> newOrderList;
	private static final String TAG = "Fragment1";
	private int mid;
	private MediaPlayer mp;
	/**
	 * Counts how many times the bell has been started in the current ringing run; message 11 stops
	 * rescheduling once it reaches 3.
	 */
	private int songNum = 0;
	/**
	 * True while a ringing run is active; a new order sets it, and a claim or the end of the run
	 * clears it.
	 */
	private boolean songstate = false;
	/**
	 * Keeps LastId, the first-order Id already announced, across launches so the same order does
	 * not ring twice.
	 */
	private SharedPreferences preferences;
	private Editor localEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tab1, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views, preferences and player must exist before the first fetch, because its reply makes
		// the handler touch lv, rv, preferences and mp.
		intiValues();
		refersh();
	}

	/**
	 * Starts a fetch on a new thread and returns at once; the list changes later, when the handler
	 * receives message 0 or 8.
	 */
	public void refersh() {
		new GetNewOrderThread().start();
	}

	private void intiValues() {
		// One player for the bell sound, reused for every ring and released in onDestroy.
		mp = MediaPlayer.create(getActivity(), R.raw.bell2);
		preferences = getActivity().getSharedPreferences("save",
				Context.MODE_PRIVATE);
		localEditor = preferences.edit();
		newOrderList = new ArrayList<OrderBean>();
		rv = (RefreshableView) getView().findViewById(R.id.tab1_rv);
		lv = (ListView) getView().findViewById(R.id.tab1_lv);
		dialog = new MyDialog(getActivity());
		// Each pull starts another fetch; the handler ends the refresh animation with
		// finishRefreshing on message 0 or 8.
		rv.setOnRefreshListener(new PullToRefreshListener() {

			@Override
			public void onRefresh() {
				new GetNewOrderThread().start();
			}
		}, 0);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// Pausing and removing any pending message 11 before release keeps a scheduled ring from
		// touching a released player.
		if(mp.isPlaying())
		{
			mp.pause();
		}
		handler.removeMessages(11);
		mp.release();
		super.onDestroy();
	}

	public Handler handler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			if (getActivity() == null) return;// 界面已销毁
			switch (msg.what) {
			case 0:
				// A new adapter wraps the list the fetch thread just assigned, so the ListView
				// always shows the latest reply.
				adapter = new OrderListAdapter(newOrderList);
				if(newOrderList.size()>0){
					// Only the first order's Id is compared, treating it as the newest; e.g.
					// LastId 40 and first Id 42 stores 42 and rings, while a later fetch still
					// headed by 42 stays silent. With nothing saved, the default -1 makes any
					// non-negative Id count as new.
					if(newOrderList.get(0).getId()>preferences.getInt("LastId", -1)){
						localEditor.putInt("LastId", newOrderList.get(0).getId());
						localEditor.commit();
						// During an active run the stored Id still moves up, but no second run is
						// started.
						if(!songstate){
							songNum = 0;
							songstate = true;
							handler.sendEmptyMessage(11);
						}
					}
				}
				adapter.notifyDataSetChanged();
				lv.setAdapter(adapter);
				rv.finishRefreshing();
				break;
			case 1:
				// arg1 carries the tapped row's position, so the entry at that index of
				// newOrderList is dropped; the reply text in obj is not read here.
				newOrderList.remove(msg.arg1);
				adapter.notifyDataSetChanged();
				break;
			case 8:
				Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
				rv.finishRefreshing();
				break;
			case 11:
				// ring the bell up to 3 times, every 20 seconds
				if(songstate  && songNum != 3){
					if(mp != null)
						mp.stop();
					try {
						// When playback ends the listener removes itself and replays once if the
						// run is still active, so each scheduled ring can sound twice.
						mp.setOnCompletionListener(new OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.setOnCompletionListener(null);
								try {
									if(mp != null){
										mp.stop();
									}
									if(songstate){
										mp.prepare();
										mp.start();
									}
								} catch (Exception ex) {
								    ex.printStackTrace();
								} 
							}
						});
						if(songstate){
							mp.prepare();
							mp.start();
						}else{
							// A run cleared by a claim ends here: songNum becomes 3 and the break
							// leaves the switch, skipping the increment and the next schedule.
							songNum = 3;
							break;
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}catch (IOException e) {
						e.printStackTrace();
					}
					songNum++;
					// Queues the next ring; onDestroy removes it if it is still pending.
					handler.sendEmptyMessageDelayed(11, 20000);
				}else{
					songNum = 0;
					songstate = false;
				}
				
				break;
			}
		};
	};

	/**
	 * Network work runs off the UI thread, with 30-second connect and read timeouts; results reach
	 * the UI only through handler messages.
	 */
	class GetNewOrderThread extends Thread {
		@Override
		public void run() {
			Log.i(TAG,"GetNewOrderThread");
			HttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
			HttpPost httpPost = new HttpPost(
					LoginActivity.serverUrl + "/API/GetLeatestOrders?");
			List<NameValuePair> data = null;
			try {
				data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("Id", LoginActivity.userId + ""));
				data.add(new BasicNameValuePair("Password",
						LoginActivity.password));
				httpPost.setEntity(new UrlEncodedFormEntity(data, "utf-8"));
				System.out.println("get userinfo to prosess**********");
				HttpResponse response = client.execute(httpPost);
				int code = response.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK == code) {
					String resultString = EntityUtils.toString(
							response.getEntity(), "UTF-8");
					Gson gson = new Gson();
					GetOrderListBean olb = gson.fromJson(resultString,
							GetOrderListBean.class);
					// newOrderList is replaced here on the worker thread, and orderIds is rebuilt
					// from it before message 0 asks the UI to show it.
					newOrderList = olb.getData();
					orderIds = new int[newOrderList.size()];
					for (int i = 0; i < newOrderList.size(); i++) {
						orderIds[i] = newOrderList.get(i).getId();
					}
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(8);
				}
			} catch (UnsupportedEncodingException e) {
				// An encoding failure posts no message, so the displayed list stays as it was.
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(8);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(8);
			} catch (RuntimeException e) {//返回数据无法解析
				// An empty body makes Gson return null, so the dereference that follows also ends
				// up in this branch along with malformed JSON.
				e.printStackTrace();
				handler.sendEmptyMessage(8);
			}
		}
	}

	/**
	 * Posts an order id and a new state; only an HTTP 200 reply sends message 1 with the row
	 * position, so any other status leaves the row in place.
	 */
	class ChangeStateThread extends Thread {
		int orderId;
		int orderState;
		int mposition;
		
		ChangeStateThread(int orderId,int orderState,int position){
			this.orderId = orderId;
			this.orderState = orderState;
			this.mposition = position;
		}
		@Override
		public void run() {
			Log.i(TAG,"抢单线程--ChangeStateThread");
			HttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
			HttpPost httpPost = new HttpPost(LoginActivity.serverUrl + "/API/ChangeOderState?");
			List<NameValuePair> data = null;
			try {
				data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("Id", LoginActivity.userId + ""));
				data.add(new BasicNameValuePair("Password", LoginActivity.password));
				data.add(new BasicNameValuePair("OrderId", orderId + ""));
				data.add(new BasicNameValuePair("State", orderState + ""));
				
				httpPost.setEntity(new UrlEncodedFormEntity(data, "utf-8"));
				System.out.println("get userinfo to prosess**********");
				HttpResponse response = client.execute(httpPost);
				int code = response.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK == code) {
					String resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
					System.out.println("------json数据-------" + resultString);
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = resultString;
					msg.arg1 = mposition;
					handler.sendMessage(msg);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(8);
			}
			
			
		}
	}

	/**
	 * Binds each row straight from the list given at construction; getItemId is simply the
	 * position.
	 */
	class OrderListAdapter extends BaseAdapter {
		private List<OrderBean> orderList;

		public OrderListAdapter(List<OrderBean> orderList) {
			this.orderList = orderList;
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList != null ? orderList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View vConvertView = convertView;
			ViewHolder viewHolder = null;
			// Child views are looked up once per inflated row and reused through the tag when the
			// ListView recycles that row.
			if (vConvertView == null) {
				vConvertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.order_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_get_type = (TextView) vConvertView
						.findViewById(R.id.tv_get_type);
				viewHolder.tv_get_address = (TextView) vConvertView
						.findViewById(R.id.tv_get_address);
				viewHolder.tv_back_type = (TextView) vConvertView
						.findViewById(R.id.tv_back_type);
				viewHolder.tv_back_address = (TextView) vConvertView
						.findViewById(R.id.tv_back_address);
				viewHolder.tv_user = (TextView) vConvertView
						.findViewById(R.id.tv_user);
				viewHolder.tv_order_time = (TextView) vConvertView
						.findViewById(R.id.tv_order_time);
				viewHolder.tv_creat_time = (TextView) vConvertView
						.findViewById(R.id.tv_creat_time);
				viewHolder.iv_orderstate = (ImageView) vConvertView
						.findViewById(R.id.iv_orderstate);
				viewHolder.iv_orderstate.setImageResource(R.drawable.iv_orderstate_bg);
				viewHolder.iv_orderstate_1 = (ImageView) vConvertView
						.findViewById(R.id.iv_orderstate_1);
				vConvertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) vConvertView.getTag();
			}
			viewHolder.tv_get_type.setText("上门取件");
			viewHolder.tv_get_address.setText(orderList.get(position)
					.getPickUpAddressId());
			viewHolder.tv_back_type.setText("上门送件");
			viewHolder.tv_back_address.setText(orderList.get(position)
					.getDeliceryAddressId());
			viewHolder.tv_user.setText("用户：" + orderList.get(position).getUserName());
			viewHolder.tv_creat_time.setText(orderList.get(position)
					.getOrderDate());
			viewHolder.tv_order_time
					.setText(orderList.get(position).getDeliveryTime());
			String str = "";
			for (int i = 0; i < orderList.get(position).getOrderDetail()
					.size(); i++) {
				str = str
						+ orderList.get(position).getOrderDetail().get(i)
								.getClothes()
						+ "X"
						+ orderList.get(position).getOrderDetail().get(i)
								.getCount() + "\n";
			}

			// State 4 hides the claim button and states 0 to 3 show it; any other value keeps
			// whatever visibility the recycled row had.
			if (orderList.get(position).getState() == 0) {
				viewHolder.iv_orderstate.setVisibility(View.VISIBLE);
			} else if (orderList.get(position).getState() == 1) {
				viewHolder.iv_orderstate.setVisibility(View.VISIBLE);
			} else if (orderList.get(position).getState() == 2) {
				viewHolder.iv_orderstate.setVisibility(View.VISIBLE);
			} 
			else if (orderList.get(position).getState() == 3) {
				viewHolder.iv_orderstate.setVisibility(View.VISIBLE);
			} 
			else if (orderList.get(position).getState() == 4) {	
				viewHolder.iv_orderstate.setVisibility(View.GONE);
			} 

			// A fresh listener per bind captures this row's position, so a recycled view claims
			// the order it now shows.
			viewHolder.iv_orderstate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The order counts as listed when its Id appears in orderIds from the last
					// fetch; otherwise a toast says it was already taken.
					boolean isListed = false;
					for (int i = 0; i < orderIds.length; i++) {
						if (newOrderList.get(position).getId() == orderIds[i]) {
							isListed = true;
						}
					}
					if (isListed) {
						// Clearing songstate stops the bell: a pending message 11 ends the run,
						// and the completion listener skips its replay.
						songstate = false;
							 // Requests state 1 for this order and passes the position so that
							 // message 1 can remove the row.
							 new ChangeStateThread(newOrderList.get(position).getId(), 1, position).start();
						
					} else {
						Toast.makeText(getActivity(), "订 单已被抢", Toast.LENGTH_LONG).show();
					}
				}
			});

			return vConvertView;
		}
	}

	/**
	 * Cached child views of one order row, stored as the row view's tag.
	 */
	class ViewHolder {
		TextView tv_get_type;
		TextView tv_get_address;
		TextView tv_back_type;
		TextView tv_back_address;
		TextView tv_user;
		TextView tv_order_time;
		TextView tv_creat_time;
		ImageView iv_orderstate;
		ImageView iv_orderstate_1;
	}
}

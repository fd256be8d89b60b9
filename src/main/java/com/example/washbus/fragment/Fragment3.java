/*
 * Shows the current user's orders whose state is 4 in a read-only pull-to-refresh list. On opening
 * and on each pull, GetOrderThread posts the user's Id and Password to GetOwnOrders on a worker
 * thread. It stores the parsed list in orderList and signals the handler. The handler keeps only
 * state-4 orders in accomplishList, toggles the empty placeholder, sets a new adapter and ends the
 * refresh. On any failure message it shows a toast instead.
 */
package com.example.washbus.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * 已完成订单
 */
public class Fragment3 extends Fragment {
	private final static String TAG = "Fragment3";
	/**
	 * Codes are used only by this fragment's handler.
	 */
	private static final int GET_ORDER_SUCC = 0;
	private static final int GET_ORDER_NET_FAIL = 8;
	
	/**
	 * Placeholder that the handler shows when no completed orders remain after filtering.
	 */
	private View view_null;
	private RefreshableView rv;
	private ListView lv;
	OrderListAdapter adapter;
	/**
	 * Whole list from the last successful load, assigned on the worker thread and read by the
	 * handler after GET_ORDER_SUCC.
	 */
	private List<OrderBean> orderList;
	/**
	 * Orders with state 4; the same instance is cleared and refilled on every successful load.
	 */
	private List<OrderBean> accomplishList;
	MyDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tab3, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onCreateView");
		
		// Views and lists must be set before the first load, since the handler uses them.
		intiValues();
		new GetOrderThread().start();
	}

	private void intiValues() {
		view_null=getView().findViewById(R.id.tab3_view_null);
		orderList = new ArrayList<OrderBean>();
		accomplishList=new ArrayList<OrderBean>();
		rv=(RefreshableView)getView().findViewById(R.id.tab3_rv);
		lv= (ListView) getView().findViewById(R.id.tab3_lv);
		dialog = new MyDialog(getActivity());

		// Each pull fetches the whole list again; finishRefreshing runs in the handler for both
		// success and failure.
		rv.setOnRefreshListener(new PullToRefreshListener() {
			
			@Override
			public void onRefresh() {
				new GetOrderThread().start();
				
			}
		}, 0);
	}

	/**
	 * Read-only adapter over the list given at construction; rows have no click actions.
	 */
	class OrderListAdapter extends BaseAdapter {

		private List<OrderBean> orderList;

		public OrderListAdapter(List<OrderBean> orderList) {
			this.orderList = orderList;
		}

		public int getCount() {
			return orderList.size();
		}

		public Object getItem(int position) {
			return orderList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Child views are found once per inflated row and kept in the tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.order_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_get_type = (TextView) convertView
						.findViewById(R.id.tv_get_type);
				viewHolder.tv_get_address = (TextView) convertView
						.findViewById(R.id.tv_get_address);
				viewHolder.tv_back_type = (TextView) convertView
						.findViewById(R.id.tv_back_type);
				viewHolder.tv_back_address = (TextView) convertView
						.findViewById(R.id.tv_back_address);
				viewHolder.tv_user = (TextView) convertView
						.findViewById(R.id.tv_user);
				viewHolder.tv_mobile = (TextView) convertView
						.findViewById(R.id.tv_mobile);
				viewHolder.tv_mobile.setVisibility(View.VISIBLE);
				viewHolder.tv_order_time = (TextView) convertView
						.findViewById(R.id.tv_order_time);
				viewHolder.tv_creat_time = (TextView) convertView
						.findViewById(R.id.tv_creat_time);
				viewHolder.iv_orderstate = (ImageView) convertView
						.findViewById(R.id.iv_orderstate);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}

			// The state image is hidden on every bind, so a recycled row never shows one.
			viewHolder.iv_orderstate.setVisibility(View.GONE);
			viewHolder.tv_get_type.setText("上门取件");
			viewHolder.tv_get_address.setText(orderList.get(position)
					.getPickUpAddressId());
			viewHolder.tv_back_type
					.setText("上门送件");
			viewHolder.tv_back_address.setText(orderList.get(position)
					.getDeliceryAddressId());
			viewHolder.tv_user.setText("用户名：" + orderList.get(position).getUserName());
			viewHolder.tv_mobile.setText("电    话："
					+ orderList.get(position).getUserPhoneNumber());
			viewHolder.tv_creat_time.setText(orderList.get(position)
					.getOrderDate());
			viewHolder.tv_order_time.setText(orderList.get(position)
					.getDeliveryTime());

			return convertView;
		}
	}

	/**
	 * Bound to the looper of the thread that created the fragment, so the view updates below run
	 * there, not on the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) return;// 界面已销毁
			switch (msg.what) {
			case GET_ORDER_SUCC:
				// Cleared before filtering, so repeated loads do not duplicate rows.
				accomplishList.clear();
				for(int i=0;i<orderList.size();i++){
					// Only state 4 is kept; every other state is dropped.
					if(orderList.get(i).getState()==4){
						accomplishList.add(orderList.get(i));
						
					}
				}
				
				// Placeholder shown only when no state-4 order exists.
				if(accomplishList.size()>0){
					view_null.setVisibility(View.GONE);
				} else {
					view_null.setVisibility(View.VISIBLE);
				}
				
				// A new adapter is set on every load over the reused accomplishList.
				adapter=new OrderListAdapter(accomplishList);
				lv.setAdapter(adapter);
				rv.finishRefreshing();
				break;
			case GET_ORDER_NET_FAIL:
				Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT)
				.show();
				rv.finishRefreshing();
				break;
			}

		}
	};
	
	class ViewHolder {
		ImageView iv_orderstate;
		TextView tv_get_type;
		TextView tv_back_type;
		TextView tv_get_address;
		TextView tv_back_address;
		TextView tv_user;
		TextView tv_mobile;
		TextView tv_order_time;
		TextView tv_creat_time;
	}

	
	/**
	 * 异步获取订单信息，以获取状态为已完成的订单
	 */
	class GetOrderThread extends Thread {
		@Override
		public void run() {
			Log.i(TAG, "GetOrderThread");
			HttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			// Connect and read timeouts are each 30 * 1000 = 30000 ms.
			HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
			HttpConnectionParams.setSoTimeout(params, 30 * 1000);
			// The endpoint returns all of the user's orders; completed ones are picked out
			// client-side in the handler.
			HttpPost post = new HttpPost(LoginActivity.serverUrl + "/API/GetOwnOrders?");

			String value;
			try {

				List<NameValuePair> paramList=new ArrayList<NameValuePair>();
				// userId is concatenated with an empty string to form the Id parameter.
				paramList.add(new BasicNameValuePair("Id",LoginActivity.userId+""));
				paramList.add(new BasicNameValuePair("Password",LoginActivity.password));
				
				post.setEntity(new UrlEncodedFormEntity(paramList, "utf-8"));
				HttpResponse httpResponse=client.execute(post);
				int httpResponseCode=httpResponse.getStatusLine().getStatusCode();
				// Any status other than 200 sends the failure code.
				if(HttpStatus.SC_OK==httpResponseCode){
				
					value=EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					
					Gson gson=new Gson();
					GetOrderListBean orderListBean=gson.fromJson(value, GetOrderListBean.class);
					// orderList is replaced on this worker thread just before the handler is
					// signalled.
					orderList=orderListBean.getData();
					handler.sendEmptyMessage(GET_ORDER_SUCC);
				} else {
					handler.sendEmptyMessage(GET_ORDER_NET_FAIL);
				}
			

			} catch (UnsupportedEncodingException e) {
				// Only logged; no message reaches the handler for this exception.
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(GET_ORDER_NET_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(GET_ORDER_NET_FAIL);
			} catch (RuntimeException e) {//返回数据无法解析
				e.printStackTrace();
				handler.sendEmptyMessage(GET_ORDER_NET_FAIL);
			}

		}
	}
}

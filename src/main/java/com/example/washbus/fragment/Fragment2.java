/*
 * Shows the current user's orders whose state is 1 to 3 in a pull-to-refresh list, and lets the
 * user move an order to its next state from a one-item dialog. Network calls run on worker
 * threads. GetOrderThread posts the user's Id and Password to GetOwnOrders and stores the parsed
 * list in orderList. ChangeStateThread posts an order id and a new state to ChangeOderState. Both
 * threads report back only through the handler by message code. The handler filters orderList into
 * adapterList, rebuilds the adapter and ends the refresh, or shows a failure toast. A successful
 * state change updates the row in place and then starts a full reload.
 */
package com.example.washbus.fragment;

import android.content.Intent;
import android.net.Uri;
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

import com.example.impl.DialogImpl;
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
 * 已接订单
 */
public class Fragment2 extends Fragment {
	private static final String TAG = "Fragment2";
	/**
	 * Codes read by the handler; GET_ORDER_NET_FAIL is sent for a failed list load and for a
	 * failed state change alike.
	 */
	private static final int GET_ORDER_SUCC = 0;
	private static final int CHANGE_STATE_SUCC = 1;
	private static final int GET_ORDER_NET_FAIL = 2;
	/**
	 * Placeholder view that the handler shows when the filtered list is empty and hides otherwise.
	 */
	private View view_null;
	private RefreshableView rv;
	private ListView lv;
	OrderListAdapter adapter;
	/**
	 * Whole list from the last successful load, replaced by GetOrderThread and read by the handler
	 * only after GET_ORDER_SUCC arrives.
	 */
	private List<OrderBean> orderList;
	/**
	 * Orders with state 1 to 3; the same instance is cleared and refilled on every successful
	 * load.
	 */
	private List<OrderBean> adapterList;
	MyDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tab2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views, lists and the dialog must exist before the first load, because the handler uses
		// all of them.
		intiValues();
		new GetOrderThread().start();
	}

	private void intiValues() {
		view_null = getView().findViewById(R.id.tab2_view_null);
		orderList = new ArrayList<OrderBean>();
		adapterList = new ArrayList<OrderBean>();
		rv = (RefreshableView) getView().findViewById(R.id.tab2_rv);
		lv = (ListView) getView().findViewById(R.id.tab2_lv);
		// One dialog serves as both the state picker and the loading indicator.
		dialog = new MyDialog(getActivity());

		rv.setOnRefreshListener(new PullToRefreshListener() {

			@Override
			public void onRefresh() {
				// Each pull reloads the whole list; the handler ends the refresh on both success
				// and failure.
				new GetOrderThread().start();
			}
		}, 0);

	}

	/**
	 * 异步获取订单信息
	 * 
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
			HttpPost post = new HttpPost(LoginActivity.serverUrl + "/API/GetOwnOrders?");

			String value;
			try {

				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				// Credentials come from static fields on LoginActivity; userId is concatenated
				// with an empty string to turn it into a String.
				paramList
						.add(new BasicNameValuePair("Id", LoginActivity.userId
								+ ""));
				paramList.add(new BasicNameValuePair("Password",
						LoginActivity.password));

				post.setEntity(new UrlEncodedFormEntity(paramList, "utf-8"));
				System.out.println("F2_get userinfo to prosess**********"
						+ LoginActivity.userId);

				HttpResponse httpResponse = client.execute(post);
				int httpResponseCode = httpResponse.getStatusLine()
						.getStatusCode();
				// Any status other than 200 counts as a failed load.
				if (HttpStatus.SC_OK == httpResponseCode) {

					value = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");

					Gson gson = new Gson();
					GetOrderListBean orderListBean = gson.fromJson(value,
							GetOrderListBean.class);
					// orderList is assigned on this worker thread, and the message sent next hands
					// it to the handler.
					orderList = orderListBean.getData();
					handler.sendEmptyMessage(GET_ORDER_SUCC);
				} else {
					handler.sendEmptyMessage(GET_ORDER_NET_FAIL);
				}

			} catch (UnsupportedEncodingException e) {
				// Only logged; no message is sent to the handler for this exception.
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

	/**
	 * 异步修改订单状态
	 * 
	 */
	class ChangeStateThread extends Thread {
		/**
		 * Id and target state sent to the server; position is the row in the adapter list and
		 * comes back as arg1 so the handler can update that row.
		 */
		int orderId;
		int orderState;
		int position;
		ChangeStateThread(int id, int state,int position) {
			this.orderId = id;
			this.orderState = state;
			this.position=position;
		}

		@Override
		public void run() {
			Log.i(TAG, "ChangeStateThread");
			HttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
			HttpConnectionParams.setSoTimeout(params, 30 * 1000);
			HttpPost post = new HttpPost(
					LoginActivity.serverUrl + "/API/ChangeOderState?");

			try {

				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				paramList
						.add(new BasicNameValuePair("Id", LoginActivity.userId
								+ ""));
				paramList.add(new BasicNameValuePair("Password",
						LoginActivity.password));
				paramList.add(new BasicNameValuePair("OrderId", orderId + ""));
				paramList.add(new BasicNameValuePair("State", orderState + ""));

				post.setEntity(new UrlEncodedFormEntity(paramList, "utf-8"));
				System.out.println("F2_get userinfo to prosess**********"
						+ LoginActivity.userId);

				HttpResponse httpResponse = client.execute(post);
				int httpResponseCode = httpResponse.getStatusLine()
						.getStatusCode();
				if (HttpStatus.SC_OK == httpResponseCode) {

					// The response body is read but ignored; only the status code decides success.
					EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");

					// arg1 carries the adapter position and arg2 the state that was sent; the
					// handler uses both.
					Message msg=Message.obtain();
					msg.what=CHANGE_STATE_SUCC;
					msg.arg1=position;
					msg.arg2=orderState;
					
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(GET_ORDER_NET_FAIL);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(GET_ORDER_NET_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(GET_ORDER_NET_FAIL);
			}

		}
	}

	/**
	 * Wraps the list passed in at construction; the handler builds a new adapter after each load.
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
			// Row id is simply the position.
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Child views are looked up once per inflated row and kept in the tag, so recycled
			// rows skip findViewById.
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
				// In this tab the phone line is shown and the second state image is hidden.
				viewHolder.tv_mobile.setVisibility(View.VISIBLE);
				viewHolder.tv_order_time = (TextView) convertView
						.findViewById(R.id.tv_order_time);
				viewHolder.tv_creat_time = (TextView) convertView
						.findViewById(R.id.tv_creat_time);
				viewHolder.iv_orderstate = (ImageView) convertView
						.findViewById(R.id.iv_orderstate);
				viewHolder.iv_orderstate_1 = (ImageView) convertView
						.findViewById(R.id.iv_orderstate_1);
				viewHolder.iv_orderstate_1.setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}

			// Written into the fragment-level field state, so its value is shared across every
			// getView call.
			state = orderList.get(position).getState();

			// 设置订单状态
			switch (state) {
			case 1:
				viewHolder.iv_orderstate.setImageResource(R.drawable.wait);
				break;
			case 2:
				viewHolder.iv_orderstate.setImageResource(R.drawable.wash);
				break;
			case 3:
				viewHolder.iv_orderstate.setImageResource(R.drawable.washed);
				break;
			}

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

			// 设置拨打电话点击事件
			final String phonenumber = orderList.get(position)
					.getUserPhoneNumber();

			viewHolder.tv_mobile.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + phonenumber));
					startActivity(intent);
				}
			});

			// 设置订单状态点击事件
			viewHolder.iv_orderstate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String[] items = null;
					// The state is read at click time, not bind time, so a change made since the
					// last bind is respected.
					final int clickOrderState = orderList.get(position)
							.getState();
					// Each state offers exactly one label, which names the next step.
					switch (clickOrderState) {
					case 0:
						items = new String[] { "抢单" };
						break;
					case 1:
						items = new String[] { "清洗中" };
						break;
					case 2:
						items = new String[] { "已洗完" };
						break;
					case 3:
						items = new String[] { "已完成" };
						break;
					}
					dialog.showListdlg("选择状态", items, new DialogImpl() {

						@Override
						public boolean determine(Object listPos) {
							System.out.println("-----------------" + listPos);
							// The loading dialog stays open until the handler receives
							// CHANGE_STATE_SUCC or GET_ORDER_NET_FAIL.
							dialog.showLoadingdlg("修改状态中...");
							// The new state is current state + 1 + listPos; for example, state 2
							// with listPos 0 sends 3.
							new ChangeStateThread(orderList.get(position).getId(),
									clickOrderState + 1 + (Integer) listPos,position)
									.start();
							return true;
						}

						@Override
						public boolean cancel(Object listPos) {
							// Cancel starts no request.
							return false;
						}
					});

				}
			});

			return convertView;
		}

	}

	class ViewHolder {
		ImageView iv_orderstate;
		ImageView iv_orderstate_1;
		TextView tv_get_type;
		TextView tv_back_type;
		TextView tv_get_address;
		TextView tv_back_address;
		TextView tv_user;
		TextView tv_mobile;
		TextView tv_order_time;
		TextView tv_creat_time;
	}

	int state;

	/**
	 * A Handler built without a Looper is bound to the constructing thread's looper, and
	 * handleMessage runs there, not on the worker threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment is detached are dropped before any view is
			// touched.
			if (getActivity() == null) return;// 界面已销毁
			switch (msg.what) {
			case GET_ORDER_SUCC:
				adapterList.clear();
				for (int i = 0; i < orderList.size(); i++) {
					int state = orderList.get(i).getState();
					// Only states 1 to 3 go into this list.
					if (state >= 1 && state <= 3) {
						adapterList.add(orderList.get(i));
					}
				}
				
				if(adapterList.size()>0){
					view_null.setVisibility(View.GONE);
				} else {
					view_null.setVisibility(View.VISIBLE);
				}
				// A new adapter is built each time over the reused adapterList.
				adapter = new OrderListAdapter(adapterList);
				adapter.notifyDataSetChanged();
				lv.setAdapter(adapter);
				rv.finishRefreshing();
				break;
			case GET_ORDER_NET_FAIL:
				rv.finishRefreshing();
				// The loading dialog is dismissed here as well, because a failed state change also
				// sends this code.
				dialog.dismissLoadingdlg();
				Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case CHANGE_STATE_SUCC:
				// arg1 indexes the adapter list; the row shows the new state at once, before the
				// reload finishes.
				OrderBean order = (OrderBean) adapter.getItem(msg.arg1);
				order.setState(msg.arg2);
				// The reload refilters the list, so an order the server reports outside 1 to 3
				// leaves this tab.
				new GetOrderThread().start();
				adapter.notifyDataSetChanged();
				dialog.dismissLoadingdlg();
				break;
			}

		}
	};
}

/*
 * Pull-to-refresh wrapper: it adds a hidden text header as child 0 and watches the ListView placed
 * after it. A press counts only while the list is at its top; dragging down grows the header's top
 * padding by half the distance, and releasing past 60 dp calls the listener and keeps the header
 * until finishRefreshing. While refreshing, touches go straight to the list.
 */
package com.example.washbus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新控件，包裹一个ListView：列表在顶部时下拉超过一定距离后松开即刷新
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {
	private static final int REFRESH_DISTANCE_DP = 60;

	private TextView header;
	private ListView listView;
	private PullToRefreshListener listener;
	private float downY = -1;
	private boolean refreshing;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(View.GONE);
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Index 1 because the constructor's header is child 0, so the layout's first child must be
		// the ListView.
		listView = (ListView) getChildAt(1);
		listView.setOnTouchListener(this);
	}

	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		this.listener = listener;
	}

	/**
	 * 刷新完成，隐藏头部
	 */
	public void finishRefreshing() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	private boolean isListAtTop() {
		View first = listView.getChildAt(0);
		// An empty list counts as at the top; otherwise item 0 must be first and not scrolled
		// above the edge.
		return first == null || (listView.getFirstVisiblePosition() == 0 && first.getTop() >= 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (refreshing) {
			return false;
		}
		// downY is -1 when the press was not at the top, which makes the distance 0, so that
		// gesture never shows the header.
		float distance = downY < 0 ? 0 : event.getRawY() - downY;
		// Example: at density 2 the threshold is 120 px, so a 300 px pull is ready and a 20 px one
		// is not.
		boolean ready = distance > REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = isListAtTop() ? event.getRawY() : -1;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (distance <= 0) {
				return false;
			}
			header.setText(ready ? "释放立即刷新" : "下拉可以刷新");
			header.setPadding(0, (int) distance / 2, 0, 0);
			header.setVisibility(View.VISIBLE);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (ready && listener != null) {
				refreshing = true;
				header.setText("正在刷新...");
				header.setPadding(0, 0, 0, 0);
				listener.onRefresh();
			} else {
				header.setVisibility(View.GONE);// 距离不够，弹回
			}
			// Consumes the release only after a downward drag, so a plain tap still reaches the
			// list's items.
			return distance > 0;
		}
		return false;
	}

	public interface PullToRefreshListener {
		void onRefresh();
	}
}

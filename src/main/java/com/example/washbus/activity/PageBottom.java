/*
 * Builds a bottom bar: a one-pixel grey divider sits above a horizontal row of equally weighted
 * items. Each item is inflated from bottom_item, one per BottomItem, and the bar tracks which item
 * is checked. init must run first, because it fills items and creates the row that setPoint,
 * delPoint and setCheckedItem reach as child 1. Each item view carries its BottomItem as tag and
 * its index as content description, so onClick can restyle the old and new views and report the
 * index to the listener.
 */
package com.example.washbus.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.washbus.R;

import java.util.ArrayList;

/**
 * ViewPager底部导航控件
 */
public class PageBottom extends LinearLayout implements View.OnClickListener{

	/**
	 * Null until init runs; its size bounds the index checks in setPoint, delPoint and
	 * setCheckedItem.
	 */
	private ArrayList<BottomItem> items;// 包含标题、图标、颜色的集合

	private OnCheckedChangeListener listener;

	/**
	 * The item view currently shown as checked; it stays null when init's checked index matches no
	 * item, so the first onClick then has nothing to restore.
	 */
	private View checkedView;

	private LayoutInflater inflater;

	public LinearLayout parent;

	public PageBottom(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	public PageBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 进行基本的数据设置
	 * @param items 包含图标、标题的集合
	 */
	public void init(ArrayList<BottomItem> items,OnCheckedChangeListener listener,int bgColor,int checked){
		// checked is the index to show as selected. With four items and checked 0, only the first
		// item gets checkImgResId and checkTextColor, and the listener hears 0 at once, while the
		// row is still being filled. A checked of -1 or 4 selects nothing.
		this.items = items;
		this.listener = listener;

		setOrientation(LinearLayout.VERTICAL);// 垂直布局

		View line = new View(getContext());// 顶部内容分割线
		line.setBackgroundColor(0xffbebebe);
		addView(line, LayoutParams.MATCH_PARENT, 1);

		parent = new LinearLayout(getContext());// 填充View的父容器
		parent.setBackgroundColor(bgColor);
		parent.setOrientation(LinearLayout.HORIZONTAL);

		addView(parent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);// 添加整个父容器到PageBottom

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;// 填充父容器，每个view平分
		// Each item's index i is saved as its content description text, e.g. "2" for the third
		// item, which onClick parses back.
		for (int i = 0; i < items.size(); i++) {
			BottomItem item = items.get(i);
			View view = inflater.inflate(R.layout.bottom_item, null);// 底部导航条目的布局
			view.setOnClickListener(this);
			view.setTag(item);
			//  将索引保存到view的描述的属性中
			view.setContentDescription(String.valueOf(i));

			View img = view.findViewById(R.id.bottom_img);
			TextView tv = (TextView) view.findViewById(R.id.bottom_tv);
			tv.setText(item.text);
			if (i == checked) {// 需要显示的item，需要更改颜色及背景
				img.setBackgroundResource(item.checkImgResId);
				tv.setTextColor(item.checkTextColor);
				if (listener != null) {
					listener.onCheckedChange(Integer.parseInt(view.getContentDescription().toString()));
				}
				checkedView = view;
			} else {
				img.setBackgroundResource(item.uncheckImgResId);
				tv.setTextColor(item.uncheckTextColor);
			}
			parent.addView(view, params);
		}
	}

	/**
	 * 设置是否显示底部小红点
	 * @param i 对应索引
	 */
	public void setPoint(int i){
		if (i>-1 && i<items.size()) {// 索引不越界
			// This local parent shadows the field but points to the same row, because init added
			// the divider first and the row second.
			LinearLayout parent = (LinearLayout) getChildAt(1);
			View v = parent.getChildAt(i).findViewById(R.id.bottom_point);// 索引对应的item，然后再找到其中的小红点控件
			v.setVisibility(View.VISIBLE);// 显示这个控件
		}
	}

	public void delPoint(int i){
		if (i>-1 && i<items.size()) {// 索引不越界
			LinearLayout parent = (LinearLayout) getChildAt(1);
			View v = parent.getChildAt(i).findViewById(R.id.bottom_point);// 索引对应的item，然后再找到其中的小红点控件
			v.setVisibility(View.GONE);// 隐藏这个控件
		}
	}

	/**
	 * 直接实现model的选择
	 * @param i 对应的索引
	 */
	public void setCheckedItem(int i){
		// Out-of-range indexes are ignored. Going through onClick restores the previously checked
		// item and fires the listener, just as a tap would.
		if (i>-1 && i<items.size()) {
			LinearLayout parent = (LinearLayout) getChildAt(1);
			onClick(parent.getChildAt(i));// 更新最新的点击元素
		}
	}

	@Override
	public void onClick(View v) {

		// A tap on the already checked item is ignored, so the listener only hears real changes.
		if (v != checkedView) {// 更改被选中的view
			if (checkedView != null) {// 之前有被选中的view时，将其恢复为未选中状态
				BottomItem item = (BottomItem) checkedView.getTag();// 获得之前被选中的view的tag
				View img = checkedView.findViewById(R.id.bottom_img);// 找到这个view的图片控件
				TextView tv = (TextView) checkedView.findViewById(R.id.bottom_tv);// 找到这个view的文本控件
				img.setBackgroundResource(item.uncheckImgResId);// 更新为未被选择的图片
				tv.setTextColor(item.uncheckTextColor);// 未被选中的字体颜色
			}
			
			BottomItem item = (BottomItem) v.getTag();
			View img = v.findViewById(R.id.bottom_img);
			TextView tv = (TextView) v.findViewById(R.id.bottom_tv);
			img.setBackgroundResource(item.checkImgResId);
			tv.setTextColor(item.checkTextColor);
			checkedView = v;
			if (listener != null) {
				// The index comes back from the content description that init set on this view.
				listener.onCheckedChange(Integer.parseInt(v.getContentDescription().toString()));
			}
		}		
	}

	public interface OnCheckedChangeListener {
		/**
		 * 选择改变
		 * @param index 选中的索引
		 */
		void onCheckedChange(int index);
	}
}

/*
 * Hosts a ViewPager of fragments above a PageBottom bar and keeps them in step: a swipe checks the
 * matching bottom entry, and a tap on an entry shows the matching page. onCreate only finds the
 * two views, so a subclass must call initItems after super.onCreate to fill them. Both sides rely
 * on a Tab's index in the list being its page position and its entry index.
 */
package com.example.washbus.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.example.washbus.R;

import java.util.ArrayList;

/**
 * ViewPager加底部导航的Fragment容器
 */
public class FragmentGroupActivity extends FragmentActivity implements PageBottom.OnCheckedChangeListener {
	private static final int UNCHECK_TEXT_COLOR = 0xff808080;
	private static final int CHECK_TEXT_COLOR = 0xff1e88e5;

	private ViewPager viewPager;
	private PageBottom pageBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second);
		viewPager = (ViewPager) findViewById(R.id.second_vp);
		pageBottom = (PageBottom) findViewById(R.id.second_pb);
	}

	/**
	 * 把每个Tab的Fragment放到ViewPager上，并为每个Tab建立底部导航条目
	 * @param bgColor 底部导航的背景色
	 * @param checked 开始选中的索引
	 */
	protected void initItems(final ArrayList<Tab> tabs, int bgColor, int checked) {
		ArrayList<BottomItem> items = new ArrayList<BottomItem>();
		for (Tab tab : tabs) {
			// icons[0] is the unchecked image and icons[1] the checked one, so each Tab needs at
			// least two icons; all entries share the class's two text colors.
			items.add(new BottomItem(tab.title, tab.icons[0], tab.icons[1], UNCHECK_TEXT_COLOR, CHECK_TEXT_COLOR));
		}
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return tabs.get(position).fragment;
			}

			@Override
			public int getCount() {
				return tabs.size();
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pageBottom.setCheckedItem(position);// 滑动页面时选中对应的底部条目
			}
		});
		pageBottom.init(items, this, bgColor, checked);
	}

	@Override
	public void onCheckedChange(int index) {
		// false switches the page without the scroll animation.
		viewPager.setCurrentItem(index, false);// 点击底部条目时显示对应的页面
	}

	public static class Tab {
		public String title;
		public int[] icons;// 未选中、选中的图标
		public String tag;
		public Fragment fragment;

		public Tab(String title, int[] icons, String tag, Fragment fragment) {
			this.title = title;
			this.icons = icons;
			this.tag = tag;
			this.fragment = fragment;
		}
	}
}

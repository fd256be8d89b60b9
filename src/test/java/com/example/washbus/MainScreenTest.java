/*
 * Exercises the main screen after login. The four bottom entries and the pages stay in step
 * whether the user taps an entry, swipes the pager or code calls setCheckedItem, and an entry's
 * badge point shows and hides. A back press shows a toast; a second press more than two seconds
 * later only toasts again, while one within two seconds clears the isLogin flag and kills the
 * process.
 */
package com.example.washbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.washbus.activity.BottomItem;
import com.example.washbus.activity.PageBottom;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

	/**
	 * Checks all four entries: the checked one shows its checked image and color and each other
	 * its unchecked ones, taken from the BottomItem each entry view carries as its tag.
	 */
	private static void assertChecked(PageBottom bottom, int checked) {
		for (int i = 0; i < 4; i++) {
			View item = bottom.parent.getChildAt(i);
			BottomItem icons = (BottomItem) item.getTag();
			// getCreatedFromResId gives the resource the background was loaded from, comparable
			// with the ids in the BottomItem.
			int image = shadowOf(item.findViewById(R.id.bottom_img).getBackground()).getCreatedFromResId();
			int color = ((TextView) item.findViewById(R.id.bottom_tv)).getCurrentTextColor();
			assertEquals(i == checked ? icons.checkImgResId : icons.uncheckImgResId, image);
			assertEquals(i == checked ? icons.checkTextColor : icons.uncheckTextColor, color);
		}
	}

	@Test
	public void bottomItemsAndPagesFollowEachOther() {
		Activity second = login();
		ViewPager pager = second.findViewById(R.id.second_vp);
		PageBottom bottom = second.findViewById(R.id.second_pb);
		String[] titles = { "待抢", "服务中", "已完成", "个人" };
		int[] unchecked = { R.drawable.waitinggrab, R.drawable.inservice, R.drawable.complete, R.drawable.personal };
		int[] checked = { R.drawable.waitinggrab1, R.drawable.inservice1, R.drawable.complete1, R.drawable.personal1 };
		for (int i = 0; i < 4; i++) {
			BottomItem item = (BottomItem) bottom.parent.getChildAt(i).getTag();
			assertEquals(titles[i], ((TextView) bottom.parent.getChildAt(i).findViewById(R.id.bottom_tv)).getText());
			assertEquals(unchecked[i], item.uncheckImgResId);
			assertEquals(checked[i], item.checkImgResId);
		}
		assertChecked(bottom, 0);
		// Jumps in both directions, so no step passes by staying on the previous page.
		for (int i : new int[] { 3, 1, 2, 0 }) {
			bottom.parent.getChildAt(i).performClick();
			assertEquals(i, pager.getCurrentItem());
			assertChecked(bottom, i);
		}

		// A drag from x 300 to x 20 in 20 px steps, one every 20 ms, swipes left from page 0 to
		// page 1.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		for (int x = 280; x >= 20; x -= 20) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, 100, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, 100, 0));
		// Runs the pager's queued work so the page change and its listener have happened.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertChecked(bottom, 1);

		// Called directly on the bar, it also moves the pager.
		bottom.setCheckedItem(3);
		assertEquals(3, pager.getCurrentItem());
		assertChecked(bottom, 3);
		View point = bottom.parent.getChildAt(2).findViewById(R.id.bottom_point);
		bottom.setPoint(2);
		assertEquals(View.VISIBLE, point.getVisibility());
		bottom.delPoint(2);
		assertEquals(View.GONE, point.getVisibility());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() throws InterruptedException {
		Activity second = login();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		second.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100);// the app times the presses with System.currentTimeMillis
		second.dispatchKeyEvent(back);// too late: only the toast again
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(second.getSharedPreferences("save", Context.MODE_PRIVATE).getBoolean("isLogin", false));

		// Within two seconds of the previous press, so this one exits.
		second.dispatchKeyEvent(back);
		assertFalse(second.getSharedPreferences("save", Context.MODE_PRIVATE).getBoolean("isLogin", true));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}

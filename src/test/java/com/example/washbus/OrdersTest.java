/*
 * Runs the main screen's order lists against the test server, whose data gives courier 1 two
 * waiting orders, 101 and 102, one in service and one finished. It covers the bell for new orders,
 * grabbing an order, stepping an in-service order through its states to finished, pull-to-refresh,
 * failures from a stopped server, an error status and an empty answer, stopping timers and the
 * bell when the screen is destroyed, and the periodic check that jumps to the first page when the
 * server has a newer order.
 */
package com.example.washbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.washbus.bean.OrderBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class OrdersTest extends AppTest {

	/**
	 * -1 while the list has no adapter, which tells not loaded apart from an empty list.
	 */
	private static int count(Activity activity, int listId) {
		ListView list = activity.findViewById(listId);
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private static OrderBean order(Activity activity, int listId, int position) {
		return (OrderBean) ((ListView) activity.findViewById(listId)).getAdapter().getItem(position);
	}

	@Test
	public void newOrdersAreListedAndRingTheBell() {
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Activity second = login();
		waitFor(() -> count(second, R.id.tab1_lv) == 2);
		ListView list = second.findViewById(R.id.tab1_lv);
		View row = list.getChildAt(0);
		assertEquals("和平街8号", ((TextView) row.findViewById(R.id.tv_get_address)).getText());
		assertEquals("用户：赵先生", ((TextView) row.findViewById(R.id.tv_user)).getText());
		// LastId holds the newest order id seen, 102.
		assertEquals(102, second.getSharedPreferences("save", Context.MODE_PRIVATE).getInt("LastId", -1));
		// the bell rings now, and 20 s and 40 s later; each ring starts on the tick itself
		MediaPlayer bell = players.get(0);
		// Idling 19999 ms and then running one task lands exactly on each 20 s tick; the bell
		// plays at checks 0 to 2 and has stopped at check 3.
		for (int ring = 0; ring < 4; ring++) {
			assertEquals("ring " + ring, ring < 3, bell.isPlaying());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19999));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	@Test
	public void grabbingAnOrderMovesItToInService() {
		Activity second = login();
		waitFor(() -> count(second, R.id.tab1_lv) == 2 && count(second, R.id.tab2_lv) == 1);
		ListView list = second.findViewById(R.id.tab1_lv);
		list.getChildAt(0).findViewById(R.id.iv_orderstate).performClick();
		// For one second, compares the ListView's own count with its adapter's while the grab call
		// runs.
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;) {
			assertEquals(list.getCount(), list.getAdapter().getCount());// the list changes on the UI thread alone
		}
		waitFor(() -> count(second, R.id.tab1_lv) == 1);
		assertEquals(101, order(second, R.id.tab1_lv, 0).getId());
		ViewGroup refreshable = second.findViewById(R.id.tab2_rv);
		// A 300 px pull passes the threshold and shows the header until the reload finishes.
		pull(second.findViewById(R.id.tab2_lv), 300);
		assertEquals(View.VISIBLE, refreshable.getChildAt(0).getVisibility());
		waitFor(() -> count(second, R.id.tab2_lv) == 2);
		assertEquals(View.GONE, refreshable.getChildAt(0).getVisibility());
		// The grabbed order 102 now comes first, with state 1.
		assertEquals(1, order(second, R.id.tab2_lv, 0).getState());
		assertEquals(102, order(second, R.id.tab2_lv, 0).getId());
	}

	@Test
	public void ordersInServiceMoveThroughTheirStatesToFinished() {
		Activity second = login();
		waitFor(() -> count(second, R.id.tab2_lv) == 1 && count(second, R.id.tab3_lv) == 1);
		ListView list = second.findViewById(R.id.tab2_lv);
		// Tapping the phone number starts a dial intent carrying the customer's number.
		list.getChildAt(0).findViewById(R.id.tv_mobile).performClick();
		Intent dial = shadowOf(second).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000090", dial.getDataString());

		// For states 1 to 3 the row shows the image at index state - 1, and the dialog offers only
		// the next state's label.
		int[] images = { R.drawable.wait, R.drawable.wash, R.drawable.washed };
		String[] next = { "清洗中", "已洗完", "已完成" };
		for (int state = 1; state <= 3; state++) {
			int expected = state;
			waitFor(() -> count(second, R.id.tab2_lv) == 1 && order(second, R.id.tab2_lv, 0).getState() == expected);
			ImageView image = list.getChildAt(0).findViewById(R.id.iv_orderstate);
			assertEquals(images[state - 1], shadowOf(image.getDrawable()).getCreatedFromResId());
			image.performClick();
			Dialog choose = ShadowDialog.getLatestDialog();
			ListView items = choose.findViewById(R.id.lv_dlglist);
			assertEquals(1, items.getCount());
			TextView item = items.getAdapter().getView(0, null, items).findViewById(R.id.tv_text);
			assertEquals(next[state - 1], item.getText());
			// Choosing the single entry sends the change and shows a loading dialog until the
			// answer.
			items.performItemClick(item, 0, 0);
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			waitFor(() -> !loading.isShowing());
		}
		// After the last step the order leaves the in-service list and, after a pull, comes first
		// on the finished one.
		waitFor(() -> count(second, R.id.tab2_lv) == 0);
		pull(second.findViewById(R.id.tab3_lv), 300);
		waitFor(() -> count(second, R.id.tab3_lv) == 2);
		assertEquals(90, order(second, R.id.tab3_lv, 0).getId());
	}

	@Test
	public void pullingPastTheThresholdReloadsAndAShortPullSpringsBack() throws Exception {
		Activity second = login();
		waitFor(() -> count(second, R.id.tab1_lv) == 2);
		// Another courier takes order 101 straight on the server, so only a reload can show it
		// gone.
		assertEquals(200, post("ChangeOderState", "Id=2&Password=654321&OrderId=101&State=1"));
		ViewGroup refreshable = second.findViewById(R.id.tab1_rv);
		ListView list = second.findViewById(R.id.tab1_lv);
		// 20 px stays under the threshold, so the header springs back hidden.
		pull(list, 20);
		assertEquals(View.GONE, refreshable.getChildAt(0).getVisibility());
		pull(list, 300);
		assertEquals("正在刷新...", ((TextView) refreshable.getChildAt(0)).getText());
		waitFor(() -> count(second, R.id.tab1_lv) == 1);
		assertEquals(View.GONE, refreshable.getChildAt(0).getVisibility());
		assertEquals(102, order(second, R.id.tab1_lv, 0).getId());
	}

	@Test
	public void failedCallsSayNetworkFailureAndEndTheirWait() throws Exception {
		Activity second = login();
		waitFor(() -> count(second, R.id.tab1_lv) == 2 && count(second, R.id.tab2_lv) == 1 && count(second, R.id.tab3_lv) == 1);
		int[] lists = { R.id.tab1_lv, R.id.tab2_lv, R.id.tab3_lv };
		int[] refreshables = { R.id.tab1_rv, R.id.tab2_rv, R.id.tab3_rv };
		// Round 0 stops the test server so connections are refused; each round pulls all three
		// lists and then tries a state change.
		for (int failure = 0; failure < 3; failure++) {
			if (failure == 0) {
				server.stop();
			} else {
				answerAll(failure == 1 ? 500 : 200, "");// an error status, then an empty answer
			}
			ShadowToast.reset();
			for (int list : lists) {
				pull(second.findViewById(list), 300);
			}
			// Waits until the network toast is shown and every refresh header is hidden again.
			waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()) && Arrays.stream(refreshables)
					.allMatch(rv -> ((ViewGroup) second.findViewById(rv)).getChildAt(0).getVisibility() == View.GONE));
			((ListView) second.findViewById(R.id.tab2_lv)).getChildAt(0).findViewById(R.id.iv_orderstate).performClick();
			((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dlglist)).performItemClick(null, 0, 0);
			// The failed state change must also close its loading dialog.
			Dialog loading = ShadowDialog.getLatestDialog();
			waitFor(() -> !loading.isShowing());
		}
	}

	@Test
	public void leavingTheMainScreenStopsItsPollingAndItsBell() throws Exception {
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Activity second = login();
		waitFor(() -> count(second, R.id.tab1_lv) == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));// between the first two rings
		destroy(second);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// After 20 s more the player must have been released, state END, with no ring pending.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		// java.util.Timer names its threads Timer-N, so none left means every timer has stopped.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-")));
	}

	@Test
	public void aCallThatFailsAfterTheScreenIsGoneIsIgnored() throws Exception {
		Activity second = login();
		waitFor(() -> count(second, R.id.tab2_lv) == 1);
		// A latch of one holds the failing server's answer until the screen is destroyed.
		hold = new CountDownLatch(1);
		answerAll(500, "");
		pull(second.findViewById(R.id.tab2_lv), 300);
		destroy(second);
		hold.countDown();
		// Passes if the late 500 is handled on the main looper without an exception.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void watchShowsTheFirstPageAndReloadsWhenTheServerHasANewerOrder() {
		Activity second = login();
		waitFor(() -> count(second, R.id.tab1_lv) == 2);
		ViewPager pager = second.findViewById(R.id.second_vp);
		pager.setCurrentItem(2);
		SharedPreferences save = second.getSharedPreferences("save", Context.MODE_PRIVATE);
		save.edit().putInt("LastId", 101).commit();// the newest order seen is older than the server's 102
		// Up to 25 s for the periodic check to see 102, jump to page 0 and store the new LastId.
		waitFor(25000, () -> pager.getCurrentItem() == 0 && save.getInt("LastId", -1) == 102);
	}
}

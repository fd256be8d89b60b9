/*
 * Checks login from the launcher against the test server: the right pair opens SecondActivity and
 * keeps courier 1 in the static fields, AppInfo and the isLogin flag; a wrong password, then a
 * stopped server, each show their toast and leave the login screen up; a saved flag makes a new
 * launch go straight on.
 */
package com.example.washbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.example.washbus.activity.LoginActivity;
import com.example.washbus.activity.SecondActivity;
import com.example.washbus.util.AppInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	@Test
	public void rightPairOpensSecondActivityAndKeepsTheCourier() {
		Activity second = login();
		assertTrue(second instanceof SecondActivity);
		assertEquals(1, LoginActivity.userId);
		assertEquals("123456", LoginActivity.password);
		assertEquals(1, AppInfo.getUserId(second));
		assertEquals("123456", AppInfo.getPassWord(second));
		assertEquals("张师傅", AppInfo.getUserName(second));
		assertEquals("13800000001", AppInfo.getPhoneNumber(second));
		assertTrue(second.getSharedPreferences("save", Context.MODE_PRIVATE).getBoolean("isLogin", false));
	}

	@Test
	public void wrongPasswordOrNoServerStaysWithToast() {
		Activity login = tryLogin("13800000001", "wrong");
		// The wrong password gets a non-200 status, which LoginActivity reports as code 2.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		server.stop();
		login.findViewById(R.id.btn_login).performClick();
		// A refused connection is an IOException, reported as code 8; waiting for two toasts waits
		// for this second one.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void startWhileLoggedInSkipsTheLoginScreen() {
		Activity first = launch();
		AppInfo.setUserId(first, 2);
		AppInfo.setPassWord(first, "654321");
		first.getSharedPreferences("save", Context.MODE_PRIVATE).edit().putBoolean("isLogin", true).commit();
		// The second launch sees the flag in onCreate and finishes at once.
		Activity again = launch();
		assertTrue(again.isFinishing());
		assertEquals(2, LoginActivity.userId);
		assertEquals("654321", LoginActivity.password);
		assertTrue(next(again) instanceof SecondActivity);
	}
}

/*
 * Tests the password change screen against the test server. The personal tab shows the logged-in
 * courier and opens the screen; differing new passwords are refused without a request; equal ones
 * change the server's password; and a wrong old password or a server error shows a failure toast
 * and keeps the screen open. Effects on the server are checked with post, which returns the
 * BOLogin status.
 */
package com.example.washbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.example.washbus.activity.PwdChangeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	/** Logs in and taps the personal page's button. */
	private Activity openPwdChange() {
		Activity second = login();
		second.findViewById(R.id.tab4_btn_pwdchange).performClick();
		// next starts the activity the click asked for, since the test runner does not start it by
		// itself.
		return next(second);
	}

	/**
	 * Fills the old, new and repeated password fields in that order and taps confirm.
	 */
	private static void type(Activity activity, String old, String newPassword, String again) {
		((EditText) activity.findViewById(R.id.et_inputoldpwd)).setText(old);
		((EditText) activity.findViewById(R.id.et_inputpasswordnew)).setText(newPassword);
		((EditText) activity.findViewById(R.id.et_inputpasswordagain)).setText(again);
		activity.findViewById(R.id.btn_sure).performClick();
	}

	@Test
	public void personalPageShowsTheCourierAndOpensPasswordChange() {
		Activity second = login();
		assertEquals("张师傅", ((TextView) second.findViewById(R.id.tab4_tv_name)).getText());
		assertEquals("13800000001", ((TextView) second.findViewById(R.id.tab4_tv_phone)).getText());
		second.findViewById(R.id.tab4_btn_pwdchange).performClick();
		assertTrue(next(second) instanceof PwdChangeActivity);
	}

	@Test
	public void differentNewPasswordsPostNothing() throws Exception {
		Activity change = openPwdChange();
		type(change, "123456", "abc", "abd");
		assertEquals("两次密码输入不同！", ShadowToast.getTextOfLatestToast());
		// No loading dialog means no change request was started.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(change.isFinishing());
		// The old password still logs in, so nothing reached the server.
		assertEquals(200, post("BOLogin", "PhoneNumber=13800000001&Password=123456"));
	}

	@Test
	public void equalNewPasswordsChangeItOnTheServer() throws Exception {
		Activity change = openPwdChange();
		type(change, "123456", "abc", "abc");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("修改密码中...", ((TextView) loading.findViewById(R.id.tv_dlgloading_content)).getText());
		waitFor(change::isFinishing);
		assertFalse(loading.isShowing());
		assertEquals(200, post("BOLogin", "PhoneNumber=13800000001&Password=abc"));
		// After the change the old pair is refused.
		assertEquals(401, post("BOLogin", "PhoneNumber=13800000001&Password=123456"));
	}

	@Test
	public void aRefusedOrFailedChangeSaysSoAndKeepsTheScreen() throws Exception {
		Activity change = openPwdChange();
		for (int failure = 0; failure < 2; failure++) {
			if (failure == 1) {
				// Second round: every call now answers 500 with an empty body.
				answerAll(500, "");
			}
			type(change, "000000", "abc", "abc");// a wrong old password, then a server error
			Dialog loading = ShadowDialog.getLatestDialog();
			waitFor(() -> !loading.isShowing() && "修改密码失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(change.isFinishing());
		}
	}
}

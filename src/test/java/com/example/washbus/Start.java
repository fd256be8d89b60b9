/*
 * Boots a local HTTP server on a free port, then launches the app's launcher activity under
 * Robolectric and prints the visible text of its view tree. Given a phone property, it fills in
 * the login form and clicks the button. It then pumps the main looper in real time so the server's
 * answer can arrive, follows any activity the click started, and prints that screen too. The
 * server URL property must be set before the first activity is built.
 */
package com.example.washbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import washserver.WashServer;

/**
 * The start (README): Android's part, done by Robolectric. Starts the server in stubs/ on a free
 * port, points server.url at it, starts the launcher activity and prints the texts on its screen.
 * With -Dphone=... -Dpassword=... it also logs in and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system choose the port, so url() reads it back from the bound address.
		WashServer server = new WashServer(0, "stubs/data.json");
		System.setProperty("server.url", server.url());
		// Registers the raw bell2 sound with Robolectric's media player shadow, with a 1000 ms
		// duration and no preparation delay, so playing that resource has known media data.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.example.washbus/" + R.raw.bell2),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent's component names the launcher activity that start(Intent)
		// instantiates.
		Activity activity = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		print(activity);
		String phone = System.getProperty("phone");
		if (phone != null) {
			((EditText) activity.findViewById(R.id.et_phonenumber)).setText(phone);
			((EditText) activity.findViewById(R.id.et_password)).setText(System.getProperty("password"));
			activity.findViewById(R.id.btn_login).performClick();
			// Runs the looper for two seconds of wall-clock time so that the reply to the login
			// request, handled on other threads, can be posted back and processed.
			idle(2000);
			// Null when the click started no activity, for example after a rejected login; the
			// login screen is then printed again.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = start(next);
				idle(2000);
			}
			print(activity);
		}
		server.stop();
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		// Throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and making it visible, so its
		// views are laid out before printing.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void idle(long millis) throws InterruptedException {
		// Each pass drains the main looper's queued tasks, then sleeps 50 ms to let background
		// work post more; 2000 ms gives about 40 passes.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// isShown is false if this view or any ancestor is not visible, so a whole hidden subtree
		// is skipped.
		if (!view.isShown()) {
			return;
		}
		// Edit fields and buttons are TextViews, so they are printed here rather than searched for
		// children. An empty text prints the hint in brackets, which is "[null]" when there is no
		// hint.
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		} else if (view instanceof ViewGroup) {
			// Children are visited depth-first in layout order, so the output follows the view
			// hierarchy.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

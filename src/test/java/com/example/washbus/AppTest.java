package com.example.washbus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.example.washbus.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import washserver.WashServer;

/** Runs the app as its users do: from the launcher activity, against the server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected WashServer server;
	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = new WashServer(0, "stubs/data.json");
		LoginActivity.serverUrl = server.url();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.example.washbus/" + R.raw.bell2),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void stopServer() {
		for (ActivityController<? extends Activity> controller : started) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	/** Starts the launcher activity that the manifest names. */
	protected Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	protected Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			started.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity that the given one asked for last. */
	protected Activity next(Activity from) {
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Lets the app's threads answer through its Handlers until the condition holds. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected Activity tryLogin(String phone, String password) {
		Activity login = launch();
		((EditText) login.findViewById(R.id.et_phonenumber)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** Logs in as courier 1 of stubs/data.json and returns the main screen. */
	protected Activity login() {
		Activity login = tryLogin("13800000001", "123456");
		waitFor(login::isFinishing);
		return next(login);
	}
}

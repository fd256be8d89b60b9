package com.example.washbus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.example.washbus.activity.LoginActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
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

import com.sun.net.httpserver.HttpServer;

import washserver.WashServer;

/** Runs the app as its users do: from the launcher activity, against the server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected WashServer server;
	private HttpServer failing;
	/** The failing server holds each answer until this opens. */
	protected CountDownLatch hold = new CountDownLatch(0);
	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and server.url() reports the one chosen.
		server = new WashServer(0, "stubs/data.json");
		// serverUrl is static and outlives a test, so every test points it at its own stub.
		LoginActivity.serverUrl = server.url();
		// ShadowMediaPlayer cannot prepare a source it has no info for; with this info each ring
		// of the bell lasts 1000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.example.washbus/" + R.raw.bell2),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void stopServer() {
		// Tears down every activity still alive, so none keeps polling into the next test.
		for (ActivityController<? extends Activity> controller : started) {
			controller.pause().stop().destroy();
		}
		stopServers();
	}

	private void stopServers() {
		server.stop();
		if (failing != null) {
			failing.stop(0);
		}
	}

	/** Puts a server that answers every call with this status and body in the stub's place. */
	protected void answerAll(int status, String body) throws IOException {
		stopServers();
		// Port 0 again; the stub is stopped first, so only this server answers.
		failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			try {
				// Holds each answer until the test opens hold; the default latch of 0 never
				// blocks.
				hold.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked
			// one.
			exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		failing.start();
		// Only the app is redirected; post() still targets the stopped stub.
		LoginActivity.serverUrl = "http://127.0.0.1:" + failing.getAddress().getPort();
	}

	/** Starts the launcher activity that the manifest names. */
	protected Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	protected Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the activity through create, start and resume, as a real launch would.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			// Kept so teardown can destroy it.
			started.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Ends the activity as the system does when it is left for good or rotated. */
	protected void destroy(Activity activity) {
		for (ActivityController<? extends Activity> controller : started) {
			if (controller.get() == activity) {
				controller.pause().stop().destroy();
				// The loop returns right after the removal, so iteration never continues past the
				// change.
				started.remove(controller);
				return;
			}
		}
	}

	/** Starts the activity that the given one asked for last. */
	protected Activity next(Activity from) {
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Lets the app's threads answer through its Handlers until the condition holds. */
	protected void waitFor(BooleanSupplier condition) {
		waitFor(10000, condition);
	}

	protected void waitFor(long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		// Runs whatever is already queued before the first check.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// Gives the app's background threads time to post their results.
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

	/** A finger's pull: down at the top of the view, a move down by dy, up. */
	protected void pull(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A midway move and then the full one, so the view sees travel before the release.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 10 + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
	}

	/** A call to the server from elsewhere (another courier's phone); returns the status code. */
	protected int post(String call, String form) throws IOException {
		// Goes to the stub directly, not through LoginActivity.serverUrl.
		HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/API/" + call).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return connection.getResponseCode();
	}
}

package com.zalrabex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalrabex.android.R;
import com.zalrabex.home.MainActivity;
import com.zalrabex.home.SubscriptionActivity;
import com.zalrabex.pages.AlbumPageActivity;
import com.zalrabex.settings.LoginActivity;
import com.zalrabex.util.GuideUtil;
import com.zalrabex.util.UserInfoClass;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Base of the job tests: the real app in Robolectric against the server stand-in. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	public static final String ALICE = "alice@example.com";
	public static final String ALICE_PASS = "alice123";

	static {
		// Android's URLConnection.getContent() gives the stream of an image; the JDK's decodes it
		try {
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
	}

	@Before
	public void resetServer() throws Exception {
		StubServer.reset();
		// the guides, seen: a list's load would start them in among a test's screens (MainShellTest clears them)
		context().getSharedPreferences(GuideUtil.GuidePreference, 0).edit().putBoolean(SubscriptionActivity.class.getName(), true)
				.putBoolean(AlbumPageActivity.class.getName(), true).commit();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (background work on real threads). */
	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for " + what, false);
	}

	/** Lets pending background work and delayed posts run for a while. */
	protected static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	protected static boolean loggedIn() {
		Bundle info = UserInfoClass.getUserLoginInfo(context());
		return info.getBoolean("logged_in", false);
	}

	/** Logs in through the app's own login screen. */
	protected static void login(String email, String password) throws Exception {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.login_email)).setText(email);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.sendicon).performClick();
		waitUntil("login", new Callable<Boolean>() {
			public Boolean call() {
				return loggedIn();
			}
		});
	}

	/** GETs a path of the server stand-in as the user with that e-mail. */
	protected static String server(String email, String path) throws IOException {
		URLConnection c = new URL("http://www.zalrabex.com/" + path).openConnection();
		c.setRequestProperty("Cookie", "Jianke=" + StubServer.token(email));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** A finger drag across the view, in ten moves. */
	protected static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The pull-down gesture on a pull-to-refresh view. */
	protected static void pullDown(View v) {
		drag(v, 100, 10, 100, 400);
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertTrue("view " + id + " shown", v != null);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** MainActivity as the app opens it (MODE A), switched by its title drop-down row (1 B, 2 C); gives the section. */
	protected static Activity openSection(int row, String id) {
		Intent intent = new Intent(context(), MainActivity.class).putExtra("MODE", "A");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		click(main, R.id.jianke_title_name_tv);
		ViewGroup menu = (ViewGroup) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		menu.getChildAt(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getLocalActivityManager().getActivity(id);
	}
}

/*
 * Walks the app's start-up path under Robolectric with native graphics. It launches the boot
 * screen and advances the main looper so that the boot screen's timed hand-off runs, then builds
 * whatever activity it started. After logging in it repeats the boot and saves a PNG of each
 * screen it reaches. The shot counter, shared through save, numbers the files in the order they
 * are taken.
 */
package com.zalrabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalrabex.home.BootActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): Robolectric launches BootActivity and follows the screens it reaches,
 * saving each as target/screenshots/N-Name.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	/**
	 * Counts saved screenshots; save increments it before use, so file numbers start at 1.
	 */
	private int shot = 0;

	@Test
	public void start() throws Exception {
		Activity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		save(boot);
		// Three seconds of looper time let the boot screen's delayed work run before follow reads
		// the intent it started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity force = follow(boot);
		save(force);
		login(ALICE, ALICE_PASS);
		// A second boot after login takes the logged-in path.
		boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		save(boot);
		long now = SystemClock.uptimeMillis();
		// The touch is sent before follow, which needs the boot screen to have already started its
		// next activity.
		boot.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Activity main = follow(boot);
		settle(4000);
		save(main);
	}

	private Activity follow(Activity from) throws Exception {
		// Reads the intent the activity last started and builds that class with it; if nothing was
		// started, next is null and this line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private void save(Activity activity) throws Exception {
		// Idling first lets pending layout and drawing finish. The decor view must have a non-zero
		// size, or createBitmap rejects it.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		// For example, a first shot of BootActivity is written as 1-BootActivity.png.
		FileOutputStream out = new FileOutputStream(new File(dir, (++shot) + "-" + activity.getClass().getSimpleName() + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}

/*
 * Tests the update flow: a user-started check from Settings starts DownloadManager, run here by
 * hand, and the DownLoadApk dialog opened for required and optional upgrades. The first test then
 * stops StubServer and routes AsyncTask work through a paused executor, so the failing check runs
 * at a chosen point and the absence of a toast can be counted; a finally block restarts the
 * server.
 */
package com.zalrabex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalrabex.AppTest;
import com.zalrabex.android.R;
import com.zalrabex.util.DownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The update check, started by the user from Settings. */
public class UpdateCheckTest extends AppTest {

	@Test
	public void userStartedUpdateCheckFindsNoNewerVersion() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingsNewActivity settings = Robolectric.buildActivity(SettingsNewActivity.class).setup().get();
		click(settings, R.id.check_to_upgrade_layout);
		Intent check = shadowOf(settings).getNextStartedService();
		assertEquals(DownloadManager.class.getName(), check.getComponent().getClassName());
		Robolectric.buildService(DownloadManager.class, check).create().startCommand(0, 1);
		String newest = context().getString(R.string.already_newst_version);
		waitUntil("newest-version toast", () -> newest.equals(ShadowToast.getTextOfLatestToast()));
		// a check that cannot reach the server shows nothing
		int shown = ShadowToast.shownToastCount();
		PausedExecutorService checks = new PausedExecutorService();
		// AsyncTasks queue on this executor until runAll, so the background work runs only while
		// the server is down.
		ShadowPausedAsyncTask.overrideExecutor(checks);
		StubServer.stop();
		try {
			Robolectric.buildService(DownloadManager.class, check).create().startCommand(0, 2);
			checks.runAll();
		} finally {
			// Restarted even if the check throws, so the server is back for later tests.
			StubServer.start(80);
		}
		// Delivers anything the task posted to the main thread before toasts are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	private static DownLoadApk upgradeDialog(String type) {
		// as DownloadManager.mustUpdate / optionalUpdate start it
		Intent i = new Intent(context(), DownLoadApk.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("upgradetype", type).putExtra("url", "http://www.zalrabex.com/app.apk");
		return Robolectric.buildActivity(DownLoadApk.class, i).setup().get();
	}

	/**
	 * A required upgrade swallows Back, its cancel goes home without finishing, and its confirm
	 * views the APK URL; an optional upgrade's cancel finishes it.
	 */
	@Test
	public void upgradeDialogRequiredStaysOptionalCloses() {
		DownLoadApk req = upgradeDialog("require");
		assertEquals(context().getString(R.string.new_importent_version_update),
				((TextView) req.findViewById(R.id.downloadtv)).getText().toString());
		assertTrue(req.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		click(req, R.id.downloadbuttoncancel);
		assertTrue(nextStarted(req).hasCategory(Intent.CATEGORY_HOME));
		assertFalse(req.isFinishing());
		click(req, R.id.downloadbuttonsure);
		Intent view = nextStarted(req);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.zalrabex.com/app.apk", view.getDataString());
		DownLoadApk opt = upgradeDialog("optional");
		assertEquals(context().getString(R.string.new_version_update),
				((TextView) opt.findViewById(R.id.downloadtv)).getText().toString());
		click(opt, R.id.downloadbuttoncancel);
		assertTrue(opt.isFinishing());
	}
}

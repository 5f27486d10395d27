/*
 * Robolectric tests that drive the offline-download screens against StubServer and check what
 * reaches the list, the preferences and the reader. subscribed() resets the download selection and
 * the local database, starts the main screen and polls until the subscribed boards are stored.
 * openDownloads() builds on it by choosing Download in the More popup and building the activity
 * that click starts. row() and downloaded() read the list's laid-out child views. The tests share
 * process-wide state (GlobalCache, JianKeDB, SharedPreferences, the server), so subscribed()
 * resets the first two and the offline test restarts the server in a finally block.
 */
package com.zalrabex.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrabex.AppTest;
import com.zalrabex.android.R;
import com.zalrabex.business.CollectAlbumCenter;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.datasource.JianKeDB;
import com.zalrabex.home.MainActivity;
import com.zalrabex.models.Clip;
import com.zalrabex.util.constants.GlobalCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** Offline download of the subscribed boards, the boards to download, the picture mode. */
public class DownloadTest extends AppTest {

	/** Logs in and lets the subscription screen store the subscribed boards. */
	static MainActivity subscribed() throws Exception {
		login(ALICE, ALICE_PASS);
		// Clears the shared cache's download album so a choice left by an earlier test in the same
		// process does not reach this one.
		GlobalCache.sharedCache().setDownloadAlbum(null);
		// the database outlives a test: the boards must be the ones this start fetches after its auto-follow
		JianKeDB.getInstance(context()).deleteAll();
		// setup() takes the activity through create, start and resume, so its loading has begun
		// before the poll below.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("MODE", "A")).setup().get();
		waitUntil("the subscribed boards", new Callable<Boolean>() {
			public Boolean call() {
				// Polls the boards stored under category "-1" until one named Travel notes
				// appears, which marks that this start's fetch has been written;
				// chooseBoardsToDownload later toggles that same board.
				return new CollectAlbumCenter(main).getCollectAlbumByCategray("-1").stream().anyMatch(a -> "Travel notes".equals(a.name));
			}
		});
		return main;
	}

	/** Waits until every row of the download list is done. */
	static void downloaded(final DownloadActivity download) throws Exception {
		// The loop counts adapter rows, but row() reads child views and returns "" for a row that
		// is not laid out, so such a row keeps the wait going; an empty list passes at once.
		final ListView list = (ListView) download.findViewById(R.id.listView1);
		waitUntil("every board downloaded", new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getCount(); i++)
					if (!"已完成".equals(row(download, i, R.id.download_progress))) return false;
				return true;
			}
		});
	}

	/** Opens More -> Download. */
	static DownloadActivity openDownloads() throws Exception {
		MainActivity main = subscribed();
		// moreBtn is read through the class, not through main, and the popup it opens is found as
		// the application's latest popup window.
		MainActivity.moreBtn.performClick();
		ListView menu = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		// Position 2 is the third menu entry, the Download item this helper is named for.
		menu.performItemClick(null, 2, 2);
		Intent next = nextStarted(main);
		// Building DownloadActivity from the intent main started keeps whatever extras the menu
		// put on it.
		return Robolectric.buildActivity(DownloadActivity.class, next).setup().get();
	}

	/**
	 * getChildAt takes an index among laid-out children, so i matches adapter position i only
	 * while the list is scrolled to the top; a missing child reads as "".
	 */
	static String row(DownloadActivity download, int i, int id) {
		View row = ((ListView) download.findViewById(R.id.listView1)).getChildAt(i);
		return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void downloadSubscribedBoardsForOfflineReading() throws Exception {
		ConnectivityManager net = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network (TYPE_WIFI, subtype 0, available) is set before the download,
		// so the picture check at the end runs under Wi-Fi.
		shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		final DownloadActivity download = openDownloads();
		// The two rows are expected in this order: Best clips first, Tech picks second.
		assertEquals("Best clips", row(download, 0, R.id.download_title));
		assertEquals("Tech picks", row(download, 1, R.id.download_title));
		downloaded(download);
		// With the server stopped, the reader can only get TCH01 from what the download stored;
		// the finally block restarts the server on port 80 even if an assertion fails, so later
		// tests still have it.
		StubServer.stop();
		try {
			List<Clip> clips = new ArrayList<Clip>();
			Clip clip = new Clip();
			clip.setId("TCH01");
			clips.add(clip);
			// The reader is given a one-element selection whose id matches the ClipID extra below.
			GlobalCache.sharedCache().setSelectClips(clips);
			final ClipContentActivity reader = Robolectric.buildActivity(ClipContentActivity.class, new Intent().putExtra("ClipID", "TCH01")).setup().get();
			final WebView web = reader.getCurrentWebview().getRefreshableView();
			waitUntil("the clip from the DB", new Callable<Boolean>() {
				public Boolean call() {
					// The clip counts as loaded once the shadow WebView has recorded any
					// loadDataWithBaseURL call.
					return shadowOf(web).getLastLoadDataWithBaseURL() != null;
				}
			});
			String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
			assertTrue(page, page.contains("Five small phones side by side"));
			// on Wi-Fi the picture is stored with it
			Matcher pic = Pattern.compile("<img src=\"file://([^\"]+)\"").matcher(page);
			assertTrue(page, pic.find() && new File(pic.group(1)).length() > 0);
		} finally {
			StubServer.start(80);
		}
	}

	@Test
	public void pauseAllHoldsTheQueueAndStartAllRunsIt() throws Exception {
		DownloadActivity first = openDownloads();
		// The first run must finish before Pause All, so the paused state is taken on a completed
		// queue.
		downloaded(first);
		click(first, R.id.btn_pause_all);
		assertEquals("全部开始", ((TextView) first.findViewById(R.id.btn_pause_all)).getText().toString());
		// reopened while paused: the queue waits
		final DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		settle(500);
		assertEquals("全部开始", ((TextView) download.findViewById(R.id.btn_pause_all)).getText().toString());
		assertEquals("等待中...", row(download, 0, R.id.download_progress));
		ListView list = (ListView) download.findViewById(R.id.listView1);
		// Clicking the first row toggles it from waiting to paused and back; each idle() runs the
		// queued main-looper work so the label has changed before it is read.
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已暂停", row(download, 0, R.id.download_progress));
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("等待中...", row(download, 0, R.id.download_progress));
		// Pressing the button again flips its label back to the pause-all text and lets the queue
		// finish.
		click(download, R.id.btn_pause_all);
		assertEquals("全部暂停", ((TextView) download.findViewById(R.id.btn_pause_all)).getText().toString());
		downloaded(download);
	}

	/** The switch of the settings row showing this text. */
	static View slip(DownloadSettingActivity settings, String name) {
		// Idling first lets the list lay out its rows; only laid-out children are searched, and a
		// missing name throws an AssertionError that names it.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) settings.findViewById(R.id.listView1);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.micro_discussion_tv);
			if (text != null && name.equals(text.getText().toString())) return list.getChildAt(i).findViewById(R.id.loading_optimistion_sb);
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void chooseBoardsToDownload() throws Exception {
		subscribed();
		DownloadSettingActivity settings = Robolectric.buildActivity(DownloadSettingActivity.class).setup().get();
		// The preferences hold one boolean per board name, read with default true, so a check sees
		// false only after a false has been written.
		SharedPreferences chosen = settings.getSharedPreferences("download_album", 0);
		slip(settings, "Travel notes").performClick();
		assertFalse(chosen.getBoolean("Travel notes", true));
		String all = settings.getString(R.string.download_select_all_album);
		// Trace: Travel notes switched off reads false; select-all on turns it back to true;
		// select-all off turns every board off, shown by Best clips; then Travel notes alone is
		// switched on again.
		slip(settings, all).performClick();
		assertTrue(chosen.getBoolean("Travel notes", true));
		slip(settings, all).performClick();
		assertFalse(chosen.getBoolean("Best clips", true));
		slip(settings, "Travel notes").performClick();
		DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// With only Travel notes chosen, the download list must hold exactly that one row.
		assertEquals(1, ((ListView) download.findViewById(R.id.listView1)).getCount());
		assertEquals("Travel notes", row(download, 0, R.id.download_title));
		downloaded(download);
	}

	@Test
	public void offlinePictureMode() throws Exception {
		// The controller is kept so the settings screen can be paused and resumed later; no login
		// is needed for this screen.
		ActivityController<DownloadSettingActivity> settings = Robolectric.buildActivity(DownloadSettingActivity.class).setup();
		ListView list = (ListView) settings.get().findViewById(R.id.listView1);
		shadowOf(Looper.getMainLooper()).idle();
		// Child 1 of the settings list is the picture-mode row, and its value text starts as the
		// automatic mode label.
		TextView mode = (TextView) list.getChildAt(1).findViewById(R.id.micro_discussion_text_tv);
		assertEquals("自动", mode.getText().toString());
		list.getChildAt(1).performClick();
		Intent next = nextStarted(settings.get());
		DownloadPicSettingActivity pics = Robolectric.buildActivity(DownloadPicSettingActivity.class, next).setup().get();
		click(pics, R.id.imagesetting_full);
		ImageView full = (ImageView) pics.findViewById(R.id.picmode_full);
		// Choosing full moves the radio drawable to ic_radio_selected and stores "FULL" under key
		// TYPE in the preferences file TYPE.
		assertEquals(R.drawable.ic_radio_selected, shadowOf(full.getDrawable()).getCreatedFromResId());
		assertEquals("FULL", pics.getSharedPreferences("TYPE", 0).getString("TYPE", ""));
		// Pausing and resuming the same settings instance makes it show the stored mode; list
		// still points at that instance's view, so after idle() row 1 shows the full-download
		// label.
		settings.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		mode = (TextView) list.getChildAt(1).findViewById(R.id.micro_discussion_text_tv);
		assertEquals("下载全部图片", mode.getText().toString());
	}
}

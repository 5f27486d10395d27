/*
 * Starts screens directly with the Intents their hosts would use, logging Alice in where needed,
 * and checks listing, pull-to-refresh, paging, removal, item taps and broadcast-driven progress.
 * collect seeds data by making the stub server add a clip to Alice's default collection, so tests
 * call it before or during a screen's life. row scrolls a position into view and idles the main
 * looper so getChildAt returns a laid-out child; title and tap build on row. The last test runs
 * DownloadClipManager as a service and reads the broadcasts it sent.
 */
package com.zalrabex.unreached;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrabex.AppTest;
import com.zalrabex.android.R;
import com.zalrabex.business.CollectAlbumCenter;
import com.zalrabex.datasource.JianKeDB;
import com.zalrabex.business.DownloadClipManager;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.content.CollectActivity;
import com.zalrabex.models.Album;
import com.zalrabex.pages.CollectClipsActivity;
import com.zalrabex.pages.CollectFragment;
import com.zalrabex.settings.PrivateMessageTopic;
import com.zalrabex.settings.SystemMessageActivity;
import com.zalrabex.util.constants.GlobalCache;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Screens no in-app Intent reaches, started as their host (the manifest) starts them. */
public class UnreachedScreensTest extends AppTest {

	/**
	 * Alice's user guid on the stub server, used to query her private feed.
	 */
	static final String ALICE_GUID = "a11ce000000000000000000000000001";
	/**
	 * Guid of Alice's default collection, the board that collect adds to.
	 */
	static final String FAV = "a11ce0000000000000000000000000f0";

	/** Alice puts a clip into her default collection. */
	static void collect(String clip) throws IOException {
		// The board list is a one-element JSON array, URL-encoded so its brackets and quotes
		// survive in the query string.
		server(ALICE, "VFanRequest.ashx?MsgType=ReClip&ClipId=" + clip + "&Board=" + URLEncoder.encode("[\"" + FAV + "\"]", "UTF-8"));
	}

	/** The laid-out row at a list position (scrolled to). */
	static View row(ListView list, int pos) {
		// setSelection does not lay out on its own; idling the looper does. The child index is the
		// position minus the first visible one: for example, position 27 with first visible 20 is
		// child 7.
		list.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	static String title(ListView list, int pos) {
		return ((TextView) row(list, pos).findViewById(R.id.clipHeader)).getText().toString();
	}

	static void tap(ListView list, int pos) {
		// Passes the laid-out row as the clicked view, then idles so that work posted by the
		// listener runs.
		list.performItemClick(row(list, pos), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void collectActivityListsRefreshesLoadsMoreRemovesAndShowsDownloads() throws Exception {
		login(ALICE, ALICE_PASS);
		// Thirty clips go in, SEL30 first and SEL01 last, which is more than one page.
		for (int i = 1; i <= 30; i++)
			collect(String.format("SEL%02d", 31 - i));
		final CollectActivity a = Robolectric.buildActivity(CollectActivity.class,
				new Intent(context(), CollectActivity.class)).setup().get();
		final ListView list = ((com.zalrabex.external.PullToRefreshListView) a.findViewById(R.id.clip_listview)).getRefreshableView();
		waitUntil("collection", () -> list.getAdapter() != null);
		// One header, the 25 clips of the first page and two more rows: 28 in all.
		assertEquals(1 + 25 + 1 + 1, list.getCount());
		assertEquals("Daily pick 30", title(list, 1));

		collect("TCH01");
		row(list, 0); // back at the top to pull
		// The clip collected just before the pull should come back as one update and take position
		// 1.
		pullDown(a.findViewById(R.id.clip_listview));
		waitUntil("refresh", () -> "有1条更新".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Pocket phones compared", title(list, 1));

		// Tapping position 27 loads more; the toast reports six new clips, and the appended ones
		// reach position 32.
		tap(list, 27);
		waitUntil("more", () -> "获取到6条新剪报".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("A weekend by the lake", title(list, 32));
		tap(list, 32);
		assertEquals("TRV01", nextStarted(a).getStringExtra("ClipID"));

		// A long press opens a chooser whose item 0 removes the clip; the removal is checked on
		// screen and in the server's private feed.
		row(list, 1).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil("removed", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Daily pick 30", title(list, 1));
		assertFalse(server(ALICE, "VFanRequest.ashx?MsgType=GetFeedHome&Board=Private&MaxCount=99&UserGuid=" + ALICE_GUID).contains("TCH01"));

		View bar = a.findViewById(R.id.lb_bar);
		// A start for another album leaves the bar hidden; an update for this screen's album id
		// shows it, and the end hides it again.
		a.sendBroadcast(new Intent("down_start").putExtra("album", "b0a4d000000000000000000000000001"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
		a.sendBroadcast(new Intent("down_update").putExtra("album", "vjiankecollectid").putExtra("download_step", 50));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		a.sendBroadcast(new Intent("down_end").putExtra("album", "vjiankecollectid").putExtra("download_step", 100));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
	}

	/**
	 * Row 0 is the list header, so the first message is at position 1; the Intent it starts should
	 * carry currentPosition 0, the adapter index without the header.
	 */
	@Test
	public void systemMessageActivityListsMessagesAndOpensTheTopic() throws Exception {
		login(ALICE, ALICE_PASS);
		SystemMessageActivity a = Robolectric.buildActivity(SystemMessageActivity.class,
				new Intent(context(), SystemMessageActivity.class)).setup().get();
		final ListView list = ((com.zalrabex.external.PullToRefreshListView) a.findViewById(R.id.system_message_listview)).getRefreshableView();
		waitUntil("messages", () -> list.getAdapter() != null);
		View r = row(list, 1);
		assertEquals("bob", ((TextView) r.findViewById(R.id.messagetitle)).getText().toString());
		assertEquals("Hi Alice, welcome aboard!", ((TextView) r.findViewById(R.id.messagecontent)).getText().toString());
		tap(list, 1);
		Intent topic = nextStarted(a);
		assertEquals(PrivateMessageTopic.class.getName(), topic.getComponent().getClassName());
		assertEquals(0, topic.getIntExtra("currentPosition", -1));
	}

	/**
	 * Three rows before the new collect and four after; the newly collected clip takes position 1
	 * and pushes the earlier clip down to 2, which tapping then opens.
	 */
	@Test
	public void collectClipsActivityShowsTheCollectionsClipsAndRefreshes() throws Exception {
		login(ALICE, ALICE_PASS);
		// as PersonActivity.onCollectSelect opens it
		Intent in = new Intent(context(), CollectClipsActivity.class).putExtra("collectname", "默认收藏夹").putExtra("collectid", FAV);
		CollectClipsActivity a = Robolectric.buildActivity(CollectClipsActivity.class, in).setup().get();
		assertEquals("默认收藏夹", ((TextView) a.findViewById(R.id.titleAlbumTiltle)).getText().toString());
		final ListView list = ((com.zalrabex.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.clip_list_pull_list)).getRefreshableView();
		waitUntil("clips", () -> list.getCount() == 3);
		assertEquals("A weekend by the lake", title(list, 1));

		collect("FOD02");
		pullDown(a.findViewById(R.id.clip_list_pull_list));
		waitUntil("refresh", () -> list.getCount() == 4);
		assertEquals("Green tea noodles", title(list, 1));
		tap(list, 2);
		Intent read = nextStarted(a);
		assertEquals(ClipContentActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("TRV01", read.getStringExtra("ClipID"));
	}

	/**
	 * Stops and restarts the screen as coming back from a clip would, and expects the row count
	 * and first row to stay the same.
	 */
	@Test
	public void collectClipsActivityKeepsItsRowsWhenShownAgain() throws Exception {
		login(ALICE, ALICE_PASS);
		for (int i = 1; i <= 30; i++)
			collect(String.format("SEL%02d", 31 - i));
		Intent in = new Intent(context(), CollectClipsActivity.class).putExtra("collectname", "默认收藏夹").putExtra("collectid", FAV);
		ActivityController<CollectClipsActivity> shown = Robolectric.buildActivity(CollectClipsActivity.class, in).setup();
		final ListView list = ((com.zalrabex.pulltorefresh.library.PullToRefreshListView) shown.get().findViewById(R.id.clip_list_pull_list)).getRefreshableView();
		waitUntil("first page", () -> list.getCount() > 25);
		int rows = list.getCount();
		// back from a clip it opened
		shown.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		shown.restart().start().resume();
		// Gives any reload started by the restart time to finish before the comparison.
		settle(1000);
		assertEquals(rows, list.getCount());
		assertEquals("Daily pick 30", title(list, 1));
	}

	/**
	 * CollectFragment is hosted in a plain FragmentActivity, and idling runs the commit. Rows are
	 * a header, three collections and one more row; the add button is in row 3. An empty name is
	 * refused while the dialog stays open, and a named collection shows at position 3 and is
	 * stored on the server.
	 */
	@Test
	public void collectFragmentListsCollectionsAndAddsOne() throws Exception {
		login(ALICE, ALICE_PASS);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CollectFragment()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = ((com.zalrabex.pulltorefresh.library.PullToRefreshListView) host.findViewById(R.id.collect_list_pull_list)).getRefreshableView();
		waitUntil("collections", () -> list.getCount() == 1 + 3 + 1);
		assertEquals("Read later", ((TextView) row(list, 1).findViewById(R.id.collect_list_item_text)).getText().toString());

		row(list, 3).findViewById(R.id.collect_and_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.add_collect_confirm).performClick();
		assertEquals("收藏夹名称不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.add_collect_edittext)).setText("Recipes");
		d.findViewById(R.id.add_collect_confirm).performClick();
		waitUntil("new collection", () -> list.getCount() == 1 + 4 + 1);
		assertEquals("Recipes", ((TextView) row(list, 3).findViewById(R.id.collect_list_item_text)).getText().toString());
		assertTrue(server(ALICE, "api/Board/OwnPrivate?format=json").contains("\"Recipes\""));
	}

	/**
	 * Empties the local DB, stores one subscribed board and starts the service with ACTION_START,
	 * then waits until the last broadcast is down_end. The expected steps are -1 with no extra on
	 * start, 0, 33 and 66 on updates, and 100 at the end, all for this board's guid.
	 */
	@Test
	public void downloadClipManagerBroadcastsItsProgress() throws Exception {
		// a subscribed board as the subscription grid caches it
		JianKeDB.getInstance(context()).deleteAll();
		Album tech = new Album();
		tech.bguid = "b0a4d000000000000000000000000001";
		tech.name = "Tech picks";
		tech.category_id = -1;
		new CollectAlbumCenter(context()).insertOneCollectAlbum(tech);
		// Clears any download album left in the shared cache before the service starts.
		GlobalCache.sharedCache().setDownloadAlbum(null);
		Robolectric.buildService(DownloadClipManager.class,
				new Intent(context(), DownloadClipManager.class).setAction(DownloadClipManager.ACTION_START)).create().startCommand(0, 1);
		final ShadowApplication app = shadowOf((Application) context());
		waitUntil("download end", () -> {
			List<Intent> l = app.getBroadcastIntents();
			return !l.isEmpty() && "down_end".equals(l.get(l.size() - 1).getAction());
		});
		List<Intent> sent = app.getBroadcastIntents();
		List<String> seen = new ArrayList<String>();
		for (Intent i : sent)
			if (i.getAction().startsWith("down_"))
				seen.add(i.getAction() + " " + i.getIntExtra("download_step", -1));
		assertEquals("[down_start -1, down_update 0, down_update 33, down_update 66, down_end 100]", seen.toString());
		assertEquals(tech.bguid, sent.get(sent.size() - 1).getStringExtra("album"));
		// Clears the shared cache again so that later tests do not see this album.
		GlobalCache.sharedCache().setDownloadAlbum(null);
	}
}

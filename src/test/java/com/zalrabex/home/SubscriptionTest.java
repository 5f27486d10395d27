/*
 * Tests the subscription home inside MainActivity: the feed page of clips, the grid of followed
 * boards, first-run auto-follow and the prompt shown without a login. home() clears the shared
 * JianKeDB singleton, logs in and opens MainActivity in mode "A"; main() then also waits for
 * alice's feed. Sections are reached through MainActivity's static local activity manager, so
 * section(), feed(), grid(), boards() and clips() re-read the current embedded screen on every
 * call instead of holding views. Tests change server data with server() calls such as
 * bobReclipsNoodles, then pull down or refresh to see the app pick it up; setting the
 * GuidePreference firststart flag beforehand skips auto-follow.
 */
package com.zalrabex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrabex.AppTest;
import com.zalrabex.android.R;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.datasource.JianKeDB;
import com.zalrabex.discover.DiscoverActiviySinglePageTest;
import com.zalrabex.discover.DiscoverTest;
import com.zalrabex.external.PullToRefreshGridView;
import com.zalrabex.external.PullToRefreshListView;
import com.zalrabex.pages.AlbumPageActivity;
import com.zalrabex.pages.SubscriptionGridViewAdapter;
import com.zalrabex.settings.SettingsActivity;
import com.zalrabex.util.ClipAdapter;
import com.zalrabex.util.GuideUtil;
import com.zalrabex.util.Utils;
import com.zalrabex.util.constants.GlobalCache;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The subscription home (feed page, board grid page, auto-follow, logged-out prompt). */
public class SubscriptionTest extends AppTest {

	/**
	 * Alice's user id, the key StubServer.follows and the stored-clip lookup use for her.
	 */
	static final String ALICE_ID = "a11ce000000000000000000000000001";
	/**
	 * Id of the guide set's Travel notes board, which auto-follow adds and the empty-grid test
	 * follows by hand.
	 */
	static final String TRAVEL = "b0a4d000000000000000000000000002";

	/**
	 * With firstStart set and the database empty, alice boots, one tap on the boot screen opens
	 * MainActivity, and the feed fills; the first 25 clips must be newest first, and tapping row 1
	 * opens TCH03.
	 */
	@Test
	public void readMySubscriptionFeed() throws Exception {
		GlobalCache.firstStart = true;
		JianKeDB.getInstance(context()).deleteAll();
		login(ALICE, ALICE_PASS);
		BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart form one tap.
		boot.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		boot.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Robolectric.buildActivity(MainActivity.class, nextStarted(boot)).setup();
		// one tap, one home
		assertNull(nextStarted(boot));
		waitUntil("feed", () -> clips() != null && clips().getCount() > 20);
		// 25 of the 36 clips alice's boards and bob bring, each once, the newest first
		assertEquals(25, clips().getClipList().size());
		assertEquals("Tiny servers at home", title(1));
		assertEquals("Plum cake", title(2));
		// Row 0 is the list's own header, so position 1 is the newest clip.
		feed().performItemClick(feed().getChildAt(1), 1, 1);
		// The click is handled inside the embedded feed section, so the started intent is read
		// from section(), not MainActivity.
		Intent read = nextStarted(section());
		assertEquals(ClipContentActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("TCH03", read.getStringExtra("ClipID"));
	}

	/**
	 * After bob reclips into a board alice follows, pulling the feed down puts that clip on top,
	 * 25 becoming 26, and stores it with the earlier clips under alice's id.
	 */
	@Test
	public void pullDownFetchesNewerClips() throws Exception {
		main();
		bobReclipsNoodles();
		pullDown(section().findViewById(R.id.xinl2));
		waitUntil("newer clip", () -> clips().getClipList().size() == 26);
		assertEquals("Green tea noodles", title(1));
		assertEquals("Tiny servers at home", title(2));
		// the next start reads all 26 back, not just the new one
		assertEquals(26, Utils.getAlbumOfSelectionClipFromDB(25, context(), ALICE_ID).size());
	}

	/**
	 * With bob's feed holding two clips, a refresh from the title bar must leave two; the button
	 * being enabled again marks the refresh's end.
	 */
	@Test
	public void refreshWithoutOldestIdShowsEachClipOnce() throws Exception {
		// auto-follow done before: bob's feed is Kitchen's two clips
		context().getSharedPreferences(GuideUtil.GuidePreference, 0).edit().putBoolean("firststart", true).commit();
		MainActivity main = home("bob@example.com", "bob123").get();
		waitUntil("feed", () -> clips() != null && clips().getClipList().size() == 2);
		click(main, R.id.jianke_title_refreash);
		waitUntil("refresh done", () -> main.findViewById(R.id.jianke_title_refreash).isEnabled());
		assertEquals(2, clips().getClipList().size());
	}

	/**
	 * Bob first sees two stored clips; after he follows Best clips on the server, a second
	 * MainActivity with firstStart set shows the newest 25 plus one footer row, so the adapter
	 * counts 26.
	 */
	@Test
	public void fullNewestPageAfterAShortStoredFeedHasAFooter() throws Exception {
		// auto-follow done before: bob's feed is Kitchen's two clips, stored when first shown
		context().getSharedPreferences(GuideUtil.GuidePreference, 0).edit().putBoolean("firststart", true).commit();
		home("bob@example.com", "bob123");
		waitUntil("feed", () -> clips() != null && clips().getClipList().size() == 2);
		server("bob@example.com", "VFanRequest.ashx?MsgType=SetFollowRelationship&Action=Follow&BoardGuid=" + DiscoverTest.BEST_CLIPS);
		// the next start shows the stored two, then the newest page of the fuller feed
		GlobalCache.firstStart = true;
		// A second MainActivity in the same test; clips() now reads whichever section the manager
		// holds.
		Robolectric.buildActivity(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("MODE", "A")).setup();
		waitUntil("newest page", () -> clips().getClipList().size() == 25);
		assertEquals(26, clips().getCount());
	}

	/**
	 * Position 26 is the footer after the header at 0 and clips at 1 to 25; clicking it loads the
	 * list to all 36, ending with "Daily pick 1", and the footer goes away.
	 */
	@Test
	public void footerLoadsOlderClipsUntilTheEnd() throws Exception {
		main();
		ListView feed = feed();
		// the footer row follows the 25 clips (list position 0 is the list's own header)
		feed.setSelection(26);
		shadowOf(Looper.getMainLooper()).idle();
		View footer = feed.getChildAt(26 - feed.getFirstVisiblePosition());
		// Clip rows have a clipHeader and the footer does not, which confirms the right row was
		// found.
		assertNull(footer.findViewById(R.id.clipHeader));
		feed.performItemClick(footer, 26, 26);
		waitUntil("older clips", () -> clips().getClipList().size() == 36);
		assertEquals("Daily pick 1", clips().getClipList().get(35).getTitle());
		// the server answered ContinueId -1: no footer row any more
		assertEquals(36, clips().getCount());
	}

	/**
	 * Tile 0 is Best clips with 1 unread and opens AlbumPageActivity with its board id in ALBUM;
	 * the last tile, "+", switches the home to the discovery section and its title.
	 */
	@Test
	public void gridShowsFollowedBoardsAndPlusOpensDiscovery() throws Exception {
		main();
		GridView grid = grid();
		waitUntil("boards", () -> boards().getCount() >= 3);
		SubscriptionGridViewAdapter boards = boards();
		// getView with a null convertView builds a new tile, so the adapter's binding is read
		// regardless of which tiles the grid has laid out.
		View best = boards.getView(0, null, grid);
		assertEquals("Best clips", ((TextView) best.findViewById(R.id.album_name)).getText().toString());
		assertEquals("1", ((TextView) best.findViewById(R.id.new_num_tv)).getText().toString());
		grid.performItemClick(best, 0, 0);
		Intent board = nextStarted(section());
		assertEquals(AlbumPageActivity.class.getName(), board.getComponent().getClassName());
		assertEquals("d78d22c5030d45329f65357b5b10ed72", board.getStringExtra("ALBUM"));
		// The "+" tile is the last position, count minus one.
		int plus = boards.getCount() - 1;
		grid.performItemClick(boards.getView(plus, null, grid), plus, plus);
		// Runs the section switch queued by the click.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(section() instanceof DiscoverActiviySinglePageTest);
		assertEquals(context().getString(R.string.discovery), MainActivity.jiankeTitleNameTv.getText().toString());
	}

	/**
	 * Tech picks, at index 1, starts with 1 unread; after bob reclips the noodles into it, pulling
	 * the grid raises it to 2 in both the adapter's data and the tile's label.
	 */
	@Test
	public void pullingTheGridReloadsTheBoards() throws Exception {
		// auto-follow done before: nothing else reloads the grid
		context().getSharedPreferences(GuideUtil.GuidePreference, 0).edit().putBoolean("firststart", true).commit();
		main();
		waitUntil("boards", () -> boards().getCount() == 3);
		// Lets pending loads finish so the starting count of 1 is settled before the server data
		// changes.
		settle(500);
		assertEquals("1", boards().getAlbumList().get(1).uncheckclipcount);
		bobReclipsNoodles();
		pullDown(section().findViewById(R.id.subscription_album_gv));
		// Tech picks: TCH03 and now the noodles are new to alice
		waitUntil("new unread count", () -> "2".equals(boards().getAlbumList().get(1).uncheckclipcount));
		View tech = boards().getView(1, null, grid());
		assertEquals("2", ((TextView) tech.findViewById(R.id.new_num_tv)).getText().toString());
	}

	/**
	 * Alice does not follow Travel notes beforehand; opening the home with the guide flag unset
	 * follows it on the server and places it third in the grid, before "+", for four tiles.
	 */
	@Test
	public void firstRunAutoFollowsTheGuideBoards() throws Exception {
		assertFalse(StubServer.follows(ALICE_ID, TRAVEL));
		main();
		// Best clips, Tech picks, then the guide set's Travel notes, and "+"
		waitUntil("guide board in the grid", () -> boards().getCount() == 4);
		assertEquals(TRAVEL, boards().getAlbumList().get(2).bguid);
		assertTrue(StubServer.follows(ALICE_ID, TRAVEL));
	}

	/**
	 * Editor follows nothing, so the grid shows the no_subscribe hint; after following Travel
	 * notes from Discover, pausing and resuming the home reloads the grid to Travel notes plus "+"
	 * and hides the hint.
	 */
	@Test
	public void emptyGridShowsItsHintUntilABoardIsFollowed() throws Exception {
		// auto-follow done before: editor follows no board
		context().getSharedPreferences(GuideUtil.GuidePreference, 0).edit().putBoolean("firststart", true).commit();
		ActivityController<MainActivity> main = home("editor@example.com", "editor123");
		View hint = section().findViewById(R.id.no_subscribe_tv);
		waitUntil("hint", () -> hint.getVisibility() == View.VISIBLE);
		assertEquals(context().getString(R.string.no_subscribe), ((TextView) hint).getText().toString());
		DiscoverActiviySinglePageTest d = DiscoverTest.discover();
		d.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		DiscoverTest.boards(d, 1);
		DiscoverTest.grid(d).getRefreshableView().findViewWithTag(TRAVEL).findViewById(R.id.subcribebtn).performClick();
		waitUntil("followed", () -> d.getString(R.string.book_success).equals(ShadowToast.getTextOfLatestToast()));
		// The hint view was fetched before the follow and is the same view checked after the
		// resume.
		main.pause().resume();
		waitUntil("board tile", () -> boards().getCount() == 2 && TRAVEL.equals(boards().getAlbumList().get(0).bguid));
		assertEquals(View.GONE, hint.getVisibility());
	}

	@Test
	public void loggedOutHomeAsksToLogIn() throws Exception {
		Robolectric.buildActivity(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("MODE", "A")).setup();
		Activity home = section();
		assertEquals(View.VISIBLE, home.findViewById(R.id.header_text).getVisibility());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.ask_user_to_login), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SettingsActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	/** Alice logged in, MainActivity opened as the start opens it, her feed loaded. */
	static MainActivity main() throws Exception {
		MainActivity main = home(ALICE, ALICE_PASS).get();
		// Waits on the adapter count, which can include a footer row, not on the clip list size.
		waitUntil("feed", () -> clips() != null && clips().getCount() > 20);
		return main;
	}

	/** The user logged in, MainActivity opened as the start opens it. */
	static ActivityController<MainActivity> home(String email, String password) throws Exception {
		// Reset to false on every call so a value left by an earlier test cannot carry over; tests
		// that want it true set it after calling home().
		GlobalCache.firstStart = false;
		// the DB singleton outlives a test: no cached clips of an earlier one
		JianKeDB.getInstance(context()).deleteAll();
		login(email, password);
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(context(), MainActivity.class).putExtra("MODE", "A")).setup();
	}

	/** Bob reclips a clip alice has not seen into Tech picks, a board she follows. */
	static void bobReclipsNoodles() throws Exception {
		// An empty Error field is the success reply; the URL-encoded Board parameter is a
		// one-element JSON array holding the Tech picks id.
		assertEquals("{\"Error\":\"\"}", server("bob@example.com",
				"VFanRequest.ashx?MsgType=ReClip&ClipId=FOD02&Board=%5B%22b0a4d000000000000000000000000001%22%5D"));
	}

	/**
	 * The current activity is the section on screen now, so a switch such as to discovery is seen
	 * at once.
	 */
	static Activity section() {
		return MainActivity.localActivityManager.getCurrentActivity();
	}

	/**
	 * Null when the current section has no feed view, so waitUntil conditions can poll before the
	 * subscription section is in place.
	 */
	static ListView feed() {
		PullToRefreshListView v = (PullToRefreshListView) section().findViewById(R.id.xinl2);
		return v == null ? null : v.getRefreshableView();
	}

	static GridView grid() {
		return ((PullToRefreshGridView) section().findViewById(R.id.subscription_album_gv)).getRefreshableView();
	}

	static SubscriptionGridViewAdapter boards() {
		return (SubscriptionGridViewAdapter) grid().getAdapter();
	}

	static ClipAdapter clips() {
		ListView l = feed();
		// The header and footer rows make the ListView wrap its adapter in a
		// HeaderViewListAdapter; the unwrapped ClipAdapter's clip list excludes them, while its
		// count can include the footer, as 25 clips counting 26.
		return l == null || l.getAdapter() == null ? null : (ClipAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	/** Title shown in the feed's row at list position pos. */
	static String title(int pos) {
		// Idles first so pending layout runs; the child index is the list position minus the first
		// visible position.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) feed().getChildAt(pos - feed().getFirstVisiblePosition()).findViewById(R.id.clipHeader)).getText().toString();
	}
}

/*
 * Tests the Discover screen. discover clears the cached categories of channels 0, 1 and 7 so every
 * run fetches tabs and boards afresh, then waits for the three channel tabs. boards polls the
 * grid's on-screen rows until exactly n board titles show. The tests switch tabs, pull to refresh,
 * follow a board before and after logging in, and drive searches through to SearchActivity.
 */
package com.zalrabex.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalrabex.AppTest;
import com.zalrabex.android.R;
import com.zalrabex.business.DiscoverAlbumCenter;
import com.zalrabex.external.PullToRefreshListView;
import com.zalrabex.home.SettingsNewActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Boards by channel, following a board from the grid, searching clips. */
public class DiscoverTest extends AppTest {

	/**
	 * Account and board ids as the server knows them. The board ids are also the grid rows' view
	 * tags, which is how findViewWithTag reaches a row's follow button.
	 */
	public static final String ALICE_GUID = "a11ce000000000000000000000000001";
	public static final String BEST_CLIPS = "d78d22c5030d45329f65357b5b10ed72";
	static final String TRAVEL_NOTES = "b0a4d000000000000000000000000002";

	/** Opens the Discover screen and waits for its channel tabs. */
	public static DiscoverActiviySinglePageTest discover() throws Exception {
		DiscoverAlbumCenter cache = new DiscoverAlbumCenter(context());
		// Without these deletions the screen could show stored categories instead of loading from
		// the server.
		for (String channel : new String[] { "0", "1", "7" })
			cache.deleteDiscoverCategory(channel);
		DiscoverActiviySinglePageTest d = Robolectric.buildActivity(DiscoverActiviySinglePageTest.class).setup().get();
		waitUntil("channel tabs", () -> d.getTabHost().getTabWidget().getTabCount() == 3);
		return d;
	}

	/** The board names the current tab shows, once there are n of them. */
	public static List<String> boards(DiscoverActiviySinglePageTest d, int n) throws Exception {
		ListView list = grid(d).getRefreshableView();
		List<String> names = new ArrayList<>();
		// The list is rebuilt on every poll because rows appear as loading proceeds. Rows without
		// a visible title_tv are skipped, and a count that overshoots n never matches.
		waitUntil(n + " boards", () -> {
			names.clear();
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView t = list.getChildAt(i).findViewById(R.id.title_tv);
				if (t != null && t.getVisibility() == View.VISIBLE)
					names.add(t.getText().toString());
			}
			return names.size() == n;
		});
		// Holds the names from the poll that matched.
		return names;
	}

	public static PullToRefreshListView grid(DiscoverActiviySinglePageTest d) {
		return d.findViewById(R.id.gridview);
	}

	@Test
	public void browseBoardsByChannel() throws Exception {
		DiscoverActiviySinglePageTest d = discover();
		TabHost tabs = d.getTabHost();
		assertEquals("Food", ((TextView) tabs.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tab_text)).getText());
		// The first tab shows two boards; clicking the third tab, Food, reloads the grid with just
		// one.
		assertEquals(List.of("Best clips", "Tech picks"), boards(d, 2));
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		assertEquals(List.of("Kitchen"), boards(d, 1));
	}

	@Test
	public void pullToRefreshAndForMoreBoards() throws Exception {
		DiscoverActiviySinglePageTest d = discover();
		boards(d, 2);
		ImageButton best = grid(d).getRefreshableView().findViewWithTag(BEST_CLIPS).findViewById(R.id.subcribebtn);
		// Logged out, the follow button shows ic_follow_plus. After login, a pull-down refresh
		// must switch it to ic_follow_hook.
		assertEquals(R.drawable.ic_follow_plus, shadowOf(best.getDrawable()).getCreatedFromResId());
		login(ALICE, ALICE_PASS);
		pullDown(grid(d));
		waitUntil("refreshed follow state", () -> shadowOf(best.getDrawable()).getCreatedFromResId() == R.drawable.ic_follow_hook);
		settle(300);
		// The drag asks for another page of boards. The no_more_album toast and an unchanged list
		// show that there is none.
		drag(grid(d), 100, 400, 100, 10);
		waitUntil("no-more toast", () -> d.getString(R.string.no_more_album).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("Best clips", "Tech picks"), boards(d, 2));
	}

	@Test
	public void followBoardFromGrid() throws Exception {
		DiscoverActiviySinglePageTest d = discover();
		d.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		assertEquals(List.of("Travel notes"), boards(d, 1));
		View plus = grid(d).getRefreshableView().findViewWithTag(TRAVEL_NOTES).findViewById(R.id.subcribebtn);
		// Logged out, the plus button asks first, and confirming leads to SettingsNewActivity.
		plus.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the positive button posted before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SettingsNewActivity.class.getName(), nextStarted(d).getComponent().getClassName());
		login(ALICE, ALICE_PASS);
		// The same button is clicked after login. Success means the book_success toast plus the
		// follow recorded on the server.
		plus.performClick();
		waitUntil("followed", () -> d.getString(R.string.book_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(StubServer.follows(ALICE_GUID, TRAVEL_NOTES));
	}

	@Test
	public void searchClipsByKeyword() throws Exception {
		DiscoverActiviySinglePageTest d = discover();
		((EditText) d.findViewById(R.id.searchEt)).setText("lake two");
		click(d, R.id.searchbtn);
		Intent open = nextStarted(d);
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		assertEquals("lake two", ((EditText) s.findViewById(R.id.titleSearch)).getText().toString());
		ListView list = s.findViewById(R.id.search_listview);
		waitUntil("results", () -> list.getAdapter() != null && list.getChildCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("A weekend by the lake", ((TextView) list.getChildAt(0).findViewById(R.id.clipHeader)).getText());
	}

	@Test
	public void searchWithEmptyBoxOrNoResult() throws Exception {
		DiscoverActiviySinglePageTest d = discover();
		// With the Discover box empty, searching only shows discover_search_null and starts
		// nothing, so nextStarted returns null.
		click(d, R.id.searchbtn);
		assertEquals(d.getString(R.string.discover_search_null), ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted(d));
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText box = s.findViewById(R.id.titleSearch);
		box.requestFocus();
		// setCurrentFocus makes the activity report the box as its focused view, which the search
		// button reads.
		shadowOf(s).setCurrentFocus(box);
		// Spaces alone count as empty input; a query with no matches gives
		// discover_search_noresult instead.
		box.setText("   ");
		click(s, R.id.imageSearch);
		assertEquals("您还没有输入内容", ShadowToast.getTextOfLatestToast());
		box.setText("no such words");
		click(s, R.id.imageSearch);
		waitUntil("no-result toast", () -> s.getString(R.string.discover_search_noresult).equals(ShadowToast.getTextOfLatestToast()));
	}
}

/*
 * Robolectric tests for section C of the main screen, opened with openSection(2, "C"): the tab
 * labels, the clips list, the boards grid and the logged-out prompt. clips() unwraps the
 * pull-to-refresh list, shown() counts the clips held by the ClipAdapter inside the header
 * wrapper, and tab() reads a label from the indicator's first child. Counts are read from the
 * adapter's data instead of from child views, so a wait ends on the loaded list and not on what
 * happens to be laid out.
 */
package com.zalrabex.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrabex.AppTest;
import com.zalrabex.android.R;
import com.zalrabex.external.PullToRefreshListView;
import com.zalrabex.home.MainActivity;
import com.zalrabex.pulltorefresh.library.PullToRefreshGridView;
import com.zalrabex.settings.SettingsActivity;
import com.zalrabex.util.ClipAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** My space (section C): my clips, my boards, and its logged-out view. */
public class PersonTest extends AppTest {

	private static ListView clips(Activity person) {
		return ((PullToRefreshListView) person.findViewById(R.id.xinl2)).getRefreshableView();
	}

	/** Clips the list shows (it may start from the database cache). */
	private static int shown(ListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// A null adapter before the first load counts as 0, so a waitUntil on the count keeps
		// polling instead of throwing.
		return a == null ? 0 : ((ClipAdapter) a.getWrappedAdapter()).getClipList().size();
	}

	private static String tab(Activity person, int i) {
		// Child 0 of the indicator is the group with one view per tab, and each tab's label is its
		// android.R.id.text1 view.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) person.findViewById(R.id.person_indicator)).getChildAt(0);
		return ((TextView) tabs.getChildAt(i).findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void myClipsListsTheUsersPublicClips() throws Exception {
		login(ALICE, ALICE_PASS);
		Activity person = openSection(2, "C");
		assertEquals("我的剪报", tab(person, 0));
		ListView list = clips(person);
		waitUntil("my clips", () -> shown(list) == 2);
		// getChildAt takes a laid-out index, so subtracting the first visible position turns
		// adapter position 1 into its child; if position 1 were first on screen the index would be
		// 0.
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertEquals("Green tea noodles", ((TextView) row.findViewById(R.id.clipHeader)).getText().toString());
		// Clicking adapter position 1 must start the reader with ClipID FOD02.
		list.performItemClick(row, 1, 1);
		assertEquals("FOD02", nextStarted(person).getStringExtra("ClipID"));
	}

	@Test
	public void myBoardsShowALockOnPrivateOnes() throws Exception {
		login(ALICE, ALICE_PASS);
		Activity person = openSection(2, "C");
		assertEquals("我的专辑", tab(person, 1));
		GridView grid = ((PullToRefreshGridView) person.findViewById(R.id.album_list_gridview)).getRefreshableView();
		// The check waits for three laid-out cells, since the loop below reads cells by index.
		waitUntil("my boards", () -> grid.getChildCount() == 3);
		int locks = 0;
		for (int i = 0; i < 3; i++) {
			View cell = grid.getChildAt(i);
			String name = ((TextView) cell.findViewById(R.id.album_name)).getText().toString();
			boolean lock = cell.findViewById(R.id.lock_icon).getVisibility() == View.VISIBLE;
			// A cell shows the lock exactly when its name is not Kitchen; the name is the
			// assertion message, so a failure says which cell.
			assertEquals(name, !"Kitchen".equals(name), lock);
			if ("Kitchen".equals(name)) {
				// Only Kitchen is clicked; its intent must target AlbumPageActivity with that
				// ALBUM id and showsub false, and the default of true makes a missing extra fail.
				grid.performItemClick(cell, i, i);
				Intent open = nextStarted(person);
				assertEquals(AlbumPageActivity.class.getName(), open.getComponent().getClassName());
				assertEquals("b0a4d000000000000000000000000003", open.getStringExtra("ALBUM"));
				assertFalse(open.getBooleanExtra("showsub", true));
			}
		}
	}

	@Test
	public void loggedOutAsksToLogInAndRebuildsTabsAfterLogin() throws Exception {
		Activity person = openSection(2, "C");
		// Logged out, the section shows the login prompt view and also opens a dialog asking the
		// user to log in.
		assertEquals(View.VISIBLE, person.findViewById(R.id.ask_loginView).getVisibility());
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先登录", shadowOf(ask).getMessage().toString());
		// The positive button leads to SettingsActivity once the main looper has run the queued
		// work.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SettingsActivity.class.getName(), nextStarted(person).getComponent().getClassName());
		login(ALICE, ALICE_PASS);
		LocalActivityManager lam = MainActivity.localActivityManager;
		// MainActivity.localActivityManager is static; pausing it (not finishing) and resuming it
		// lets the hosted section see a resume after login, after which the prompt is gone and
		// both clips load.
		lam.dispatchPause(false);
		lam.dispatchResume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, person.findViewById(R.id.ask_loginView).getVisibility());
		waitUntil("my clips after login", () -> shown(clips(person)) == 2);
	}
}

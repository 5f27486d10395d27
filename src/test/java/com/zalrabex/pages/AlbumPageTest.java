/*
 * Tests AlbumPageActivity, a board's page: its clip list, paging through a "more" row,
 * pull-to-refresh, unfollowing and the creator link. A board is opened either from a Discover
 * tile, as a user would, or by an intent with its id in ALBUM; most tests first delete the board's
 * cached clips with ClipCenter under "clipTag" plus the id so the page loads from the server. The
 * list's header and footer put clip rows at position 1 onward and add two to adapter counts.
 */
package com.zalrabex.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrabex.AppTest;
import com.zalrabex.android.R;
import com.zalrabex.business.ClipCenter;
import com.zalrabex.discover.DiscoverActiviySinglePageTest;
import com.zalrabex.discover.DiscoverTest;
import com.zalrabex.external.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A board's page, following it, its creator. */
public class AlbumPageTest extends AppTest {

	/**
	 * Bob's user id, expected as userInfo_id when his portrait is tapped.
	 */
	static final String BOB_GUID = "b0b00000000000000000000000000002";
	static final String TRAVEL = "b0a4d000000000000000000000000002";

	/** Opens "Best clips" the way Discover does (a tap on its row), with no clips cached. */
	static AlbumPageActivity openBestClips() throws Exception {
		new ClipCenter(context()).deleteClip("clipTag" + DiscoverTest.BEST_CLIPS);
		DiscoverActiviySinglePageTest d = DiscoverTest.discover();
		DiscoverTest.boards(d, 2);
		// Tapping the title of the tile tagged with the board id gives the intent the page is then
		// built from.
		DiscoverTest.grid(d).getRefreshableView().findViewWithTag(DiscoverTest.BEST_CLIPS).findViewById(R.id.title_tv).performClick();
		Intent open = nextStarted(d);
		return Robolectric.buildActivity(AlbumPageActivity.class, open).setup().get();
	}

	/** Opens the board "Travel notes" (one clip), first with what the database holds of it. */
	static AlbumPageActivity openTravelNotes() {
		Intent open = new Intent(context(), AlbumPageActivity.class).putExtra("ALBUM", TRAVEL);
		return Robolectric.buildActivity(AlbumPageActivity.class, open).setup().get();
	}

	static ListView clipList(AlbumPageActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.clip_listview)).getRefreshableView();
	}

	static String text(AlbumPageActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Best clips shows its title and bob as creator, its first clip opens TCH03, and the "more"
	 * row pages in further clips.
	 */
	@Test
	public void readBoardClips() throws Exception {
		AlbumPageActivity a = openBestClips();
		ListView list = clipList(a);
		waitUntil("clips", () -> list.getAdapter() != null && list.getChildCount() > 1 && text(a, R.id.authorname).endsWith("bob"));
		assertEquals("Best clips", text(a, R.id.titleAlbumTiltle));
		// the first clip is position 1, below the list's header, which may still be on screen
		View first = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertEquals("Tiny servers at home", ((TextView) first.findViewById(R.id.clipHeader)).getText());
		list.performItemClick(first, 1, 0);
		assertEquals("TCH03", nextStarted(a).getStringExtra("ClipID"));
		// 25 clips, the "more" row, the list's header and footer
		assertEquals(28, list.getAdapter().getCount());
		// Row 26 is the "more" row after the header and 25 clips; nine more clips without it make
		// 34 plus header and footer, 36.
		list.setSelection(26);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(26 - list.getFirstVisiblePosition()), 26, 0);
		waitUntil("nine more", () -> list.getAdapter().getCount() == 36);
	}

	@Test
	public void lastClipOfAFullyLoadedBoardOpens() throws Exception {
		new ClipCenter(context()).deleteClip("clipTag" + TRAVEL);
		AlbumPageActivity a = openTravelNotes();
		ListView list = clipList(a);
		// the board's one clip, no "more" row
		waitUntil("clip", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// With only three rows the list needs no scroll offset, so child 1 is the clip.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals("TRV01", nextStarted(a).getStringExtra("ClipID"));
	}

	/**
	 * Alice's empty board toasts no_jianke; after she reclips TRV01 into it on the server, a
	 * pull-down shows that clip at row 1.
	 */
	@Test
	public void emptyBoardPulledDownShowsItsNewClip() throws Exception {
		login(ALICE, ALICE_PASS);
		String readLater = "a11ce0000000000000000000000000f1";
		new ClipCenter(context()).deleteClip("clipTag" + readLater);
		AlbumPageActivity a = Robolectric.buildActivity(AlbumPageActivity.class,
				new Intent(context(), AlbumPageActivity.class).putExtra("ALBUM", readLater)).setup().get();
		waitUntil("empty board", () -> a.getString(R.string.no_jianke).equals(ShadowToast.getTextOfLatestToast()));
		server(ALICE, "VFanRequest.ashx?MsgType=ReClip&ClipId=TRV01&Board=%5B%22" + readLater + "%22%5D");
		pullDown(a.findViewById(R.id.clip_listview));
		ListView list = clipList(a);
		waitUntil("its clip", () -> list.getAdapter() != null && list.getChildCount() > 1);
		assertEquals("A weekend by the lake", ((TextView) list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.clipHeader)).getText().toString());
	}

	/**
	 * Reopening Travel notes after StubServer.reset must report no new clips and keep 3 rows, so
	 * the stored clip is not listed twice.
	 */
	@Test
	public void reopenedBoardAfterServerRestartShowsItsClipsOnce() throws Exception {
		new ClipCenter(context()).deleteClip("clipTag" + TRAVEL);
		ListView first = clipList(openTravelNotes());
		waitUntil("clip", () -> first.getAdapter() != null && first.getAdapter().getCount() == 3);
		// the stand-in starts again from its seed; the app keeps the board in its database
		StubServer.reset();
		AlbumPageActivity a = openTravelNotes();
		// Waits for any toast and then checks which one, so a wrong first toast fails rather than
		// times out.
		waitUntil("refresh", () -> ShadowToast.shownToastCount() > 0);
		assertEquals(a.getString(R.string.no_new_jianke), ShadowToast.getTextOfLatestToast());
		assertEquals(3, clipList(a).getAdapter().getCount());
	}

	/**
	 * Once the follow state loads, the book icon shows the unfollow drawable; confirming the
	 * dialog unfollows on the server, and Back returns follow_relationship "UnFollowed" to the
	 * caller.
	 */
	@Test
	public void unfollowBoardAfterConfirming() throws Exception {
		login(ALICE, ALICE_PASS);
		AlbumPageActivity a = openBestClips();
		ImageView book = a.findViewById(R.id.book);
		// The drawable is matched by the resource id Robolectric's shadow recorded when it was
		// created.
		waitUntil("followed icon", () -> shadowOf(book.getDrawable()).getCreatedFromResId() == R.drawable.ic_top_unfollow);
		book.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.cancel_book_album), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("unfollowed", () -> a.getString(R.string.cancel_book_success).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(StubServer.follows(DiscoverTest.ALICE_GUID, DiscoverTest.BEST_CLIPS));
		a.onBackPressed();
		assertEquals("UnFollowed", shadowOf(a).getResultIntent().getStringExtra("follow_relationship"));
	}

	@Test
	public void creatorPortraitOpensProfile() throws Exception {
		AlbumPageActivity a = openBestClips();
		waitUntil("creator", () -> text(a, R.id.authorname).endsWith("bob"));
		a.findViewById(R.id.authorportrait).performClick();
		Intent profile = nextStarted(a);
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(BOB_GUID, profile.getStringExtra("userInfo_id"));
	}
}

/*
 * Tests MainActivity, the shell that hosts the sections, reusing SubscriptionTest's helpers to
 * open the shell and read the feed. It drives the title drop-down, the back key, the more menu
 * with its unread count, the refresh button, start-up sync over Wi-Fi, the offline start and the
 * one-time guide overlay. Popups are reached through the application's latest popup window and
 * network state through the ConnectivityManager shadow. Any test that changes the network
 * therefore sets it before the shell is built.
 */
package com.zalrabex.home;

import static com.zalrabex.home.SubscriptionTest.clips;
import static com.zalrabex.home.SubscriptionTest.section;
import static com.zalrabex.home.SubscriptionTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrabex.AppTest;
import com.zalrabex.android.R;
import com.zalrabex.business.CollectAlbumCenter;
import com.zalrabex.pages.GuideActivity;
import com.zalrabex.pages.PersonActivity;
import com.zalrabex.pages.message.MessageActivity;
import com.zalrabex.util.GuideUtil;
import com.zalrabex.util.SaveWithJson;
import com.zalrabex.util.constants.Constants;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The main shell around the sections. */
public class MainShellTest extends AppTest {

	@Test
	public void titleDropDownSwitchesSection() throws Exception {
		MainActivity main = SubscriptionTest.main();
		// The title opens a popup whose content children are the sections. Child 1 switches to
		// Selections and child 2 to PersonActivity, and each also changes the static title text.
		click(main, R.id.jianke_title_name_tv);
		((ViewGroup) popup().getContentView()).getChildAt(1).performClick();
		assertTrue(section() instanceof SelectionsActivity);
		assertEquals(context().getString(R.string.selection), MainActivity.jiankeTitleNameTv.getText().toString());
		click(main, R.id.jianke_title_name_tv);
		((ViewGroup) popup().getContentView()).getChildAt(2).performClick();
		assertTrue(section() instanceof PersonActivity);
		assertEquals(context().getString(R.string.savejia), MainActivity.jiankeTitleNameTv.getText().toString());
	}

	@Test
	public void backAsksBeforeClosing() throws Exception {
		MainActivity main = SubscriptionTest.main();
		// Both key-down and key-up are sent, making one full press. The shell starts ExitActivity
		// to ask, and stays open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(ExitActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertFalse(main.isFinishing());
	}

	@Test
	public void moreMenuShowsUnreadCount() throws Exception {
		MainActivity main = SubscriptionTest.main();
		// Eight seconds of looper time let the delayed message check run; its result is stored
		// under msgTag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		waitUntil("unread count", () -> SaveWithJson.getDataWithGson(context(), "msgTag") != null);
		click(main, R.id.jianke_title_more);
		ListView rows = (ListView) popup().getContentView().findViewById(R.id.listView);
		// The first row is built straight from the adapter rather than taken from laid-out
		// children, so it exists before the list draws.
		View messages = rows.getAdapter().getView(0, null, rows);
		// alice: one comment, one private message, one system message
		assertEquals("3", ((TextView) messages.findViewById(R.id.new_num_tv)).getText().toString());
		// Clicking the row's text opens MessageActivity and closes the popup.
		messages.findViewById(R.id.textView).performClick();
		assertEquals(MessageActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertFalse(popup().isShowing());
	}

	@Test
	public void refreshButtonRefreshesTheFeed() throws Exception {
		MainActivity main = SubscriptionTest.main();
		// A new reclip on the server gives the refresh something new to put on top.
		SubscriptionTest.bobReclipsNoodles();
		// checked before the main thread runs again, which the refresh may end in
		main.findViewById(R.id.jianke_title_refreash).performClick();
		assertFalse(main.findViewById(R.id.jianke_title_refreash).isEnabled());
		// After the refresh the feed holds 25 clips, and the new one leads both the clip list and
		// the shown rows.
		waitUntil("refreshed feed", () -> "Green tea noodles".equals(clips().getClipList().get(0).getTitle()));
		assertEquals("Green tea noodles", title(1));
		assertEquals(25, clips().getClipList().size());
	}

	@Test
	public void backgroundSyncAtStart() throws Exception {
		// Wi-Fi is set before the shell starts because the start-up sync depends on it. Deleting
		// the cover image makes its download observable.
		shadowOf(net()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		new File(Constants.CoverImage).delete();
		MainActivity main = SubscriptionTest.main();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		CollectAlbumCenter created = new CollectAlbumCenter(context());
		// The sync counts as done once the cover file has content and category 1 has a created
		// board.
		waitUntil("sync", () -> new File(Constants.CoverImage).length() > 0 && created.getCollectAlbumByCategray("1").size() > 0);
		// msgTag holds the unread counts, including one private message, and the more button
		// switches to the message icon.
		assertTrue(SaveWithJson.getDataWithGson(context(), "msgTag").contains("\"Private\":1"));
		assertEquals(R.drawable.ic_top_more_message,
				shadowOf(((ImageButton) main.findViewById(R.id.jianke_title_more)).getDrawable()).getCreatedFromResId());
		// on Wi-Fi: her private and her created boards, for the offline downloader
		assertTrue(SaveWithJson.getDataWithGson(context(), "CollectList").contains("Read later"));
		assertEquals("Kitchen", created.getCollectAlbumByCategray("1").get(0).name);
	}

	@Test
	public void offlineStartSaysSo() throws Exception {
		// The shell is built directly with the MODE extra rather than through
		// SubscriptionTest.main, and the toast is checked right after setup.
		shadowOf(net()).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("MODE", "A")).setup();
		assertEquals("没有网络连接！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guideOverlayShowsOnce() throws Exception {
		// Clearing the guide preferences makes the shell treat the guide as not yet seen.
		context().getSharedPreferences(GuideUtil.GuidePreference, 0).edit().clear().commit();
		MainActivity main = SubscriptionTest.main();
		Intent guide = nextStarted(main);
		// Skips other activities started at launch until the guide's intent appears, stopping at
		// null if none is left.
		while (guide != null && !GuideActivity.class.getName().equals(guide.getComponent().getClassName()))
			guide = nextStarted(main);
		GuideActivity overlay = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		// The guide has two steps: the first Next keeps it open and the second finishes it.
		click(overlay, R.id.guideNext);
		assertFalse(overlay.isFinishing());
		click(overlay, R.id.guideNext);
		assertTrue(overlay.isFinishing());
		// the next feed update shows no guide again
		click(main, R.id.jianke_title_refreash);
		// Waits for the refresh button to be enabled again, which marks the update as finished.
		// Then it drains every started intent to check that none is the guide.
		waitUntil("refresh done", () -> main.findViewById(R.id.jianke_title_refreash).isEnabled());
		while ((guide = nextStarted(main)) != null)
			assertFalse(GuideActivity.class.getName().equals(guide.getComponent().getClassName()));
		// The guide preferences must have been written once the guide was shown.
		assertTrue(context().getSharedPreferences(GuideUtil.GuidePreference, 0).getAll().size() > 0);
	}

	private static ConnectivityManager net() {
		return (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static PopupWindow popup() {
		// The latest popup window opened anywhere in the application, so call this right after the
		// click that shows one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}

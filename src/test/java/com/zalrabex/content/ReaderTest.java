/*
 * Tests the clip reader end to end under Robolectric. open seeds the shared clip list and launches
 * the reader, page reads back the HTML last loaded into the current web view, and tapLink feeds
 * URLs straight to the web view client, so the page's jscall links can be driven without running
 * script. Tests log in through AppTest when an action needs an account. They then assert on
 * toasts, dialogs, started intents, the web view's last javascript: URL, or data fetched back with
 * server(). GlobalCache's selected-clip list is state shared between the tests and the reader, and
 * each open replaces it.
 */
package com.zalrabex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalrabex.AppTest;
import com.zalrabex.android.R;
import com.zalrabex.content.showimage.ShowWebImageActivity2;
import com.zalrabex.models.Clip;
import com.zalrabex.pages.AlbumPageActivity;
import com.zalrabex.pages.UserInfoActivity;
import com.zalrabex.util.constants.GlobalCache;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;


/** The clip reader and what is done from it. */
public class ReaderTest extends AppTest {

	/** Opens the reader as every clip list does: the list in GlobalCache, the clip id as extra. */
	static ClipContentActivity open(Intent in, String... ids) throws Exception {
		// Each id becomes a minimal clip whose title and brief are built from it: "TCH01" gets the
		// title "Clip TCH01" and the brief "<p>About TCH01</p>", which shareClip checks later.
		List<Clip> clips = new ArrayList<Clip>();
		for (String i : ids) {
			Clip c = new Clip();
			c.setId(i);
			c.setTitle("Clip " + i);
			c.setContentBrief("<p>About " + i + "</p>");
			clips.add(c);
		}
		// The list has to be in the cache before the activity is built, because the reader is
		// given only the ClipID extra. The first id is the one opened, so ids must not be empty or
		// ids[0] throws.
		GlobalCache.sharedCache().setSelectClips(clips);
		in.setClass(context(), ClipContentActivity.class).putExtra("ClipID", ids[0]);
		final ClipContentActivity reader = Robolectric.buildActivity(ClipContentActivity.class, in).setup().get();
		// Returns only after the reader has handed some HTML to its web view.
		waitUntil("clip page", () -> page(reader) != null);
		return reader;
	}

	static ClipContentActivity open(String... ids) throws Exception { return open(new Intent(), ids); }

	static String page(ClipContentActivity reader) {
		// Null until the reader has called loadDataWithBaseURL on the current web view; after
		// that, the HTML of the last such call.
		ShadowWebView.LoadDataWithBaseURL d = shadowOf(web(reader)).getLastLoadDataWithBaseURL();
		return d == null ? null : d.data;
	}

	static WebView web(ClipContentActivity reader) {
		// The reader's current page is a pull-to-refresh wrapper, and the shadows record calls on
		// the WebView inside it.
		return reader.getCurrentWebview().getRefreshableView();
	}

	/** Plays the page: a link tapped inside the clip. */
	static void tapLink(ClipContentActivity reader, String url) {
		// Calls the reader's WebViewClient directly, so the reader's own URL handling runs as if
		// the page had navigated.
		shadowOf(web(reader)).getWebViewClient().shouldOverrideUrlLoading(web(reader), url);
	}

	static String text(int id) { return context().getString(id); }

	/** Picks the named board in the open board dialog and confirms. */
	static void pickBoard(String name) throws Exception {
		// Takes the latest dialog, so call this right after the action that opens the board
		// picker.
		final Dialog d = ShadowDialog.getLatestDialog();
		final ListView list = (ListView) d.findViewById(R.id.dilaog_list);
		// Waits for more than two rows, so that the loaded boards are present before anything is
		// confirmed.
		waitUntil("own boards", () -> list.getAdapter().getCount() > 2);
		// Confirming before a board is chosen must only raise a toast and must leave the dialog
		// open for the real choice.
		d.findViewById(R.id.add_collect_confirm).performClick();
		assertEquals("您还没有选择专辑", ShadowToast.getTextOfLatestToast());
		// Clicks every row whose Album name matches; the items are cast to Album, so the adapter
		// must hold Album objects.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((com.zalrabex.models.Album) list.getAdapter().getItem(i)).name))
				list.performItemClick(null, i, i);
		d.findViewById(R.id.add_collect_confirm).performClick();
		// The save counts as done only once the save_sucess toast appears.
		waitUntil("saved", () -> text(R.string.save_sucess).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void readClip() throws Exception {
		// Two ids give the reader a following clip; opening alone must mark the first cached clip
		// as read.
		ClipContentActivity reader = open("TCH01", "TCH02");
		assertTrue(page(reader).contains("<h2>Pocket phones compared</h2>"));
		assertTrue(GlobalCache.sharedCache().getSelectClips().get(0).isIfClipRead());
	}

	@Test
	public void swipeToNextClip() throws Exception {
		final ClipContentActivity reader = open("TCH01", "TCH02");
		View flow = reader.findViewById(R.id.clip_content_viewflow);
		// The first drag brings up TCH02's page, which contains "Quiet keyboards". A second drag
		// past the last clip only raises the scroll_to_end toast.
		drag(flow, 300, 100, 20, 110);
		waitUntil("next clip", () -> page(reader) != null && page(reader).contains("Quiet keyboards"));
		drag(flow, 300, 100, 20, 110);
		// settle gives the toast time to post before it is read.
		settle(100);
		assertEquals(text(R.string.clipcontent_scroll_to_end), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nightModeAndFontSize() throws Exception {
		ClipContentActivity reader = open("TCH01");
		// The more button opens a popup window whose content view holds the night and font
		// controls.
		click(reader, R.id.clip_more_layout);
		View popup = shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.night).performClick();
		// Each control is checked through the javascript: URL the reader loads into the page.
		// After one tap on iconplus, both the call and the FONDSIZE value stored in WEBSET are 2.
		assertEquals("javascript:setNightMode(true)", shadowOf(web(reader)).getLastLoadedUrl());
		popup.findViewById(R.id.iconplus).performClick();
		assertEquals("javascript:setFontSize(2)", shadowOf(web(reader)).getLastLoadedUrl());
		assertEquals(2, reader.getSharedPreferences(ClipContentActivity.WEBSET, 0).getInt(ClipContentActivity.FONDSIZE, 0));
	}

	@Test
	public void commentOnClip() throws Exception {
		login(ALICE, ALICE_PASS);
		ClipContentActivity reader = open("FOD01");
		click(reader, R.id.clip_comment_layout);
		// The comment button starts SendMessageActivity with mode 1, and the test builds that
		// activity from the same intent.
		Intent in = nextStarted(reader);
		assertEquals(1, in.getIntExtra("mode", 0));
		final SendMessageActivity send = Robolectric.buildActivity(SendMessageActivity.class, in).setup().get();
		// Sending with an empty box must stop at the comment_null toast.
		click(send, R.id.sendicon);
		assertEquals(text(R.string.comment_null), ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.sendet)).setText("Baked it twice");
		click(send, R.id.sendicon);
		// The send activity finishing marks the send as complete. Only then should the reader have
		// called inserCommentToStart and the server hold the comment.
		waitUntil("comment sent", () -> send.isFinishing());
		assertTrue(shadowOf(web(reader)).getLastLoadedUrl().startsWith("javascript:inserCommentToStart("));
		// Fetches the clip's stored page from the server as ALICE to confirm that the comment
		// reached it.
		assertTrue(server(ALICE, "FOD01.clip").contains("Baked it twice"));
	}

	@Test
	public void replyToComment() throws Exception {
		login(ALICE, ALICE_PASS);
		ClipContentActivity reader = open("FOD01");
		// A replyCommnet link carries the user being replied to after its last colon. The reply
		// box is prefilled with the huisusb text, then that name and a colon, e.g. "…bob:".
		tapLink(reader, "jscall:replyCommnet:bob");
		SendMessageActivity send = Robolectric.buildActivity(SendMessageActivity.class, nextStarted(reader)).setup().get();
		assertEquals(text(R.string.huisusb) + "bob:", ((EditText) send.findViewById(R.id.sendet)).getText().toString());
	}

	@Test
	public void readerChecksLoginAndNetwork() throws Exception {
		// Nobody is logged in, so both buttons must raise the ask_user_to_login alert. Each alert
		// is dismissed so that the next check sees a fresh one.
		ClipContentActivity reader = open("FOD01");
		int[] buttons = { R.id.clip_comment_layout, R.id.clip_collect_layout };
		for (int b : buttons) {
			click(reader, b);
			assertEquals(text(R.string.ask_user_to_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		tapLink(reader, "jscall:replyCommnet:bob");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// With nobody logged in, getCurrentUserInfo answers with a toast rather than the login
		// alert.
		tapLink(reader, "jscall:getCurrentUserInfo:cb");
		assertEquals(text(R.string.not_login_not_use), ShadowToast.getTextOfLatestToast());
		// With no active network, the two buttons answer with different toast texts, so each
		// button is checked on its own.
		shadowOf((ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(reader, R.id.clip_comment_layout);
		assertEquals("请检查网络链接", ShadowToast.getTextOfLatestToast());
		click(reader, R.id.clip_collect_layout);
		assertEquals("请检查网络连接 ！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectIntoBoard() throws Exception {
		login(ALICE, ALICE_PASS);
		ClipContentActivity reader = open("TCH02");
		// Each collect opens the board picker. After the save, the chosen board's feed fetched
		// from the server must list TCH02.
		click(reader, R.id.clip_collect_layout);
		pickBoard("Read later");
		assertTrue(server(ALICE, "VFanRequest.ashx?MsgType=GetFeedHome&UserGuid=a11ce0000000000000000000000000f1").contains("\"TCH02\""));
		click(reader, R.id.clip_collect_layout);
		pickBoard("Kitchen");
		assertTrue(server(ALICE, "VFanRequest.ashx?MsgType=GetFeedHome&UserGuid=b0a4d000000000000000000000000003").contains("\"TCH02\""));
	}

	@Test
	public void moveClip() throws Exception {
		login(ALICE, ALICE_PASS);
		// The SHOW_MOVE_DIALOG extra makes the reader open the board picker by itself, so
		// pickBoard runs without a button press.
		open(new Intent().putExtra("SHOW_MOVE_DIALOG", true), "TRV01");
		pickBoard("Kitchen");
		assertTrue(server(ALICE, "VFanRequest.ashx?MsgType=GetFeedHome&UserGuid=b0a4d000000000000000000000000003").contains("\"TRV01\""));
		// After a move, the clip must appear in Kitchen and no longer appear in the board with the
		// second id.
		assertTrue(!server(ALICE, "VFanRequest.ashx?MsgType=GetFeedHome&UserGuid=a11ce0000000000000000000000000f0").contains("\"TRV01\""));
	}

	@Test
	public void viewPictures() throws Exception {
		ClipContentActivity reader = open("TCH01");
		// showCurrentPageImage takes comma-separated image URLs, then a bar and the index to open.
		// Here the index is 1, so the pager starts on the second of two images. Next then hits the
		// end and raises the showimage_to_end toast, and former goes back to 0.
		tapLink(reader, "jscall:showCurrentPageImage:http://www.zalrabex.com/img/a.png,http://www.zalrabex.com/img/b.png|1");
		Intent in = nextStarted(reader);
		ShowWebImageActivity2 pics = Robolectric.buildActivity(ShowWebImageActivity2.class, in).setup().get();
		ViewPager pager = (ViewPager) pics.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		click(pics, R.id.showimage_next);
		assertEquals(text(R.string.showimage_to_end), ShadowToast.getTextOfLatestToast());
		click(pics, R.id.showimage_former);
		assertEquals(0, pager.getCurrentItem());
	}

	/** Picks an item of the toolbar's share popup. */
	static void share(ClipContentActivity reader, int item) {
		// The share button opens a popup, and the item is clicked inside the latest popup's
		// content view.
		click(reader, R.id.clip_share_layout);
		shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	@Test
	public void shareClip() throws Exception {
		ClipContentActivity reader = open("TCH01");
		share(reader, R.id.share_wechat);
		// The two chat items differ only in scene, read from the last request WXAPIFactory
		// recorded; the message title comes from the clip title set by open.
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.lastReq.scene);
		share(reader, R.id.share_pengyouquan);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
		assertEquals("Clip TCH01", WXAPIFactory.lastReq.message.title);
		// share_more starts an ACTION_SEND intent whose text ends with the brief without its tags
		// ("About TCH01") and then the clip's page link.
		share(reader, R.id.share_more);
		Intent sheet = nextStarted(reader);
		assertEquals(Intent.ACTION_SEND, sheet.getAction());
		assertTrue(sheet.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nAbout TCH01\nhttp://clipsite.example/TCH01.clip"));
	}

	@Test
	public void shareToSitesWithNoneTicked() throws Exception {
		login(ALICE, ALICE_PASS);
		ClipContentActivity reader = open("TCH01");
		share(reader, R.id.share_social);
		// The social share screen is built from the started intent. settle lets its site list load
		// before sending with nothing ticked.
		ShareSocialActivity share = Robolectric.buildActivity(ShareSocialActivity.class, nextStarted(reader)).setup().get();
		settle(500);
		click(share, R.id.sendicon);
		assertEquals("您还没选择要分享的网站", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linksInsideClip() throws Exception {
		login(ALICE, ALICE_PASS);
		ClipContentActivity reader = open("TCH01");
		// Ordinary links leave the reader: the started intent carries the URL as its data.
		tapLink(reader, "http://example.org/phones");
		assertEquals("http://example.org/phones", nextStarted(reader).getDataString());
		tapLink(reader, "jscall:getCurrentUserInfo:cb");
		// getCurrentUserInfo calls back the function it names, here cb, passing the logged-in
		// flag, the user id and the key as the three arguments shown.
		assertEquals("javascript:cb('ture','a11ce000000000000000000000000001','alicekey01')", shadowOf(web(reader)).getLastLoadedUrl());
		// clickAdBanner opens the named clip and also replaces the cached list, so that clip comes
		// first.
		tapLink(reader, "jscall:clickAdBanner:TCH02");
		assertEquals("TCH02", nextStarted(reader).getStringExtra("ClipID"));
		assertEquals("TCH02", GlobalCache.sharedCache().getSelectClips().get(0).getId());
	}

	@Test
	public void openAuthorAndBoardFromClipRow() throws Exception {
		// Exercises the board page rather than the reader, through a clip row's author and board
		// links.
		Intent in = new Intent(context(), AlbumPageActivity.class).putExtra("ALBUM", "b0a4d000000000000000000000000001")
				.putExtra("album_name", "Tech picks");
		final Activity page = Robolectric.buildActivity(AlbumPageActivity.class, in).setup().get();
		// Rows are present once any clip_author view exists; findViewById returns the first one,
		// so the first row's links are clicked.
		waitUntil("clip rows", () -> page.findViewById(R.id.clip_author) != null);
		page.findViewById(R.id.clip_author).performClick();
		Intent user = nextStarted(page);
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		// The author link passes the author's id as userInfo_id, and the board link reopens
		// AlbumPageActivity with the same ALBUM id.
		assertEquals("b0b00000000000000000000000000002", user.getStringExtra("userInfo_id"));
		page.findViewById(R.id.clip_alubm).performClick();
		Intent board = nextStarted(page);
		assertEquals(AlbumPageActivity.class.getName(), board.getComponent().getClassName());
		assertEquals("b0a4d000000000000000000000000001", board.getStringExtra("ALBUM"));
	}
}

/*
 * Tests for MessageActivity: its system, comment and letters tabs, the logged-out prompt, a Baidu
 * push turned into a notification that opens the letters tab, and loads that end after their
 * screen is closed. openTab(int) logs in and opens the centre plainly, while openTab(Intent, int)
 * builds it from a given intent, reaches the tab's fragment through the activity's mAdapter and
 * waits until its list has rows. rowText() renders a row through the adapter and reads its content
 * text. Unread counts are preset through SaveWithJson under "msgTag", and the last test swaps the
 * AsyncTask executor for a PausedExecutorService to choose when loads run.
 */
package com.zalrabex.pages.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.zalrabex.AppTest;
import com.zalrabex.android.R;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.home.MainActivity;
import com.zalrabex.models.MsgNum;
import com.zalrabex.pages.AlbumPageActivity;
import com.zalrabex.settings.SettingsActivity;
import com.zalrabex.util.GuideUtil;
import com.zalrabex.util.SaveWithJson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/** The message centre's notifications and a push turned into a notification. */
public class MessageTest extends AppTest {

	/** Opens the message centre (as the More menu does, or with the given intent) and waits for a tab's list. */
	private ListView openTab(int tab) throws Exception {
		login(ALICE, ALICE_PASS);
		return openTab(new Intent(context(), MessageActivity.class), tab);
	}

	private ListView openTab(Intent intent, int tab) throws Exception {
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
		// The tab's list is reached through the fragment mAdapter returns for that position, so
		// the fragment's view must exist once setup() is done.
		ListView list = (ListView) a.mAdapter.getItem(tab).getView().findViewById(R.id.privatemessageList);
		waitUntil("messages", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static String rowText(ListView list, int pos) {
		// With a null convertView the adapter builds a fresh row, so rows can be read whether or
		// not they are laid out.
		View row = list.getAdapter().getView(pos, null, list);
		return ((TextView) row.findViewById(R.id.msg_content)).getText().toString();
	}

	@Test
	public void systemNotificationOpensItsBoard() throws Exception {
		MsgNum unread = new MsgNum();
		unread.setSystem(1);
		// One unread system message is stored under "msgTag" before the centre opens.
		SaveWithJson.saveDataWithGson(context(), unread, "msgTag");
		ListView list = openTab(0);
		MessageActivity a = (MessageActivity) list.getContext();
		// The system badge shows 1, the comment badge is hidden, and opening the centre has reset
		// the stored total to 0.
		assertEquals("1", ((TextView) a.findViewById(R.id.system_num)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.comment_num).getVisibility());
		assertEquals(0, new Gson().fromJson(SaveWithJson.getDataWithGson(context(), "msgTag"), MsgNum.class).getTotleNum());
		assertEquals("Recommended album: Travel notes", rowText(list, 0));
		list.performItemClick(null, 0, 0);
		Intent board = nextStarted(a);
		assertEquals(AlbumPageActivity.class.getName(), board.getComponent().getClassName());
		assertEquals("b0a4d000000000000000000000000002", board.getStringExtra("ALBUM"));
	}

	@Test
	public void loggedOutAsksToLogIn() {
		// Built without login, the centre shows the prompt view and a dialog with the
		// ask_user_to_login text.
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class, new Intent(context(), MessageActivity.class)).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ask_loginView).getVisibility());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.ask_user_to_login), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SettingsActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void commentNotificationOpensTheClip() throws Exception {
		ListView list = openTab(1);
		assertEquals("bob commented on Plum cake: Looks delicious!", rowText(list, 0));
		list.performItemClick(null, 0, 0);
		Intent clip = nextStarted((MessageActivity) list.getContext());
		assertEquals(ClipContentActivity.class.getName(), clip.getComponent().getClassName());
		assertEquals("FOD01", clip.getStringExtra("ClipID"));
	}

	@Test
	public void pushMessageNotifiesAndOpensTheLetters() throws Exception {
		login(ALICE, ALICE_PASS);
		// the service's bind result registers the device once
		PushManager.startWork(context(), 0, "key");
		shadowOf(Looper.getMainLooper()).idle();
		// Once the main looper has run, the firstBaidu flag must be true in the guide preferences.
		assertTrue(context().getSharedPreferences(GuideUtil.GuidePreference, Context.MODE_PRIVATE).getBoolean("firstBaidu", false));
		// The broadcast is limited to this app's package and carries a message_string JSON with
		// DataId 7 and Type 2.
		Intent push = new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(context().getPackageName());
		push.putExtra("message_string", "{\"DataId\":\"7\",\"MessageTitle\":\"New letter\",\"MessageDescription\":\"bob wrote\",\"Type\":2}");
		context().sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by id 2, and its ticker is the message title.
		Notification n = shadowOf(nm).getNotification(2);
		assertEquals("New letter", n.tickerText.toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		// The notification's intent must open the centre on tab 2 with backStart set; the defaults
		// 0 and false make missing extras fail.
		assertEquals(2, open.getIntExtra("selectTab", 0));
		assertTrue(open.getBooleanExtra("backStart", false));
		ListView letters = openTab(open, 2);
		MessageActivity a = (MessageActivity) letters.getContext();
		// Built from that intent, the centre's pager is on item 2 and the first letter's title is
		// the sender's name.
		assertEquals(2, a.mPager.getCurrentItem());
		assertEquals("bob", ((TextView) letters.getAdapter().getView(0, null, letters).findViewById(R.id.messagetitle)).getText().toString());
		// With backStart set, Back starts MainActivity with MODE "A".
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent main = nextStarted(a);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("A", main.getStringExtra("MODE"));
	}

	@Test
	public void closingWhileMessagesLoadIsQuiet() throws Exception {
		login(ALICE, ALICE_PASS);
		// each load ends while its screen is open, and its result comes after the screen has closed
		PausedExecutorService loads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loads);
		Intent letters = new Intent(context(), MessageActivity.class).putExtra("selectTab", 2);
		// Queued loads are run while the server is stopped, so they end in failure while the
		// screen is open, and the server is restarted before the screen is destroyed.
		ActivityController<MessageActivity> offline = Robolectric.buildActivity(MessageActivity.class, letters).setup();
		StubServer.stop();
		loads.runAll();
		StubServer.start(80);
		offline.pause().stop().destroy();
		// Idling after destroy delivers the queued results to a closed screen; the test passes as
		// long as nothing throws.
		shadowOf(Looper.getMainLooper()).idle();

		// a page of comments has a footer for older ones
		for (int i = 1; i <= 25; i++)
			server("bob@example.com", "VFanRequest.ashx?MsgType=AddClipComment&ClipId=FOD01&Comment=c" + i);
		// The 25 added comments make the comment tab long enough to end in a footer; loads run
		// only when runAll is called.
		ActivityController<MessageActivity> open = Robolectric.buildActivity(MessageActivity.class, new Intent(context(), MessageActivity.class)).setup();
		loads.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		ListView comments = (ListView) open.get().mAdapter.getItem(1).getView().findViewById(R.id.privatemessageList);
		// The footer is the adapter's last position; clicking it requests older comments, and that
		// load's result arrives after the screen has been destroyed.
		int footer = comments.getAdapter().getCount() - 1;
		comments.performItemClick(comments.getAdapter().getView(footer, null, comments), footer, 0);
		loads.runAll();
		open.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}

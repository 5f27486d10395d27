package com.zalrabex.pages.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrabex.AppTest;
import com.zalrabex.android.R;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.models.MsgNum;
import com.zalrabex.pages.AlbumPageActivity;
import com.zalrabex.util.SaveWithJson;

import org.junit.Test;
import org.robolectric.Robolectric;

/** I1, I2, I5: the message centre's notifications and a push turned into a notification. */
public class MessageTest extends AppTest {

	/** Opens the message centre as the More menu does and waits for the tab's list. */
	private ListView openTab(int tab) throws Exception {
		login(ALICE, ALICE_PASS);
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class, new Intent(context(), MessageActivity.class)).setup().get();
		ListView list = (ListView) a.mAdapter.getItem(tab).getView().findViewById(R.id.privatemessageList);
		waitUntil("messages", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static String rowText(ListView list, int pos) {
		View row = list.getAdapter().getView(pos, null, list);
		return ((TextView) row.findViewById(R.id.msg_content)).getText().toString();
	}

	@Test
	public void systemNotificationOpensItsBoard() throws Exception {
		MsgNum unread = new MsgNum();
		unread.setSystem(1);
		SaveWithJson.saveDataWithGson(context(), unread, "msgTag");
		ListView list = openTab(0);
		MessageActivity a = (MessageActivity) list.getContext();
		assertEquals("1", ((TextView) a.findViewById(R.id.system_num)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.comment_num).getVisibility());
		assertEquals("{}", SaveWithJson.getDataWithGson(context(), "msgTag").replaceAll("\"\\w+\":0,?", ""));
		assertEquals("Recommended album: Travel notes", rowText(list, 0));
		list.performItemClick(null, 0, 0);
		Intent board = nextStarted(a);
		assertEquals(AlbumPageActivity.class.getName(), board.getComponent().getClassName());
		assertEquals("b0a4d000000000000000000000000002", board.getStringExtra("ALBUM"));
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
	public void pushMessageNotifiesAndOpensTheLetters() {
		Intent push = new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(context().getPackageName());
		push.putExtra("message_string", "{\"DataId\":\"7\",\"MessageTitle\":\"New letter\",\"MessageDescription\":\"bob wrote\",\"Type\":2}");
		context().sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(2);
		assertEquals("New letter", n.tickerText.toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("selectTab", 0));
		assertTrue(open.getBooleanExtra("backStart", false));
	}
}

/*
 * Checks the guest-book screen against the stub server. It loads the two seeded posts and stores a
 * row key in the SETTINGS_NEW_MESSAGE preferences. It refuses to post while logged out. After
 * login it sends the text, puts the new post at the top of the list and empties the field.
 */
package com.zalrabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrabex.AppTest;
import com.zalrabex.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The app's guest-book. */
public class MessageBoardTest extends AppTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void postToTheGuestBookAndLoggedOutToast() throws Exception {
		MessageBoardActivity board = Robolectric.buildActivity(MessageBoardActivity.class, new Intent(context(), MessageBoardActivity.class)).setup().get();
		ListView list = (ListView) board.findViewById(R.id.privatemessageList);
		waitUntil("posts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Hello everyone.", text(list.getAdapter().getView(0, null, list), R.id.message_board_content_tv));
		assertNotNull(context().getSharedPreferences("SETTINGS_NEW_MESSAGE", Context.MODE_PRIVATE).getString("MESSAGE_BOARD_ROWKEY", null));
		EditText et = (EditText) board.findViewById(R.id.message_board_reply_et);
		et.setText("Nice app & 谢谢");
		click(board, R.id.message_board_reply_bt);
		// The refused attempt must not reach the server: the last board message there is still the
		// seeded post.
		assertEquals(board.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
		assertEquals("alice>:Hello everyone.", StubServer.lastMessage(6));
		login(ALICE, ALICE_PASS);
		// The text stays in the field after the refusal, so a second tap sends it unchanged.
		click(board, R.id.message_board_reply_bt);
		waitUntil("post", () -> list.getAdapter().getCount() == 3);
		// Row 0 holds the newest post.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("alice", text(row, R.id.message_board_title_tv));
		assertEquals("Nice app & 谢谢", text(row, R.id.message_board_content_tv));
		assertEquals("", et.getText().toString());
		assertEquals("alice>:Nice app & 谢谢", StubServer.lastMessage(6));
	}
}

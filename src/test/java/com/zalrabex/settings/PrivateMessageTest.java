/*
 * Tests the private-letter inbox and a conversation screen against the stub server, with Alice
 * logged in. openInbox checks the single seeded letter from bob and returns the Intent that
 * tapping it starts; tests either inspect that Intent or build the conversation from it. topicWith
 * builds the same kind of Intent directly, the way a profile page does. Rows arrive
 * asynchronously, so waitForRows polls the adapter, and StubServer.lastMessage confirms what the
 * server stored.
 */
package com.zalrabex.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrabex.AppTest;
import com.zalrabex.android.R;
import com.zalrabex.models.MessageList;
import com.zalrabex.models.MessageListItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The private-letter inbox and a conversation. */
public class PrivateMessageTest extends AppTest {

	/**
	 * Waits for an exact count, so 0 passes only once an adapter has been set; the list is
	 * returned to allow chaining.
	 */
	private static ListView waitForRows(ListView list, int rows) throws Exception {
		waitUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens the inbox as Settings does; gives the conversation intent its first row starts. */
	private Intent openInbox() throws Exception {
		login(ALICE, ALICE_PASS);
		PrivateMessage inbox = Robolectric.buildActivity(PrivateMessage.class, new Intent(context(), PrivateMessage.class)).setup().get();
		ListView list = waitForRows((ListView) inbox.findViewById(R.id.privatemessageList), 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("bob", text(row, R.id.messagetitle));
		assertEquals("Hi Alice, welcome aboard!", text(row, R.id.messagecontent));
		assertEquals("1", text(row, R.id.messagenum));
		// Tapping row 0 starts the conversation; nextStarted takes that Intent off the queue and
		// returns it.
		list.performItemClick(row, 0, 0);
		return nextStarted(inbox);
	}

	private static PrivateMessageTopic send(PrivateMessageTopic topic, String text) {
		((EditText) topic.findViewById(R.id.topicet)).setText(text);
		click(topic, R.id.topiccommit);
		return topic;
	}

	@Test
	public void inboxListsTheLetterBobSent() throws Exception {
		Intent open = openInbox();
		assertEquals(PrivateMessageTopic.class.getName(), open.getComponent().getClassName());
		MessageList sent = (MessageList) open.getSerializableExtra("message");
		// The Intent carries the whole list plus an index, and the entry at that index must be
		// bob's letter.
		assertEquals("b0b00000000000000000000000000002", sent.messageList.get(open.getIntExtra("currentPosition", -1)).FromUserGuid);
	}

	@Test
	public void sendLetterAndEmptyTextToast() throws Exception {
		PrivateMessageTopic topic = Robolectric.buildActivity(PrivateMessageTopic.class, openInbox()).setup().get();
		ListView list = waitForRows((ListView) topic.findViewById(R.id.lvTopic), 1);
		assertEquals("bob", text(topic.findViewById(R.id.topicname).getRootView(), R.id.topicname));
		assertEquals("Hi Alice, welcome aboard!", text(list.getAdapter().getView(0, null, list), R.id.topicContent));
		// An empty send only toasts. A real send adds a second row with the error marker hidden,
		// and the server stores the letter as sent from alice to bob.
		send(topic, "");
		assertEquals(topic.getString(R.string.input_commit), ShadowToast.getTextOfLatestToast());
		send(topic, "See you soon");
		waitForRows(list, 2);
		View mine = list.getAdapter().getView(1, null, list);
		assertEquals("See you soon", text(mine, R.id.topicContent));
		assertEquals(View.GONE, mine.findViewById(R.id.errorbutton).getVisibility());
		assertEquals("alice>bob:See you soon", StubServer.lastMessage(2));
	}

	/** The conversation as a profile's "send message" opens it. */
	private static Intent topicWith(String guid, String name) {
		MessageList to = new MessageList();
		MessageListItem who = new MessageListItem();
		who.FromUserGuid = guid;
		who.FromUserName = name;
		to.messageList.add(who);
		// Position 0 points at the only entry, whose guid and name become the other party; mode is
		// set to userinfo.
		return new Intent(context(), PrivateMessageTopic.class).putExtra("message", to).putExtra("currentPosition", 0).putExtra("mode", "userinfo");
	}

	@Test
	public void failedSendCanBeTakenBackToTheEditor() throws Exception {
		login(ALICE, ALICE_PASS);
		// a user the server does not know
		PrivateMessageTopic topic = Robolectric.buildActivity(PrivateMessageTopic.class, topicWith("0000000000000000000000000000dead", "gone")).setup().get();
		// A partner the server does not know has no history, so the list is set but empty.
		ListView list = waitForRows((ListView) topic.findViewById(R.id.lvTopic), 0);
		send(topic, "Anyone there?");
		waitForRows(list, 1);
		// A failed letter still gets a row, marked by its visible error button.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.errorbutton).getVisibility());
		// The long press targets row 0; context item 1 is then expected to put the text back into
		// the editor and remove the failed row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		topic.onContextItemSelected(new RoboMenuItem(1));
		assertEquals("Anyone there?", ((EditText) topic.findViewById(R.id.topicet)).getText().toString());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void olderRowsLoadAboveInOrder() throws Exception {
		login(ALICE, ALICE_PASS);
		Intent open = topicWith("b0b00000000000000000000000000002", "bob");
		PrivateMessageTopic topic = Robolectric.buildActivity(PrivateMessageTopic.class, open).setup().get();
		ListView list = waitForRows((ListView) topic.findViewById(R.id.lvTopic), 1);
		// Each send waits for its row before the next one starts, so the server stores n1 to n26
		// in order.
		for (int i = 1; i <= 26; i++) {
			send(topic, "n" + i);
			waitForRows(list, i + 1);
		}
		// 27 letters: the newest 25 below the "load older" row, then the two older above them
		topic = Robolectric.buildActivity(PrivateMessageTopic.class, open).setup().get();
		ListView again = waitForRows((ListView) topic.findViewById(R.id.lvTopic), 26);
		// Position 0 is the load-older row; tapping it adds the remaining older letters.
		again.performItemClick(null, 0, 0);
		waitForRows(again, 27);
		// Lets the list lay out after the insert, so that getChildAt returns the new top rows.
		settle(50);
		String[] shown = { "Hi Alice, welcome aboard!", "n1", "n2" };
		for (int i = 0; i < shown.length; i++)
			assertEquals(shown[i], text(again.getChildAt(i), R.id.topicContent));
	}
}

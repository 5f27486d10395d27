/*
 * Robolectric tests for UserInfoActivity as a clip card's author link opens it, against
 * StubServer. profile() builds the activity from three extras and waits until the follow button is
 * enabled, the sign used here that the profile info has arrived. tabList() finds a pager tab's
 * fragment by the "android:switcher:<pager id>:<position>" tag that FragmentPagerAdapter gives it,
 * and followImage() reads which drawable resource the follow button shows. Before login both the
 * follow and message buttons answer with a toast, so the tests log in and build the profile again.
 */
package com.zalrabex.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrabex.AppTest;
import com.zalrabex.android.R;
import com.zalrabex.settings.PrivateMessageTopic;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Another user's profile, following that user, writing to them. */
public class UserInfoTest extends AppTest {

	private static final String BOB = "b0b00000000000000000000000000002";
	private static final String EDITOR = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";

	/** Opened as a clip card's author link opens it. */
	private static UserInfoActivity profile(String id, String name) throws Exception {
		Intent intent = new Intent(context(), UserInfoActivity.class).putExtra("userInfo_name", name)
				.putExtra("userInfo_portrait", "http://www.zalrabex.com/img/b.png").putExtra("userInfo_id", id);
		// The waitUntil below treats the follow button being enabled as the sign that the profile
		// info has arrived.
		UserInfoActivity p = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
		waitUntil("profile info", () -> p.findViewById(R.id.follow_button).isEnabled());
		return p;
	}

	private static AdapterView<?> tabList(UserInfoActivity p, int tab, int id) {
		// For tab 1 the tag is "android:switcher:" + the pager id + ":1"; the fragment must
		// already exist for the lookup to find it.
		String tag = "android:switcher:" + R.id.pager + ":" + tab;
		return (AdapterView<?>) p.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
	}

	private static int followImage(UserInfoActivity p) {
		// getCreatedFromResId gives the resource the drawable was made from, so the tests compare
		// it with R.drawable ids.
		return shadowOf(((ImageView) p.findViewById(R.id.follow_button)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void profileShowsHistoryCreatedAndFollowedBoards() throws Exception {
		login(ALICE, ALICE_PASS);
		UserInfoActivity p = profile(BOB, "bob");
		assertEquals("bob", ((TextView) p.findViewById(R.id.titleAuthorName)).getText().toString());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) p.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals("创建的专辑", ((TextView) tabs.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
		AdapterView<?> history = tabList(p, 0, R.id.newmessagelist);
		AdapterView<?> created = tabList(p, 1, R.id.gridview);
		AdapterView<?> followed = tabList(p, 2, R.id.gridview);
		// The history tab's list is newmessagelist and the two board tabs use gridview; all three
		// adapters must be set before counts are read.
		waitUntil("three tabs", () -> history.getAdapter() != null && created.getAdapter() != null && followed.getAdapter() != null);
		assertEquals(40, history.getAdapter().getCount());
		// The row is built straight from the adapter, so its texts can be checked without the list
		// laying it out.
		View first = history.getAdapter().getView(0, null, history);
		assertEquals("commented on  Plum cake", ((TextView) first.findViewById(R.id.actionStr)).getText().toString());
		assertEquals("Looks delicious!", ((TextView) first.findViewById(R.id.clipDetail)).getText().toString());
		history.performItemClick(first, 0, 0);
		assertEquals("FOD01", nextStarted(p).getStringExtra("ClipID"));
		// BOB's profile is expected to show 40 history entries, 3 created boards and 1 followed
		// board.
		assertEquals(3, created.getAdapter().getCount());
		assertEquals(1, followed.getAdapter().getCount());
		// A click with a null view on the only followed board must open it by its ALBUM id.
		followed.performItemClick(null, 0, 0);
		assertEquals("b0a4d000000000000000000000000003", nextStarted(p).getStringExtra("ALBUM"));
	}

	@Test
	public void followUserNeedsLoginAndFollows() throws Exception {
		UserInfoActivity p = profile(EDITOR, "editor");
		// Logged out, the follow button only shows the login-required toast.
		click(p, R.id.follow_button);
		assertTrue(ShadowToast.showedToast("登录后才能使用"));
		login(ALICE, ALICE_PASS);
		p = profile(EDITOR, "editor");
		// a second profile opened from the first leaves the first one's buttons on its own user
		profile(BOB, "bob");
		// p still shows EDITOR's unfollowed image after the BOB profile is built.
		assertEquals(R.drawable.btn_follow, followImage(p));
		click(p, R.id.follow_button);
		// Following completes when the success toast appears, after which p's button shows the
		// followed image.
		waitUntil("followed", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.btn_followed, followImage(p));
		// A new EDITOR profile also shows followed, so the state lasts beyond the instance that
		// was clicked.
		assertEquals(R.drawable.btn_followed, followImage(profile(EDITOR, "editor")));
	}

	@Test
	public void messageButtonOpensTheConversation() throws Exception {
		UserInfoActivity p = profile(BOB, "bob");
		click(p, R.id.messageButton);
		// Logged out, the message button answers with the login-required toast.
		assertEquals("登录后才能使用", ShadowToast.getTextOfLatestToast());
		login(ALICE, ALICE_PASS);
		p = profile(BOB, "bob");
		click(p, R.id.messageButton);
		Intent open = nextStarted(p);
		assertEquals(PrivateMessageTopic.class.getName(), open.getComponent().getClassName());
		// The conversation screen is opened with mode "userinfo" and shows BOB's name as its
		// topic.
		assertEquals("userinfo", open.getStringExtra("mode"));
		PrivateMessageTopic topic = Robolectric.buildActivity(PrivateMessageTopic.class, open).setup().get();
		assertEquals("bob", ((TextView) topic.findViewById(R.id.topicname)).getText().toString());
		AdapterView<?> lines = (AdapterView<?>) topic.findViewById(R.id.lvTopic);
		// The conversation counts as loaded once its list has an adapter with at least one line.
		waitUntil("conversation", () -> lines.getAdapter() != null && lines.getAdapter().getCount() > 0);
	}
}

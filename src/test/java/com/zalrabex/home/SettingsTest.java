/*
 * Robolectric tests drive SettingsNewActivity and the screens its rows open, checking each row's
 * text and the intent, dialog, service or toast a tap produces. Each test builds a fresh activity
 * through open() or buildActivity and logs in through the inherited login helper when a user is
 * needed. Because counts, sizes and dots fill in after setup, checks poll with waitUntil rather
 * than asserting at once. Started intents are followed by building the next activity or service by
 * hand, so the chain from row to result is checked end to end, and StubServer's records of sent
 * feedback and messages are read back at the end.
 */
package com.zalrabex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrabex.AppTest;
import com.zalrabex.android.R;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.datasource.JianKeDB;
import com.zalrabex.net.NetInterface;
import com.zalrabex.settings.PrivateMessageTopic;
import com.zalrabex.settings.SettingsActivity;
import com.zalrabex.settings.SuggestionActivity;
import com.zalrabex.util.DownloadManager;
import com.zalrabex.util.SlipButton;
import com.zalrabex.util.constants.Constants;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

import stubserver.StubServer;

/** The settings screen, its rows and logging out. */
public class SettingsTest extends AppTest {

	/**
	 * Key under which StubServer.received files the private messages sent from the owner card's
	 * message screen; appOwnerCard reads the first entry after submitting.
	 */
	private static final String OWNER = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";

	/**
	 * Runs create, start and resume on an explicit intent, so each call gives a new screen that
	 * reads the login state at that moment; seeMyAccount relies on this to compare a guest screen
	 * with a logged-in one.
	 */
	private static SettingsNewActivity open() {
		return Robolectric.buildActivity(SettingsNewActivity.class, new Intent(context(), SettingsNewActivity.class)).setup().get();
	}

	/**
	 * The cast throws if the id names a view that is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * A guest sees the login prompt, no letters or quit rows, and a tap on the login row opens
	 * SettingsActivity; after alice logs in, a new screen shows her name, clip and board counts,
	 * the portrait and quit row, and a disabled login row.
	 */
	@Test
	public void seeMyAccount() throws Exception {
		final SettingsNewActivity nobody = open();
		// Polled first because the dot is set after setup; asserting at once could still see it
		// hidden.
		waitUntil("guest-book dot", () -> shown(nobody, R.id.message_board_new_iv));
		assertEquals(nobody.getString(R.string.login_text), text(nobody, R.id.setting_login_text_tv));
		assertFalse(shown(nobody, R.id.my_perisonal_letter_layout) || shown(nobody, R.id.settings_quit_layout));
		click(nobody, R.id.settings_login_layout);
		assertEquals(SettingsActivity.class.getName(), nextStarted(nobody).getComponent().getClassName());

		// The guest screen is left as it is; a second activity is opened after login so its setup
		// sees alice's session.
		login(ALICE, ALICE_PASS);
		final SettingsNewActivity s = open();
		waitUntil("counts", () -> text(s, R.id.setting_login_text_tv).contains(s.getString(R.string.board)));
		waitUntil("letter dot", () -> shown(s, R.id.my_perisonal_letter_new_iv));
		assertEquals("alice", text(s, R.id.setting_login_tv));
		// The exact string also fixes the layout of the counts line: label, three spaces, number,
		// three spaces, with 2 clips and 3 boards for alice.
		assertEquals("剪报   2   专辑   3", text(s, R.id.setting_login_text_tv));
		assertTrue(shown(s, R.id.login_head_portrait_iv) && shown(s, R.id.settings_quit_layout));
		assertFalse(s.findViewById(R.id.settings_login_layout).isEnabled());
	}

	/**
	 * The picture-loading switch controls whether getClipContentURL adds lazyLoad=true: present by
	 * default, gone after one click, back after a second, so each URL build follows the switch's
	 * current state.
	 */
	@Test
	public void loadPicturesOnMobileData() throws Exception {
		SettingsNewActivity s = open();
		assertTrue(NetInterface.getClipContentURL(s, "TCH01", 480).contains("lazyLoad=true"));
		((SlipButton) s.findViewById(R.id.loading_optimistion_sb)).performClick();
		assertFalse(NetInterface.getClipContentURL(s, "TCH01", 480).contains("lazyLoad"));
		((SlipButton) s.findViewById(R.id.loading_optimistion_sb)).performClick();
		assertTrue(NetInterface.getClipContentURL(s, "TCH01", 480).contains("lazyLoad=true"));
	}

	/**
	 * A 2,500,000-byte file under imageCache and one category row must show as 2MB; confirming the
	 * dialog must delete the file, empty the category table and leave alice logged in.
	 */
	@Test
	public void cleanCache() throws Exception {
		login(ALICE, ALICE_PASS);
		File big = new File(Constants.baseFilePath + "/ZalraBex/imageCache/big");
		big.getParentFile().mkdirs();
		// setLength gives the file its size without the test writing any bytes.
		RandomAccessFile f = new RandomAccessFile(big, "rw");
		f.setLength(2_500_000);
		f.close();
		JianKeDB db = JianKeDB.getInstance(context());
		ContentValues row = new ContentValues();
		row.put(JianKeDB.CATEGORY_ID, "7");
		// A category row gives the cleaning something to remove from the database as well; the
		// table is expected empty afterwards.
		db.getWritableDatabase().insert(JianKeDB.CATEGORY_TABLE, null, row);
		final SettingsNewActivity s = open();
		final String used = s.getString(R.string.clean_cache_text);
		waitUntil("size", () -> text(s, R.id.clean_cache_text_tv).equals(used + "2MB"));
		click(s, R.id.clean_cache_layout);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s.getString(R.string.will_clean_cache), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waiting for the label to read 0MB also waits for the cleaning to finish before the file
		// and table are checked.
		waitUntil("cleaned", () -> text(s, R.id.clean_cache_text_tv).equals(used + "0MB"));
		assertFalse(big.exists());
		assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), JianKeDB.CATEGORY_TABLE));
		assertTrue(loggedIn());
	}

	/**
	 * An empty submit is refused with the input_commit toast; once filled, the feedback is sent,
	 * the content box cleared, and a second SuggestionActivity built from the same intent shows
	 * the email again.
	 */
	@Test
	public void sendFeedback() throws Exception {
		SettingsNewActivity s = open();
		click(s, R.id.micro_discussion_layout);
		Intent i = nextStarted(s);
		final SuggestionActivity a = Robolectric.buildActivity(SuggestionActivity.class, i).setup().get();
		click(a, R.id.commit_submit);
		assertEquals(a.getString(R.string.input_commit), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.suggestion_content)).setText("More tea clips");
		((EditText) a.findViewById(R.id.email)).setText("me@example.com");
		click(a, R.id.commit_submit);
		waitUntil("sent", () -> a.getString(R.string.commit_zalrabex).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(a, R.id.suggestion_content));
		String[] sent = StubServer.feedback().get(0);
		// Each recorded entry holds the email first and the content second; joining them checks
		// both values and their order in one assertion.
		assertEquals("me@example.com|More tea clips", sent[0] + "|" + sent[1]);
		SuggestionActivity again = Robolectric.buildActivity(SuggestionActivity.class, i).setup().get();
		assertEquals("me@example.com", text(again, R.id.email));
	}

	/**
	 * The upgrade row shows the version after its label; a tap starts a service with user_click
	 * set to "user", and running that service by hand against the stub server yields the
	 * already-newest toast.
	 */
	@Test
	public void checkForNewVersion() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingsNewActivity s = open();
		assertEquals(s.getString(R.string.check_to_upgrade_text) + "1.0", text(s, R.id.check_to_upgrade_text_tv));
		click(s, R.id.check_to_upgrade_layout);
		Intent check = shadowOf(s.getApplication()).getNextStartedService();
		assertEquals("user", check.getStringExtra("user_click"));
		// Robolectric records started services without running them, so the service is created and
		// given one start command with startId 1.
		Robolectric.buildService(DownloadManager.class, check).create().startCommand(0, 1);
		waitUntil("toast", () -> s.getString(R.string.already_newst_version).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The terms row opens clip ZJXII; once ClipContentActivity has loaded that page, its base URL
	 * must carry no lazyLoad parameter.
	 */
	@Test
	public void readTheTerms() throws Exception {
		SettingsNewActivity s = open();
		click(s, R.id.settings_statement_layout);
		Intent i = nextStarted(s);
		assertEquals("ZJXII", i.getStringExtra("ClipID"));
		Robolectric.buildActivity(ClipContentActivity.class, i).setup();
		waitUntil("terms page", () -> termsUrl() != null);
		// on mobile data the terms force pictures on
		assertFalse(termsUrl().contains("lazyLoad"));
	}

	/**
	 * Returns the base URL of the WebView's last loadDataWithBaseURL only when it is the ZJXII
	 * clip page, otherwise null, so waitUntil keeps polling through no WebView yet, no load yet or
	 * an unrelated page.
	 */
	private static String termsUrl() {
		WebView w = ClipContentActivity.contentWebView;
		LoadDataWithBaseURL page = w == null ? null : shadowOf(w).getLastLoadDataWithBaseURL();
		return page == null || !page.baseUrl.contains("/ZJXII.clip") ? null : page.baseUrl;
	}

	/**
	 * With alice logged in, the message row shows a PicIdDialog that fills in the owner's name,
	 * email and portrait; its send button opens PrivateMessageTopic, and a submitted message
	 * clears the box and is recorded under OWNER.
	 */
	@Test
	public void appOwnerCard() throws Exception {
		login(ALICE, ALICE_PASS);
		SettingsNewActivity s = open();
		click(s, R.id.my_message_layout);
		final PicIdDialog card = (PicIdDialog) ShadowDialog.getLatestDialog();
		waitUntil("owner", () -> "editor".equals(((TextView) card.findViewById(R.id.ownname)).getText().toString()));
		assertEquals("editor@example.com", ((TextView) card.findViewById(R.id.emailText)).getText().toString());
		waitUntil("portrait", () -> card.findViewById(R.id.messageportrait_mask).getVisibility() == View.VISIBLE);
		View send = card.findViewById(R.id.startMessage);
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		Intent i = shadowOf(s.getApplication()).getNextStartedActivity();
		final PrivateMessageTopic topic = Robolectric.buildActivity(PrivateMessageTopic.class, i).setup().get();
		// Gives the topic screen time to finish starting before the text is entered.
		settle(500);
		((EditText) topic.findViewById(R.id.topicet)).setText("Hello owner");
		click(topic, R.id.topiccommit);
		// An emptied input box marks the send as done, so the server record is read only after it.
		waitUntil("sent", () -> text(topic, R.id.topicet).isEmpty());
		assertEquals("Hello owner", StubServer.received(OWNER).get(0));
	}

	/**
	 * Confirming the quit dialog finishes settings, starts BootActivity, empties USER_LOGIN_INFO
	 * and blanks UserGuid; the new boot screen, after the main looper is advanced 3 seconds, sends
	 * the logged-out user to ForceLoginActivity.
	 */
	@Test
	public void logOut() throws Exception {
		login(ALICE, ALICE_PASS);
		final SettingsNewActivity s = open();
		click(s, R.id.settings_quit_layout);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s.getString(R.string.will_quit_this_account), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("restart", () -> s.isFinishing());
		Intent boot = shadowOf(s.getApplication()).getNextStartedActivity();
		assertEquals(BootActivity.class.getName(), boot.getComponent().getClassName());
		assertTrue(s.getSharedPreferences("USER_LOGIN_INFO", 0).getAll().isEmpty());
		// UserGuid must be present as an empty string; if the key were removed the null default
		// would fail this check.
		assertEquals("", s.getSharedPreferences("appinfo_ap", 0).getString("UserGuid", null));
		BootActivity b = Robolectric.buildActivity(BootActivity.class, boot).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(ForceLoginActivity.class.getName(), nextStarted(b).getComponent().getClassName());
	}
}

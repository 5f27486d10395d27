/*
 * Tests the three ways a clip is made here (from an address, from text and a picture, and from
 * content another app opens or shares) and check each result in the UI and in Alice's feed read
 * straight from StubServer by favBoard(). The clipboard helpers matter because the tests clear or
 * set the clipboard before building the by-address screen, and the share routes are checked by
 * what they leave on it. routed() confirms the system resolves an intent to the expected entry
 * activity, runs that activity, requires that it finishes, and returns the intent it starts.
 */
package com.zalrabex.pages.makeclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrabex.AppTest;
import com.zalrabex.android.R;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.home.MainActivity;
import com.zalrabex.pages.OpenUrlActivity;
import com.zalrabex.pages.ShareActivity;
import com.zalrabex.util.constants.Constants;
import com.zalrabex.view.Move2AlbumDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Making a clip from an address, from text and a picture, and from another app. */
public class MakeClipTest extends AppTest {

	/** Alice's default board, as the server lists it to her. */
	static String favBoard() throws Exception {
		// Requests GetFeedHome with MaxCount=50 for a fixed UserGuid, sending ALICE's server token
		// as the Jianke cookie; the whole body is read as UTF-8 and later searched as text, so a
		// clip beyond the first 50 would not be seen.
		URLConnection k = new URL("http://www.zalrabex.com/VFanRequest.ashx?MsgType=GetFeedHome&MaxCount=50&UserGuid=a11ce0000000000000000000000000f0")
				.openConnection();
		k.setRequestProperty("Cookie", "Jianke=" + StubServer.token(ALICE));
		return new String(k.getInputStream().readAllBytes(), "UTF-8");
	}

	/**
	 * Uses the text ClipboardManager, whose setText and getText handle plain text only.
	 */
	static void clipboard(String text) {
		((ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
	}

	static CharSequence clipboard() {
		return ((ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE)).getText();
	}

	@Test
	public void makeClipFromWebAddress() throws Exception {
		login(ALICE, ALICE_PASS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("MODE", "A")).setup().get();
		// A long click on More, not a plain click, opens the make-clip menu.
		MainActivity.moreBtn.performLongClick();
		Intent menuIntent = nextStarted(main);
		assertEquals(MakeClipMenuActivity.class.getName(), menuIntent.getComponent().getClassName());
		MakeClipMenuActivity menu = Robolectric.buildActivity(MakeClipMenuActivity.class, menuIntent).setup().get();
		click(menu, R.id.menu1);
		Intent byUrl = nextStarted(menu);
		// The clipboard is emptied so the by-address screen starts without a leftover address.
		clipboard("");
		// briefly left and back before the address is sent
		final MakeByUrlActivity make = Robolectric.buildActivity(MakeByUrlActivity.class, byUrl).setup().pause().resume().get();
		((EditText) make.findViewById(R.id.urlcontent)).setText("http://www.zalrabex.com/ZJXII.clip");
		// Success is judged by the screen finishing and the success toast having been shown.
		click(make, R.id.sendicon);
		waitUntil("the reader", new Callable<Boolean>() {
			public Boolean call() {
				return make.isFinishing();
			}
		});
		assertTrue(ShadowToast.showedToast("剪报制作成功！"));
		Intent reader = nextStarted(make);
		assertEquals(ClipContentActivity.class.getName(), reader.getComponent().getClassName());
		ClipContentActivity shown = Robolectric.buildActivity(ClipContentActivity.class, reader).setup().get();
		// After a new clip the reader opens a Move2AlbumDialog under the tag collect_add_dialog.
		assertTrue(shown.getSupportFragmentManager().findFragmentByTag("collect_add_dialog") instanceof Move2AlbumDialog);
		String fav = favBoard();
		// The feed must hold the new clip's id followed directly by title "Terms of use", so this
		// check depends on that field order in the JSON.
		assertTrue(fav, fav.contains("\"Id\":\"" + reader.getStringExtra("ClipID") + "\",\"title\":\"Terms of use\""));
		// an address bob clipped before: the success view offers bob
		clipboard("http://example.org/phones");
		final MakeByUrlActivity again = Robolectric.buildActivity(MakeByUrlActivity.class, byUrl).setup().get();
		waitUntil("the success view", new Callable<Boolean>() {
			public Boolean call() {
				return again.findViewById(R.id.makeurl_sucess).getVisibility() == View.VISIBLE;
			}
		});
		// Nothing is typed here; the screen works from the address on the clipboard and shows the
		// earlier clipper's name.
		assertEquals("bob", ((TextView) again.findViewById(R.id.personName)).getText().toString());
		click(again, R.id.go_person_btn);
		// The person button opens the profile with that user's id as userInfo_id.
		assertEquals("b0b00000000000000000000000000002", nextStarted(again).getStringExtra("userInfo_id"));
		assertTrue(favBoard().contains("\"Id\":\"TCH01\""));
	}

	@Test
	public void badAddressIsRefused() throws Exception {
		login(ALICE, ALICE_PASS);
		clipboard("");
		final MakeByUrlActivity make = Robolectric.buildActivity(MakeByUrlActivity.class).setup().get();
		((EditText) make.findViewById(R.id.urlcontent)).setText("www.zalrabex.com/ZJXII.clip");
		// An address without a scheme is refused at once with a toast, so no wait is needed.
		click(make, R.id.sendicon);
		assertEquals("请输入正确的网址", ShadowToast.getTextOfLatestToast());
		((EditText) make.findViewById(R.id.urlcontent)).setText("http://no such page");
		// This address has a scheme, so it is sent; the refusal comes from the failed make, hence
		// the wait for the failure toast.
		click(make, R.id.sendicon);
		waitUntil("the failure", new Callable<Boolean>() {
			public Boolean call() {
				return "制作失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After a failure the screen stays open for another try.
		assertFalse(make.isFinishing());
	}

	@Test
	public void makeClipFromTextAndPicture() throws Exception {
		login(ALICE, ALICE_PASS);
		final MakeByPicActivity make = Robolectric.buildActivity(MakeByPicActivity.class).setup().get();
		click(make, R.id.picadd);
		// Item 1 of the picture dialog must start an ACTION_PICK picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = nextStarted(make);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The content URI is backed by a real file from the server's images, so the activity can
		// read the picked photo from the resolver.
		shadowOf(make.getContentResolver()).registerInputStream(photo, new FileInputStream("stubs/server/img/a.png"));
		// Delivers the pick result as the gallery would, with the photo URI as data.
		shadowOf(make).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		((EditText) make.findViewById(R.id.urlcontent)).setText("Lunch");
		((EditText) make.findViewById(R.id.titlecontent)).setText("Soup of the day");
		click(make, R.id.sendicon);
		waitUntil("the clip", new Callable<Boolean>() {
			public Boolean call() {
				return make.isFinishing();
			}
		});
		assertEquals("剪报制作成功", ShadowToast.getTextOfLatestToast());
		String fav = favBoard();
		assertTrue(fav, fav.contains("\"title\":\"Lunch\""));
		// Finds the first uploaded-image URL under /up/ in the feed; [\w.]+ takes the file name up
		// to the first other character.
		Matcher m = Pattern.compile("http://www.zalrabex.com/up/[\\w.]+").matcher(fav);
		assertTrue(fav, m.find());
		InputStream in = new URL(m.group()).openStream();
		Bitmap served = BitmapFactory.decodeStream(in);
		// The picture is fetched and decoded from the server, so its size is that of the stored
		// upload.
		assertEquals(200, served.getWidth());
		assertEquals(150, served.getHeight());
	}

	@Test
	public void titleAndContentBothEmptyIsRefused() throws Exception {
		MakeByPicActivity make = Robolectric.buildActivity(MakeByPicActivity.class).setup().get();
		// Without login and with both fields empty, sending is refused with a toast and the screen
		// stays open.
		click(make, R.id.sendicon);
		assertEquals("标题和内容不能同时为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(make.isFinishing());
	}

	@Test
	public void linkOrSharedContentFromAnotherApp() throws Exception {
		String url = "http://www.zalrabex.com/ZJXII.clip";
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// An http VIEW intent resolves to OpenUrlActivity, which forwards to MakeByUrlActivity and
		// leaves the address on the clipboard.
		assertEquals(MakeByUrlActivity.class.getName(), routed(view, OpenUrlActivity.class).getComponent().getClassName());
		assertEquals(url, clipboard().toString());
		String secure = "https://example.org/phones";
		// An https address takes the same route.
		assertEquals(MakeByUrlActivity.class.getName(), routed(new Intent(Intent.ACTION_VIEW, Uri.parse(secure)), OpenUrlActivity.class).getComponent().getClassName());
		assertEquals(secure, clipboard().toString());
		final MakeByUrlActivity bySecure = Robolectric.buildActivity(MakeByUrlActivity.class).setup().get();
		// A by-address screen built with no intent shows the host taken from the clipboard address
		// and enables send once the server has answered.
		assertEquals("example.org", ((TextView) bySecure.findViewById(R.id.clip_content_fresh_tv)).getText().toString());
		waitUntil("the answer", new Callable<Boolean>() {
			public Boolean call() {
				return bySecure.findViewById(R.id.sendicon).isEnabled();
			}
		});
		Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Worth a read: http://example.org/phones");
		// From shared text only the link is forwarded to the clipboard; the leading words are
		// dropped.
		assertEquals(MakeByUrlActivity.class.getName(), routed(text, ShareActivity.class).getComponent().getClassName());
		assertEquals("http://example.org/phones", clipboard().toString());
		// The text extra here is a SpannableString, and the link is still taken from it.
		Intent styled = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, new SpannableString("Styled: http://example.org/x"));
		assertEquals(MakeByUrlActivity.class.getName(), routed(styled, ShareActivity.class).getComponent().getClassName());
		assertEquals("http://example.org/x", clipboard().toString());
		String note = "A long note from another app, more than seventy letters without any link in it.";
		Intent longText = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, note).putExtra(Intent.EXTRA_SUBJECT, "Note");
		// Shared text without a link goes to MakeByPicActivity, with the subject in one field and
		// the text in the other.
		Intent pic = routed(longText, ShareActivity.class);
		assertEquals(MakeByPicActivity.class.getName(), pic.getComponent().getClassName());
		MakeByPicActivity make = Robolectric.buildActivity(MakeByPicActivity.class, pic).setup().get();
		assertEquals("Note", ((EditText) make.findViewById(R.id.urlcontent)).getText().toString());
		assertEquals(note, ((EditText) make.findViewById(R.id.titlecontent)).getText().toString());
		// a shared picture is staged for upload
		Uri photo = Uri.parse("content://media/external/images/media/8");
		shadowOf(context().getContentResolver()).registerInputStream(photo, new FileInputStream("stubs/server/img/b.png"));
		Intent image = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, photo);
		Intent withImage = routed(image, ShareActivity.class);
		// The staged file is removed first, so a successful delete afterwards proves this screen
		// wrote it; that delete also cleans up.
		File staged = new File(Constants.UpImage);
		staged.delete();
		Robolectric.buildActivity(MakeByPicActivity.class, withImage).setup();
		assertTrue(staged.delete());
	}

	/** Resolves the intent as the system would, runs the screen it reaches and returns what that starts. */
	static Intent routed(Intent intent, Class<? extends Activity> expected) {
		// Resolves with flags 0 as the system would and requires the expected entry activity to be
		// the match.
		ResolveInfo info = context().getPackageManager().resolveActivity(intent, 0);
		assertEquals(expected.getName(), info.activityInfo.name);
		Activity a = Robolectric.buildActivity(expected, intent).setup().get();
		// The entry screen must finish itself, acting only as a pass-through to the screen it
		// starts.
		assertTrue(a.isFinishing());
		return nextStarted(a);
	}
}

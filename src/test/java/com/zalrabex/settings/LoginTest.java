/*
 * Drives the login, registration, third-party sign-in and settings-hub screens under Robolectric
 * against the stub server, and checks what each flow leaves in the preferences file named by
 * LoginActivity.USER_LOGIN_INFO. A test builds an activity, fills or taps its views, takes the
 * Intent it started with nextStarted and builds the next screen from that Intent, so one flow
 * crosses several activities in order. Server work finishes asynchronously, so waitUntil polls for
 * a visible result, such as a stored key, a toast, a dialog or a finishing activity, before the
 * assertions run. The helpers at the top read the login info, resolve string resources, fill text
 * fields and fetch the latest dialog that is not a progress dialog.
 */
package com.zalrabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrabex.AppTest;
import com.zalrabex.android.R;
import com.zalrabex.home.BootActivity;
import com.zalrabex.home.ForceLoginActivity;
import com.zalrabex.home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Log in, register, Sina and QQ sign-in, the login hub. */
public class LoginTest extends AppTest {

	/**
	 * Looked up on every call, so a check made after a waitUntil reads the values written while it
	 * waited.
	 */
	private static SharedPreferences info() {
		return context().getSharedPreferences(LoginActivity.USER_LOGIN_INFO, Context.MODE_PRIVATE);
	}

	private static String str(int id) {
		return context().getString(id);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * ProgressDialog extends AlertDialog, so a spinner that is still showing would otherwise be
	 * returned; mapping it to null keeps waitUntil polling until a dialog with buttons appears.
	 */
	private static AlertDialog latestDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d instanceof ProgressDialog ? null : d;
	}

	/**
	 * The forced-login screen's in-app account button leads to LoginActivity; a correct login must
	 * store the guid, name, server token, portrait and login type 1, then finish.
	 */
	@Test
	public void logInWithEmailAndPassword() throws Exception {
		ActivityController<ForceLoginActivity> force = Robolectric.buildActivity(ForceLoginActivity.class).setup();
		click(force.get(), R.id.login_jianke);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(force.get())).setup().get();
		type(login, R.id.login_email, ALICE);
		type(login, R.id.login_password, ALICE_PASS);
		click(login, R.id.sendicon);
		// The portrait is the value awaited; the other keys are asserted only after this wait
		// succeeds.
		waitUntil("portrait stored", () -> info().getString("UserImage", "").endsWith("a.png"));
		assertEquals("a11ce000000000000000000000000001", info().getString("UserGuid", null));
		assertEquals("alice", info().getString("UserName", null));
		assertEquals(StubServer.token(ALICE), info().getString("Jianke", null));
		assertEquals(1, info().getInt("login_type", 0));
		assertTrue(login.isFinishing());
		// Pausing and resuming the forced-login screen stands for coming back to it after
		// LoginActivity finishes; the test expects that resume to start MainActivity.
		force.pause().resume();
		assertEquals(MainActivity.class.getName(), nextStarted(force.get()).getComponent().getClassName());
	}

	/**
	 * LoginActivity is started directly with LOGIN_TYPE 1. Empty fields are refused without a
	 * request, so that toast is compared at once; the wrong password needs a server round trip,
	 * hence the wait.
	 */
	@Test
	public void logInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(context(), LoginActivity.class).putExtra("LOGIN_TYPE", 1)).setup().get();
		click(login, R.id.sendicon);
		assertEquals(str(R.string.namepassword_null_again), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_email, ALICE);
		type(login, R.id.login_password, "wrong");
		click(login, R.id.sendicon);
		waitUntil("error toast", () -> str(R.string.namepassword_error).equals(ShadowToast.getTextOfLatestToast()));
		// A refused login must leave no stored session and keep the screen open.
		assertFalse(loggedIn());
		assertFalse(login.isFinishing());
	}

	/**
	 * The hub opens registration; after the success dialog is dismissed, the hub receives the
	 * result and is expected to open LoginActivity already filled with the new account.
	 */
	@Test
	public void registerANewAccountAndLogInWithIt() throws Exception {
		SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(hub, R.id.jianke_register_layout);
		Intent toRegister = nextStarted(hub);
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		register(reg, "carol", "carol@example.com", "carol1", "carol1");
		waitUntil("success dialog", () -> latestDialog() != null);
		// Clicking the negative button is what finishes RegisterActivity in this flow.
		latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil("register closed", () -> reg.isFinishing());
		// The two activities are built separately, so the result code and Intent that
		// RegisterActivity set are handed to the hub by hand.
		shadowOf(hub).receiveResult(toRegister, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(hub)).setup().get();
		// Nothing is typed here, so the login can only succeed if the hub passed the new
		// credentials on to LoginActivity.
		click(login, R.id.sendicon);
		waitUntil("logged in", () -> loggedIn());
		assertEquals("carol", info().getString("UserName", null));
		assertEquals(StubServer.token("carol@example.com"), info().getString("Jianke", null));
	}

	/**
	 * Fills all four fields and submits; the caller reads the outcome from the latest toast.
	 */
	private static void register(RegisterActivity reg, String name, String mail, String pass, String again) {
		type(reg, R.id.register_username, name);
		type(reg, R.id.register_email, mail);
		type(reg, R.id.register_password, pass);
		type(reg, R.id.register_password_again, again);
		click(reg, R.id.sendicon);
	}

	/**
	 * A single RegisterActivity is reused for every row: name, email, password, repeat, expected
	 * toast. Each row breaks exactly one local rule, so the toast is checked immediately; for
	 * example, the 13-letter name and the 1-letter name hit the two length limits.
	 */
	@Test
	public void registerChecksItsInput() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String[][] cases = { { "", "d@example.com", "p1", "p1", str(R.string.name_not_null) },
				{ "abcdefghijklm", "d@example.com", "p1", "p1", "您的名字太长啦！" },
				{ "d", "d@example.com", "p1", "p1", "您的名字太短啦！" },
				{ "dave", "", "p1", "p1", str(R.string.email_not_null) },
				{ "dave", "d@example.com", "", "p1", str(R.string.password_not_null) },
				{ "dave", "d@example.com", "p1", "p2", str(R.string.password_not_yizhi) },
				{ "dave", "d.example.com", "p1", "p1", str(R.string.mail_is_wrong) } };
		for (String[] c : cases) {
			register(reg, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// This form passes local validation, so the refusal comes from the server message, and no
		// token exists for the name.
		register(reg, "dave", ALICE, "p1", "p1");
		waitUntil("server error", () -> "This account is already registered".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, StubServer.token("dave"));
	}

	/**
	 * The type-2 third-party sign-in started from the hub completes against the stub without
	 * input. The hub then gets RESULT_CANCELED with no data, stays open and shows a dialog with a
	 * share checkbox, and that dialog's negative button closes the hub.
	 */
	@Test
	public void signInWithSinaFromTheHub() throws Exception {
		SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(hub, R.id.sina_login_layout);
		Intent toSina = nextStarted(hub);
		ThirdPartyLoginActivity sina = Robolectric.buildActivity(ThirdPartyLoginActivity.class, toSina).setup().get();
		waitUntil("signed in", () -> loggedIn() && sina.isFinishing());
		assertEquals(2, info().getInt("login_type", 0));
		assertTrue(info().getString("UserName", "").startsWith("t.sina user"));
		shadowOf(hub).receiveResult(toSina, Activity.RESULT_CANCELED, null);
		assertFalse(hub.isFinishing());
		assertTrue(latestDialog().findViewById(R.id.checkBoxShare) != null);
		latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil("hub closed", hub::isFinishing);
	}

	/**
	 * Type 3 loads an authorize page in the WebView. The test feeds the WebView client a callback
	 * URL carrying that page's token and a verifier, as a redirect would, and expects login type 3
	 * plus a server token for the generated user name.
	 */
	@Test
	public void signInWithQqInTheWebView() throws Exception {
		ThirdPartyLoginActivity qq = Robolectric.buildActivity(ThirdPartyLoginActivity.class,
				new Intent(context(), ThirdPartyLoginActivity.class).putExtra("LOGIN_TYPE", 3)).setup().get();
		WebView web = qq.findViewById(R.id.sina_login_webview);
		waitUntil("authorize page", () -> shadowOf(web).getLastLoadedUrl() != null);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page.startsWith("http://open.t.qq.com/cgi-bin/authorize?oauth_token="));
		// Everything after the first '=' is the token, which works because the asserted URL has
		// one parameter: for example, authorize?oauth_token=abc gives abc.
		String token = page.substring(page.indexOf('=') + 1);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://www.portal.example/androidlocallogincallback.qq?oauth_token=" + token + "&oauth_verifier=qq42");
		waitUntil("signed in", () -> loggedIn() && qq.isFinishing());
		assertEquals(3, info().getInt("login_type", 0));
		assertTrue(info().getString("UserName", "").startsWith("t.qq user"));
		assertEquals(StubServer.token(info().getString("UserName", "")), info().getString("Jianke", null));
	}

	/**
	 * LOGIN_TYPE 5 matches no provider, so the screen toasts and finishes at once. A type-3 screen
	 * that is handed a callback on the other provider's path refuses it with a toast and stays
	 * logged out.
	 */
	@Test
	public void thirdPartySignInRefusesAnUnknownTypeOrCallback() throws Exception {
		ThirdPartyLoginActivity bad = Robolectric.buildActivity(ThirdPartyLoginActivity.class,
				new Intent(context(), ThirdPartyLoginActivity.class).putExtra("LOGIN_TYPE", 5)).setup().get();
		assertEquals(str(R.string.jianke_load), ShadowToast.getTextOfLatestToast());
		assertTrue(bad.isFinishing());
		ThirdPartyLoginActivity qq = Robolectric.buildActivity(ThirdPartyLoginActivity.class,
				new Intent(context(), ThirdPartyLoginActivity.class).putExtra("LOGIN_TYPE", 3)).setup().get();
		WebView web = qq.findViewById(R.id.sina_login_webview);
		waitUntil("authorize page", () -> shadowOf(web).getLastLoadedUrl() != null);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.portal.example/androidlocallogincallback.sina?code=1");
		assertEquals(str(R.string.no_third_account), ShadowToast.getTextOfLatestToast());
		assertFalse(loggedIn());
	}

	/**
	 * While Alice is logged in, the hub's login row shows the exit label and the register row only
	 * toasts. Tapping the login row logs out, sets the token to an empty string and restarts at
	 * BootActivity.
	 */
	@Test
	public void hubRetapOfTheUsedAccountLogsOut() throws Exception {
		login(ALICE, ALICE_PASS);
		SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(str(R.string.exit_zhanghao), ((TextView) hub.findViewById(R.id.jianke_login_tv)).getText().toString());
		click(hub, R.id.jianke_register_layout);
		assertEquals(str(R.string.preregister), ShadowToast.getTextOfLatestToast());
		click(hub, R.id.jianke_login_layout);
		// peekNextStartedActivity polls without taking the Intent off the queue; nextStarted then
		// consumes it.
		waitUntil("restart", () -> shadowOf(hub).peekNextStartedActivity() != null);
		assertEquals(BootActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
		assertFalse(loggedIn());
		assertEquals("", info().getString("Jianke", null));
	}
}

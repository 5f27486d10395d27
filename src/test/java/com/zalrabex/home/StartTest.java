/*
 * Checks the entry screens by building each with Robolectric and reading what it starts or
 * broadcasts. BootActivity, after its delayed work runs, hands a logged-out user to
 * ForceLoginActivity and finishes; each forced-login button opens its login screen with a
 * LOGIN_TYPE; the exit button broadcasts EXIT_ACTION and finishes.
 */
package com.zalrabex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalrabex.AppTest;
import com.zalrabex.android.R;
import com.zalrabex.settings.LoginActivity;
import com.zalrabex.settings.ThirdPartyLoginActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start, the forced login choice, the exit dialog. */
public class StartTest extends AppTest {

	@Test
	public void bootWithNobodyLoggedInGoesToForcedLogin() {
		BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		// Advancing the paused main looper by 3 seconds runs the boot screen's delayed tasks
		// before the started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = nextStarted(boot);
		assertEquals(ForceLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(boot.isFinishing());
	}

	@Test
	public void forcedLoginButtonsOpenTheirLoginScreens() {
		ForceLoginActivity force = Robolectric.buildActivity(ForceLoginActivity.class).setup().get();
		click(force, R.id.login_jianke);
		Intent own = nextStarted(force);
		assertEquals(LoginActivity.class.getName(), own.getComponent().getClassName());
		assertEquals(1, own.getIntExtra("LOGIN_TYPE", 0));
		// The third-party buttons pair by index with types 2, 3 and 4; the own-account button uses
		// 1, and 0 is only the default when the extra is missing.
		int[] buttons = { R.id.login_sina, R.id.login_qq, R.id.login_renren };
		int[] types = { 2, 3, 4 };
		for (int i = 0; i < buttons.length; i++) {
			click(force, buttons[i]);
			Intent third = nextStarted(force);
			assertEquals(ThirdPartyLoginActivity.class.getName(), third.getComponent().getClassName());
			assertEquals(types[i], third.getIntExtra("LOGIN_TYPE", 0));
		}
	}

	@Test
	public void exitButtonBroadcastsTheExitAction() {
		ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
		click(exit, R.id.exitbuttonLy);
		List<Intent> sent = shadowOf(exit.getApplication()).getBroadcastIntents();
		// Only the last broadcast is checked, so earlier broadcasts do not matter.
		assertEquals(ExitActivity.EXIT_ACTION, sent.get(sent.size() - 1).getAction());
		assertTrue(exit.isFinishing());
	}
}

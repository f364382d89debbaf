/*
 * Checks where the launcher activity sends the user on a clean install. With nothing stored it
 * goes to the what's-new screen. With the first-launch flag, a user id and the logged-in flag
 * stored but no profile, it goes to login.
 */
package com.velvatra.honey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.velvatra.honey.common.SharedPreferencesUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start's routes, from a clean install, the way Android runs the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Intent startAndWait() {
		Activity_Start start = Robolectric.buildActivity(Activity_Start.class).setup().get();
		// Two seconds of looper time let a delayed start of the next screen happen.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Returns null when nothing was started, so the caller's getComponent fails with an
		// exception instead of an assertion message.
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsWhatsNew() {
		assertEquals(Activity_WhatsNew.class.getName(), startAndWait().getComponent().getClassName());
	}

	@Test
	public void noStoredProfileLeadsToLogin() {
		Context context = RuntimeEnvironment.getApplication();
		// Stores what a returning, logged-in user would have, without a profile, to isolate the
		// login route.
		SharedPreferencesUtils.saveFirstLoginState(context);
		SharedPreferencesUtils.saveLoginUserId(context, "1001");
		SharedPreferencesUtils.saveLoginState(context, true);
		assertEquals(Activity_Login.class.getName(), startAndWait().getComponent().getClassName());
	}
}

package com.velvatra.honey;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.db.UserProfileDB;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** Test support: the backend replacement on the port that the app's setting names, and a signed-in user. */
final class Backend {
	private static int users;

	static synchronized void start() throws Exception {
		backend.Server.start(URI.create(MainParameter.SERVER_ADDRESS).getPort(),
				new File(System.getProperty("honey.base", "."), "target/backend-test"));
	}

	/** A new registered user on the backend; returns his userId. Login ids are unique per run. */
	static String newUser(String nickname) throws Exception {
		start();
		return backend.Accounts.create("t" + System.nanoTime() + "_" + (++users), nickname);
	}

	/**
	 * Signs a new user in the way Activity_Login leaves the app: his profile from userDetail as
	 * ResourceManager.mMyProfile, stored by UserProfileDB, and the login state saved.
	 */
	static UserProfile signIn(Context context, String nickname) throws Exception {
		String userId = newUser(nickname);
		UserProfile me = new UserProfile();
		me.userId = userId;
		ResourceManager.mMyProfile = me;
		assertTrue(QueryUtils.userDetail(me));
		me.tId = backend.Accounts.loginId(userId);
		UserProfileDB.instance().addUserProfile(me);
		SharedPreferencesUtils.saveFirstLoginState(context);
		SharedPreferencesUtils.saveLoginUserId(context, userId);
		SharedPreferencesUtils.saveLoginState(context, true);
		return me;
	}

	/** Runs the main looper until the condition holds (background threads post their results there). */
	static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}
}

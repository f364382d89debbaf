/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface. The push service is not
 * rebuilt here: init starts nothing, an alias is taken at once (the callback answers 0, success)
 * and a notification builder is accepted; in debug mode each call is written to the log.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

/**
 * Entry point of the push SDK.
 */
public class JPushInterface {
	private static final String TAG = "JPush";
	private static boolean debugMode = false;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		log("init: no push service here");
	}

	/**
	 * Takes the alias and tags and answers the callback with 0 (success) on the caller's thread.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		log("setAliasAndTags alias=" + alias + " tags=" + tags);
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static void setPushNotificationBuilder(Integer notificationBuilderId,
			BasicPushNotificationBuilder builder) {
		log("setPushNotificationBuilder id=" + notificationBuilderId);
	}

	private static void log(String msg) {
		if (debugMode) {
			Log.d(TAG, msg);
		}
	}
}

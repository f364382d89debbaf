/*
 * Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent. Analytics is not
 * rebuilt here: session, page and event calls record nothing, and no online parameters are
 * fetched, so getConfigParams answers "" (the SDK's answer for a parameter it does not have).
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Usage statistics.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}

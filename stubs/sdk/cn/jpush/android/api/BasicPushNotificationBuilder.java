/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.BasicPushNotificationBuilder: the style of the
 * notifications a push would show (icon, flags, sound/vibrate/lights defaults). No push service
 * runs here, so the builder is only handed to JPushInterface.setPushNotificationBuilder.
 */
package cn.jpush.android.api;

import android.content.Context;

/**
 * Notification style for pushed messages.
 */
public class BasicPushNotificationBuilder {
	/** Small icon resource of the notification. */
	public int statusBarDrawable;
	/** Notification.flags of the notification. */
	public int notificationFlags;
	/** Notification.defaults of the notification. */
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}

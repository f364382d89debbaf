/*
 * Posts status-bar notifications with the old Notification API. Both methods map the stored
 * notification setting to defaults: 0 gives sound and vibration, 1 sound only, 2 vibration only,
 * and any other value neither. showNotification reuses id 100, so each call replaces the last one,
 * and tapping it opens Activity_Start with a Notification flag. showScoreNotification posts under
 * the static id and wraps an empty Intent.
 */
package com.velvatra.honey.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velvatra.honey.Activity_Start;
import com.velvatra.honey.R;

public class NotificationUtils {
	/**
	 * Never changed in the shown code, so every score notification replaces the previous one.
	 */
	private static int id = 101;
	
	//系统通知
	@SuppressWarnings("deprecation")
	public static void showNotification(final Activity AC,String content) {
        // 1.得到通知管理器
        NotificationManager nm = (NotificationManager) AC.getSystemService(Context.NOTIFICATION_SERVICE);
        // 2.实例化一个通知，指定icon、概要
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        int notification_setting_type = SharedPreferencesUtils.getNotificationState(AC);
        if(notification_setting_type == 0){
        	notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        }else if(notification_setting_type == 1){
        	notification.defaults = Notification.DEFAULT_SOUND;
        }else if(notification_setting_type == 2){
        	notification.defaults = Notification.DEFAULT_VIBRATE;
        }
        notification.tickerText = AC.getResources().getString(R.string.app_name);
        // 3.定义通知的具体内容
        Intent intent = new Intent(AC,Activity_Start.class);
        // NEW_TASK is set on the Intent that Activity_Start is launched with.
        intent.addFlags(	Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.putExtra("Notification", true);
        // With flags 0, a matching PendingIntent that already exists is returned as it is, not
        // rebuilt.
        PendingIntent contentIntent = PendingIntent.getActivity(AC, 100, intent, 0);
        notification.setLatestEventInfo(AC, AC.getResources().getString(R.string.app_name), content, contentIntent);
        // Assigning rather than OR-ing replaces any earlier flags; the notification is dismissed
        // when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // 4.通过通知管理器来发起通知，ID区分通知
        nm.notify(100, notification);
    }
	
	@SuppressWarnings("deprecation")
	public static void showScoreNotification(final Context AC,String content,String subContent) {
        // 1.得到通知管理器
        NotificationManager nm = (NotificationManager) AC.getSystemService(Context.NOTIFICATION_SERVICE);
        // 2.实例化一个通知，指定icon、概要
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        int notification_setting_type = SharedPreferencesUtils.getNotificationState(AC);
        if(notification_setting_type == 0){
        	notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        }else if(notification_setting_type == 1){
        	notification.defaults = Notification.DEFAULT_SOUND;
        }else if(notification_setting_type == 2){
        	notification.defaults = Notification.DEFAULT_VIBRATE;
        }
        notification.tickerText = content;
        // 3.定义通知的具体内容
        PendingIntent contentIntent = PendingIntent.getActivity(AC, 0,new Intent(),0);
        // content serves as both the ticker and the title, and subContent is the body text.
        notification.setLatestEventInfo(AC, content, subContent, contentIntent);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // 4.通过通知管理器来发起通知，ID区分通知
        nm.notify(id, notification);
    }
}

/*
 * Initializes SMSSDK from a Context, with the app key and secret fixed here.
 */
package cn.smssdk.ui;

import android.content.Context;

import cn.smssdk.SMSSDK;

public class SmssdkUtils {
	
	public static void initSDK(Context con){
		SMSSDK.initSDK(con, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		
	}

}

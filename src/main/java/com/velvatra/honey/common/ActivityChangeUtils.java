/*
 * Launches the post-creation screen and the photo-chooser screen. Each method first makes sure the
 * shared ResourceManager.bitmapsList exists and empties it, so the next screen starts with no
 * selected bitmaps, and then starts the target activity. The chooser methods differ only in the
 * NAME extra that tells Activity_Choosephotos which screen opened it. They also cast the context
 * to Activity for the slide-in transition, so they need an Activity context.
 */
package com.velvatra.honey.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velvatra.honey.Activity_Choosephotos;
import com.velvatra.honey.R;
import com.velvatra.honey.crop.Crop;

import java.util.ArrayList;

import zy.com.youmi.honey.ui.Activity_Enter;

public class ActivityChangeUtils {

	public static void startActivity_Dynamic_create(Context context, Channel mChannel, int showType) {
		// Created if null so the clear below cannot fail; clearing drops bitmaps left from an
		// earlier selection.
		if (ResourceManager.bitmapsList == null) {
			ResourceManager.bitmapsList = new ArrayList<>();

		}
		ResourceManager.bitmapsList.clear();
		Intent mIntent = new Intent(context, Activity_Enter.class);

		// With a null channel the activity starts without the showType, channelId and channelName
		// extras.
		if (mChannel != null) {
			mIntent.putExtra("showType", showType);
			mIntent.putExtra("channelId", mChannel.channelId);
			mIntent.putExtra("channelName", mChannel.name);
		}
		context.startActivity(mIntent);
	}

	public static void startActivity_ChoosephotosFromPrivateChatRoom(Context context) {

		if (ResourceManager.bitmapsList == null) {
			ResourceManager.bitmapsList = new ArrayList<>();
		}

		ResourceManager.bitmapsList.clear();

		Intent mIntent = new Intent(context, Activity_Choosephotos.class);
		// Marks the caller as the private chat room.
		mIntent.putExtra(Activity_Choosephotos.NAME, Activity_Choosephotos.PRIVATECHATROOM_NAME);
		context.startActivity(mIntent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}

	public static void startActivity_ChoosephotosFromRandomChatRoom(Context context) {

		if (ResourceManager.bitmapsList == null) {
			ResourceManager.bitmapsList = new ArrayList<>();
		}

		ResourceManager.bitmapsList.clear();

		Intent mIntent = new Intent(context, Activity_Choosephotos.class);
		// Marks the caller as the random chat room.
		mIntent.putExtra(Activity_Choosephotos.NAME, Activity_Choosephotos.RANDOMCHATROOM_NAME);
		context.startActivity(mIntent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}

	public static void startActivity_Choosephotos(Context context) {

		if (ResourceManager.bitmapsList == null) {
			ResourceManager.bitmapsList = new ArrayList<>();
		}

		ResourceManager.bitmapsList.clear();

		Intent mIntent = new Intent(context, Activity_Choosephotos.class);
		mIntent.putExtra(Activity_Choosephotos.NAME, Activity_Choosephotos.USERICONCROPPER_NAME);
		// Besides marking the user-icon cropper as the caller, sets the Crop user-icon flag to
		// true.
		mIntent.putExtra(Crop.EXTRA_USER_ICON, true);
		context.startActivity(mIntent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}
	
	public static void startActivity_ChoosephotosFromEdit(Context context) {

		if (ResourceManager.bitmapsList == null) {
			ResourceManager.bitmapsList = new ArrayList<>();
		}

		ResourceManager.bitmapsList.clear();

		Intent mIntent = new Intent(context, Activity_Choosephotos.class);
		// Marks the caller as the profile edit screen.
		mIntent.putExtra(Activity_Choosephotos.NAME, Activity_Choosephotos.MYPROFILEEDIT_NAME);
		context.startActivity(mIntent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}

}

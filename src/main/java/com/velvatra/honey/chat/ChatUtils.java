/*
 * Opens the private-chat screen for a user described by either a UserProfile or an Explore item.
 * Each overload packs the user's id, nickname, thumbnail and isLike into a PrivateChat extra under
 * the key "privateChat". It also adds a chat-list row when none exists for a non-empty userId. The
 * profile overload inserts the row synchronously. The explore overload inserts it on a new thread
 * and signals the home screen, and it requires its context to be an Activity_Home.
 */
package com.velvatra.honey.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvatra.honey.Activity_Home;
import com.velvatra.honey.Activity_PrivateChat;
import com.velvatra.honey.R;
import com.velvatra.honey.common.Explore;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.db.ChatsDB;

public class ChatUtils {
	/**
	 * privatechat: start with a user profile
	 */
	public static void startChatWith(Context mContext, UserProfile mUserProfile) {
		boolean isChatExsit = false;
		Intent intent = new Intent(mContext, Activity_PrivateChat.class);
		PrivateChat mPrivateChat = new PrivateChat();
		mPrivateChat.userId = mUserProfile.userId;
		mPrivateChat.nickname = mUserProfile.nickname;
		mPrivateChat.profileThumb = mUserProfile.profileThumb;
		mPrivateChat.isLike = mUserProfile.isLike;
		Bundle data = new Bundle();
		data.putSerializable("privateChat", mPrivateChat);
		intent.putExtras(data);

		// Checking first prevents a second row for a user who already has one.
		if (ChatsDB.instance().isExist(
				mPrivateChat.userId)) {
			isChatExsit = true;
		}
		// An empty userId never gets a row, but the chat screen still opens.
		if (isChatExsit || mUserProfile.userId.equals("")) {
			// do nonthing
		} else {
			// The stored row is a separate object from the extra. Here it carries no isLike,
			// unlike the explore overload's row.
			PrivateChat mChat = new PrivateChat();
			mChat.id = System.currentTimeMillis() + "";
			mChat.userId = mUserProfile.userId;
			mChat.nickname = mUserProfile.nickname;
			mChat.date = Util.getCurDate();
			mChat.profileThumb = mUserProfile.profileThumb;
			ChatsDB.instance().addChat(mChat);
		}
		// The context must be an Activity for the transition call below, or the cast throws.
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}

	/**
	 * privatechat: start with an explore item
	 */
	public static void startChatWith(Context mcontext, final Explore mExplore) {
		boolean isChatExsit = false;
		Intent intent = new Intent(mcontext, Activity_PrivateChat.class);
		PrivateChat mPrivateChat = new PrivateChat();
		mPrivateChat.userId = mExplore.userId;
		mPrivateChat.nickname = mExplore.nickname;
		mPrivateChat.profileThumb = mExplore.profileThumb;
		mPrivateChat.isLike = mExplore.isLike;
		Bundle data = new Bundle();
		data.putSerializable("privateChat", mPrivateChat);
		intent.putExtras(data);

		if (ChatsDB.instance().isExist(
				mPrivateChat.userId)) {
			// When the row already exists, the home screen is signalled right away on the calling
			// thread.
			MyApplication.getInstance().homeCallbackTo(
					1, null);
			isChatExsit = true;
		}
		if (!isChatExsit) {
			// The activity is started without waiting for this thread, so the row and signal may
			// arrive after the chat screen opens.
			new Thread() {
				public void run() {
					if (mExplore.userId.equals("")) {
						// do nonthing
					} else {
						PrivateChat mPrivateChat = new PrivateChat();
						mPrivateChat.id = System.currentTimeMillis() + "";
						mPrivateChat.userId = mExplore.userId;
						mPrivateChat.nickname = mExplore.nickname;
						mPrivateChat.date = Util.getCurDate();
						mPrivateChat.profileThumb = mExplore.profileThumb;
						mPrivateChat.isLike = mExplore.isLike;

						ChatsDB.instance().addChat(
								mPrivateChat);
						MyApplication
								.getInstance()
								.homeCallbackTo(
										1,
										null);
					}
				}
			}.start();
		}
		((Activity_Home)mcontext).startActivity(intent);
		((Activity)mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}
}

/*
 * Decides whether an incoming chat or notice message should be hidden from the chat screens.
 * Messages from the admin id are always hidden. Messages from the system id are hidden unless
 * their type is one of a fixed set of notification types. When the user's chat-authority setting
 * is non-zero, ordinary messages from strangers are blocked. A blocked stranger may get a refusal
 * message back over XMPP, and the block is always recorded as a "refuse_notify" entry in the
 * system chat's list row and notes, after which the home screen is signalled.
 */
package com.velvatra.honey.chat;

import android.content.Context;

import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.db.ChatsDB;
import com.velvatra.honey.db.ContactsDB;
import com.velvatra.honey.httpUtils.QueryUtils;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class ChatType {
	/**
	 * revert for System_Broadcast: is intercept notice messages
	 */
	public static boolean isInterceptNoticeMessages(Context mContext,
			String userId, ChatMessage mChatMessage) {
		// Stays false unless one of the two branches below sets it.
		boolean isIntercept = false;
		// Only ADMIN_ID and SYSTEM_ID senders can be intercepted here; any other sender returns
		// false. For SYSTEM_ID, mChatMessage.type must be non-null.
		if (userId.equals(MainParameter.ADMIN_ID))// 管理员指令，不显示在界面上
			isIntercept = true;
		else if (userId.equals(MainParameter.SYSTEM_ID)) {
			// A system message is kept only if its type matches one of these fourteen
			// System_Notification constants. Any other type, including an unrecognised one, is
			// intercepted.
			if (!mChatMessage.type
					.equals(System_Notification.hot_picture_notify)
					&& !mChatMessage.type
							.equals(System_Notification.feed_at_notify)
					&& !mChatMessage.type
							.equals(System_Notification.hot_people_notify)// 热门模块相关通知
					&& !mChatMessage.type
							.equals(System_Notification.channel_join_notify)
					&& !mChatMessage.type
							.equals(System_Notification.channel_pass_notify)
					&& !mChatMessage.type
							.equals(System_Notification.channel_reject_notify)
					&& !mChatMessage.type
							.equals(System_Notification.channel_manager_notify)// 频道申请相关通知
					&& !mChatMessage.type
							.equals(System_Notification.rate_notify)
					&& !mChatMessage.type
							.equals(System_Notification.faved_notify)
					&& !mChatMessage.type
							.equals(System_Notification.liked_notify)
					&& !mChatMessage.type
							.equals(System_Notification.comment_notify)
					&& !mChatMessage.type
							.equals(System_Notification.reply_comment_notify)// 动态页面的评论/点赞/评论回复相关通知
					&& !mChatMessage.type
							.equals(System_Notification.new_feed_notify)
					&& !mChatMessage.type
							.equals(System_Notification.nearby_feed_notify))// 最新、附近动态
				isIntercept = true;
		}

		return isIntercept;
	}

	/******************************************************
	 * revert for chat messages
	 * 
	 * @return is been intercepted
	 *******************************************************/
	public static boolean isInterceptMessages(Context mContext, String userId,
			ChatMessage mChatMessage, String offlineTime) {
		boolean isIntercept = false;

		// A value of 0 disables filtering. Any other value turns on the stranger check below.
		int chatType = SharedPreferencesUtils.getChatAuthority(mContext);
		if (chatType == 0) {
			// open to all people
		} else {
			// All seven tests must hold before a message is blocked. A refusal coming from a
			// stranger is not answered with another refusal. Because && short-circuits, random and
			// type are only dereferenced once the sender is known not to be a service id.
			if (!userId.equals(MainParameter.SYSTEM_ID)
					&& !userId.equals(MainParameter.ADMIN_ID)
					&& !userId.equals(MainParameter.SYSTEM_ID_00)
					&& !mChatMessage.random.equals("yes")
					&& !mChatMessage.type.equals("refuse_msg") // 拒绝消息
					&& !ContactsDB.instance().isContactsExsit(userId)
					&& !ChatsDB.instance().isExist(userId)) 
			{
				// A null offlineTime triggers a reply. Messages delivered after being offline get
				// no reply but are still recorded locally.
				if (offlineTime == null)
					sendRefuseMessageTo(userId);
				refuseNotifyFrom(userId);
				isIntercept = true;
			}
		}
		return isIntercept;
	}

	/**
	 * sendback refuse message to the known stranger
	 */
	private static void sendRefuseMessageTo(String userId) {
		try {
			// When disconnected, nothing is sent and nothing is retried here. Any exception is
			// caught and printed, so interception still goes ahead.
			if (XmppTool.getInstance().getCon().isConnected()) {
				XMPPConnection con = XmppTool.getInstance().getCon();
				ChatManager chatManager = ChatManager.getInstanceFor(con);
				Chat chat = chatManager
						.createChat(
								userId + "@"
										+ MainParameter.SERVERNAME,
								null);

				// The refusal body is the XML form of a ChatMessage that carries only its type and
				// the local user's id.
				ChatMessage msg = new ChatMessage();
				msg.type = "refuse_msg";
				msg.fromUserId = ResourceManager.mMyProfile.userId;
				Message mMessage = new Message();
				mMessage.setTo(userId + "@"
						+ MainParameter.SERVERNAME);
				mMessage.setBody(ChatMessagetoXML.toXML(msg));
				try {
					chat.sendMessage(mMessage);
				} finally {
					// Runs in finally, so the chat is closed even if sending throws.
					chat.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * add a local refuse notification about the stranger
	 */
	private static void refuseNotifyFrom(String userId) {
		// The stranger's profile, looked up by id, supplies the id, nickname and thumbnail shown
		// in the notification.
		UserProfile mUserProfile = QueryUtils.userDetail(userId);

		System_Notification mSystem_Notification = new System_Notification();
		mSystem_Notification.type = "refuse_notify";
		mSystem_Notification.userId = mUserProfile.userId;
		mSystem_Notification.nick = mUserProfile.nickname;
		mSystem_Notification.profileThumb = mUserProfile.profileThumb;
		addSystemNotificationMsgs(mUserProfile, mSystem_Notification);
	}

	/**
	 * revert for system notification message
	 */
	private static void addSystemNotificationMsgs(
			UserProfile mUserProfile,
			System_Notification mSystem_Notification) {

		 // The notice is filed under the system chat, not under the stranger's own conversation.
		 String userId = MainParameter.SYSTEM_ID;
		 ChatMsgEntity entity = new ChatMsgEntity(
		 mUserProfile, mSystem_Notification, null);

		PrivateChat mPrivateChat = new PrivateChat();
		boolean isChatExsit = false;
		// For an existing row, the stored identity fields are kept. Only the type, unread count,
		// preview text, date and send state are refreshed before the update.
		if (ChatsDB.instance().isExist(userId)) {
			ChatsDB.instance().queryChats(userId, mPrivateChat);
			// exsit-no need to modify userId,nickname,date,profileThumb
			mPrivateChat.type = mSystem_Notification.type;
			mPrivateChat.newmsgcount++;
			mPrivateChat.content = entity.content;
			mPrivateChat.date = Util.getCurDate();
			mPrivateChat.lastMsgSendState = ChatMsgEntity.SENDED;
			ChatsDB.instance().updateChat(mPrivateChat);
			isChatExsit = true;
		}
		// else: not exsit-need to new the chat
		if (isChatExsit == false) {
			UserProfile mSYSTEM_User = QueryUtils
					.userDetail(userId);
			mPrivateChat.id = System.currentTimeMillis() + "";
			mPrivateChat.type = mSystem_Notification.type;
			mPrivateChat.userId = mSYSTEM_User.userId;
			mPrivateChat.nickname = mSYSTEM_User.nickname;
			mPrivateChat.date = Util.getCurDate();
			mPrivateChat.profileThumb = mSYSTEM_User.profileThumb;
			mPrivateChat.newmsgcount++;
			mPrivateChat.content = entity.content;
			mPrivateChat.lastMsgSendState = ChatMsgEntity.SENDED;
			ChatsDB.instance().addChat(mPrivateChat);
		}
		// The note is appended whether the row was just updated or newly added.
		ChatsDB.instance().addChatNotes(userId, entity);

		// Uses the same homeCallbackTo(1, null) signal that ChatUtils sends after changing a chat
		// row.
		MyApplication.getInstance().homeCallbackTo(
				1, null);
	}
}

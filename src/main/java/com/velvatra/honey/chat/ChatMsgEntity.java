/*
 * Builds the display records for a private chat list from three sources: a message the local user
 * is sending, a `ChatMessage` shown in a conversation, and a `System_Notification`. Each
 * constructor gives the record an id taken from the current millisecond clock. It picks whose name
 * and thumbnail to show, either the local profile in `ResourceManager.mMyProfile`, the chat
 * partner or a supplied `UserProfile`. It sets `date` from `curTime` or `Util.getCurDate()` and
 * fills `content`. For notifications, `content` comes from a fixed if/else chain on the
 * notification type, and the notification's own fields are copied into the `otherUser*` and
 * `system_*` fields.
 */
package com.velvatra.honey.chat;

import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;

/**
 * Plain public-field holder with no getters or setters, so callers may read and overwrite any
 * field after construction; every String field starts as a non-null value.
 */
public class ChatMsgEntity {

	/**
	 * Values stored in `sendstate`; the send constructor takes one from its caller, and the other
	 * constructors always use `SENDED`.
	 */
	public static int SENDED = 0;
	public static int UNSENDED = 1;
	public static int SENDING = 2;
	public static int UNSEND_TOSENDED = 3;

	/**
	 * Values stored in `msgForm`, telling whose message this is; the notification constructors
	 * always use `FROMSYSTEM`.
	 */
	public static int FROMME = 0;
	public static int FROMUSER = 1;
	public static int FROMADMIN = 2;
	public static int FROMSYSTEM = 3;

	// 消息ID，以毫秒计
	public String id = "";
	// 用户ID
	public String userId = "";
	// 用户昵称
	public String nickname = "";
	// 发送日期
	public String date = "";
	// 消息内容
	public String content = "";
	// 头像链接
	public String profileUrl = "";
	/**
	 * Small avatar image of the shown sender; each constructor copies it from the same source as
	 * `nickname`.
	 */
	public String profileThumb = "";
	// 0自己 1对方 2admin 3系统
	public int msgForm = 0;
	// 语音的长度
	public String voiceLength = "";
	// 图片链接
	public String photoUrl = "";
	// 图片缩略图链接
	public String thumbUrl = "";
	// 是否随机列表
	public String random = "no";
	// 消息类型
	public String type = "text";
	// 频道
	public Channel channel = new Channel();
	/**
	 * Copied unchanged from the incoming `ChatMessage` by both message constructors.
	 */
	public String fromNick = "";

	/*
	 * 发送状态
	 */
	// 0的发送成功 1发送失败 2正在发送
	public int sendstate = SENDED;
	/*
	 * 语音在发送的时候需要的字段
	 */
	// 未发送语音的content
	public String unsend_content = "";

	/*
	 * 系统通知需要的字段
	 */
	public String otherUserId = "";
	/**
	 * Set either from the notification's `nick` or from the `ChatMessage`'s `nick`, depending on
	 * which constructor built the record.
	 */
	public String otherUserNick = "";
	public String otherUserProfileThumb = "";
	// 动态Id
	public String system_NotificationDynamicId = "";
	// 通知对应动态的缩略图
	public String system_NotificationThumbUrl = "";
	// 通知的文本
	public String system_Notificationtext = "";

	/**
	 * Copied from `ChatMessage.gifType` by both message constructors; the notification
	 * constructors leave it at 0.
	 */
	public int gifType = 0;

	/**
	 * Copied from `ChatMessage.begin` only by the received-message constructor.
	 */
	public String begin = "";

	public int number = 0;

	/**
	 * Leaves every field at its default, with `sendstate` `SENDED`, `type` "text" and `msgForm`
	 * `FROMME`, for callers that fill the fields themselves.
	 */
	public ChatMsgEntity() {

	}

	// 发送消息时构造
	public ChatMsgEntity(PrivateChat mPrivateChat, ChatMessage msg,
			int sendstate) {
		// The id is the millisecond timestamp as a string, so two records built within the same
		// millisecond get the same id.
		this.id = System.currentTimeMillis() + "";
		this.userId = mPrivateChat.userId;
		// The sender shown is always the local user here, read from the shared
		// `ResourceManager.mMyProfile`.
		this.nickname = ResourceManager.mMyProfile.nickname;
		this.profileThumb = ResourceManager.mMyProfile.profileThumb;
		this.voiceLength = msg.voiceLength;

		this.msgForm = FROMME;
		this.date = Util.getCurDate();
		this.sendstate = sendstate;
		this.type = msg.type;

		// `content` is not set by this constructor and stays "", so the text or voice payload
		// being sent is carried only in `unsend_content`; `photoUrl` and `thumbUrl` also stay "".
		this.unsend_content = msg.unsend_content;
		this.fromNick = msg.fromNick;
		this.gifType = msg.gifType;
	}

	/**
	 * Builds a record from a `ChatMessage`, with `msgForm` given by the caller and `sendstate`
	 * always `SENDED`.
	 */
	public ChatMsgEntity(int msgForm, PrivateChat mPrivateChat,
			ChatMessage msg, String curTime) {
		this.id = System.currentTimeMillis() + "";
		this.userId = mPrivateChat.userId;
		// Only `FROMUSER` and `FROMME` set a sender; for `FROMADMIN` or `FROMSYSTEM`, `nickname`
		// and `profileThumb` stay "".
		if (msgForm == FROMUSER) {
			this.nickname = mPrivateChat.nickname;
			this.profileThumb = mPrivateChat.profileThumb;
		} else if (msgForm == FROMME) {
			this.nickname = ResourceManager.mMyProfile.nickname;
			this.profileThumb = ResourceManager.mMyProfile.profileThumb;
		}
		this.msgForm = msgForm;
		this.sendstate = SENDED;
		this.content = msg.content;

		// A null `curTime` means "now"; otherwise the caller's timestamp string is kept as is,
		// with no parsing or format check.
		if (curTime != null) {
			this.date = curTime;
		} else {
			this.date = Util.getCurDate();
		}

		// 图片
		this.photoUrl = msg.photoUrl;
		this.thumbUrl = msg.thumbUrl;
		// 语音
		this.voiceLength = msg.voiceLength;
		// 消息类型
		this.type = msg.type;
		// 问候
		this.begin = msg.begin;
		// 提示
		this.fromNick = msg.fromNick;
		// 表情类型
		this.gifType = msg.gifType;
		// 交友系统提示消息
		this.otherUserId = msg.userId;
		// These copy the third party named inside the message, which can differ from the chat
		// partner held in `userId`.
		this.otherUserNick = msg.nick;
		this.otherUserProfileThumb = msg.profileThumb;
		this.channel = msg.channel;

		// 如果收到邀请，重置提示语，去除用户名
		if (msg.type.equals(System_Notification.invite_channel)) {
			// This replaces the `content` copied from the message earlier, so for invites the
			// received text is discarded and a fixed invitation sentence is shown instead.
			content = "么么哒，邀请你一起加入这个有趣频道，进入后点击右上方的星星就可以关注哦！";
		}
	}

	// 系统消息
	public ChatMsgEntity(PrivateChat mPrivateChat,
			System_Notification mSystem_Notification, String curTime) {
		// Same id, date and `sendstate` rules as the message constructors, but the shown sender is
		// the chat partner and `msgForm` is forced to `FROMSYSTEM`.
		this.id = System.currentTimeMillis() + "";
		this.userId = mPrivateChat.userId;
		this.nickname = mPrivateChat.nickname;
		this.profileThumb = mPrivateChat.profileThumb;
		this.sendstate = SENDED;
		this.msgForm = FROMSYSTEM;

		if (curTime != null) {
			this.date = curTime;
		} else {
			this.date = Util.getCurDate();
		}

		this.type = mSystem_Notification.type;
		this.channel = mSystem_Notification.channel;

		// The type is matched against `System_Notification` constants in order; a type matching
		// none of them leaves `content` as "". Most branches splice `nick` or `channel.name` into
		// fixed text, and the branches for `channel_pass_notify`, `channel_reject_notify`,
		// `channel_join_notify` and `channel_manager_notify` read `channel.name` from the
		// notification.
		if (mSystem_Notification.type
				.equals(System_Notification.common_notify)) {
			// 普通通知
			this.content = "@"
					+ mSystem_Notification.nick
					+ mSystem_Notification.text;
			// 点赞通知
		} else if (mSystem_Notification.type
				.equals(System_Notification.liked_notify)) {
			this.content = "@" + mSystem_Notification.nick + " 赞了你的动态";
			// 评论通知
		} else if (mSystem_Notification.type
				.equals(System_Notification.comment_notify)) {
			this.content = "@" + mSystem_Notification.nick + " 评论了你的动态";
			// 回复评论通知
		} else if (mSystem_Notification.type
				.equals(System_Notification.reply_comment_notify)) {
			this.content = "@" + mSystem_Notification.nick + " 回复了你的评论";
		} else if (mSystem_Notification.type
				.equals(System_Notification.faved_notify)) {
			this.content = "@" + mSystem_Notification.nick + " 关注了你";
		} else if (mSystem_Notification.type
				.equals(System_Notification.refuse_notify)) {
			this.content = "小逗逗自动给你拦截了一条来自"
					+ mSystem_Notification.nick + " 的消息";
		} else if (mSystem_Notification.type
				.equals(System_Notification.hot_picture_notify)) {
			this.content = "你的动态被选入热门啦！点击右边的图片进入热门查看，别忘了跟小伙伴分享哦^o^";
		} else if (mSystem_Notification.type
				.equals(System_Notification.hot_people_notify)) {
			this.content = "亲爱的，你被选为逗萌达人啦！今后只要上线就可以在逗萌达人显示出来，会有更多帅哥美女关注你^__^";
		} else if (mSystem_Notification.type
				.equals(System_Notification.rate_notify)) {
			this.content = "任务完成啦！谢谢亲给逗萌的好评，一点小小的心意请收下*^__^*";
		} else if (mSystem_Notification.type
				.equals(System_Notification.revoke_medal)) {
			// `remainDays` is concatenated directly, so a value of 3 puts "3" between the two
			// fixed phrases.
			this.content = "么么哒，由于太久没发图，你的逗萌达人勋章将在"
					+ mSystem_Notification.remainDays + "天以后被收回，快来发图吧！";
		} else if (mSystem_Notification.type
				.equals(System_Notification.channel_pass_notify)) {
			this.content = "恭喜你！你创建的" + mSystem_Notification.channel.name
					+ " 频道已经通过审核。";
		} else if (mSystem_Notification.type
				.equals(System_Notification.channel_reject_notify)) {
			this.content = "很抱歉，你创建的" + mSystem_Notification.channel.name
					+ " 频道未能通过审核，点击查看详细原因。";
		} else if (mSystem_Notification.type
				.equals(System_Notification.channel_join_notify)) {
			this.content = mSystem_Notification.nick + "加入了你的"
					+ mSystem_Notification.channel.name + "频道。";
		} else if (mSystem_Notification.type
				.equals(System_Notification.report_success_notify)) {
			this.content = "么么哒，举报成功，被举报用户" + mSystem_Notification.nick
					+ "已做封号处理。";
		} else if (mSystem_Notification.type
				.equals(System_Notification.invite_channel)) {
			this.content = "么么哒，邀请你一起加入这个有趣频道，进入后点击右上方的星星就可以关注哦！";
		} else if (mSystem_Notification.type
				.equals(System_Notification.channel_manager_notify)) {
			this.content = "恭喜您，鉴于您对频道的突出贡献，您已经被频道主指定为"
					+ mSystem_Notification.channel.name + " 频道的管理员。";
		} else if (mSystem_Notification.type
				.equals(System_Notification.new_feed_notify)) {
			this.content = "您的好友" + mSystem_Notification.nick + "发表了新动态";
		} else if (mSystem_Notification.type
				.equals(System_Notification.feed_at_notify)) {
			this.content = "您的好友" + mSystem_Notification.nick + "发表了新动态并@了您";
		} else if (mSystem_Notification.type
				.equals(System_Notification.nearby_feed_notify)) {
			this.content = "在你的附近有人发布了新动态，给Ta点个赞吧！";
		}

		// These copies run whichever branch matched, so the raw notification text is also kept in
		// `system_Notificationtext` even when `content` is built from fixed text.
		this.otherUserId = mSystem_Notification.userId;
		this.otherUserNick = mSystem_Notification.nick;
		this.otherUserProfileThumb = mSystem_Notification.profileThumb;
		this.system_NotificationDynamicId = mSystem_Notification.dynamicId;
		this.system_NotificationThumbUrl = mSystem_Notification.thumbUrl;
		this.system_Notificationtext = mSystem_Notification.text;
	}

	// 系统消息
	public ChatMsgEntity(UserProfile mUserProfile,
			System_Notification mSystem_Notification, String curTime) {
		// Identical to the `PrivateChat` notification constructor except that `userId`, `nickname`
		// and `profileThumb` come from the given `UserProfile`; a change to either branch chain
		// has to be made in both.
		this.id = System.currentTimeMillis() + "";
		this.userId = mUserProfile.userId;
		this.nickname = mUserProfile.nickname;
		this.profileThumb = mUserProfile.profileThumb;
		this.sendstate = SENDED;
		this.msgForm = FROMSYSTEM;

		if (curTime != null) {
			this.date = curTime;
		} else {
			this.date = Util.getCurDate();
		}

		this.type = mSystem_Notification.type;
		this.channel = mSystem_Notification.channel;

		// Same type-to-text chain as above, with the same branch order, and the same empty
		// `content` when no type matches.
		if (mSystem_Notification.type
				.equals(System_Notification.common_notify)) {
			// 普通通知
			this.content = "@"
					+ mSystem_Notification.nick
					+ mSystem_Notification.text;
			// 点赞通知
		} else if (mSystem_Notification.type
				.equals(System_Notification.liked_notify)) {
			this.content = "@" + mSystem_Notification.nick + " 赞了你的动态";
			// 评论通知
		} else if (mSystem_Notification.type
				.equals(System_Notification.comment_notify)) {
			this.content = "@" + mSystem_Notification.nick + " 评论了你的动态";
			// 回复评论通知
		} else if (mSystem_Notification.type
				.equals(System_Notification.reply_comment_notify)) {
			this.content = "@" + mSystem_Notification.nick + " 回复了你的评论";
		} else if (mSystem_Notification.type
				.equals(System_Notification.faved_notify)) {
			this.content = "@" + mSystem_Notification.nick + " 关注了你";
		} else if (mSystem_Notification.type
				.equals(System_Notification.refuse_notify)) {
			this.content = "小逗逗自动给你拦截了一条来自"
					+ mSystem_Notification.nick + " 的消息";
		} else if (mSystem_Notification.type
				.equals(System_Notification.hot_picture_notify)) {
			this.content = "你的动态被选入热门啦！点击右边的图片进入热门查看，别忘了跟小伙伴分享哦^o^";
		} else if (mSystem_Notification.type
				.equals(System_Notification.hot_people_notify)) {
			this.content = "亲爱的，你被选为逗萌达人啦！今后只要上线就可以在逗萌达人显示出来，会有更多帅哥美女关注你^__^";
		} else if (mSystem_Notification.type
				.equals(System_Notification.rate_notify)) {
			this.content = "任务完成啦！谢谢亲给逗萌的好评，一点小小的心意请收下*^__^*";
		} else if (mSystem_Notification.type
				.equals(System_Notification.revoke_medal)) {
			this.content = "么么哒，由于太久没发图，你的逗萌达人勋章将在"
					+ mSystem_Notification.remainDays + "天以后被收回，快来发图吧！";
		} else if (mSystem_Notification.type
				.equals(System_Notification.channel_pass_notify)) {
			this.content = "恭喜你！你创建的" + mSystem_Notification.channel.name
					+ " 频道已经通过审核。";
		} else if (mSystem_Notification.type
				.equals(System_Notification.channel_reject_notify)) {
			this.content = "很抱歉，你创建的" + mSystem_Notification.channel.name
					+ " 频道未能通过审核，点击查看详细原因。";
		} else if (mSystem_Notification.type
				.equals(System_Notification.channel_join_notify)) {
			this.content = mSystem_Notification.nick + "加入了你的"
					+ mSystem_Notification.channel.name + "频道。";
		} else if (mSystem_Notification.type
				.equals(System_Notification.report_success_notify)) {
			this.content = "么么哒，举报成功，被举报用户" + mSystem_Notification.nick
					+ "已做封号处理。";
		} else if (mSystem_Notification.type
				.equals(System_Notification.invite_channel)) {
			this.content = "么么哒，邀请你一起加入这个有趣频道，进入后点击右上方的星星就可以关注哦！";
		} else if (mSystem_Notification.type
				.equals(System_Notification.channel_manager_notify)) {
			this.content = "恭喜您，鉴于您对频道的突出贡献，您已经被频道主指定为"
					+ mSystem_Notification.channel.name + " 频道的管理员。";
		} else if (mSystem_Notification.type
				.equals(System_Notification.new_feed_notify)) {
			this.content = "您的好友" + mSystem_Notification.nick + "发表了新动态";
		} else if (mSystem_Notification.type
				.equals(System_Notification.feed_at_notify)) {
			this.content = "您的好友" + mSystem_Notification.nick + "发表了新动态并@了您";
		} else if (mSystem_Notification.type
				.equals(System_Notification.nearby_feed_notify)) {
			this.content = "在你的附近有人发布了新动态，给Ta点个赞吧！";
		}

		// Same raw-field copies as in the other notification constructor, done after `content` is
		// chosen.
		this.otherUserId = mSystem_Notification.userId;
		this.otherUserNick = mSystem_Notification.nick;
		this.otherUserProfileThumb = mSystem_Notification.profileThumb;
		this.system_NotificationDynamicId = mSystem_Notification.dynamicId;
		this.system_NotificationThumbUrl = mSystem_Notification.thumbUrl;
		this.system_Notificationtext = mSystem_Notification.text;
	}

}

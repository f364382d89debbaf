/*
 * Holds one chat or notification message as public fields that default to empty strings or zero.
 * The type field decides which other fields matter, and its values are the type names in
 * ChatMessagetoXML. isChatType, isPhotoType and isVoiceType test that field. setChatMessage fills
 * type, channel and content from a System_Notification, turning each known notification kind into
 * a display sentence.
 */
package com.velvatra.honey.chat;

import com.velvatra.honey.common.Channel;

public class ChatMessage {
	public String type = "text";
	public String	content = "";
	public String random = "no";
	// defined property for photo chat
	public String photoUrl = "";
	/**
	 * Also written as the thumbUrl attribute for feed @ notifications, not only for photos.
	 */
	public String thumbUrl = "";
	
	// defined property for voice chat
	public String voiceLength = "";
	
	// defined property for join in channel
	public Channel channel = new Channel();
	
	public String userId = "";
	public String nick = "";
	public String profileThumb = "";
	
	/**
	 * An int that toXML appends without escaping, as the dynamicId attribute of feed @
	 * notifications.
	 */
	public int dynamicId = 0;
	
	// defined property for typing
	public String begin = "0";
	
	/**
	 * Serialized by toXML as the number attribute of dice messages.
	 */
	public String unsend_content = "";
	
	public String offlineMsgTime = "";
	public String fromNick ="";
	public int gifType = 0;
	
	/**
	 * Written only for refuse_msg messages.
	 */
	public String fromUserId = "";
	
	/**
	 * Emotion messages count as chat, so both plain text and emoticon messages pass.
	 */
	public boolean isChatType(){
		return this.type.equals(ChatMessagetoXML.TYPE_CHAT) || this.type.equals(ChatMessagetoXML.TYPE_EMOTION);
	}
	
	public boolean isPhotoType(){
		return this.type.equals(ChatMessagetoXML.TYPE_PHOTO);
	}
	
	public boolean isVoiceType() {
		return this.type.equals(ChatMessagetoXML.TYPE_VOICE)?true:false;
	}
	
	public void setChatMessage(System_Notification mSystem_Notification){
		type = mSystem_Notification.type;
		channel = mSystem_Notification.channel;
		if (mSystem_Notification.type.equals(System_Notification.common_notify)) {
			content = "@"+mSystem_Notification.nick+mSystem_Notification.text;
		}
		else if (mSystem_Notification.type.equals(System_Notification.liked_notify)) {
			content = "@"+mSystem_Notification.nick+"赞了你的动态";
		}
		else if (mSystem_Notification.type.equals(System_Notification.comment_notify)) {
			content = "@"+mSystem_Notification.nick+"评论了你的动态";
		}
		else if (mSystem_Notification.type.equals(System_Notification.reply_comment_notify)) {
			content = "@"+mSystem_Notification.nick+"回复了你的评论";
		}
		else if (mSystem_Notification.type.equals(System_Notification.faved_notify)) {
			content = "@"+mSystem_Notification.nick+"关注了你";
		}
		else if (mSystem_Notification.type.equals(System_Notification.hot_picture_notify)) {
			content = "你的动态被选入热门啦！点击右边的图片进入热门查看，别忘了跟小伙伴分享哦^o^";
		}
		else if (mSystem_Notification.type.equals(System_Notification.hot_people_notify)) {
			content = "亲爱的，你被选为逗萌达人啦！今后只要上线就可以在逗萌达人显示出来，会有更多帅哥美女关注你^__^";
		}
		else if (mSystem_Notification.type.equals(System_Notification.rate_notify)) {
			content = "任务完成啦！谢谢亲给逗萌的好评，一点小小的心意请收下*^__^*";
		}
		else if (mSystem_Notification.type.equals(System_Notification.revoke_medal)) {
			content = "么么哒，由于太久没发图，你的逗萌达人勋章将在x天以后被收回，快来发图吧！";
		}
		else if (mSystem_Notification.type.equals(System_Notification.channel_pass_notify)) {
			// The channel verdict, join and manager texts read channel.name, so these branches
			// need a non-null channel on the notification.
			content = "恭喜你！你创建的"+ mSystem_Notification.channel.name + " 频道已经通过审核。";
		}
		else if (mSystem_Notification.type.equals(System_Notification.channel_reject_notify)) {
			content = "很抱歉，你创建的"+ mSystem_Notification.channel.name + " 频道未能通过审核，点击查看详细原因。";
		}
		else if (mSystem_Notification.type.equals(System_Notification.channel_join_notify)) {
			content = mSystem_Notification.nick+"加入了你的"+mSystem_Notification.channel.name+"频道。";
		}
		else if (mSystem_Notification.type.equals(System_Notification.report_success_notify)) {
			content = "么么哒，举报成功，被举报用户"+mSystem_Notification.nick+"已做封号处理。";
		}
		else if (mSystem_Notification.type.equals(System_Notification.invite_channel)) {
			content = "么么哒，邀请你一起加入这个有趣频道，进入后点击右上方的星星就可以关注哦！";
		}
		else if (mSystem_Notification.type.equals(System_Notification.channel_manager_notify)) {
			content = "恭喜您，鉴于您对频道的突出贡献，您已经被频道主指定为" +mSystem_Notification.channel.name+" 频道的管理员。";
		}
		else if (mSystem_Notification.type.equals(System_Notification.new_feed_notify)) {
			content = "您的好友"+mSystem_Notification.nick+"发表了新动态";
		}
		else if (mSystem_Notification.type.equals(System_Notification.feed_at_notify)) {
			content = "您的好友"+mSystem_Notification.nick+"发表了新动态并@了您";
		}
		else if (mSystem_Notification.type.equals(System_Notification.nearby_feed_notify)) {
			content = "在你的附近有人发布了新动态，给Ta点个赞吧！";
		}
	}
	
}

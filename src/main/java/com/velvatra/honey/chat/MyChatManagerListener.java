/*
 * Turns incoming XMPP chat messages into conversation-list updates, stored message notes, app
 * callbacks, broadcasts and status-bar notifications. chatCreated attaches a listener to each new
 * chat. Each message that has both a body and a sender is posted to the UI thread. There the
 * sender id is cut from the address, blocked senders are dropped, and the body is parsed into
 * mChatMessage, or into mSystem_Notification for the system account. Interception checks may end
 * processing. Otherwise system messages are moved to per-kind conversation ids and the ChatsDB row
 * is updated or created. Parsing state sits in fields shared by all chats, which works because
 * each accepted message runs on the UI thread, one after another.
 */
package com.velvatra.honey.chat;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.NotificationUtils;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.db.ChatsDB;
import com.velvatra.honey.httpUtils.QueryUtils;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

public class MyChatManagerListener implements ChatManagerListener {

    /**
     * Activity used for UI-thread posting, broadcasts, analytics events, interception checks and
     * notifications.
     */
    private Activity cxt;
    /**
     * Reused for every message. User messages replace it with a freshly parsed object, but system
     * messages fill it in place through setChatMessage, so it always holds the message now being
     * handled.
     */
    private ChatMessage mChatMessage = new ChatMessage();
    /**
     * Filled in place by Util.getSystem_Notification for each message from the system account. It
     * is read again later for refuse_msg routing and to build system notes.
     */
    private System_Notification mSystem_Notification = new System_Notification();
    /**
     * Overwritten per message with the sender id, then possibly remapped to a system bucket id
     * before database access.
     */
    private String userId = "";

    public MyChatManagerListener(Activity cxt) {
        this.cxt = cxt;
    }

    @Override
    public void chatCreated(final Chat chat, final boolean arg1) {

        // Every chat gets its own listener, but all of them share this instance's fields.
        chat.addMessageListener(new MessageListener() {

            @Override
            public void processMessage(Chat arg0, final Message msg) {

                // Messages without a body or sender, such as bare state packets, are ignored
                // entirely.
                if ((msg.getBody() != null) && (msg.getFrom() != null)) {
                    // Database, broadcast and notification work all run on the UI thread, so
                    // messages from different chats never interleave over the shared fields.
                    cxt.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Any received message clears this flag before any filtering.
                            MainParameter.isConnectCheckStart = false;
                            MyApplication.getInstance().homeCallbackTo(0, msg);

                            // Keeps only the local part of the address, so "abc@host/res" becomes
                            // "abc".
                            userId = msg.getFrom().split("@")[0];

                            if (!ResourceManager.isBlockUser(userId)) {
                                boolean isChatExsit = false;
                                PrivateChat mPrivateChat = new PrivateChat();
                                ChatsDB mChatsDB = ChatsDB.instance();
                                String msgString = msg.toXML().toString();

                                // A message from our own id whose content equals the MD5 of our id
                                // is dropped before callback 1000 or the random-chat broadcast.
                                // Other messages we sent ourselves go on through normal handling.
                                if (userId.equals(ResourceManager.mMyProfile.userId)) {
                                    mChatMessage = ChatMessagetoXML.toChatMessage(msg.getBody());
                                    if (mChatMessage.content.equals(Util.md5(ResourceManager.mMyProfile.userId))) {
                                        return;
                                    }
                                }
                                // Callback 1000 and the RANDOMCHAT broadcast happen before the
                                // interception checks, so intercepted messages still reach them.
                                MyApplication.getInstance().homeCallbackTo(1000, msg);
                                Intent intent = new Intent(MainParameter.RANDOMCHAT_ACTION);
                                intent.putExtra("randomchat_result", new String[]{userId, msg.getBody()});
                                cxt.sendBroadcast(intent);
                                Log.e("msgString.........", msgString);

                                // The system account sends notifications whose body is parsed into
                                // mSystem_Notification and then copied into mChatMessage. All
                                // other senders get a new ChatMessage parsed from the body.
                                if (userId.equals(MainParameter.SYSTEM_ID)) {
                                    Util.getSystem_Notification(msg.getBody(), mSystem_Notification);
                                    mChatMessage.setChatMessage(mSystem_Notification);
                                } else {
                                    MobclickAgent.onEvent(cxt, "EVENT_RECEIVE_MESSAGES");
                                    mChatMessage = ChatMessagetoXML.toChatMessage(msg.getBody());
                                }

                                if (ChatType.isInterceptNoticeMessages(cxt, userId, mChatMessage)) {
                                    return;
                                }

                                // Null for live messages. The date fields below then fall back to
                                // Util.getCurDate.
                                String offlineTime = getOfflineTime(msg.toXML().toString());

                                if (ChatType.isInterceptMessages(cxt, userId, mChatMessage, offlineTime)) {
                                    return;
                                }

                                // System messages are split into separate conversations. A
                                // refuse_msg goes to the conversation of the user named in
                                // fromUserId, and mChatMessage.userId is left unchanged. Every
                                // other kind goes to a faved, liked, comment or general notice
                                // bucket id.
                                if (userId.equals(MainParameter.SYSTEM_ID)) {

                                    if (mSystem_Notification.type.equals(System_Notification.refuse_msg)) {
                                        userId = mSystem_Notification.fromUserId;
                                    } else {

                                        if (mChatMessage.type.equals(System_Notification.faved_notify)) {
                                            userId = MainParameter.SYSTEM_ID_FAVED;
                                        } else if (mChatMessage.type.equals(System_Notification.liked_notify)) {
                                            userId = MainParameter.SYSTEM_ID_LIKED;
                                        } else if (mChatMessage.type.equals(System_Notification.comment_notify) || mChatMessage.type.equals(System_Notification.reply_comment_notify)) {
                                            userId = MainParameter.SYSTEM_ID_COMMENT;
                                        } else {
                                            userId = MainParameter.SYSTEM_ID_NOTICE;
                                        }

                                        mChatMessage.userId = userId;
                                    }
                                }

                                // Existing conversation: the stored row is read into mPrivateChat.
                                // Then its unread count goes up by one, and its type, content,
                                // date and send state are set from this message.
                                if (mChatsDB.isExist(userId)) {
                                    mChatsDB.queryChats(userId, mPrivateChat);
                                    mPrivateChat.type = mChatMessage.type;
                                    mPrivateChat.newmsgcount = mPrivateChat.newmsgcount + 1;
                                    mPrivateChat.content = mChatMessage.content;
                                    mPrivateChat.date = ((offlineTime == null) ? Util.getCurDate() : offlineTime);
                                    mPrivateChat.lastMsgSendState = ChatMsgEntity.SENDED;
                                    // Messages marked random "yes" are never written to ChatsDB.
                                    // The in-memory row is still changed, and callback 1 still
                                    // fires.
                                    if (!mChatMessage.random.equals("yes")) {
                                        mChatsDB.updateChat(mPrivateChat);
                                    }
                                    isChatExsit = true;
                                    MyApplication.getInstance().homeCallbackTo(1, null);
                                }

                                // Keeps its default value when a new conversation receives a
                                // random non-system message, because no entity is built in that
                                // case.
                                ChatMsgEntity mEntity = new ChatMsgEntity();
                                if (!isChatExsit) {
                                    UserProfile mUserProfile;
                                    // Any id accepted by isSystemNoticeId is resolved through the
                                    // profile of the main system account.
                                    if (MainParameter.isSystemNoticeId(userId)) {
                                        mUserProfile = QueryUtils.userDetail(MainParameter.SYSTEM_ID);
                                    } else {
                                        mUserProfile = QueryUtils.userDetail(userId);
                                    }

                                    // An empty profile user id means the lookup found nobody. In
                                    // that case no row, note, notification or broadcast is
                                    // produced.
                                    if (mUserProfile.userId.length() > 0) {
                                        // A new row's id is the current time in milliseconds as
                                        // text.
                                        mPrivateChat.id = System.currentTimeMillis() + "";
                                        mPrivateChat.type = mChatMessage.type;
                                        mPrivateChat.userId = userId;
                                        mPrivateChat.nickname = mUserProfile.nickname;
                                        mPrivateChat.date = ((offlineTime == null) ? Util.getCurDate() : offlineTime);
                                        mPrivateChat.profileThumb = mUserProfile.profileThumb;
                                        // mPrivateChat is fresh here, so the count goes from 0 to
                                        // 1.
                                        mPrivateChat.newmsgcount = mPrivateChat.newmsgcount + 1;
                                        mPrivateChat.content = mChatMessage.content;
                                        if (!mChatMessage.random.equals("yes")) {
                                            mChatsDB.addChat(mPrivateChat);
                                        }

                                        MyApplication.getInstance().homeCallbackTo(1, null);

                                        if (MainParameter.isSystemNoticeId(userId)) {
                                            mEntity = new ChatMsgEntity(mPrivateChat, mSystem_Notification, offlineTime);
                                            if (!mChatMessage.random.equals("yes")) {
                                                mChatsDB.addChatNotes(userId, mEntity);
                                                // The status-bar notification is shown only when
                                                // XmppTool reports the connection alive. The note is
                                                // stored either way.
                                                if (XmppTool.getInstance().isAlived()) {
                                                    NotificationUtils.showNotification(cxt, mChatMessage.content);
                                                }
                                            }
                                        } else {
                                            if (!mChatMessage.random.equals("yes")) {
                                                mEntity = new ChatMsgEntity(ChatMsgEntity.FROMUSER, mPrivateChat, mChatMessage, offlineTime);
                                                mChatsDB.addChatNotes(userId, mEntity);
                                                if (XmppTool.getInstance().isAlived()) {
                                                    NotificationUtils.showNotification(cxt, getContentForNotify(mEntity));
                                                }
                                            }
                                        }

                                    }
                                } else {

                                    if (MainParameter.isSystemNoticeId(userId)) {
                                        mEntity = new ChatMsgEntity(mPrivateChat, mSystem_Notification, offlineTime);
                                        if (!mChatMessage.random.equals("yes")) {
                                            mChatsDB.addChatNotes(userId, mEntity);
                                            if (XmppTool.getInstance().isAlived()) {
                                                NotificationUtils.showNotification(cxt, mChatMessage.content);
                                            }
                                        }
                                    } else {
                                        mEntity = new ChatMsgEntity(ChatMsgEntity.FROMUSER, mPrivateChat, mChatMessage, offlineTime);
                                        if (!mChatMessage.random.equals("yes")) {
                                            mChatsDB.addChatNotes(userId, mEntity);
                                            if (XmppTool.getInstance().isAlived()) {
                                                NotificationUtils.showNotification(cxt, getContentForNotify(mEntity));
                                            }
                                        }
                                    }

                                    // Only the existing-conversation path sends the PCR broadcast,
                                    // with isAdded true. New-feed notices instead trigger home
                                    // callback 301.
                                    if (!mEntity.type.equals(ChatMessagetoXML.TYPE_NEW_FEED_NOTIFY)) {
                                        Intent mIntent = new Intent(MainParameter.PCR_ACTION);
                                        mIntent.putExtra("msg", new String[]{userId, msg.getBody()});
                                        mIntent.putExtra("isAdded", true);
                                        cxt.sendBroadcast(mIntent);
                                    } else {

                                        MyApplication.getInstance().homeCallbackTo(301, null);
                                    }
                                }

                            }
                        }
                    });
                }
            }

        });
    }

    /**
     * 根据消息中的延迟时间戳，测算离线时间
     */
    public String getOfflineTime(String msg) {
        // The stamp is found only when the delay element's text matches this prefix exactly,
        // including attribute order and quote style. Returns null when there is no delay element
        // or no UTC stamp.
        String start_String = "<delay xmlns=\"urn:xmpp:delay\" stamp=\"";

        String s = null;

        if (msg.contains(start_String)) {
            // start points just past the opening quote of the stamp value.
            int start = msg.indexOf(start_String) + start_String.length();
            // Only a stamp ending in "+00:00" is read; any other offset leaves s null. The end
            // index lands after "+00:00" but before the closing quote, so the offset is kept in s.
            int end = msg.indexOf("+00:00\"", start);
            if (end >= 0) {
                // Drops the closing quote and keeps "+00:00". The result then goes through
                // Util.transform before it is returned.
                s = msg.substring(start, end + 6);

                s = Util.transform(s);
            }
        }

        return s;
    }

    /**
     * Builds the notification text for a user-message entity. It takes the nickname from the
     * entity and a bracketed label for non-text kinds. Some system kinds have fixed texts with no
     * nickname. Any type not listed yields an empty string.
     */
    private String getContentForNotify(ChatMsgEntity mEntity) {
        // This test reads the shared mChatMessage.type rather than the entity's type, so it
        // depends on mChatMessage still holding the current message.
        if (!ChatMessagetoXML.needShowInList(mChatMessage.type)) {
            return mEntity.nickname + ":[无法识别的消息]";
        }

        // Only plain text puts the message content itself into the notification.
        if (mEntity.type.equals("text")) {
            return mEntity.nickname + ":" + mEntity.content;

        } else if (mEntity.type.equals("photo")) {
            return mEntity.nickname + ":[图片]";

        } else if (mEntity.type.equals("voice")) {
            return mEntity.nickname + ":[语音]";

        } else if (mEntity.type.equals("emotion")) {
            return mEntity.nickname + ":[动态表情]";

        } else if (mEntity.type.equals("dice")) {
            return mEntity.nickname + ":[骰子]";

        } else if (mEntity.type.equals("refuse_msg")) {
            return "小逗逗自动给你拦截了一条来自" + mEntity.nickname + " 的消息";

        } else if (mEntity.type.equals(ChatMessagetoXML.TYPE_PICTURE_NOTIFY)) {
            return "[入选\"热门动态\"]";

        } else if (mEntity.type.equals(ChatMessagetoXML.TYPE_PEOPLE_NOTIFY)) {
            return "[入选\"逗萌达人\"]";

        } else if (mEntity.type.equals(ChatMessagetoXML.RATE_NOTIFY)) {
            return "[积分奖励]";

        } else if (mEntity.type.equals(ChatMessagetoXML.REVOKE_MEDAL)) {
            return "[勋章回收]";

        } else if (mEntity.type.equals(ChatMessagetoXML.TYPE_CHANNEL_PASS_NOTIFY)) {
            return "[频道已经通过审核]";

        } else if (mEntity.type.equals(ChatMessagetoXML.TYPE_CHANNEL_REJECT_NOTIFY)) {
            return "[频道未能通过审核]";

        } else if (mEntity.type.equals(ChatMessagetoXML.TYPE_CHANNEL_JOIN_NOTIFY)) {
            return "[用户加入频道]";

        } else if (mEntity.type.equals(ChatMessagetoXML.TYPE_REPORT_SUCCESS_NOTIFY)) {
            return "[举报成功]";

        } else if (mEntity.type.equals(ChatMessagetoXML.TYPE_INVITE_CHANNEL)) {
            return "[邀请您加入频道]";
        } else if (mEntity.type.equals(ChatMessagetoXML.TYPE_CHANNEL_MANAGER_NOTIFY)) {
            return "[您已成为频道管理员]";
        } else if (mEntity.type.equals(ChatMessagetoXML.TYPE_NEW_FEED_NOTIFY)) {
            return "您的好友" + mEntity.nickname + "发表了新动态";
        } else if (mEntity.type.equals(ChatMessagetoXML.TYPE_FEED_AT_NOTIFY)) {
            return "您的好友" + mEntity.nickname + "发表了新动态并@了您";
        }

        // Reached when the type passes needShowInList but matches none of the branches above.
        return "";
    }


}

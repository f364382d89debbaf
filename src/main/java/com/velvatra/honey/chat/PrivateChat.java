/*
 * A serializable conversation-list row holding the peer's id, name and avatar, last message, date,
 * type, unread count and send state. Fields default to empty strings and zero counts, with type
 * "text" and state SENDED.
 */
package com.velvatra.honey.chat;

import java.io.Serializable;

public class PrivateChat implements Serializable {

    public String id = "";
    public String userId = "";
    public String nickname = "";
    public String profileThumb = "";
    public String content = "";
    public String date = "";
    public int newmsgcount = 0;
    public int isLike = 0;
    public int lastMsgSendState = ChatMsgEntity.SENDED;
    public String type = "text";

    public PrivateChat() {
    }

    /**
     * Copies only id, user id, nickname, thumbnail and unread count. Content, date, type, isLike
     * and send state keep their defaults.
     */
    public PrivateChat(PrivateChat mPrivateChat) {
        this.id = mPrivateChat.id;
        this.userId = mPrivateChat.userId;
        this.nickname = mPrivateChat.nickname;
        this.profileThumb = mPrivateChat.profileThumb;
        this.newmsgcount = mPrivateChat.newmsgcount;
    }

    /**
     * Builds a row from a random-chat match. The unread count starts at 0 and id stays empty.
     */
    public PrivateChat(RandomChatUserInfo mRandomChatUserInfo) {
        this.userId = mRandomChatUserInfo.userId;
        this.nickname = mRandomChatUserInfo.nick;
        this.profileThumb = mRandomChatUserInfo.profileThumb;
    }

}

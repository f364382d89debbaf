/*
 * Describes a random-chat peer or event, carrying the message type, session id and the peer's
 * profile details.
 */
package com.velvatra.honey.chat;

public class RandomChatUserInfo {

    public static String MATCH_SUCC = "random_notify";
    public static String MATCH_FAILED = "match_failed_notify";
    public static String USER_LEAVE = "leave_notify";

    public String type = "";
    public String sessionId = "";
    public String userId = "";
    public String nick = "";
    public String profileThumb = "";
    public String signature = "这家伙很懒,什么都没写";
    public int sex = 0;
    public int age = 0;
    public int isLike = 0;

    /**
     * True only for the three control types: match success, match failure and user leaving. Any
     * other type, including the empty default, counts as user data.
     */
    public boolean isAdminInfo() {
        if (type.equals(MATCH_SUCC) || type.equals(MATCH_FAILED) || type.equals(USER_LEAVE)) {
            return true;
        }

        return false;
    }

}

/*
 * Carries one parsed system notification: its kind, the related user, feed and channel details,
 * free text, the original sender for refused messages, and remaining days. The static strings are
 * the type values that handlers compare with equals.
 */
package com.velvatra.honey.chat;

import com.velvatra.honey.common.Channel;

public class System_Notification {

    /**
     * The static type names are public and not final, so any code can reassign them. Comparisons
     * elsewhere use their current values.
     */
    public static String common_notify = "common_notify";

    public static String liked_notify = "liked_notify";
    public static String comment_notify = "comment_notify";
    public static String reply_comment_notify = "reply_comment_notify";
    public static String faved_notify = "faved_notify";
    public static String refuse_msg = "refuse_msg";

    public static String refuse_notify = "refuse_notify";
    public static String hot_picture_notify = "hot_picture_notify";
    public static String hot_people_notify = "hot_people_notify";
    public static String rate_notify = "rate_notify";
    public static String revoke_medal = "revoke_medal";
    public static String channel_pass_notify = "channel_pass_notify";
    public static String channel_reject_notify = "channel_reject_notify";
    public static String channel_join_notify = "channel_join_notify";
    public static String report_success_notify = "report_success_notify";
    public static String invite_channel = "invite_channel";
    public static String channel_manager_notify = "channel_manager_notify";
    public static String new_feed_notify = "new_feed_notify";
    public static String feed_at_notify = "feed_at_notify";
    public static String nearby_feed_notify = "nearby_feed_notify";
    
    public String userId = "";
    public String nick = "";
    public String profileThumb = "";
    public String type = "";
    public String dynamicId = "";
    public String thumbUrl = "";
    public String text = "";
    /**
     * For a refuse_msg, this id chooses which user conversation stores the notice in place of the
     * system account.
     */
    public String fromUserId = "";
    /**
     * Stored as text, with "0" as the default.
     */
    public String remainDays = "0";

    public Channel channel = new Channel();
    public System_Notification() {
    }

}

/*
 * Persists small app settings and per-user flags in Android SharedPreferences, with one private
 * preferences file per setting. Each setting is a save/get pair, sometimes with a clear. The pair
 * opens the file named by one of the static strings below and, in most cases, uses that same
 * string as the entry key. Per-user pairs instead key the entry by
 * ResourceManager.mMyProfile.userId, so those calls need the current profile loaded first. Writes
 * use commit(), which writes synchronously before returning, and getters fall back to a fixed
 * default when nothing was stored.
 */
package com.velvatra.honey.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class SharedPreferencesUtils {
    /**
     * Each string serves both as a preference file name and as an entry key; they are public and
     * not final, so reassigning one at run time sends later reads and writes to a different file
     * or key.
     */
    public static String FIRSTLOGIN = "FIRSTLOGIN";
    public static String loginUserId = "loginUserId";
    public static String isLogin = "isLogin";
    public static String LoginType = "LoginType";
    public static String FIRSTFEEDDYNAMICID = "FIRSTFEEDDYNAMICID";
    public static String FIRSTRECOMMENDDYNAMICID = "FIRSTRECOMMENDDYNAMICID";
    public static String NOTIFICATION = "NOTIFICATION";
    public static String NOTIFICATIONFORNET = "NOTIFICATIONFORNET";
    public static String KEY_CHAT_AUTHORITY = "KEY_CHAT_AUTHORITY";
    public static String ChatType_toUserId = "ChatType_toUserId";
    public static String ChatType_createTime = "ChatType_createTime";
    public static String CONTACTGUIDE = "CONTACTGUIDE";
    public static String CREATEDYNAMICGUIDE = "CREATEDYNAMICGUIDE";
    public static String RANDOMCHATGUIDE = "RANDOMCHATGUIDE";
    public static String SIGNIN = "SIGNIN";
    public static String TASK_SAYLOVETO = "TASK_SAYLOVETO";
    public static String KEY_CREATEDYNAMIC_SHARETO = "KEY_CREATEDYNAMIC_SHARETO";
    public static String HOTS = "HOTS";
    public static String STICKERLIB_VERSION = "STICKERLIB_VERSION";
    public static String STICKERLIB_JSON = "STICKERLIB_JSON";
    public static String KEY_SHARELOCATION_SETTING = "KEY_SHARELOCATION_SETTING";
    public static String KEY_FIRST_INTO_CHANNEL = "KEY_FIRST_INTO_CHANNEL";
	
	public static String TASK_TYPE_PRAISE = "TASK_TYPE_PRAISE";
	public static String CELLPHONE = "CELLPHONE";
    public static String CELLPHONE_NEWFRIEND = "CELLPHONE_NEWFRIEND";
    

    /**保存手机联系人加好友数已遍历表 new SharedPreferences Name*/
    public static void saveCellPhoneNewFriendCount(Context mContext, int newfriendcount) {
        // The count is keyed by the current profile's userId, so each logged-in account keeps its
        // own value in the CELLPHONE_NEWFRIEND file.
        SharedPreferences preference = mContext.getSharedPreferences(CELLPHONE_NEWFRIEND, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(ResourceManager.mMyProfile.userId, newfriendcount);
        editor.commit();
    }

    public static int getCellPhoneNewFriendCount(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(CELLPHONE_NEWFRIEND, Context.MODE_PRIVATE);
        // Returns 0 when no count is stored for the current user.
        return preference.getInt(ResourceManager.mMyProfile.userId,0);
    }

    /**保存手机号码 new SharedPreferences Name*/
    public static void saveCellPhone(Context mContext, String cellphone) {
        SharedPreferences preference = mContext.getSharedPreferences(CELLPHONE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // Keyed by the current user's id, like the count above, so numbers saved under different
        // accounts do not overwrite each other.
        editor.putString(ResourceManager.mMyProfile.userId, cellphone);
        editor.commit();
    }

    public static String getCellPhone(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(CELLPHONE, Context.MODE_PRIVATE);
        // Returns null when no number is stored for the current user.
        return preference.getString(ResourceManager.mMyProfile.userId, null);
    }

    public static void clearCellPhone(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(CELLPHONE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // clear() empties the whole CELLPHONE file, removing the numbers saved under every user
        // id, not only the current one.
        editor.clear();
        editor.commit();
    }
	
	/**保存点赞任务完成列表*/
	public static void saveTaskPraiseList(Context mContext, ArrayList<String> dynamicIds) {
		// A null context or an empty list returns without writing, so a list saved earlier for
		// this user stays in place; a null list would throw NullPointerException on isEmpty().
		if (mContext == null || dynamicIds.isEmpty()) return;
		
		// Joins the ids with commas, e.g. ["12","34","56"] becomes "12,34,56"; an id that itself
		// contains a comma would come back as two ids when read.
		String text = "";
		int count = dynamicIds.size();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				text += ("," + dynamicIds.get(i));
			} else {
				text = dynamicIds.get(i);
			}
		}
		SharedPreferences preference = mContext.getSharedPreferences(TASK_TYPE_PRAISE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // Appending "" turns userId into the String key; getTaskPraiseList builds the key the same
        // way, so both address one entry.
        editor.putString(ResourceManager.mMyProfile.userId+"", text);
        editor.commit();
	}
	
	public static ArrayList<String> getTaskPraiseList(Context mContext) {
		ArrayList<String> dynamicIds = new ArrayList<String>();
		SharedPreferences preference = mContext.getSharedPreferences(TASK_TYPE_PRAISE,
                Context.MODE_PRIVATE);
        String text = preference.getString(ResourceManager.mMyProfile.userId+"", null);
        if (text != null) {
        	// Reverses the join in saveTaskPraiseList, e.g. "12,34" gives ["12","34"]; when
        	// nothing is stored the returned list is empty, never null.
        	String[] texts = text.split(",");
        	for (int i = 0; i < texts.length; i ++) {
        		dynamicIds.add(texts[i]);
        	}
        	return dynamicIds;
        } else {
        	return dynamicIds;
        }
	}
	
	public static void clearTaskPraiseList(Context mContext) {
		// Clearing wipes the praise lists of all users, because the file holds one entry per user
		// id.
		SharedPreferences preference = mContext.getSharedPreferences(TASK_TYPE_PRAISE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.clear();
		editor.commit();
	}
    
    /**首次进入频道界面*/
    public static void saveFirstIntoChannels(Context mContext) {
        // Only false is ever written by this class, so isFirstIntoChannels reports true until the
        // first call here and false afterwards.
        SharedPreferences preference = mContext.getSharedPreferences(KEY_FIRST_INTO_CHANNEL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(KEY_FIRST_INTO_CHANNEL, false);
        editor.commit();
    }
    
    public static boolean isFirstIntoChannels(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(KEY_FIRST_INTO_CHANNEL, Context.MODE_PRIVATE);
        // Defaults to true when the flag was never saved.
        return preference.getBoolean(KEY_FIRST_INTO_CHANNEL, true);
    }
    
    /**保存位置设置*/
    public static void saveShareLocationState(Context mContext, boolean isShare) {
        SharedPreferences preference = mContext.getSharedPreferences(
                KEY_SHARELOCATION_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(KEY_SHARELOCATION_SETTING, isShare);
        editor.commit();
    }
    
    public static boolean isShareLocation(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(KEY_SHARELOCATION_SETTING, Context.MODE_PRIVATE);
        // Location sharing counts as on until saveShareLocationState stores false.
        return preference.getBoolean(KEY_SHARELOCATION_SETTING, true);
    }
    
    /**保存贴纸库资源json串*/
    public static void saveStickerLibJson(Context mContext, String json_str) {
        // A null context silently skips the write.
        if (mContext == null) return;
        
        SharedPreferences preference = mContext.getSharedPreferences(STICKERLIB_JSON, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(STICKERLIB_JSON, json_str);
        editor.commit();
    }
    
    public static String getStickerLibJson(Context mContext) {
        // A null context gives the same null result as a JSON string that was never saved.
        if (mContext == null) return null;
        
        SharedPreferences preference = mContext.getSharedPreferences(STICKERLIB_JSON,
                Context.MODE_PRIVATE);
        return preference.getString(STICKERLIB_JSON, null);
    }
    
    /**保存贴纸库资源版本*/
    public static void saveStickerVersion(Context mContext, String version) {
        if (mContext == null) return;
        
        SharedPreferences preference = mContext.getSharedPreferences(STICKERLIB_VERSION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(STICKERLIB_VERSION, version);
        editor.commit();
    }
    
    public static String getStickerVersion(Context mContext) {
        if (mContext == null) {
            // Returns an empty string, not null, both for a null context and for a version never
            // saved, so callers get "" in both cases.
            return "";
        }
        
        SharedPreferences preference = mContext.getSharedPreferences(STICKERLIB_VERSION,
                Context.MODE_PRIVATE);
        return preference.getString(STICKERLIB_VERSION, "");
    }
    
    /** 根据当天日期决定热门标签是否提示过 new SharedPreferences Name*/
    public static void saveHotdynamicStatus(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(HOTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // Stores the day string from Util.getCurDay() under the user id; isHotdynamicNeedShown
        // compares the current day string against this value.
        editor.putString(ResourceManager.mMyProfile.userId+"", Util.getCurDay());
        editor.commit();
    }
    
    public static boolean isHotdynamicNeedShown(Context mContext) {
        // While Util.isTimePass12() returns false the hint is never needed. Otherwise it is needed
        // when nothing was saved for this user or the saved day string differs from
        // Util.getCurDay(), so saveHotdynamicStatus suppresses it until that string changes.
        if (Util.isTimePass12()) {
            SharedPreferences preference = mContext.getSharedPreferences(HOTS, Context.MODE_PRIVATE);
            String date_signin = preference.getString(ResourceManager.mMyProfile.userId+"", null);
            String today_date = Util.getCurDay();
            return date_signin == null ? true : !(date_signin.equals(today_date));
        }
        return false;
    }
    
    /** 暂存创建动态时选创建到哪个版块 */
    public static void saveCreateDynamic_ShareToType(Context mContext, int shareToType) {
        // A null context skips the write, and the getter then keeps returning its default.
        if (mContext == null) return;
        
        SharedPreferences preference = mContext.getSharedPreferences(KEY_CREATEDYNAMIC_SHARETO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(KEY_CREATEDYNAMIC_SHARETO, shareToType);
        editor.commit();
    }
    
    public static int getCreateDynamic_ShareToType(Context mContext) {
        if (mContext == null) {
            return 1;
        }
        
        SharedPreferences preference = mContext.getSharedPreferences(KEY_CREATEDYNAMIC_SHARETO, Context.MODE_PRIVATE);
        // 1 is the value both for a null context and for a choice never saved.
        return preference.getInt(KEY_CREATEDYNAMIC_SHARETO, 1);
    }
    
    /** 设置进行任务：说出心中的爱 new SharedPreferences Name*/
    public static void saveTask_SayLoveTo(Context mContext, boolean isLogin) {
        SharedPreferences preference = mContext.getSharedPreferences(TASK_SAYLOVETO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // Stores "versionCode,flag", with flag 1 for true and 0 for false, e.g. version 37 and
        // true give "37,1"; the boolean parameter shadows the static isLogin field.
        editor.putString(ResourceManager.mMyProfile.userId+"", getVersionCode(mContext)+","+(isLogin ? 1 : 0));
        editor.commit();
    }
    
    public static int getVersionCode(Context context) {
        // 获取packagemanager的实例  
        int versioncode = 0;
        try {
            PackageManager packageManager = context.getPackageManager(); 
            PackageInfo packInfo;
            packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            // Reads the installed package's versionCode; if the lookup throws
            // NameNotFoundException, the stack trace is printed and 0 is returned.
            versioncode = packInfo.versionCode;    
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }  
        return versioncode;
    }
    
    public static boolean isTask_SayLoveTo_Over(Context mContext) {
    	try{
            SharedPreferences preference = mContext.getSharedPreferences(TASK_SAYLOVETO, Context.MODE_PRIVATE);
            // A missing entry defaults to "0,0", which reads as not done.
            String mString = preference.getString(ResourceManager.mMyProfile.userId+"", "0,0");
            
            // Index 0 of the split is the saved versionCode and index 1 is the 1/0 flag.
            int versioncode = Integer.valueOf(mString.split(",")[0]);
            int booleanCode = Integer.valueOf(mString.split(",")[1]);
            // Done only when the flag is 1 and the saved version equals the running one: "37,1" is
            // true on version 37 but false once versionCode becomes 38, so the task resets with
            // every new versionCode.
            if (booleanCode == 1) {
                int curCode = getVersionCode(mContext);
                return (versioncode == curCode);
            } else {
                return false;
            }
        } catch (Exception e){
        	// A malformed string, such as one with no comma or a non-numeric part, or any other
        	// exception yields false instead of propagating.
        	return false;
        }
    }
        
    /** 根据当天日期决定是否“签到”过 new SharedPreferences Name*/
    public static void saveSigninStatus(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(SIGNIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // Keyed by user id, so each account has its own sign-in day.
        editor.putString(ResourceManager.mMyProfile.userId+"", Util.getCurDay());
        editor.commit();
    }
    
    public static boolean isSignined(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(SIGNIN, Context.MODE_PRIVATE);
        String date_signin = preference.getString(ResourceManager.mMyProfile.userId+"", null);
        
        String today_date = Util.getCurDay();
        // Signed in means the stored day string equals the current Util.getCurDay() value; no
        // entry counts as not signed in.
        return date_signin == null ? false : date_signin.equals(today_date);
    }
    
    public static void saveContactGuideState(Context mContext, boolean flag) {
        SharedPreferences preference = mContext.getSharedPreferences(CONTACTGUIDE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(CONTACTGUIDE, flag);
        editor.commit();
    }
    
    public static boolean getContactGuideState(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(CONTACTGUIDE, Context.MODE_PRIVATE);
        // Guide states default to false until a save stores true.
        return preference.getBoolean(CONTACTGUIDE, false);
    }

    public static void saveCreateDynamicGuideState(Context mContext, boolean flag) {
        SharedPreferences preference = mContext.getSharedPreferences(CREATEDYNAMICGUIDE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(CREATEDYNAMICGUIDE, flag);
        editor.commit();
    }

    public static boolean getRandomChatGuideState(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(RANDOMCHATGUIDE, Context.MODE_PRIVATE);
        // Defaults to false until saveRandomChatGuideState stores true.
        return preference.getBoolean(RANDOMCHATGUIDE, false);
    }

    public static void saveRandomChatGuideState(Context mContext, boolean flag) {
        SharedPreferences preference = mContext.getSharedPreferences(RANDOMCHATGUIDE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(RANDOMCHATGUIDE, flag);
        editor.commit();
    }
    
    public static boolean getCreateDynamicGuideState(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(CREATEDYNAMICGUIDE, Context.MODE_PRIVATE);
        // Defaults to false until saveCreateDynamicGuideState stores true.
        return preference.getBoolean(CREATEDYNAMICGUIDE, false);
    }

    /**
     * 保存最近一次说悄悄话对象id 和最近一次私聊时间
     */
    public static void saveChatTypeStr(Context mContext, String toUserId, String createTime) {
        if (mContext == null)
            return;

        SharedPreferences preference = mContext.getSharedPreferences(ChatType_toUserId,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // Null arguments leave the stored values unchanged, so either field can be updated alone;
        // both keys go into the one file named ChatType_toUserId.
        if (toUserId != null)
            editor.putString(ChatType_toUserId, toUserId);
        if (createTime != null)
            editor.putString(ChatType_createTime, createTime);
        editor.commit();
    }

    public static String getChatType_toUserId(Context mContext) {
        if (mContext == null)
            return "-1";

        SharedPreferences preference = mContext.getSharedPreferences(ChatType_toUserId,
                Context.MODE_PRIVATE);
        // "-1" is returned for a null context or when no id was saved.
        return preference.getString(ChatType_toUserId, "-1");
    }
    
    public static String getChatType_createTime(Context mContext) {
        if (mContext == null)
            return null;

        // Opens the ChatType_toUserId file because saveChatTypeStr writes the create time there,
        // not into a file named ChatType_createTime.
        SharedPreferences preference = mContext.getSharedPreferences(ChatType_toUserId,
                Context.MODE_PRIVATE);
        return preference.getString(ChatType_createTime, null);
    }

    /**保存聊天的权限设定*/
    public static void saveChatAuthority(Context mContext, int usertype) {
        if (mContext == null) return;

        SharedPreferences preference = mContext.getSharedPreferences(
                KEY_CHAT_AUTHORITY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(KEY_CHAT_AUTHORITY, usertype);
        editor.commit();
    }

    public static int getChatAuthority(Context mContext) {
        if (mContext == null)
            return 0;

        SharedPreferences preference = mContext.getSharedPreferences(
                KEY_CHAT_AUTHORITY, Context.MODE_PRIVATE);
        // 0 is returned for a null context or when nothing was saved.
        return preference.getInt(KEY_CHAT_AUTHORITY, 0);
    }

    /**
     * 保存通知选项
     */
    public static void saveNotificationState(Context mContext, int isnotify) {
        SharedPreferences preference = mContext.getSharedPreferences(NOTIFICATION,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(NOTIFICATION, isnotify);
        editor.commit();
    }

    public static int getNotificationState(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(NOTIFICATION,
                Context.MODE_PRIVATE);
        // 0 until a value is saved.
        return preference.getInt(NOTIFICATION, 0);
    }

    public static void saveNotificationStateForNet(Context mContext, boolean isShow) {
        SharedPreferences preference = mContext.getSharedPreferences(NOTIFICATIONFORNET,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(NOTIFICATIONFORNET, isShow);
        editor.commit();
    }

    public static boolean getNotificationStateForNet(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(NOTIFICATIONFORNET,
                Context.MODE_PRIVATE);
        // true until saveNotificationStateForNet stores false.
        return preference.getBoolean(NOTIFICATIONFORNET, true);
    }

    public static void saveLastRecommendDynamicId(Context mContext, int recommendDynamicId) {
        SharedPreferences preference = mContext.getSharedPreferences(FIRSTRECOMMENDDYNAMICID,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(FIRSTRECOMMENDDYNAMICID, recommendDynamicId);
        editor.commit();
    }
    
    public static int getLastRecommendDynamicId(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(FIRSTRECOMMENDDYNAMICID, Context.MODE_PRIVATE);
        // 0 when no id was saved.
        return preference.getInt(FIRSTRECOMMENDDYNAMICID, 0);
    }

    /**
     * 保存让用户点击"查看最新关注动态" 相关动态的Id.
     */
    public static void saveLastFeedDynamicId(Context mContext, int dynamicId) {
        SharedPreferences preference = mContext.getSharedPreferences(FIRSTFEEDDYNAMICID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(FIRSTFEEDDYNAMICID, dynamicId);
        editor.commit();
    }

    public static int getLastFeedDynamicId(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(FIRSTFEEDDYNAMICID,
                Context.MODE_PRIVATE);
        // 0 when no id was saved.
        return preference.getInt(FIRSTFEEDDYNAMICID, 0);
    }

    /**
     * 保存是否是初次登陆
     */
    public static void saveFirstLoginState(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(FIRSTLOGIN,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // Only false is written, so getFirstLoginState returns true until the first call and false
        // from then on.
        editor.putBoolean(FIRSTLOGIN, false);
        editor.commit();
    }

    public static boolean getFirstLoginState(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(FIRSTLOGIN, Context.MODE_PRIVATE);
        return preference.getBoolean(FIRSTLOGIN, true);
    }

    /**
     * 保存userId
     */
    public static void saveLoginUserId(Context mContext, String userId) {
        SharedPreferences preference = mContext.getSharedPreferences(loginUserId,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(loginUserId, userId);
        editor.commit();
    }

    public static String getLoginUserId(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(loginUserId,
                Context.MODE_PRIVATE);
        // null when no user id was saved.
        return preference.getString(loginUserId, null);
    }

    /**
     * 保存登陆状态
     */
    public static void saveLoginState(Context mContext, boolean flag) {
        SharedPreferences preference = mContext.getSharedPreferences(isLogin, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(isLogin, flag);
        editor.commit();
    }

    public static boolean getLoginState(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(isLogin, Context.MODE_PRIVATE);
        // false until saveLoginState stores true.
        return preference.getBoolean(isLogin, false);
    }

    /**
     * 保存登陆方式
     */
    public static void saveLoginType(Context mContext, String type) {
        SharedPreferences preference = mContext.getSharedPreferences(LoginType,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(LoginType, type);
        editor.commit();
    }

    public static String getLoginType(Context mContext) {
        SharedPreferences preference = mContext.getSharedPreferences(LoginType,
                Context.MODE_PRIVATE);
        // null when no login type was saved.
        return preference.getString(LoginType, null);
    }
}

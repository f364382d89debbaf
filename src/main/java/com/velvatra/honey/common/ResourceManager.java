/*
 * Holds app-wide state as static fields: storage paths under external storage, the logged-in and
 * viewed user profiles, hand-over lists between screens, random-chat figures, online status and a
 * block list. Loading the class creates the storage folders, and instance lazily builds one object
 * carrying the avatar display options. The block list methods all lock the list itself, so they
 * can be mixed across threads.
 */
package com.velvatra.honey.common;

import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvatra.honey.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局状态：当前登录用户、正在查看的用户、各缓存/数据库目录、随机聊天统计、黑名单等。
 * 所有目录都在外部存储的 Android/data/<包名> 下（与视频缓存同一处），
 * 因此卸载重装后仍在，首次启动时由 Activity_Start 清空数据库目录。
 */
public class ResourceManager {

	/**
	 * Read when the class loads, so the path reflects the storage mount at that moment.
	 */
	private static final String APP_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/com.velvatra.honey";

	/** 数据库目录 */
	public static final String DBDIR_PATH = APP_ROOT + "/db";
	/** 图片缓存目录 */
	public static final String IMAGE_CACHE_DIR = APP_ROOT + "/image";
	/** 临时文件目录，Util.saveBitmap / saveBitmaptoTemp 写入此处 */
	public static final String TEMP_PATH = APP_ROOT + "/temp";
	/** 头像缓存：头像由 Util.saveBitmap 保存，所以与 TEMP_PATH 是同一目录 */
	public static final String UESERICON_IMAGE_CACHE_DIR = TEMP_PATH;
	/** 视频缓存目录 */
	public static final String VIDEO_CACHE_DIR = APP_ROOT + "/videocache";
	/** 语音缓存目录 */
	public static final String RECORD_CACHE_DIR = APP_ROOT + "/record";
	/** 背景音乐缓存目录 */
	public static final String BACKMUSIC_CACHE_DIR = APP_ROOT + "/backmusic";
	/** 相机拍照的保存目录 */
	public static final String CAMERA_ROOT = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";

	/** 日期（生日）各段之间的分隔符，如 1995-01-01 */
	public static final String date_separator = "-";

	/** 当前登录用户 */
	public static UserProfile mMyProfile;
	/** 当前查看的其他用户 */
	public static UserProfile mUserProfile;
	/** 选图页选中的图片，供下一个页面取用 */
	public static ArrayList<LocalPhotoInfo> bitmapsList = new ArrayList<LocalPhotoInfo>();
	/** 待发布的多条动态 */
	public static ArrayList<Feed> mDynamics = new ArrayList<Feed>();
	/** 进入评论页时的动态 */
	public static Feed mFeed;

	public static boolean isNetConnected = true;
	public static boolean isChatRoomListviewScrolling = false;
	public static boolean isFollowNewChanneled = false;
	public static boolean isContactsDataChange = false;
	public static boolean isUserProfileUpdata = false;
	public static boolean isNeedBeeAnim = false;
	public static boolean isStartDynamicPublicing = false;
	public static int leftmenu_position = 0;
	public static int dynamics_total_count = 0;
	/** 未读消息数 */
	public static int NewMsgCount = 0;

	/** 随机聊天的会话id */
	public static String sesseionid = "";
	/** 本次随机聊天的累计时长（毫秒） */
	public static long chatTime = 0;
	/** 本次随机聊天的人数 */
	public static int chatCount = 0;
	/** 用户在线状态，userId -> status（1 为在线） */
	public static Map<String, Integer> statusMaps = new HashMap<String, Integer>();
	/** 黑名单 */
	public static ArrayList<UserProfile> blockUsers = new ArrayList<UserProfile>();

	private static ResourceManager _instance = null;

	/** 头像的默认显示参数 */
	public DisplayImageOptions options;

	static {
		// Runs once at class load and makes any missing folder, including the public DCIM Camera
		// folder; folders that exist are left alone.
		String[] dirs = { DBDIR_PATH, IMAGE_CACHE_DIR, TEMP_PATH, VIDEO_CACHE_DIR, RECORD_CACHE_DIR,
				BACKMUSIC_CACHE_DIR, CAMERA_ROOT };
		for (String dir : dirs) {
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}

	private ResourceManager() {
		// Avatars use the default icon while loading, for an empty address and on failure. They
		// are cached in memory and on disk, scaled exactly to the view, and decoded as RGB_565,
		// two bytes a pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default)
				.showImageForEmptyUri(R.drawable.usericon_default)
				.showImageOnFail(R.drawable.usericon_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Synchronized so two threads asking at once still share one instance and one options object.
	 */
	public static synchronized ResourceManager instance() {
		if (_instance == null) {
			_instance = new ResourceManager();
		}
		return _instance;
	}

	/** 拉黑成功后加入本地黑名单 */
	public static void addBlockUser(String userId) {
		// isBlockUser takes the same lock again, which Java allows for the holding thread, so the
		// check and the add happen as one step and no id is listed twice.
		synchronized (blockUsers) {
			if (!isBlockUser(userId)) {
				// Only the id matters to the lookups here, which compare userId alone.
				blockUsers.add(new UserProfile(userId, ""));
			}
		}
	}

	/** 取消拉黑后从本地黑名单移除 */
	public static void removeBlockUser(String userId) {
		synchronized (blockUsers) {
			// Walking backwards keeps indexes valid after a removal and drops every entry with
			// that id, e.g. with entries a, b, a, removing a deletes index 2 then 0.
			for (int i = blockUsers.size() - 1; i >= 0; i--) {
				if (blockUsers.get(i).userId.equals(userId)) {
					blockUsers.remove(i);
				}
			}
		}
	}

	public static boolean isBlockUser(String userId) {
		synchronized (blockUsers) {
			for (int i = 0; i < blockUsers.size(); i++) {
				if (blockUsers.get(i).userId.equals(userId)) {
					return true;
				}
			}
		}
		return false;
	}
}

/*
 * Builds the Intent for the app's own cropper. The constructor stores the source URI, output and
 * asSquare add extras in any order, and start adds the mode flags and launches the cropper, so it
 * comes last. start copies userIcon and the channel extras from the calling page's Intent, so it
 * has to be called from the chooser page that received them. After confirmation, cropped routes
 * the bitmap by those flags.
 */
package com.velvatra.honey.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.velvatra.honey.Activity_Myprofile_edit;
import com.velvatra.honey.Activity_Registe;
import com.velvatra.honey.common.ActivityChangeUtils;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.db.UserProfileDB;
import com.velvatra.honey.httpUtils.UpdataUtils;

import zy.com.youmi.honey.ui.Activity_Cropper;

/**
 * 图片裁剪入口：选图（相册页 Activity_Choosephotos）和把选好的图交给应用自己的裁剪页 Activity_Cropper。
 * 裁剪页从 Intent 的 data 取原图，输出位置放在 MediaStore.EXTRA_OUTPUT，正方形裁剪放 aspect_x/aspect_y，
 * 来自资料编辑的裁剪带 fromEdit=true，换头像的裁剪带 userIcon=true（换头像的选图页带来的标记）；
 * 这两种裁剪确认后由 cropped 收尾。
 */
public class Crop {

	private static final String EXTRA_ASPECT_X = "aspect_x";
	private static final String EXTRA_ASPECT_Y = "aspect_y";
	private static final String EXTRA_FROM_EDIT = "fromEdit";
	/** 换头像的选图页（ActivityChangeUtils.startActivity_Choosephotos）带上，裁剪页据此上传新头像 */
	public static final String EXTRA_USER_ICON = "userIcon";

	private Intent cropIntent;

	public Crop(Uri source) {
		cropIntent = new Intent();
		cropIntent.setData(source);
	}

	/**
	 * 裁剪结果写到 output
	 */
	public Crop output(Uri output) {
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	/**
	 * 裁成正方形
	 */
	public Crop asSquare() {
		cropIntent.putExtra(EXTRA_ASPECT_X, 1);
		cropIntent.putExtra(EXTRA_ASPECT_Y, 1);
		return this;
	}

	/**
	 * 打开裁剪页（换头像）
	 */
	public void start(Activity activity) {
		start(activity, false);
	}

	/**
	 * 打开裁剪页；fromEdit 为 true 时裁剪结果回到资料编辑页
	 */
	public void start(Activity activity, boolean fromEdit) {
		cropIntent.setClass(activity, Activity_Cropper.class);
		cropIntent.putExtra(EXTRA_FROM_EDIT, fromEdit);
		Intent from = activity.getIntent();
		// The value comes from the calling page rather than a parameter, so only a chooser opened
		// with userIcon=true makes this an avatar crop.
		cropIntent.putExtra(EXTRA_USER_ICON, from.getBooleanExtra(EXTRA_USER_ICON, false));
		// 从发布入口（Activity_Enter）来的选图页带着频道信息，裁剪页接着往下传
		if (from.hasExtra("channelId")) {
			cropIntent.putExtra("showType", from.getIntExtra("showType", 0));
			cropIntent.putExtra("channelId", from.getIntExtra("channelId", 0));
			cropIntent.putExtra("channelName", from.getStringExtra("channelName"));
		}
		activity.startActivity(cropIntent);
	}

	/**
	 * 从相册选一张图换头像
	 */
	public static void toChoosePic(Activity activity) {
		ActivityChangeUtils.startActivity_Choosephotos(activity);
	}

	/**
	 * 从相册选一张图作资料编辑（注册、完善资料）的头像
	 */
	public static void toChoosePicFromEdit(Activity activity) {
		ActivityChangeUtils.startActivity_ChoosephotosFromEdit(activity);
	}

	/**
	 * 裁剪页确认后调用。资料编辑的裁剪：图交给注册页（Activity_Registe / Activity_Myprofile_edit 在 onResume 取用），
	 * 关闭裁剪页；换头像的裁剪：上传为新头像，成功后记下资料已更新（Activity_Usericon_cropper 回来时随即关闭）
	 * 并关闭裁剪页。别的裁剪（发布图片）返回 false，裁剪页照常往下走。
	 */
	public static boolean cropped(final Activity cropper, final Bitmap bmp) {
		Intent intent = cropper.getIntent();
		// fromEdit is checked first, so a crop carrying both flags is treated as profile editing
		// and nothing is uploaded.
		if (intent.getBooleanExtra(EXTRA_FROM_EDIT, false)) {
			Activity_Registe.bmp_userIcon = bmp;
			Activity_Myprofile_edit.bmp_userIcon = bmp;
			cropper.finish();
			return true;
		}
		if (!intent.getBooleanExtra(EXTRA_USER_ICON, false)) {
			return false;
		}
		new Thread() {
			@Override
			public void run() {
				// The upload blocks and runs off the UI thread; on failure the cropper stays open
				// after the toast.
				final boolean flag = UpdataUtils.updateUserPicture(cropper, bmp);
				if (flag) {
					ResourceManager.isUserProfileUpdata = true;
					UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);
				}
				cropper.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(cropper, flag ? "头像修改成功" : "头像上传失败", Toast.LENGTH_SHORT).show();
						if (flag) {
							cropper.finish();
						}
					}
				});
			}
		}.start();
		// Returns true at once, before the upload finishes, so the cropper does not carry on by
		// itself.
		return true;
	}
}

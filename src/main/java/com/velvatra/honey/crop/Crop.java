package com.velvatra.honey.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.velvatra.honey.common.ActivityChangeUtils;

import zy.com.youmi.honey.ui.Activity_Cropper;

/**
 * 图片裁剪入口：选图（相册页 Activity_Choosephotos）和把选好的图交给应用自己的裁剪页 Activity_Cropper。
 * 裁剪页从 Intent 的 data 取原图，输出位置放在 MediaStore.EXTRA_OUTPUT，正方形裁剪放 aspect_x/aspect_y，
 * 来自资料编辑的裁剪带 fromEdit=true。
 */
public class Crop {

	private static final String EXTRA_ASPECT_X = "aspect_x";
	private static final String EXTRA_ASPECT_Y = "aspect_y";
	private static final String EXTRA_FROM_EDIT = "fromEdit";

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
}

package zy.com.youmi.honey.common;

import android.graphics.Bitmap;

/**
 * 图片编辑流程各页面之间传递的数据：正在编辑的图片和它的路径、贴纸库里选中的贴纸。
 */
public class zy_ResourceManager {
	/** 正在裁剪/编辑的图片 */
	public static Bitmap bitmap = null;
	/** 原图的文件路径 */
	public static String bmpPath = null;
	/** 贴纸库里刚选中的贴纸 */
	public static Sticker mSticker = null;
}

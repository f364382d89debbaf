/*
 * Bundles a picture's view, image view, bitmap and position index, which starts at -1.
 */
package com.velvatra.honey.imageview;

import android.graphics.Bitmap;
import android.view.View;

public class PicLoadItem {
	public View view = null;
	public ImageViewTouch imageView = null;
	// 位置序号
	public int index = -1;
	public Bitmap bitmap = null;
}

/*
 * Draws watermark text onto a copy of a bitmap for the picture-editing screens.
 */
package zy.com.youmi.honey.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 图片编辑用的工具。
 */
public class zy_Utils {

	/**
	 * 在图片右下角写上水印文字（白字带阴影，字高约为图宽的 1/20，至少 12dp），返回新图；原图不变。
	 */
	public static Bitmap watermarkBitmap(Context context, Bitmap src, String text) {
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		// The copy is ARGB_8888 at the source's size whatever the source's config is, so the
		// source is only read.
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		if (text != null && text.length() > 0) {
			float density = context.getResources().getDisplayMetrics().density;
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			// Example: a picture 1080 px wide at density 3 gives max(54, 36), so the text is 54
			// px.
			paint.setTextSize(Math.max(w / 20f, 12 * density));
			paint.setShadowLayer(2 * density, 1 * density, 1 * density, Color.argb(160, 0, 0, 0));
			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			float margin = paint.getTextSize() / 2;
			// The margin is half the text size. The baseline sits that far above the bottom, and
			// the text ends that far from the right edge.
			canvas.drawText(text, w - bounds.width() - margin, h - margin, paint);
		}
		return result;
	}
}

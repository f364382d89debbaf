/*
 * Draws the view's picture as a center-cropped circle whose diameter is the smaller of the padded
 * width and height. The drawable is turned into a Bitmap once and wrapped in a clamping
 * BitmapShader. setImageDrawable clears that cache, so the next onDraw rebuilds it. Every draw
 * only recomputes the shader matrix that scales and centers the bitmap inside the circle.
 */
package com.velvatra.honey.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像控件：把图片按中心裁剪后画成圆形（取控件宽高中较小的一边为直径）。
 * */
public class CircleImageView extends ImageView {

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	/** 上次绘制的图片来源，用来判断是否需要重建 shader */
	private Drawable mDrawable;
	private Bitmap mBitmap;
	private BitmapShader mBitmapShader;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// setImageBitmap and setImageResource both end here, so the cached shader is dropped for
		// every new picture.
		mDrawable = null;
		mBitmap = null;
		mBitmapShader = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		// Rebuilds when the drawable changed or the last conversion gave no bitmap. After a failed
		// conversion, this retries on each draw.
		if (drawable != mDrawable || mBitmap == null) {
			mDrawable = drawable;
			mBitmap = getBitmapFromDrawable(drawable, width, height);
			mBitmapShader = mBitmap == null ? null
					: new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		}
		if (mBitmapShader == null) {
			return;
		}

		float radius = Math.min(width, height) / 2f;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;

		// Center crop: the shorter side of the picture fills the circle's diameter.
		int bw = mBitmap.getWidth();
		int bh = mBitmap.getHeight();
		// The larger of the two ratios is used so the bitmap covers the whole circle. Example: a
		// 100x100 view gives radius 50; a 200x100 bitmap gives max(0.5, 1.0) = 1.0. The translate
		// then shifts it by 50 - 100 = -50, so 50 px are cut from each side.
		float scale = Math.max(radius * 2 / bw, radius * 2 / bh);
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(cx - bw * scale / 2f, cy - bh * scale / 2f);
		mBitmapShader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(mBitmapShader);

		canvas.drawCircle(cx, cy, radius, mBitmapPaint);
	}

	/**
	 * BitmapDrawable 直接取其图片；其他 Drawable（颜色、形状等）按自身尺寸画到一张新图上，
	 * 没有固有尺寸时用控件尺寸。
	 * */
	private Bitmap getBitmapFromDrawable(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Colors and some shapes report -1 as their intrinsic size, so the padded view size is
		// used instead.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		try {
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}

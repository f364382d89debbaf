package com.velvatra.honey.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 不确定进度的转圈控件：一段圆弧旋转，每转一圈换一种颜色（蓝、红、黄、绿）。
 * */
public class GoogleProgressBar extends ProgressBar {

	public GoogleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminateDrawable(new ArcDrawable(getResources().getDisplayMetrics().density));
		setIndeterminate(true);
	}

	/**
	 * ProgressBar 在不确定模式下不断改变 Drawable 的 level（0..10000），这里按 level 画出旋转的圆弧。
	 * */
	private static class ArcDrawable extends Drawable {

		private static final int[] COLORS = { 0xff4285f4, 0xffea4335, 0xfffbbc05, 0xff34a853 };
		private static final int SIZE_DP = 40;

		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF mOval = new RectF();
		private final float mDensity;
		private int mAlpha = 255;

		ArcDrawable(float density) {
			mDensity = density;
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(4 * density);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			float size = Math.min(bounds.width(), bounds.height());
			if (size <= 0) {
				return;
			}
			float inset = mPaint.getStrokeWidth();
			mOval.set(bounds.centerX() - size / 2 + inset, bounds.centerY() - size / 2 + inset,
					bounds.centerX() + size / 2 - inset, bounds.centerY() + size / 2 - inset);
			// One level cycle (0..10000) is four turns, one per color; the arc grows and shrinks
			// within each turn.
			float cycle = getLevel() / 10000f * COLORS.length;
			int index = Math.min((int) cycle, COLORS.length - 1);
			float turn = cycle - index;
			float sweep = 30 + 240 * (float) Math.sin(Math.PI * turn);
			float start = 360 * cycle * 1.5f;
			mPaint.setColor(COLORS[index]);
			mPaint.setAlpha(mAlpha);
			canvas.drawArc(mOval, start, sweep, false, mPaint);
		}

		@Override
		protected boolean onLevelChange(int level) {
			invalidateSelf();
			return true;
		}

		@Override
		public int getIntrinsicWidth() {
			return (int) (SIZE_DP * mDensity);
		}

		@Override
		public int getIntrinsicHeight() {
			return (int) (SIZE_DP * mDensity);
		}

		@Override
		public void setAlpha(int alpha) {
			mAlpha = alpha;
			invalidateSelf();
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			mPaint.setColorFilter(colorFilter);
			invalidateSelf();
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}

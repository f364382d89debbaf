/*
 * A matrix-scaled ImageView for a photo viewer page. The base matrix fits and centres the bitmap,
 * with upscaling capped at 3×. The supplementary matrix holds the user's zoom and pan. The two are
 * multiplied into the displayed matrix whenever either changes. If the bitmap arrives before
 * layout, the fit is deferred to onLayout through a stored Runnable. Zoom methods either set the
 * scale in one step or step it frame by frame, and center() afterwards removes any empty margin.
 */
package com.velvatra.honey.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片控件（图片浏览页的每一页）。
 * 显示矩阵 = 基础矩阵（图片适应控件大小并居中，最多放大 3 倍）× 附加矩阵（用户的缩放和平移）。
 * getScale() 是附加矩阵的缩放比例，1 即适应控件大小；手势由浏览页识别后调用这里的方法。
 * */
public class ImageViewTouch extends ImageView {

	/**
	 * 当前显示的图片
	 * */
	public static class DisplayedBitmap {
		private Bitmap mBitmap;

		public Bitmap getBitmap() {
			return mBitmap;
		}
	}

	/** 缩放动画时长（毫秒） */
	private static final float ZOOM_DURATION = 200f;

	/**
	 * Holds the current bitmap so layout and centring can measure it.
	 */
	public final DisplayedBitmap mBitmapDisplayed = new DisplayedBitmap();
	/** 基础矩阵的缩放比例：小于 1 表示图片被缩小后才放得下 */
	public float mBaseZoom = 1f;
	/** getScale() 的下限和上限 */
	public float mMinZoom = 1f;
	/**
	 * Recomputed by maxZoom() each time the base matrix is rebuilt.
	 */
	public float mMaxZoom = 3f;

	/**
	 * Three matrices: base holds the fit, supp holds the user's transform, and display is their
	 * product, reused to avoid allocation.
	 */
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];

	/** 控件还没有尺寸时设置的图片，等 onLayout 后再计算矩阵 */
	private Runnable mOnLayoutRunnable = null;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A pending deferred bitmap takes priority. Otherwise, a size change refits the base while
		// keeping the user's zoom and pan.
		Runnable r = mOnLayoutRunnable;
		if (r != null) {
			mOnLayoutRunnable = null;
			r.run();
		} else if (changed && mBitmapDisplayed.mBitmap != null) {
			getProperBaseMatrix(mBitmapDisplayed.mBitmap, mBaseMatrix);
			setImageMatrix(getImageViewMatrix());
			mMaxZoom = maxZoom();
		}
	}

	/**
	 * 下载完成时也会直接调用 setImageBitmap，这里同样重新计算矩阵
	 * */
	@Override
	public void setImageBitmap(Bitmap bm) {
		setImageBitmapResetBase(bm, true);
	}

	/**
	 * 显示图片并重新计算基础矩阵；resetSupp 为 true 时同时清除用户的缩放和平移
	 * */
	public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
		setDisplayedBitmap(bitmap);
		// The bitmap is shown at once, but its matrices are computed later. A newer call replaces
		// any earlier pending Runnable.
		if (getWidth() <= 0) {
			// Not laid out yet: the fit can only be computed once the view has a size.
			mOnLayoutRunnable = new Runnable() {
				public void run() {
					setImageBitmapResetBase(bitmap, resetSupp);
				}
			};
			return;
		}
		if (bitmap != null) {
			getProperBaseMatrix(bitmap, mBaseMatrix);
		} else {
			mBaseMatrix.reset();
			mBaseZoom = 1f;
		}
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
		mMaxZoom = maxZoom();
	}

	/**
	 * 去掉图片（页面销毁时调用，释放对图片的引用）
	 * */
	public void clear() {
		mOnLayoutRunnable = null;
		setImageBitmapResetBase(null, true);
	}

	/**
	 * 当前的显示矩阵（基础矩阵 × 附加矩阵）
	 * */
	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/**
	 * 用户缩放比例，1 为适应控件大小
	 * */
	public float getScale() {
		// Only MSCALE_X is read, which works because this class applies only uniform scales and
		// translations to the supplementary matrix.
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/**
	 * 平移图片
	 * */
	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * 图片比控件小的方向上居中；比控件大的方向上不留空白边
	 * */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = mBitmapDisplayed.mBitmap;
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The bitmap's bounds are mapped into view coordinates so they can be compared with the
		// view edges.
		getImageViewMatrix().mapRect(rect);

		float deltaX = 0, deltaY = 0;
		if (vertical) {
			int viewHeight = getHeight();
			if (rect.height() < viewHeight) {
				// Example: a view 1000 tall and an image 600 tall with top at 100 gives deltaY =
				// 200 - 100 = 100, placing the image at 200..800.
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}
		if (horizontal) {
			int viewWidth = getWidth();
			if (rect.width() < viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		panBy(deltaX, deltaY);
	}

	/**
	 * 以控件中心为焦点缩放到 scale（带动画），之后居中
	 * */
	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/**
	 * 以 (x, y) 为焦点缩放到 scale（带动画），之后居中
	 * */
	public void zoomToPoint(float scale, float x, float y) {
		zoomTo(scale, x, y);
	}

	/**
	 * 以 (centerX, centerY) 为焦点缩放到 scale，不居中（双指缩放过程中用）
	 * */
	public void zoomToNoCenter(float scale, float centerX, float centerY) {
		zoomToNoCenterValue(scale, centerX, centerY);
	}

	/**
	 * 直接把缩放比例设为 scale（焦点 (centerX, centerY)），不居中、无动画
	 * */
	public void zoomToNoCenterValue(float scale, float centerX, float centerY) {
		float oldScale = getScale();
		if (oldScale == 0) {
			return;
		}
		// The change is applied relative to the current scale. Example: from 2 to 3, the supp
		// matrix is post-scaled by 1.5 around the focus. A zero scale is skipped to avoid dividing
		// by zero.
		float deltaScale = scale / oldScale;
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * 整个控件从 fromScale 到 toScale 的缩放动画（焦点 (centerX, centerY)）。
	 * 双指缩放超出范围时，先把矩阵设为边界值，再用这个动画从松手时的样子过渡过去。
	 * */
	public void zoomToNoCenterWithAni(float fromScale, float toScale, float centerX, float centerY) {
		// This animates the whole view, not the matrix; the caller must already have set the final
		// matrix.
		ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
				Animation.ABSOLUTE, centerX, Animation.ABSOLUTE, centerY);
		animation.setDuration((long) ZOOM_DURATION);
		startAnimation(animation);
	}

	private void zoomTo(final float scale, final float centerX, final float centerY) {
		final float oldScale = getScale();
		final long startTime = SystemClock.uptimeMillis();
		post(new Runnable() {
			public void run() {
				float currentMs = Math.min(ZOOM_DURATION, SystemClock.uptimeMillis() - startTime);
				// Linear steps from the starting scale. Example: from 1 to 3, at 100 of the 200 ms
				// the target is 2. Each frame re-centres and reposts itself until the duration has
				// passed.
				float target = oldScale + (scale - oldScale) * currentMs / ZOOM_DURATION;
				zoomToNoCenterValue(target, centerX, centerY);
				center(true, true);
				if (currentMs < ZOOM_DURATION) {
					post(this);
				}
			}
		});
	}

	private void setDisplayedBitmap(Bitmap bitmap) {
		mBitmapDisplayed.mBitmap = bitmap;
		if (bitmap != null) {
			// Goes to the superclass, bypassing this class's override, which would otherwise loop
			// back into setImageBitmapResetBase.
			super.setImageBitmap(bitmap);
		} else {
			setImageDrawable(null);
		}
	}

	/**
	 * 基础矩阵：图片等比缩放到放得进控件（最多放大 3 倍）并居中
	 * */
	private void getProperBaseMatrix(Bitmap bitmap, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		matrix.reset();
		// Example: a 1080×1920 view and a 540×480 bitmap give min(2, 3) and min(4, 3), so the
		// scale is 2, with offsets 0 and 480.
		float scale = Math.min(Math.min(viewWidth / w, 3f), Math.min(viewHeight / h, 3f));
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
		mBaseZoom = scale;
	}

	/**
	 * 最大缩放比例：至少 3 倍，并且能放大到图片原始像素的 2 倍
	 * */
	private float maxZoom() {
		if (mBitmapDisplayed.mBitmap == null || mBaseZoom <= 0) {
			return 1f;
		}
		// Example: a base zoom of 0.25 (a large bitmap) gives max(3, 8) = 8. A base zoom of 2
		// gives 3.
		return Math.max(3f, 2f / mBaseZoom);
	}
}

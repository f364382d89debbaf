/*
 * Shows one bitmap under a square crop window centred in the view, whose side is the smaller view
 * dimension, and lets the user pan with any number of fingers and pinch to zoom. Position and
 * scale live in three floats: the top-left offset pair and the current ratio, with initRatio as
 * the floor. onDraw turns these into a scale-then-translate matrix. setImageBitmap and
 * onSizeChanged both reset them through initBitmap, which only acts once the view has a size.
 * Finger moves and the scale detector's zoom change them, and each change goes through
 * checkBounds, which pushes the bitmap back over the crop square.
 */
package zy.com.youmi.honey.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 裁剪图片用的缩放控件。裁剪框是控件中间、边长等于控件宽度的正方形
 * （控件比正方形高出的部分上下平分）。图片始终铺满裁剪框：最小比例为刚好盖住裁剪框，
 * 可双指放大（最多 4 倍）和单指拖动，但不能露出裁剪框外的空白。
 * getcropX/getcropY 是图片左上角在控件中的坐标，getcurrentBitmapWidth/Height 是图片当前的显示尺寸。
 * */
public class ZoomImageView extends View {

	/**
	 * Relative to initRatio, not to the bitmap's own pixels: with initRatio 3.6 the ratio may
	 * reach 14.4.
	 */
	private static final float MAX_SCALE_TIMES = 4f;

	/**
	 * FILTER_BITMAP_FLAG samples the scaled bitmap smoothly instead of taking the nearest pixel.
	 */
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reset and refilled in every onDraw, so drawing allocates no matrix.
	 */
	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;

	private Bitmap sourceBitmap;
	/** 图片左上角在控件中的位置 */
	private float totalTranslateX, totalTranslateY;
	/** 当前缩放比例，以及允许的最小比例（刚好盖住裁剪框） */
	private float totalRatio, initRatio;

	/**
	 * Centre of the fingers at the previous handled event, in view coordinates; each move adds the
	 * difference to the translation.
	 */
	private float lastX, lastY;
	/**
	 * Finger count the reference point was taken with; 0 forces a fresh reference on the next
	 * event.
	 */
	private int lastPointerCount;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is relative to the previous scale step, so zoom multiplies it onto
				// totalRatio each time.
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	/**
	 * 设置要裁剪的图片，并让它盖住裁剪框、居中
	 * */
	public void setImageBitmap(Bitmap bitmap) {
		sourceBitmap = bitmap;
		// Before layout the width is 0 and initBitmap returns at once; onSizeChanged repeats the
		// set-up once the size is known.
		initBitmap();
		invalidate();
	}

	public float getcropX() {
		return totalTranslateX;
	}

	public float getcropY() {
		return totalTranslateY;
	}

	public float getcurrentBitmapWidth() {
		// Displayed width in view pixels, 0 when no bitmap is set; checkBounds and callers share
		// it.
		return sourceBitmap == null ? 0 : sourceBitmap.getWidth() * totalRatio;
	}

	public float getcurrentBitmapHeight() {
		return sourceBitmap == null ? 0 : sourceBitmap.getHeight() * totalRatio;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A resize drops the user's zoom and pan and starts again from the centred minimum scale.
		initBitmap();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (sourceBitmap == null) {
			// Declining the first event means the rest of that gesture is not delivered here.
			return false;
		}
		// The detector sees each event first, so during a pinch the zoom and the centroid drag
		// both move the image in the same event.
		mScaleDetector.onTouchEvent(event);
		int pointerCount = event.getPointerCount();
		// The drag follows the centre of all fingers; when a finger is added or lifted the centre
		// jumps, so the reference point is taken again.
		float x = 0, y = 0;
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		// Example: fingers at (100, 200) and (300, 400) give a centre of (200, 300).
		x /= pointerCount;
		y /= pointerCount;
		int action = event.getActionMasked();
		if (pointerCount != lastPointerCount || action == MotionEvent.ACTION_DOWN) {
			lastX = x;
			lastY = y;
			lastPointerCount = pointerCount;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag once it starts.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			totalTranslateX += x - lastX;
			totalTranslateY += y - lastY;
			lastX = x;
			lastY = y;
			checkBounds();
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The lifted finger is still counted in this event.
			lastPointerCount = 0;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastPointerCount = 0;
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (sourceBitmap == null) {
			return;
		}
		mMatrix.reset();
		// Scaling about the origin first, then translating, places the bitmap's top-left exactly
		// at totalTranslateX/Y.
		mMatrix.postScale(totalRatio, totalRatio);
		mMatrix.postTranslate(totalTranslateX, totalTranslateY);
		canvas.drawBitmap(sourceBitmap, mMatrix, mPaint);
	}

	private void zoom(float factor, float focusX, float focusY) {
		// Clamps to [initRatio, 4 × initRatio]; scale is the step actually applied, e.g. factor
		// 0.5 already at the minimum gives scale 1 and no change.
		float ratio = Math.max(initRatio, Math.min(initRatio * MAX_SCALE_TIMES, totalRatio * factor));
		float scale = ratio / totalRatio;
		// The point under the fingers stays where it is.
		totalTranslateX = focusX - (focusX - totalTranslateX) * scale;
		totalTranslateY = focusY - (focusY - totalTranslateY) * scale;
		totalRatio = ratio;
		// Zooming out about an off-centre point can pull an edge inside the crop square;
		// checkBounds shifts it back.
		checkBounds();
		invalidate();
	}

	/** 裁剪框边长 */
	private float cropSize() {
		return Math.min(getWidth(), getHeight());
	}

	/** 裁剪框左上角 */
	private float cropLeft() {
		return (getWidth() - cropSize()) / 2f;
	}

	private float cropTop() {
		return (getHeight() - cropSize()) / 2f;
	}

	private void initBitmap() {
		if (sourceBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float size = cropSize();
		// The larger ratio makes the shorter bitmap side exactly fill the square. Example: view
		// 1080×1440, bitmap 400×300 gives max(2.7, 3.6) = 3.6, a 1440×1080 image and offsets
		// (-180, 180), where 180 is also cropTop.
		initRatio = Math.max(size / sourceBitmap.getWidth(), size / sourceBitmap.getHeight());
		totalRatio = initRatio;
		totalTranslateX = (getWidth() - sourceBitmap.getWidth() * totalRatio) / 2f;
		totalTranslateY = (getHeight() - sourceBitmap.getHeight() * totalRatio) / 2f;
		checkBounds();
	}

	/** 不让裁剪框里露出图片以外的部分 */
	private void checkBounds() {
		float size = cropSize();
		float left = cropLeft();
		float top = cropTop();
		float width = getcurrentBitmapWidth();
		float height = getcurrentBitmapHeight();
		// While totalRatio is at least initRatio the image is at least as wide as the square, so
		// at most one of each pair of clamps applies.
		if (totalTranslateX > left) {
			totalTranslateX = left;
		}
		if (totalTranslateX + width < left + size) {
			totalTranslateX = left + size - width;
		}
		if (totalTranslateY > top) {
			totalTranslateY = top;
		}
		if (totalTranslateY + height < top + size) {
			totalTranslateY = top + size - height;
		}
	}
}

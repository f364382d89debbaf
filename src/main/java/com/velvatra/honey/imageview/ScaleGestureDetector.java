/*
 * Wraps the platform ScaleGestureDetector so that its callbacks go to this package's listener
 * interface. onScale receives the focus point as separate arguments, and every callback receives
 * this subclass type. SimpleOnScaleGestureListener gives do-nothing defaults that still accept the
 * gesture.
 */
package com.velvatra.honey.imageview;

import android.content.Context;

/**
 * 图片浏览页的双指缩放识别：即 Android 的 ScaleGestureDetector，
 * 只是 onScale 回调里直接给出两指中心点（焦点）的坐标。
 * */
public class ScaleGestureDetector extends android.view.ScaleGestureDetector {

	public interface OnScaleGestureListener {
		/** mx, my：缩放焦点 */
		boolean onScale(ScaleGestureDetector detector, float mx, float my);
		boolean onScaleBegin(ScaleGestureDetector detector);
		void onScaleEnd(ScaleGestureDetector detector);
	}

	public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
		public boolean onScale(ScaleGestureDetector detector, float mx, float my) {
			return false;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true lets the platform detector go on to deliver onScale calls for this
			// gesture.
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	public ScaleGestureDetector(Context context, final OnScaleGestureListener listener) {
		super(context, new android.view.ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(android.view.ScaleGestureDetector detector) {
				// The cast holds because the platform detector passes itself, which is this
				// subclass, to the listener.
				return listener.onScale((ScaleGestureDetector) detector, detector.getFocusX(), detector.getFocusY());
			}

			@Override
			public boolean onScaleBegin(android.view.ScaleGestureDetector detector) {
				return listener.onScaleBegin((ScaleGestureDetector) detector);
			}

			@Override
			public void onScaleEnd(android.view.ScaleGestureDetector detector) {
				listener.onScaleEnd((ScaleGestureDetector) detector);
			}
		});
	}
}

/*
 * Wraps the platform GestureDetector so that a finger lifting off the screen also reaches the
 * listener's onUp. All other gestures go through the platform detection unchanged.
 */
package com.velvatra.honey.imageview;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 图片浏览页的手势识别：即 Android 的 GestureDetector，另外在手指抬起时回调 onUp。
 * */
public class GestureDetector extends android.view.GestureDetector {

	/**
	 * Android 的 SimpleOnGestureListener 加上手指抬起回调 onUp
	 * */
	public static class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
		public boolean onUp(MotionEvent e) {
			return false;
		}
	}

	private final SimpleOnGestureListener mListener;

	public GestureDetector(Context context, SimpleOnGestureListener listener) {
		super(context, listener);
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		// The mask drops the pointer-index bits. onUp runs after normal detection, and its result
		// is ORed into the handled flag.
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			handled |= mListener.onUp(ev);
		}
		return handled;
	}
}

/*
 * Shows content in a TextureView and turns touches on it into single-tap and double-tap callbacks.
 * Every touch goes through an OnTouchListener into a GestureDetector, whose listener calls the
 * optional OnSingleAndDoubleClickListener. A single tap is reported only once the detector rules
 * out a double tap, and the view itself then takes part in no scroll or fling handling.
 */
package com.velvatra.honey.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

/**
 * 自定义TextureView，添加触摸监听功能
 * 
 */
public class CustomSurfaceView extends TextureView {
	private GestureDetector gestureDetector;// 檢測各類型的手勢事件
	/**
	 * May stay null; both gesture callbacks check it before calling.
	 */
	private OnSingleAndDoubleClickListener mListener;
	
	// 單擊與雙擊事件
	public interface OnSingleAndDoubleClickListener {
		void onSingleClick(View v);
		void onDoubleClick(View v);
	}

	public void setOnSingleAndDoubleClickListener(OnSingleAndDoubleClickListener l) {
		this.mListener = l;
	}

	public CustomSurfaceView(Context context) {
		this(context, (AttributeSet) null);
	}
	
	public CustomSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This constructor sets up gesture handling; the other constructors delegate to it
		// so every view reports taps.
		gestureDetector = new GestureDetector(context, new LearnGestureListener());
		// When this returns false, View falls through to onTouchEvent below, which consumes the
		// event, so the rest of the gesture keeps reaching this view and the detector.
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 將手勢事件交給GestureDetector處理
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * 实例化
	 * @param c 上下文
	 * @param videowidth 宽度（未使用）
	 * @param videoheight 高度（未使用）
	 */
	public CustomSurfaceView(Context c, int videowidth, int videoheight) {
		this(c, (AttributeSet) null);
	}
	
	// 消费所有触屏事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
		
		// 單擊確認
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mListener != null) {
				mListener.onSingleClick(CustomSurfaceView.this);
			}
			return super.onSingleTapConfirmed(e);
		}
		
		// 雙擊事件
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Returns true so the double tap counts as handled.
			if (mListener != null) {
				mListener.onDoubleClick(CustomSurfaceView.this);
			}
			return true;
		}
	}
}

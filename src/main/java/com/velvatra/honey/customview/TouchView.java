/*
 * An ImageView that turns touches into single-tap, double-tap and long-press callbacks. The
 * constructor sends every touch event through an OnTouchListener into a GestureDetector, whose
 * listener calls OnCustomClickListener. Single taps are reported only once no second tap follows,
 * so a double tap gives onDoubleClick and no onSingleClick.
 */
package com.velvatra.honey.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 手势控制的图片控件
 * */
public class TouchView extends ImageView 
{

	private GestureDetector gestureDetector;

	private OnCustomClickListener mListener;
	
	/**
	 * 点击事件接口，包括单击、双击、长按
	 * */
	public interface OnCustomClickListener{
		public void onSingleClick(View v);
		public void onDoubleClick(View v);
		public void onLongClick(View v);
	}
	
	public void setOnCustomClickListener(OnCustomClickListener mListener){
		this.mListener = mListener;
	}

	public TouchView(Context context) 
	{
		this(context, (AttributeSet) null);
	}

	/**
	 * This constructor creates the detector and touch listener. The other constructors delegate
	 * to it.
	 */
	public TouchView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new LearnGestureListener());
		// When the detector returns false for an event, View dispatch goes on to onTouchEvent
		// below.
		setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	public TouchView(Context context, int imagewidth, int imageheight) {
		this(context, (AttributeSet) null);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		// Masking with 0xff strips the pointer index, leaving the bare action code. Every case
		// here is empty.
		switch (event.getAction() & 0xff)
		{
		case MotionEvent.ACTION_DOWN:
			
			break;
			
		case MotionEvent.ACTION_UP: 
			
			break;
			
		case MotionEvent.ACTION_POINTER_UP: 
			
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			
			break;
	
		case MotionEvent.ACTION_MOVE:
	
			break;
		}
		// Returning true claims the gesture, so the later MOVE and UP events keep reaching this
		// view and the detector sees the whole sequence.
		return true;
	}


	class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {

		public boolean onDoubleTap(MotionEvent e) {
			if(mListener!=null){
				mListener.onDoubleClick(TouchView.this);
			}
			return true;
		}

		/**
		 * The detector calls this only after the double-tap timeout passes without a second tap.
		 */
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if(mListener!=null){
				mListener.onSingleClick(TouchView.this);
			}
			return super.onSingleTapConfirmed(e);
		}
		
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
			if(mListener!=null){
				mListener.onLongClick(TouchView.this);
			}
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Returning false leaves scroll and fling events unclaimed by the detector.
			return false;
		}
		
		@Override
		public boolean onFling(MotionEvent event_down, MotionEvent event_up,
				float distance, float speed) {
			return false;
		}
	}

}

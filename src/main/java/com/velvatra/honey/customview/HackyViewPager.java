package com.velvatra.honey.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 装 PhotoView 的 ViewPager：多点缩放时 ViewPager 的 onInterceptTouchEvent 会抛出
 * IllegalArgumentException（pointerIndex out of range），这里吞掉它；
 * 另外可锁定，锁定后不能用手指切页，只能由代码 setCurrentItem。
 * */
public class HackyViewPager extends ViewPager {

	private boolean isLocked = false;

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isLocked) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isLocked) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * true 时手指滑动不再切页
	 * */
	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
}

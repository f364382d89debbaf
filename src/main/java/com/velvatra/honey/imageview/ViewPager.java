/*
 * Wraps the support ViewPager so that its page-change callbacks go to this package's listener.
 * onPageSelected also reports the page that was selected before. The last selected index is held
 * in mPrePosition, which is reset when a listener is set and updated on every selection.
 */
package com.velvatra.honey.imageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 图片浏览页用的 ViewPager：即 support-v4 的 ViewPager，只是切页回调里同时给出切换前的页码
 * （浏览页要把离开那一页的缩放复原）。
 * */
public class ViewPager extends android.support.v4.view.ViewPager {

	/**
	 * 切页回调，onPageSelected 多了切换前的页码 prePosition
	 * */
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
		void onPageSelected(int position, int prePosition);
		void onPageScrollStateChanged(int state);
	}

	/** 最近一次选中的页码 */
	private int mPrePosition = 0;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		// The starting point for the first prePosition is the page showing when the listener is
		// attached.
		mPrePosition = getCurrentItem();
		if (listener == null) {
			super.setOnPageChangeListener(null);
			return;
		}
		super.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				// Example: moving from page 2 to page 3 calls onPageSelected(3, 2) and then stores
				// 3 for the next change.
				int prePosition = mPrePosition;
				mPrePosition = position;
				listener.onPageSelected(position, prePosition);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
	}
}

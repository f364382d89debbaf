/*
 * Shows a swipeable row of full-screen pictures listed in PAGES, with a start button visible only
 * on the last page. The adapter builds one ImageView per page on demand, and the page listener
 * keeps the button in step. The button either records that the first launch is done and opens
 * login, or simply closes the screen.
 */
package com.velvatra.honey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.velvatra.honey.common.SharedPreferencesUtils;

/**
 * 新版本功能介绍：左右滑动的几页图片，最后一页有"立即体验"按钮。
 * 首次启动时（Activity_Start）结束后记下已非首次并进入登录页；从设置页打开时直接返回。
 */
public class Activity_WhatsNew extends Activity {

	/**
	 * Order here is page order, and the last entry decides where the start button appears.
	 */
	private static final int[] PAGES = { R.drawable.whatsnew_01, R.drawable.whatsnew_02, R.drawable.whatsnew_03 };

	private ViewPager whatsnew_pager;
	private Button whatsnew_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_whatsnew);

		whatsnew_pager = (ViewPager) findViewById(R.id.whatsnew_pager);
		whatsnew_start = (Button) findViewById(R.id.whatsnew_start);

		whatsnew_pager.setAdapter(new WhatsNewAdapter());
		whatsnew_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showStartButton(position);
			}
		});
		// The listener fires only on page changes, so the first page is set by hand; with three
		// pages the button stays hidden until position 2.
		showStartButton(0);

		whatsnew_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWhatsNew();
			}
		});
	}

	/** 只在最后一页显示"立即体验" */
	private void showStartButton(int position) {
		whatsnew_start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
	}

	private void finishWhatsNew() {
		// A true state is saved and leads on to login, so later calls take the other branch;
		// otherwise the screen just closes with the slide-out animation.
		if (SharedPreferencesUtils.getFirstLoginState(getApplicationContext())) {
			// 首次启动：以后不再显示，进入登录
			SharedPreferencesUtils.saveFirstLoginState(getApplicationContext());
			startActivity(new Intent(this, Activity_Login.class));
			finish();
		} else {
			finish();
			overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
		}
	}

	class WhatsNewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView itself, so an identity comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView page = new ImageView(Activity_WhatsNew.this);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(PAGES[position]);
			container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

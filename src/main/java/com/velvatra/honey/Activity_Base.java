package com.velvatra.honey;

import android.os.Build;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * 带 ActionBar 的页面基类（Activity_Common、Activity_Home、Activity_Choosephotos、贴纸库）。
 * setContentView 之后调用 initMainView，统一 ActionBar 的样式。
 */
public class Activity_Base extends SherlockFragmentActivity {

	/**
	 * ActionBar 统一样式：左上角可点击，背景为 leftmenu_bg 色；API 14 以下改用 top_actionbar 图。
	 */
	@SuppressWarnings("deprecation")
	protected void initMainView() {
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));
		}
	}
}

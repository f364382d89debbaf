/*
 * Shows the user search screen the same way. A fresh start sets the title and puts a new
 * Fragment_SearchUser in R.id.content_frame, a recreated activity reuses the fragment already
 * restored there, and resume and pause go to MobclickAgent.
 */
package com.velvatra.honey;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;

/**
 * 搜索用户：按用户名或逗逗号搜索，列表由Fragment_SearchUser提供。
 */
public class Activity_SearchUser extends Activity_Common {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentFragment = new Fragment_Common();
		if (savedInstanceState == null) {
			setTitle(getString(R.string.topmenu_search));
			FragmentManager fragmentManager = getSupportFragmentManager();
			currentFragment = new Fragment_SearchUser();
			fragmentManager.beginTransaction().replace(R.id.content_frame, currentFragment).commit();
			supportInvalidateOptionsMenu();
		} else {
			// Only the reference is recovered here, because the fragment manager re-attaches saved
			// fragments itself and a second replace would build a fresh fragment.
			android.support.v4.app.Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (restored instanceof Fragment_SearchUser)
				currentFragment = (Fragment_SearchUser) restored;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		supportInvalidateOptionsMenu();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

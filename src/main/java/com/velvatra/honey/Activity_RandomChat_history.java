/*
 * Shows the random-chat history screen. On a fresh start it sets the title and places a new
 * Fragment_RandomChat_history in R.id.content_frame. After recreation it takes back the fragment
 * the manager restored, and it reports resume and pause to MobclickAgent.
 */
package com.velvatra.honey;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;

/**
 * 随聊历史：列出本地保存的随聊过的用户，由Fragment_RandomChat_history提供。
 */
public class Activity_RandomChat_history extends Activity_Common {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fallback so currentFragment is set even when the restored fragment is missing or of
		// another type.
		currentFragment = new Fragment_Common();
		if (savedInstanceState == null) {
			setTitle(getString(R.string.topmenu_randomchat_history));
			FragmentManager fragmentManager = getSupportFragmentManager();
			currentFragment = new Fragment_RandomChat_history();
			fragmentManager.beginTransaction().replace(R.id.content_frame, currentFragment).commit();
			supportInvalidateOptionsMenu();
		} else {
			android.support.v4.app.Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (restored instanceof Fragment_RandomChat_history)
				currentFragment = (Fragment_RandomChat_history) restored;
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

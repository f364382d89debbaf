/*
 * Hosts Fragment_Channel_InviteFriend beneath a three-entry list navigation in the action bar. On
 * a fresh start it places a new fragment in content_frame and hands it the channel taken from the
 * intent extra. After recreation it rebinds the restored fragment to currentFragment and passes
 * the channel again. Choosing a navigation entry forwards its position to the fragment's
 * changeType, and onResume and onPause report to MobclickAgent.
 */
package com.velvatra.honey;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.common.Channel;

public class Activity_Channel_InviteFriend extends Activity_Common implements ActionBar.OnNavigationListener {

	private Channel mChannel;
	public ArrayAdapter<CharSequence> mNavigationAdapter;
	/**
	 * Replaced in onCreate before showTitle builds the navigation adapter from it.
	 */
	private String[] mNavigationLists = new String[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mChannel = (Channel) getIntent().getSerializableExtra("channel");
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.null_icon_small);
		getSupportActionBar().setLogo(R.drawable.null_icon_small);

		mNavigationLists = new String[] { "好友        ", "关注", "粉丝" };
		// This is a placeholder, so the instanceof checks fail until the real fragment is set.
		// After recreation from saved state the restored fragment takes its place before the
		// navigation is set up again.
		currentFragment = new Fragment_Common();
		// A null state means a first launch; otherwise the fragment manager has already restored
		// the fragment into content_frame.
		if (savedInstanceState == null) {

			showTitle();
			// 添加界面显示
			FragmentManager fragmentManager = getSupportFragmentManager();

			currentFragment = new Fragment_Channel_InviteFriend();
			// The new instance is kept in currentFragment so setChannel can be called on it
			// directly.
			fragmentManager.beginTransaction().replace(R.id.content_frame, currentFragment).commit();
			supportInvalidateOptionsMenu();
			if (currentFragment instanceof Fragment_Channel_InviteFriend) {
				((Fragment_Channel_InviteFriend) currentFragment).setChannel(mChannel);
			}
		} else {
			// When no fragment is found, or it is of another type, the instanceof test fails and
			// currentFragment stays the placeholder.
			if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_Channel_InviteFriend) {
				currentFragment = (Fragment_Channel_InviteFriend) getSupportFragmentManager().findFragmentById(R.id.content_frame);
				((Fragment_Channel_InviteFriend) currentFragment).setChannel(mChannel);
			}
			// Runs after currentFragment has been rebound, so navigation callbacks can reach the
			// restored fragment.
			showTitle();
		}
	}

	private void showTitle() {
		getSupportActionBar().setTitle("");// 去除标题
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);// 设置标题样式
		Context context = getSupportActionBar().getThemedContext();
		mNavigationAdapter = new ArrayAdapter<CharSequence>(context, R.layout.custom_list_item, mNavigationLists);
		mNavigationAdapter.setDropDownViewResource(R.layout.custom_list_item);
		getSupportActionBar().setListNavigationCallbacks(mNavigationAdapter, this);
		// The selection is always reset to the first entry, whichever one was chosen before
		// recreation.
		getSupportActionBar().setSelectedNavigationItem(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the options menu each time the screen returns to the foreground.
		supportInvalidateOptionsMenu();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		if (currentFragment instanceof Fragment_Channel_InviteFriend) {
			((Fragment_Channel_InviteFriend) currentFragment).changeType(itemPosition, true);
		}
		// Returning false reports the navigation event as not consumed.
		return false;
	}

}

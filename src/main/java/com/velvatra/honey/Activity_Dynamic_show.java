/*
 * Opens a photo viewer at a given position for a channel's photos, or for the user's own photos
 * when the channel id is 0. Position and channel come from intent extras. The photo list itself is
 * read from the static DynamicsPhotos_list, and both are handed to Fragment_Dynamic_show through
 * getData.
 */
package com.velvatra.honey;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.DynamicsPhotos;

import java.util.ArrayList;

public class Activity_Dynamic_show extends Activity_Common {
	/**
	 * Intent extra keys for the start position and the channel's name and id.
	 */
	public static String POSITIONKEY = "positionkey";
	public static String CHANNELNAMEKEY = "channelName";
	public static String CHANNELIDKEY = "channelId";
	
	private Channel channel = new Channel();
	
	/**
	 * Static and shared by every instance. It is read at each creation instead of being carried in
	 * the intent.
	 */
	public static ArrayList<DynamicsPhotos> DynamicsPhotos_list=new ArrayList<DynamicsPhotos>();
	
	private int mposition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		mposition = mIntent.getIntExtra(POSITIONKEY, 0);
		channel.name = getIntent().getStringExtra(CHANNELNAMEKEY);
		channel.channelId = getIntent().getIntExtra(CHANNELIDKEY, 0);
		// Channel id 0, also the default when the extra is missing, shows the own-photos title;
		// otherwise the channel name is shown.
		setTitle(channel.channelId==0?getString(R.string.fragment_myprofile_photos):channel.name);
		
		// Placeholder so currentFragment is never null; it is replaced once a
		// Fragment_Dynamic_show is created or restored.
		currentFragment = new Fragment_Common();
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			currentFragment = new Fragment_Dynamic_show();
			fragmentManager.beginTransaction().replace(R.id.content_frame, currentFragment).commit();
			supportInvalidateOptionsMenu();
			// Called right after commit(), before the fragment is attached. A recreated screen passes
			// the data again below.
			setData();
		} else {
			android.support.v4.app.Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (restored instanceof Fragment_Dynamic_show) {
				currentFragment = (Fragment_Dynamic_show) restored;
				// The restored fragment has lost its data, which it needs before its view is built.
				setData();
			}
		}
	}

	/**
	 * Skipped when the placeholder is still in place; otherwise the fragment gets the shared list
	 * and the start position.
	 */
	private void setData() {
		if (currentFragment instanceof Fragment_Dynamic_show) {
			((Fragment_Dynamic_show) currentFragment).getData(DynamicsPhotos_list, mposition);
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

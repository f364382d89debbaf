/*
 * Shows who liked one dynamic. It reads the dynamic id and the total liker count from the intent,
 * both 0 when missing, and hands them to a Fragment_Dynamic_likers through getData, on a fresh
 * start and on recreation alike.
 */
package com.velvatra.honey;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.common.DynamicsPhotos;

import java.util.ArrayList;

public class Activity_Dynamic_likers extends Activity_Common {
	/**
	 * Intent extra keys the caller uses for the dynamic id and the liker total.
	 */
	public static String DYNAMICID= "dynamicidkey";
	public static String TOTALSIZE= "likersTotalCount";
	
	public static ArrayList<DynamicsPhotos> DynamicsPhotos_list=new ArrayList<DynamicsPhotos>();
	
	private int dynamicId = 0;
	private int likersTotalCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		dynamicId = mIntent.getIntExtra(DYNAMICID, 0);
		likersTotalCount = mIntent.getIntExtra(TOTALSIZE, 0);

		// Placeholder so currentFragment is never null; it stays in place when recreation finds no
		// Fragment_Dynamic_likers.
		currentFragment = new Fragment_Common();
		if (savedInstanceState == null) {
			// The title is only set on a fresh start.
			setTitle(getString(R.string.likers));
			FragmentManager fragmentManager = getSupportFragmentManager();
			currentFragment = new Fragment_Dynamic_likers();
			fragmentManager.beginTransaction().replace(R.id.content_frame, currentFragment).commit();
			supportInvalidateOptionsMenu();
			// Runs right after commit(), before the fragment is attached. A recreated screen passes
			// the data again below.
			setData();
		} else {
			android.support.v4.app.Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (restored instanceof Fragment_Dynamic_likers) {
				currentFragment = (Fragment_Dynamic_likers) restored;
				// The restored fragment has lost its data, which it needs before its view is built.
				setData();
			}
		}
	}

	/**
	 * Only passes data when the fragment is the likers type, so the placeholder is skipped.
	 */
	private void setData() {
		if (currentFragment instanceof Fragment_Dynamic_likers) {
			((Fragment_Dynamic_likers) currentFragment).getData(likersTotalCount, dynamicId);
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

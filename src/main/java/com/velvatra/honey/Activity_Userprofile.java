/*
 * Hosts the profile screen for ResourceManager.mUserProfile and closes at once if none is set.
 * Stored fields from UserProfileDB are copied into that profile first. On a fresh start it sets
 * the title and status subtitle, then puts Fragment_Myprofile or Fragment_Userprofile in the
 * content frame, depending on whether the id matches the signed-in user's. updataUI lets other
 * code ask the shown page to redraw its remark.
 */
package com.velvatra.honey;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfileListenerCallBack;
import com.velvatra.honey.db.UserProfileDB;

public class Activity_Userprofile extends Activity_Common implements
		UserProfileListenerCallBack {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (ResourceManager.mUserProfile == null) {
			finish();
		} else {

			// Reading from the database only when a record exists leaves the in-memory profile as
			// it was for users not yet stored.
			if (UserProfileDB.instance().isUserProfileExist(
					ResourceManager.mUserProfile.userId)) {
				UserProfileDB.instance().queryUserProfile(
						ResourceManager.mUserProfile.userId,
						ResourceManager.mUserProfile);
			}

			// The plain Fragment_Common keeps currentFragment non-null if a restored fragment is
			// some other type.
			currentFragment = new Fragment_Common();

			// On recreation the fragment manager restores the earlier fragment, and
			// currentFragment is pointed at it.
			if (savedInstanceState == null) {

				setTitle(ResourceManager.mUserProfile.nickname);
				setSubTitleWithStatus(ResourceManager.mUserProfile.status);

				FragmentManager fragmentManager = getSupportFragmentManager();
				if (ResourceManager.mUserProfile.userId
						.equals(ResourceManager.mMyProfile.userId)) {
					currentFragment = new Fragment_Myprofile();
				} else {
					currentFragment = new Fragment_Userprofile();
				}
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, currentFragment).commit();
				supportInvalidateOptionsMenu();
			} else {
				Fragment restored = getSupportFragmentManager()
						.findFragmentById(R.id.content_frame);
				if (restored instanceof Fragment_Common) {
					currentFragment = (Fragment_Common) restored;
				}
			}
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

	@Override
	public void updataUI(int type) {
		// Only type 0 is handled, and only when the page is a Fragment_Userprofile; every other
		// case does nothing.
		switch (type) {
		case 0:
			if (currentFragment instanceof Fragment_Userprofile) {
				Fragment_Userprofile fragment_userprofile = (Fragment_Userprofile) currentFragment;
				fragment_userprofile.setRemark();
			}
			break;
		default:
			break;
		}

	}
}

/*
 * Serves as the launch splash and router: onCreate decides once where to go. In most branches the
 * start image is shown for holdtime milliseconds before the next activity starts and this one
 * finishes. On first launch the database directory is deleted and Activity_WhatsNew follows.
 * Otherwise startLogin sends the user to Activity_Login if the profile database file is missing,
 * the stored user is not in it, or the login flag is off, and to Activity_Home in all other cases.
 */
package com.velvatra.honey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.sharesdk.framework.ShareSDK;

import com.velvatra.honey.common.MapUtils;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.db.UserProfileDB;

import java.io.File;

public class Activity_Start extends InstrumentedActivity {
	/**
	 * Splash delay in milliseconds, used by every postDelayed call below.
	 */
	private long holdtime = 2000;

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);

		boolean flag = SharedPreferencesUtils.getFirstLoginState(getApplicationContext());
		if (flag) {
			setContentView(R.layout.activity_start);
			setImg();

			Util.deleteDBs(ResourceManager.DBDIR_PATH);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(Activity_Start.this, Activity_WhatsNew.class));
					finish();
				}
			}, holdtime);
		} else {
			startLogin();
		}
	}

	// 登录信息
	private void startLogin() {
		String loginUserId = SharedPreferencesUtils.getLoginUserId(getApplicationContext());
		boolean isLogin = SharedPreferencesUtils.getLoginState(getApplicationContext());

		// A missing profile database file is created empty, and the user is sent to log in.
		File dbFile = new File(UserProfileDB.curDBpath);
		if (!dbFile.exists()) {
			UserProfileDB.instance().createNew();
			setContentView(R.layout.activity_start);
			setImg();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(Activity_Start.this, Activity_Login.class));
					finish();
				}
			}, holdtime);
		} else {
			if (!UserProfileDB.instance().isUserProfileExist(loginUserId)) {
				setContentView(R.layout.activity_start);
				setImg();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(Activity_Start.this, Activity_Login.class));
						finish();
					}
				}, holdtime);
			} else if (!isLogin) {
				setContentView(R.layout.activity_start);
				setImg();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(Activity_Start.this, Activity_Login.class));
						finish();
					}
				}, holdtime);
			} else {
				// If the profile is not yet in memory it is loaded from the database while the
				// splash shows; if it already is, home opens at once with no splash.
				if (ResourceManager.mMyProfile == null) {
					setContentView(R.layout.activity_start);
					setImg();
					ResourceManager.mMyProfile = new UserProfile();
					UserProfileDB.instance().queryUserProfile(loginUserId, ResourceManager.mMyProfile);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new MapUtils(Activity_Start.this, 1);
							startActivity(new Intent(Activity_Start.this, Activity_Home.class));
							finish();
						}
					}, holdtime);
				} else {
					new MapUtils(Activity_Start.this, 1);
					startActivity(new Intent(Activity_Start.this, Activity_Home.class));
					finish();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops any pending navigation so a destroyed activity does not start the next screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void setImg() {
		ImageView start_img = (ImageView) findViewById(R.id.start_img);
		start_img.setBackgroundDrawable(Util.getDrawable(this, R.drawable.activity_start_img));
	}

}

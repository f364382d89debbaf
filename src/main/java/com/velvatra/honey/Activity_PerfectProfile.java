/*
 * Lets the user complete their profile from a list of rows bound to the shared
 * ResourceManager.mMyProfile. On open, a background thread refreshes that profile from the server,
 * saves it in the local profile table and asks the main-thread handler to redraw. The rows are
 * also redrawn on every onResume, since some fields are edited on other screens.
 */
package com.velvatra.honey;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.velvatra.honey.adapter.Perfect_Myprofile_adapter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.db.UserProfileDB;
import com.velvatra.honey.httpUtils.QueryUtils;

/**
 * 完善资料：任务1001（完善资料）跳转到这里。列表的三行由Perfect_Myprofile_adapter
 * 从ResourceManager.mMyProfile填充，每一项点击后直接修改并上传。
 */
public class Activity_PerfectProfile extends SherlockActivity {

	private ListView perfect_list;
	private Perfect_Myprofile_adapter adapter;

	protected final int USERDETAIL_SUCC = 1;
	protected final int USERDETAIL_FAILED = 2;
	/**
	 * Only success redraws; a failed refresh leaves the rows showing the profile already in
	 * memory.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case USERDETAIL_SUCC:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfectprofile);
		setTitle("完善资料");
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
		if (Build.VERSION.SDK_INT < 14) {
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));
		}

		perfect_list = (ListView) findViewById(R.id.perfect_list);
		// The adapter's handler is bound to this (main) thread.
		adapter = new Perfect_Myprofile_adapter(this);
		perfect_list.setAdapter(adapter);

		userDetail();
	}

	/**
	 * Fetches the latest profile once, so the rows show what the server holds, and stores it.
	 */
	private void userDetail() {
		new Thread() {
			@Override
			public void run() {
				// userDetail fills the shared profile object in place, so the adapter sees the new
				// values on its next redraw.
				boolean flag = QueryUtils.userDetail(ResourceManager.mMyProfile);
				if (flag) {
					// Overwrites the stored row when one exists for this user id, otherwise
					// inserts one, so the profile is not added again.
					if (UserProfileDB.instance().isUserProfileExist(ResourceManager.mMyProfile.userId)) {
						UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);
					} else {
						UserProfileDB.instance().addUserProfile(ResourceManager.mMyProfile);
					}
				}
				// Posted whether or not the request worked; the handler ignores the failure code.
				handler.sendEmptyMessage(flag ? USERDETAIL_SUCC : USERDETAIL_FAILED);
			}
		}.start();
	}

	/**
	 * City (CityList) and icon (Activity_Usericon_cropper) are changed on other screens, so the
	 * rows are redrawn on every return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, before the refresh completes, so the in-memory values
		// are drawn first.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}
}

package com.velvatra.honey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.velvatra.honey.common.ResourceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 创建频道前的检查：显示创建须知，并按Activity_Channel_Create保存在"createtime"里的
 * 上次创建时间检查用户是否可以再创建（24小时内只能创建一个），通过后进入Activity_Channel_Create。
 */
public class Activity_Channel_Create_Check extends SherlockActivity implements View.OnClickListener {

	/** 两次创建之间至少相隔的时间 */
	private static final long CREATE_INTERVAL = 24 * 60 * 60 * 1000L;

	private TextView check_txt;
	private Button btn_create;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_create_check);
		setTitle("创建频道");
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
		if (Build.VERSION.SDK_INT < 14) {
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));
		}

		check_txt = (TextView) findViewById(R.id.check_txt);
		btn_create = (Button) findViewById(R.id.btn_create);
		btn_create.setOnClickListener(this);
	}

	/**
	 * Checked on every return, because a channel created meanwhile writes a new time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		check();
	}

	private void check() {
		long waitTime = getWaitTime();
		if (waitTime > 0) {
			// Rounded up to whole hours, e.g. 90 minutes left shows 2.
			long hours = (waitTime + 60 * 60 * 1000L - 1) / (60 * 60 * 1000L);
			check_txt.setText("你24小时内已经创建过频道，请" + hours + "小时后再来创建");
			btn_create.setEnabled(false);
		} else {
			check_txt.setText("");
			btn_create.setEnabled(true);
		}
	}

	/**
	 * Returns how long the user still has to wait, or 0 when there is no recorded creation or it
	 * is older than CREATE_INTERVAL. The time is the one Activity_Channel_Create stored under the
	 * user's id, in its "yyyy-MM-dd HH:mm:ss" format.
	 */
	private long getWaitTime() {
		SharedPreferences preferences = getSharedPreferences("createtime", 0);
		String createtime = preferences.getString(ResourceManager.mMyProfile.userId, "");
		if (createtime.length() == 0) {
			return 0;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(createtime);
			long passed = System.currentTimeMillis() - date.getTime();
			return passed >= CREATE_INTERVAL ? 0 : CREATE_INTERVAL - passed;
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_create:
			// Flag 0 opens the screen in create mode; it reads the extras unconditionally.
			Intent intent = new Intent(this, Activity_Channel_Create.class);
			intent.putExtra("flag", 0);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
			finish();
			break;
		}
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

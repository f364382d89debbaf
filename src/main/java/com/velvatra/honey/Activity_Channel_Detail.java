/*
 * Shows one channel's details, looked up by the "ChannelId" extra. A background thread fills the
 * shared mChannel in place through channelDetail. It then posts success or failure to the
 * main-thread handler, which sets the title and redraws the adapter. The fetch starts from
 * onResume, so it repeats each time the screen comes back into view.
 */
package com.velvatra.honey;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.velvatra.honey.adapter.Activity_Channel_Detail_adapter;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.httpUtils.QueryUtils;

/**
 * 频道详情：按"ChannelId"读取频道资料（名称、创建者、简介、图片数、成员、管理员、黑名单），
 * 各行的操作在 Activity_Channel_Detail_adapter 里。
 */
public class Activity_Channel_Detail extends SherlockActivity {

	private ListView detail_listview;
	private ProgressBar loading_pro;
	private Activity_Channel_Detail_adapter adapter;
	/**
	 * The adapter holds this same instance, so channelDetail fills it in place and a
	 * notifyDataSetChanged shows the new values.
	 */
	private Channel mChannel = new Channel();
	private int channelId = 0;
	/**
	 * Set while a fetch runs so that a second onResume in quick succession does not start another
	 * thread.
	 */
	private boolean isRunning = false;

	protected final int GETDETAIL_SUCC = 0;
	protected final int GETDETAIL_FAILED = 1;
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETDETAIL_SUCC:
				loading_pro.setVisibility(View.GONE);
				detail_listview.setVisibility(View.VISIBLE);
				// The name is only known once the detail arrives; until then the title stays the
				// one set in onCreate.
				setTitle(mChannel.name);
				adapter.notifyDataSetChanged();
				break;
			// On failure during the first load the list stays invisible; on a later load it keeps
			// the previous values.
			case GETDETAIL_FAILED:
				loading_pro.setVisibility(View.GONE);
				Toast.makeText(Activity_Channel_Detail.this, "获取频道详情失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_detail);
		setTitle("频道详情");
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
		if (Build.VERSION.SDK_INT < 14) {
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));
		}

		// Defaults to 0 when the extra is missing, and the request is then made with id 0.
		channelId = getIntent().getIntExtra("ChannelId", 0);
		mChannel.channelId = channelId;

		loading_pro = (ProgressBar) findViewById(R.id.loading_pro);
		detail_listview = (ListView) findViewById(R.id.detail_listview);
		// Hidden until the first detail arrives, so no half-empty cell is shown.
		detail_listview.setVisibility(View.INVISIBLE);
		adapter = new Activity_Channel_Detail_adapter(this, mChannel);
		detail_listview.setAdapter(adapter);
	}

	/**
	 * Reloaded on every return: members, admins and the blacklist are changed on the screens this
	 * one opens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getChannelDetail();
	}

	private void getChannelDetail() {
		if (!isRunning) {
			isRunning = true;
			new Thread() {
				public void run() {
					// channelDetail writes into mChannel from this thread; the adapter redraws
					// from it only after the message reaches the handler.
					boolean flag = QueryUtils.channelDetail(channelId, mChannel);
					handler.sendEmptyMessage(flag ? GETDETAIL_SUCC : GETDETAIL_FAILED);
					// Cleared once the message has been posted, so a later onResume can start a
					// new fetch.
					isRunning = false;
				}
			}.start();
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

package com.velvatra.honey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvatra.honey.adapter.Activity_Channel_Detail_adapter;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.customview.CustomEditText;
import com.velvatra.honey.httpUtils.QueryUtils;
import com.velvatra.honey.httpUtils.UpdataUtils;

/**
 * 频道详情：按"ChannelId"读取频道资料（名称、创建者、简介、图片数、成员、管理员、黑名单），
 * 频道管理者可以修改频道名称。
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
	private boolean isRunning = false;

	protected final int GETDETAIL_SUCC = 0;
	protected final int GETDETAIL_FAILED = 1;
	protected final int UPDATE_SUCC = 2;
	protected final int UPDATE_FAILED = 3;
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETDETAIL_SUCC:
				loading_pro.setVisibility(View.GONE);
				detail_listview.setVisibility(View.VISIBLE);
				setTitle(mChannel.name);
				adapter.notifyDataSetChanged();
				// The rename item depends on the admin list that just arrived.
				supportInvalidateOptionsMenu();
				break;
			case GETDETAIL_FAILED:
				loading_pro.setVisibility(View.GONE);
				Toast.makeText(Activity_Channel_Detail.this, "获取频道详情失败", Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_SUCC:
				mChannel.name = (String) msg.obj;
				setTitle(mChannel.name);
				adapter.notifyDataSetChanged();
				break;
			case UPDATE_FAILED:
				Toast.makeText(Activity_Channel_Detail.this, "修改频道名称失败", Toast.LENGTH_SHORT).show();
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
					boolean flag = QueryUtils.channelDetail(channelId, mChannel);
					handler.sendEmptyMessage(flag ? GETDETAIL_SUCC : GETDETAIL_FAILED);
					isRunning = false;
				}
			}.start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// Item 331 (rename) is shown only to the owner, an admin or the system account.
		if (mChannel.userId.length() > 0 && Channel.isChannelManager(mChannel)) {
			menu.add(0, 331, 0, "修改名称").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 331:
			showNameDialog();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	private void showNameDialog() {
		View layout = LayoutInflater.from(this).inflate(R.layout.normal_dialog_edit, null);
		final CustomEditText name_lab = (CustomEditText) layout.findViewById(R.id.lab_dialog);
		name_lab.setHint("");
		name_lab.setTexts(mChannel.name);
		Dialog dialog = new AlertDialog.Builder(this).setTitle("频道名称").setView(layout)
				.setPositiveButton(getResources().getString(R.string.normal_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final String name = name_lab.getText().toString();
						// An empty name is not sent.
						if (name.trim().length() > 0) {
							updateChannelName(name);
						}
						dialog.dismiss();
					}
				}).setNegativeButton(getResources().getString(R.string.normal_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void updateChannelName(final String name) {
		new Thread() {
			public void run() {
				// The introduction is sent unchanged, because the server takes both fields.
				boolean flag = UpdataUtils.updateChannel(mChannel.channelId, mChannel.userId, name, mChannel.introduction);
				android.os.Message msg = new android.os.Message();
				msg.what = flag ? UPDATE_SUCC : UPDATE_FAILED;
				msg.obj = name;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}
}

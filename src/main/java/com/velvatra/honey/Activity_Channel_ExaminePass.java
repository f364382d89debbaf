/*
 * Shows a channel that passed review and lets the user open it. The channel from the intent is
 * drawn at once. channelDetail then fills the same object on a background thread, and the handler
 * redraws it with the icon and introduction the intent may lack. The handler redraws whatever the
 * result, and the enter button works from the first draw. Entering opens the channel's dynamics
 * screen with this channel and closes this one.
 */
package com.velvatra.honey;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.QueryUtils;

/**
 * 频道审核通过：由频道通过通知打开。通知里的频道只有名称和ID，所以先用channelDetail补全资料，
 * 再显示频道并可以进入频道。
 */
public class Activity_Channel_ExaminePass extends SherlockActivity implements View.OnClickListener {

	private Channel mChannel;
	private ImageView channel_icon;
	private TextView channel_name_txt, info_txt, channel_info;
	private ProgressBar loading_pro;
	private Button btn_enter;

	protected final int GETDETAIL_SUCC = 0;
	protected final int GETDETAIL_FAILED = 1;
	/**
	 * msg.what is ignored; both results hide the progress bar and redraw.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			loading_pro.setVisibility(View.GONE);
			// On failure the name and id from the notification are still enough to enter.
			showChannel();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_examinepass);
		mChannel = (Channel) getIntent().getSerializableExtra("channel");
		if (mChannel == null) {
			finish();
			return;
		}
		setTitle("审核通过");
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
		if (Build.VERSION.SDK_INT < 14) {
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));
		}

		channel_icon = (ImageView) findViewById(R.id.channel_icon);
		channel_name_txt = (TextView) findViewById(R.id.channel_name_txt);
		info_txt = (TextView) findViewById(R.id.info_txt);
		channel_info = (TextView) findViewById(R.id.channel_info);
		loading_pro = (ProgressBar) findViewById(R.id.loading_pro);
		btn_enter = (Button) findViewById(R.id.btn_enter);
		btn_enter.setOnClickListener(this);

		// The first draw uses only the intent's values, so the icon URL may still be unset; the
		// image is requested again once the detail arrives.
		showChannel();
		getChannelDetail();
	}

	private void getChannelDetail() {
		loading_pro.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// channelDetail writes into the same mChannel, so the redraw in the handler reads
				// the new fields.
				boolean flag = QueryUtils.channelDetail(mChannel.channelId, mChannel);
				handler.sendEmptyMessage(flag ? GETDETAIL_SUCC : GETDETAIL_FAILED);
			}
		}.start();
	}

	private void showChannel() {
		SpannableString name = FaceConversionUtil.getInstace().getExpressionString(this, channel_name_txt, mChannel.name);
		channel_name_txt.setText(name);
		info_txt.setText("恭喜你！你创建的" + mChannel.name + " 频道已经通过审核。");
		SpannableString introduction = FaceConversionUtil.getInstace().getExpressionString(this, channel_info, mChannel.introduction);
		channel_info.setText(introduction);
		// Uses the shared display options from ResourceManager and is repeated on each redraw with
		// the current URL.
		ImageLoader.getInstance().displayImage(mChannel.iconUrl, channel_icon, ResourceManager.instance().options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_enter:
			Intent intent = new Intent(this, Activity_Channel_Dynamics.class);
			Bundle bundle = new Bundle();
			// Passes the channel object as it stands, filled in only if the detail request
			// succeeded.
			bundle.putSerializable("channel", mChannel);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
			// Closed so that going back from the channel does not land on this notice.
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

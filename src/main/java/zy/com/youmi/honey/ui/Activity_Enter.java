/*
 * Shows the publish entry screen and sends the user to the photo flow or the video flow. The
 * screen finishes after either choice, so back from the next screen skips it. Both routes add the
 * channel extras read in onCreate through putChannelExtras. A tap on the background or the close
 * button goes back with a slide-out animation.
 */
package zy.com.youmi.honey.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.velvatra.honey.Activity_Choosephotos;
import com.velvatra.honey.R;
import com.velvatra.honey.video.recorder.VideoRecorderActivity;

/**
 * 发布入口：选择发图片还是拍视频。
 * 图片：在相册页Activity_Choosephotos选一张，经Crop交给Activity_Cropper裁剪；
 * 视频：打开VideoRecorderActivity录制。
 * 来自频道时（showType、channelId、channelName）原样传给下一步。
 */
public class Activity_Enter extends Activity implements OnClickListener {

	private int showType = 0;	//0推送 1连播
	/**
	 * 0, which is also the value when the extra is missing, means the entry was not opened from a
	 * channel.
	 */
	private int channelId = 0;
	private String channelName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zy_activity_enter);

		showType = this.getIntent().getIntExtra("showType", showType);
		channelId = this.getIntent().getIntExtra("channelId", channelId);
		channelName = this.getIntent().getStringExtra("channelName");

		// The outer layout also listens for clicks, so a tap outside the buttons closes the screen
		// the same way the close button does.
		findViewById(R.id.enter_layout).setOnClickListener(this);
		findViewById(R.id.btn_enter_photo).setOnClickListener(this);
		findViewById(R.id.btn_enter_video).setOnClickListener(this);
		findViewById(R.id.btn_enter_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_enter_photo:		//图片
			choosePhoto();
			break;
		case R.id.btn_enter_video:		//视频
			Intent intent = new Intent(this, VideoRecorderActivity.class);
			putChannelExtras(intent);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
			// Finishing right after startActivity takes this screen off the back stack.
			finish();
			break;
		case R.id.enter_layout:
		case R.id.btn_enter_close:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the album (Activity_Choosephotos) for one photo; its Crop hands the photo on to
	 * Activity_Cropper, with the channel extras of this screen.
	 */
	private void choosePhoto() {
		Intent intent = new Intent(this, Activity_Choosephotos.class);
		intent.putExtra(Activity_Choosephotos.NAME, Activity_Choosephotos.USERICONCROPPER_NAME);
		putChannelExtras(intent);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
		finish();
	}

	/**
	 * The channel extras go on only when the entry was opened from a channel, as the later
	 * screens expect.
	 */
	private void putChannelExtras(Intent intent) {
		if (channelId != 0) {
			intent.putExtra("showType", showType);
			intent.putExtra("channelId", channelId);
			intent.putExtra("channelName", channelName);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The fade-in and slide-out pair reverses the slide-in used when screens open forward.
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}
}

/*
 * Runs a video recording screen. It takes showType, channelName and channelId from the launching
 * intent, deletes the app's external video cache folder on a background thread, holds a
 * screen-bright wake lock while visible, and sizes the preview area. Every click goes through one
 * onClick switch that forwards camera switch, flash, delete-last-clip, record/stop and next
 * actions to the VideoRecorderView. The isTouchDown flag tracks whether a recording is running.
 * toRecord flips that flag and swaps the button states, and the recorder's finish callback calls
 * toRecord again so the UI falls back to the stopped state.
 */
package com.velvatra.honey.video.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.honey.R;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.GoogleProgressBar;
import com.velvatra.honey.customview.ProgressView;

import java.io.File;

public class VideoRecorderActivity extends Activity implements OnClickListener {
	@SuppressWarnings("unused")
	private final String CLASS_LABEL = "VideoRecorderActivity";
	private VideoRecorderView mRecorderView;
	private TextView txtTimer;
	private ProgressView progressView;
	private Button btn_recorder, btn_recorder_delete, btn_recorder_next;
	private Button switchCameraIcon = null;
	private int showType = 0, channelId = 0;
	private String channelName;
	private PowerManager.WakeLock mWakeLock;
	private RelativeLayout btn_close;
	private LinearLayout recorder_flashlight_layout;
	private TextView recorder_flashlight_txt;
	private RelativeLayout recorder_surface_space_layout;
	private GoogleProgressBar loading_pro;
	/**
	 * False while idle and true once toRecord has started a recording, until the next toRecord
	 * call stops it.
	 */
	private boolean isTouchDown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recorder);
		// Keeps the field's current value (0) when the intent has no such extra; channelName below
		// becomes null in that case.
		showType = getIntent().getIntExtra("showType", showType);
		channelName = getIntent().getStringExtra("channelName");
		channelId = getIntent().getIntExtra("channelId", channelId);
		// Deletion runs on its own thread, so it may still be in progress while the layout is
		// built below.
		cleanCaches();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Acquired here for the first start; onPause releases and nulls it, and onResume only
		// recreates it when null, so the first resume does not acquire twice.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"VideoRecorderActivity");
		mWakeLock.acquire();
		initLayout();
	}
	
	private void cleanCaches() {
		new Thread() {
			public void run() {
				File cacheFolder = new File(Environment
						.getExternalStorageDirectory()
						+ "/Android/data/"
						+ getPackageName() + "/video");
				Util.deleteFileOrDirectory(cacheFolder);
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
					"VideoRecorderActivity");
			mWakeLock.acquire();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
			// Nulling marks the lock as released, which makes onResume reacquire and keeps
			// onDestroy from releasing it a second time.
			mWakeLock = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	private void initLayout() {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Gives the preview a 3:4 portrait height, multiplying before dividing so integer math
		// keeps precision, e.g. width 1080 gives 1080*640/480 = 1440.
		int screenHeight = screenWidth * 640 / 480;
		mRecorderView = (VideoRecorderView) findViewById(R.id.videoRecorderView);
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mRecorderView
				.getLayoutParams();
		rl.height = screenHeight;
		mRecorderView.setLayoutParams(rl);
		recorder_surface_space_layout = (RelativeLayout) findViewById(R.id.recorder_surface_space_layout);
		RelativeLayout.LayoutParams rl2 = (RelativeLayout.LayoutParams) recorder_surface_space_layout
				.getLayoutParams();
		// Makes the space layout square, as tall as the screen is wide.
		rl2.height = screenWidth;
		recorder_surface_space_layout.setLayoutParams(rl2);
		loading_pro = (GoogleProgressBar) findViewById(R.id.loading_pro);
		btn_close = (RelativeLayout) findViewById(R.id.btn_close);
		progressView = (ProgressView) findViewById(R.id.recorder_progress);
		btn_recorder = (Button) findViewById(R.id.btn_recorder);
		btn_recorder_delete = (Button) findViewById(R.id.btn_recorder_delete);
		btn_recorder_next = (Button) findViewById(R.id.btn_recorder_next);
		txtTimer = (TextView) findViewById(R.id.txtTimer);
		recorder_flashlight_layout = (LinearLayout) findViewById(R.id.recorder_flashlight_layout);
		recorder_flashlight_txt = (TextView) findViewById(R.id.recorder_flashlight_txt);
		switchCameraIcon = (Button) findViewById(R.id.recorder_frontcamera);
		btn_recorder.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		recorder_flashlight_layout.setOnClickListener(this);
		btn_recorder_delete.setOnClickListener(this);
		btn_recorder_next.setOnClickListener(this);
		switchCameraIcon.setOnClickListener(this);
		// Delete and next stay disabled until a recording has been stopped at least once.
		btn_recorder_delete.setEnabled(false);
		btn_recorder_delete.setBackgroundResource(R.drawable.btn_recorder_delete_on);
		btn_recorder_next.setEnabled(false);
		btn_recorder_next.setBackgroundResource(R.drawable.btn_recorder_next_on);
		// The switch-camera button is shown only on devices reporting a front camera; otherwise
		// its layout visibility is left as is.
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FRONT)) {
			switchCameraIcon.setVisibility(View.VISIBLE);
		}
		mRecorderView.setProgressBar(progressView, txtTimer,
				recorder_surface_space_layout, loading_pro);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			this.onBackPressed();
			break;
		case R.id.recorder_frontcamera:
			mRecorderView.frontcamera(recorder_flashlight_txt);
			break;
		case R.id.recorder_flashlight_layout:
			mRecorderView.flashlight(recorder_flashlight_txt);
			break;
		case R.id.btn_recorder_delete:
			mRecorderView.deleteLastVideo();
			break;
		case R.id.btn_recorder:
			toRecord();
			break;
		case R.id.btn_recorder_next:
			next();
			break;

		default:
			break;
		}

	}

	private void toRecord() {
		// Reads the flag before it is flipped: when starting, the button shows pause; when
		// stopping, it shows start.
		btn_recorder.setBackgroundResource(isTouchDown == false ? R.drawable.btn_recorder_pause
				: R.drawable.btn_recorder_start);
		// Stopping enables delete and next with their selector drawables, and starting disables
		// them again.
		if (isTouchDown) {
			btn_recorder_delete.setEnabled(true);
			btn_recorder_delete.setBackgroundResource(R.drawable.btn_recorder_delete_selector);
			btn_recorder_next.setEnabled(true);
			btn_recorder_next.setBackgroundResource(R.drawable.btn_recorder_next_selector);
		} else {
			btn_recorder_delete.setEnabled(false);
			btn_recorder_delete.setBackgroundResource(R.drawable.btn_recorder_delete_on);
			btn_recorder_next.setEnabled(false);
			btn_recorder_next.setBackgroundResource(R.drawable.btn_recorder_next_on);
		}
		if (!isTouchDown) {
			mRecorderView
					.record(new VideoRecorderView.OnRecordFinishListener() {
						@Override
						public void onRecordFinish() {
							toRecord();
						}
					});
		} else {
			mRecorderView.stop();
		}
		// Flipped last so that every branch above acts on the state from before this click.
		isTouchDown = !isTouchDown;
	}

	private void next() {
		// Moves on only when the recorder reports enough footage, passing along the intent values;
		// otherwise it shows a short toast saying the recording is too short.
		if (mRecorderView.isCanNextTo()) {
			mRecorderView.checkVideoDuration(showType, channelId, channelName);
		} else {
			Toast.makeText(this, "视频录制时间太短", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// The close button reaches this method through onClick, so closing behaves like the system
		// back action.
		super.onBackPressed();
	}
}

package zy.com.youmi.honey.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.velvatra.honey.R;
import com.velvatra.honey.video.recorder.VideoRecorderActivity;

/**
 * 发布入口：选择发图片还是拍视频。
 * 图片：从相册选一张，交给Activity_Cropper裁剪（图片Uri放在Intent的data里）；
 * 视频：打开VideoRecorderActivity录制。
 * 来自频道时（showType、channelId、channelName）原样传给下一步。
 */
public class Activity_Enter extends Activity implements OnClickListener {

	protected final int REQUEST_CODE_PICK_IMAGE = 0x21;

	private int showType = 0;	//0推送 1连播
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
	 * Opens the system picker for one image. Activity_Cropper resolves both file and content
	 * Uris, including document Uris, to a path.
	 */
	private void choosePhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try {
			startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有找到相册", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves this screen open so the user can choose again.
		if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			Uri selectedImage = data.getData();
			if (selectedImage != null) {
				Intent intent = new Intent(this, Activity_Cropper.class);
				intent.setData(selectedImage);
				putChannelExtras(intent);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
				finish();
			}
		}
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
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}
}

package com.velvatra.honey;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.common.LocalPhotoInfo;
import com.velvatra.honey.common.ResourceManager;

/*----------------------------------------------------------------------------------------------
                发布动态界面：承载Fragment_Dynamic_create。
                要发布的图片/视频由上一个界面放在ResourceManager.bitmapsList的末尾，
                频道信息（showType、channelId、channelName）通过Intent传入。
----------------------------------------------------------------------------------------------------------------*/
public class Activity_Dynamic_create extends Activity_Common {

	private int showType = 0;
	private int channelId = 0;
	private String channelName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		// Callers that do not come from a channel send none of these extras.
		showType = mIntent.getIntExtra("showType", 0);
		channelId = mIntent.getIntExtra("channelId", 0);
		channelName = mIntent.getStringExtra("channelName");

		// The fragment cannot build its view without a picture or video, so the screen closes
		// when nothing was handed over.
		LocalPhotoInfo mLocalPhotoInfo = null;
		if (ResourceManager.bitmapsList != null && ResourceManager.bitmapsList.size() > 0) {
			mLocalPhotoInfo = ResourceManager.bitmapsList.get(ResourceManager.bitmapsList.size() - 1);
		}
		if (mLocalPhotoInfo == null) {
			currentFragment = null;
			finish();
			return;
		}

		setTitle("发布");
		// The fragment keeps its data only in fields, so it is always rebuilt here; a fragment
		// restored after recreation is replaced before its view is created.
		FragmentManager fragmentManager = getSupportFragmentManager();
		currentFragment = new Fragment_Dynamic_create();
		((Fragment_Dynamic_create) currentFragment).setData(showType, channelId, channelName);
		((Fragment_Dynamic_create) currentFragment).setBitmap(mLocalPhotoInfo);
		fragmentManager.beginTransaction().replace(R.id.content_frame, currentFragment).commit();
		supportInvalidateOptionsMenu();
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
}

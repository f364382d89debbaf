/*
 * Shows the user's random-chat results: the number of chats, the total minutes and an estimated
 * share of users the time beats. Before the views are filled, the mean and step times used for
 * that share are read from Umeng online config, with 120 s and 60 s as fallbacks. The avatar loads
 * from a local cache file when one exists, and otherwise from the profile URL, after which the
 * loaded image is saved. Share passes the same percent text to Util.shareRandomRankToOthers.
 */
package com.velvatra.honey;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.CircleImageView;

import java.io.File;
import java.util.HashMap;

public class Activity_RandomChatRank extends Activity {
	CircleImageView myprofile_Icon;
	Button btn_close;
	Button btn_share ;
	TextView txt_01;
	TextView txt_02;
	TextView txt_03;
	float percent = 0.0f;
	/**
	 * Mean chat time in seconds; sigTime is the width of one step above it. Both can be overridden
	 * by getUmengData.
	 */
	int avgTime = 120;
	int sigTime = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.randomchat_rank_dialog);
        getUmengData();
		initView();
	}

	private void getUmengData() {
		String avgString = MobclickAgent.getConfigParams(this, "AVG_CHAT_TIME");
		String sigString = MobclickAgent.getConfigParams(this, "SIG_CHAT_TIME");
		// The defaults are replaced only when both values are present and both parse to positive
		// ints; otherwise, including on a NumberFormatException, 120 and 60 are kept.
		if(avgString != null && avgString.length()>0
				&&sigString != null && sigString.length()>0)
		{
			try {
				int aTime = Integer.valueOf(avgString);
				int sTime = Integer.valueOf(sigString);
				if(aTime>0&&sTime>0)
				{
					avgTime = aTime;
					sigTime = sTime;
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
	}

	private void initView() {
		myprofile_Icon = (CircleImageView) findViewById(R.id.myprofile_Icon);
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_share = (Button) findViewById(R.id.btn_share);
		txt_01 = (TextView) findViewById(R.id.txt_01);
		txt_02 = (TextView) findViewById(R.id.txt_02);
		txt_03 = (TextView) findViewById(R.id.txt_03);
		updataUSERICON();
		getData();

		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Activity_RandomChatRank.this.finish();
				
			}
		});
		
		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			// Sends the same value as txt_03 shows. The callbacks are empty, so the result of the
			// share is not acted on.
			Util.shareRandomRankToOthers(Activity_RandomChatRank.this, percent*100 + "%", new PlatformActionListener() {
					
					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						
					}
					
					@Override
					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
						
					}
					
					@Override
					public void onCancel(Platform arg0, int arg1) {
						
					}
				});
			}
		});
	}

	private void updataUSERICON() {
		String usericon_Uri = ResourceManager.mMyProfile.profileThumb;
		// The cache file is named by the md5 of the cache directory, "/" and the thumb URL, so
		// each URL maps to one file.
		String usericon_name = Util.md5(
				ResourceManager.UESERICON_IMAGE_CACHE_DIR + "/"
						+ usericon_Uri);
		final String uesericon_cache_path = ResourceManager.UESERICON_IMAGE_CACHE_DIR
				+ "/" + usericon_name;
		if (new File(uesericon_cache_path).exists()) {
			usericon_Uri = "file://" + uesericon_cache_path;
		}
		ImageLoader.getInstance().displayImage(usericon_Uri,
				myprofile_Icon,ResourceManager.instance().options, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
						Activity_RandomChatRank.this.myprofile_Icon.setImageBitmap(loadedImage);
						// Saved only when no cache file exists yet, under the same md5 name built
						// from the current profileThumb.
						if(!new File(uesericon_cache_path).exists())
						{
							String name =  Util.md5(
									ResourceManager.UESERICON_IMAGE_CACHE_DIR
									+ "/" + ResourceManager.mMyProfile.profileThumb);
							Util.saveBitmap(loadedImage, name, 80);
						}
							
					}
				});
	}

	private void getData() {
		// ResourceManager.chatTime is in milliseconds; dividing by 1000 and casting leaves whole
		// seconds.
		int chatTime = (int) (ResourceManager.chatTime/1000);
		
		percent = 0;
		// At or below the mean, percent stays 0. Above it, the curve passes 0.5, 0.84 and 0.975 at
		// 0, 1 and 2 steps, the standard normal cumulative values, and interpolates linearly
		// between them.
		if(chatTime>avgTime)
		{
			// Integer division picks the segment. With the defaults, 150 s gives 30/60 = 0 and 0.5
			// + 0.34*30/60 = 0.67, and 210 s gives 90/60 = 1 and 0.84 + 0.135*30/60 = 0.9075.
			switch ((chatTime-avgTime)/sigTime) {
			case 0:
				 
				percent = (float) (0.5+0.34*(chatTime-avgTime)/sigTime);
				break;
			case 1:
				 
				percent = (float) (0.84+0.135*(chatTime-avgTime-sigTime)/sigTime);
				break;
			default:				
				 
				percent = (float) (0.975+0.025*(chatTime-avgTime-sigTime*2)/sigTime);
				break;
			}
			// Rounds to one decimal, so 0.67 becomes 0.7 and 0.9075 becomes 0.9. Beyond 3 steps
			// the value can pass 1, for example 300 s gives 1.0, which the next line caps at
			// 0.999.
			percent = Math.round(percent*10.0f)/10.0f;
			percent = (float) (percent>0.999?0.999:percent);
		}		
		txt_01.setText(ResourceManager.chatCount+"");
		// Whole minutes, truncated, so 119 999 ms shows as 1.
		txt_02.setText(ResourceManager.chatTime/1000/60+"");
		txt_03.setText(percent*100 +"%");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}

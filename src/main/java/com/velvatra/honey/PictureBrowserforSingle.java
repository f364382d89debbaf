/*
 * Shows one picture full screen with pinch zoom. The picture comes from the intent as a local file
 * path, a remote URL, or a user id whose icon URL is looked up first on a worker thread. Remote
 * images are cached in TEMP_PATH under an md5 name and downloaded only when missing. Every path
 * ends in showImg, which decodes the file at screen width on a worker thread and posts the bitmap
 * to the handler for display.
 */
package com.velvatra.honey;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.httpUtils.DownLoadPhoto;
import com.velvatra.honey.httpUtils.DownLoadProgressListener;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureBrowserforSingle extends Activity {
	
	//控件
	private ImageView picture_img;
	private View pro_layout;
	//扣上去的图片
	private PhotoViewAttacher mAttacher;
	
	//信息
	private String pictureUrl = "";
	private String userId = "";
	private boolean isUserIcon = false;
	private boolean isLocalPhoto = false;
	
	/**
	 * Intent extra names callers use to pass the photo source to this activity.
	 */
	public static String LOCALURIKEY = "isLocalPhoto";
	public static String URLKEY = "pictureUrl";
	public static String USERICONKEY = "userIcon";
	public static String USERIDKEY = "userId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picturebrowserforsingle);
		pro_layout = findViewById(R.id.pro_layout);
		picture_img = (ImageView) findViewById(R.id.picture_img);
		
		Intent mIntent = getIntent();
		isLocalPhoto = mIntent.getBooleanExtra(LOCALURIKEY, false);
		isUserIcon = mIntent.getBooleanExtra(USERICONKEY, false);
		pictureUrl = mIntent.getStringExtra(URLKEY);
		userId = mIntent.getStringExtra(USERIDKEY);
		
		// For a user icon the URL is not in the intent, so it is fetched before showphoto runs.
		if(isUserIcon){
			getProfileUrl(userId);
		}else{
			showphoto();
		}
	}

	private void getProfileUrl(final String userId){
		new Thread(){
			public void run(){
				// The URL is looked up from the userId field, not the parameter; an empty result
				// sends no message and the progress view stays.
				pictureUrl = QueryUtils.getProfileUrl(PictureBrowserforSingle.this.userId);
				if(!pictureUrl.equals("")){
					handler.sendEmptyMessage(GETPHOTOURL_SUCC);
				}
			}
		}.start();
	}
	
	//Handler
	protected final int GETPHOTOURL_SUCC = 0;
	protected final int GETIMG_SUCC = 1;
	/**
	 * Brings worker results to the thread that built the activity so the image view can be
	 * updated.
	 */
	protected Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETPHOTOURL_SUCC:
				showphoto();
				break;
			case GETIMG_SUCC:
				Bitmap bbmp = (Bitmap)msg.obj;
				picture_img.setImageBitmap(bbmp);
				// The zoom attacher is made only after the bitmap is set; onDestroy cleans it up
				// if it exists.
				mAttacher = new PhotoViewAttacher(picture_img);
				
				pro_layout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
    
	//显示图片
	private void showphoto(){
		// An empty URL shows nothing. A local path is decoded as is; a remote one uses the cache
		// file when present.
		if(!pictureUrl.equals("")){
			if(isLocalPhoto){
				showImg(new File(pictureUrl));
			}else{
				// The cache name is the md5 of TEMP_PATH plus "/" plus the URL, the same scheme
				// the photo grid's share code uses.
				final String name = Util.md5(ResourceManager.TEMP_PATH + "/" + pictureUrl);
				final String cache_path = ResourceManager.TEMP_PATH + "/" + name;
				final File file = new File(cache_path);
				if (file.exists()) {
					showImg(file);
				} else {
					DownLoadPhoto mDownLoadPhoto = new DownLoadPhoto(
							PictureBrowserforSingle.this, pictureUrl,
							picture_img, pro_layout,
							new DownLoadProgressListener() {

								@Override
								public void onProgress(int progress) {

								}

								@Override
								public void onComplete(Bitmap bmp) {
									// The download is saved under that cache name and then read
									// back from the file, so a later open finds it cached.
									if (bmp != null) {
										Util.saveBitmaptoTemp(bmp, name, 100);

										showImg(file);
									}
								}

								@Override
								public void onCancelled() {

								}

								@Override
								public void onException() {

								}
							});
					// A fresh task is never running, so this always starts it.
					if (mDownLoadPhoto.getStatus() != AsyncTask.Status.RUNNING) {
						mDownLoadPhoto.execute();
					}
				}
			}
		}
	}
	
	private void showImg(final File file){
		new Thread(){
			public void run(){
				// Decoded with the screen width as the target size, off the UI thread.
				Bitmap bbmp = Util.getImage(PictureBrowserforSingle.this, file.getAbsolutePath(), Util.getscreenwidth(PictureBrowserforSingle.this));
				Message msg = new Message();
                msg.what = GETIMG_SUCC;
                msg.obj = bbmp;
                handler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mAttacher != null){
			mAttacher.cleanup();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen's resume and pause to the analytics agent, as a pair with onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

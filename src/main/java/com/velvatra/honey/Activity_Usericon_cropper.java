/*
 * Shows the current user's profile picture in a zoomable view and offers a menu action to pick a
 * new one. Creating the screen starts a worker thread that fetches the picture URL into
 * ResourceManager.mMyProfile and posts GETPHOTOURL_SUCC; the handler then calls showphoto on the
 * UI thread. A picture already cached under a hashed name is decoded from disk; otherwise
 * ImageLoader downloads it and it is written to the cache in the background. Resuming after
 * ResourceManager.isUserProfileUpdata is set closes the screen.
 */
package com.velvatra.honey;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.common.ActivityChangeUtils;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.crop.Crop;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Activity_Usericon_cropper extends SherlockActivity {

	private ImageView usericon_img;
	private PhotoViewAttacher mAttacher;
	protected final int REQUEST_CODE_IMAGE = 11;
	private ProgressBar loading_pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usericon_cropper);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				this.getResources().getDrawable(R.color.leftmenu_bg));
		setTitle("头像");
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();

		boolean isProfileUpdata = ResourceManager.isUserProfileUpdata;
		if (isProfileUpdata) {
			finish();
		} else {
			supportInvalidateOptionsMenu();
			MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		loading_pro = (ProgressBar) findViewById(R.id.loading_pro);
		usericon_img = (ImageView) findViewById(R.id.usericon_img);

		usericon_img.setFocusableInTouchMode(true);

		// Creates a profile object if none is loaded, so the userId and profileUrl accesses that
		// follow have one to use.
		if (ResourceManager.mMyProfile == null) {
			ResourceManager.mMyProfile = new UserProfile();
		}
		// 请求图片
		loading_pro.setVisibility(View.VISIBLE);
		getProfileUrl(ResourceManager.mMyProfile.userId);
	}

	private void getProfileUrl(final String userId) {
		// With an empty user id no request is made and no message is posted, so showphoto is never
		// reached.
		if (ResourceManager.mMyProfile.userId.equals("")) {
			return;
		}
		Thread thread = new Thread() {
			@Override
			public void run() {
				ResourceManager.mMyProfile.profileUrl = QueryUtils
						.getProfileUrl(ResourceManager.mMyProfile.userId);
				// A message is sent for both results; showphoto handles an empty URL by
				// opening the photo chooser.
				handler.sendEmptyMessage(GETPHOTOURL_SUCC);
			}
		};
		thread.start();
	}

	protected final int GETPHOTOURL_SUCC = 0;
	/**
	 * Created on the main thread, so showphoto and its view changes run there.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case GETPHOTOURL_SUCC:
				showphoto();
				break;
			default:
				break;
			}
		}
	};

	private void showphoto() {
		if (!ResourceManager.mMyProfile.profileUrl.equals("")) {

			// The cache file name is the MD5 of TEMP_PATH, a slash and the URL, so each URL maps
			// to its own file under TEMP_PATH.
			final String name = Util.md5(ResourceManager.TEMP_PATH + "/"
					+ ResourceManager.mMyProfile.profileUrl);
			String cache_path = ResourceManager.TEMP_PATH + "/" + name;
			File file = new File(cache_path);
			if (file.exists()) {
				// Decoded with the screen width passed to Util.decodeFile; the PhotoViewAttacher
				// is attached only after the bitmap is set, to add zoom.
				Bitmap bbmp = Util.decodeFile(file, Util.getscreenwidth(this));
				usericon_img.setImageBitmap(bbmp);
				mAttacher = new PhotoViewAttacher(usericon_img);
				loading_pro.setVisibility(View.GONE);
			} else {
				ImageLoader.getInstance().loadImage(
						ResourceManager.mMyProfile.profileUrl,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0,
									View arg1, FailReason arg2) {
								// On failure only the spinner is hidden; the image view keeps what
								// it showed.
								loading_pro.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, final Bitmap bitmap) {
								if (bitmap != null) {
									usericon_img.setImageBitmap(bitmap);
									mAttacher = new PhotoViewAttacher(
											usericon_img);
									loading_pro.setVisibility(View.GONE);

									// Saving runs off the UI thread and uses the same hashed name
									// checked above.
									Thread thread = new Thread() {
										@Override
										public void run() {
											Util.saveBitmaptoTemp(bitmap, name,
													100);
										}
									};
									thread.start();
								}
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}
						});
			}
		} else {
			loading_pro.setVisibility(View.GONE);
			// An empty URL means no picture to show, so the user is sent straight to the photo
			// chooser.
			ActivityChangeUtils.startActivity_Choosephotos(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Id 307 is what onOptionsItemSelected matches to open Crop.toChoosePic; always shown as
		// an action with the camera icon.
		menu.add(1, 307, 0, getResources().getString(R.string.topmenu_camera))
				.setIcon(R.drawable.topmenu_camera)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 307:
			Crop.toChoosePic(this);

			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		// Returns true for every item, handled or not.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// mAttacher stays null when no picture was shown, hence the check before cleanup.
		if (mAttacher != null) {
			mAttacher.cleanup();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in,
				R.anim.slide_out_to_right);
	}
}

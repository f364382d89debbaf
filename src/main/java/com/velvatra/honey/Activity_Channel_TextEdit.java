/*
 * Lets the user type up to 140 characters on a square, tiled-background card and then turns that
 * card into a JPEG photo. The "next" menu item hides the cursor, counter and watermark and closes
 * the keyboard. After 200 ms it captures a screen-width square of the window just below the status
 * and action bars. saveImage writes that capture under the public Pictures folder and queues it in
 * ResourceManager.bitmapsList. It then starts Activity_Dynamic_create with the showType, channelId
 * and channelName this activity received, and leaves this screen. saveWaterPhoto separately saves
 * a second, watermarked capture with a "_w.jpg" suffix.
 */
package com.velvatra.honey;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvatra.honey.common.LocalPhotoInfo;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Activity_Channel_TextEdit extends SherlockActivity {

	private RelativeLayout root_layout, main_layout;
	private EditText content_lab;
	private TextView content_length_txt, nick_txt;
	/**
	 * MAX_LENGTH is only shown in the counter text; the real input cap is the LengthFilter(140)
	 * set in initView. showType and channelId start at 0 and are passed on unchanged to the next
	 * screen.
	 */
	private int MAX_LENGTH = 140, showType = 0, channelId = 0;
	private String channelName;
	private LinearLayout watermark_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_textedit);
		// The current field values act as defaults when an extra is missing; channelName stays
		// null if its extra is absent.
		showType=getIntent().getIntExtra("showType", showType);
		channelName=getIntent().getStringExtra("channelName");
		channelId=getIntent().getIntExtra("channelId", channelId);

		setTitle("输入文字");
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
		if (Build.VERSION.SDK_INT < 14) getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));
		
		initView();

	}

	private void initView() {
		watermark_layout = (LinearLayout) findViewById(R.id.watermark_layout);
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		content_lab = (EditText) findViewById(R.id.content_lab);
		content_length_txt = (TextView) findViewById(R.id.content_length_txt);
		nick_txt = (TextView) findViewById(R.id.nick_txt);
		
		// ResourceManager.mMyProfile must already be set when this screen opens, or reading
		// nickname throws a NullPointerException.
		nick_txt.setText("by"+ResourceManager.mMyProfile.nickname);

		RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) main_layout.getLayoutParams();
		// Setting the height to the screen width makes the card square, which matches the sx by sx
		// crop taken in getImg.
		pm.height = Util.getscreenwidth(this);
		main_layout.setLayoutParams(pm);

		BitmapDrawable bg = getBg();
		// Both layouts share one tiled drawable, so the card blends into the page behind it.
		root_layout.setBackgroundDrawable(bg);
		main_layout.setBackgroundDrawable(bg);
		content_lab.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });

		content_lab.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = content_lab.getText().toString();
				// The counter shows the current length against MAX_LENGTH; for example, 12 typed
				// characters display "12 / 140".
				content_length_txt.setText(new StringBuilder(String.valueOf(content.length())).append(" / ").append(MAX_LENGTH).toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}

	private BitmapDrawable getBg() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.repeat_bg);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		// Repeating in both directions tiles the small repeat_bg image across the whole view
		// instead of stretching it.
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable.setDither(true);
		return drawable;
	}

	private void next() {
		// These views are hidden so they do not appear in the capture; the 200 ms delay gives the
		// keyboard time to close and the views time to redraw first.
		content_lab.setCursorVisible(false);
		content_length_txt.setVisibility(View.GONE);
		watermark_layout.setVisibility(View.GONE);
		Util.closeKeyboard(this);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				saveImage(getImg());
			}
		}, 200);

	}
	
	/**
	 * Crops the decor view's drawing cache at x = 0, y = status bar height + action bar height,
	 * with width and height both equal to the screen width. For example, a 1080 px screen with a
	 * 75 px status bar and a 168 px action bar yields rows 243 to 1322. Any exception, such as a
	 * crop past the cache bounds, results in null.
	 */
	private Bitmap getImg() {
		Bitmap bitmap = null;
		try {
			View view = getWindow().getDecorView();
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			int sx=Util.getscreenwidth(this);
			int top = Util.getStatusBarHeight() + getSupportActionBar().getHeight();
			bitmap = Bitmap.createBitmap(view.getDrawingCache(),0, top, sx, sx);
			view.setDrawingCacheEnabled(false);
			view.destroyDrawingCache();
		} catch (Exception e) {
			// capture failed, return null
		}
		return bitmap;
	}

	private void saveImage(Bitmap image) {
		// A failed capture only shows the failure toast; the screen stays open and nothing is
		// written.
		if (image == null) {
			Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Shows the watermark and, after the next layout, saves a second capture on its own
		// thread; that copy is never added to bitmapsList.
		saveWaterPhoto();
		// The file name is the current time in milliseconds followed by ".jpg".
		String fileName = new StringBuilder(String.valueOf(System.currentTimeMillis())).append(".jpg").toString();
		File parentpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file = new File(parentpath, "逗萌/" + fileName);
		// mkdirs creates the app folder under Pictures on first use.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			// Scanning the file makes it show up in the media gallery.
			MediaScannerConnection.scanFile(this, new String[] { file.toString() }, null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (file.exists()) {
			LocalPhotoInfo mLocalPhotoInfo = new LocalPhotoInfo(file.getAbsolutePath(), "file://" + file.getAbsolutePath(), null);
			ResourceManager.bitmapsList.add(mLocalPhotoInfo);
		} else {
			Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
		}

		// The bitmap is recycled only after compress has finished with it, so it must not be drawn
		// after this line.
		image.recycle();
		// Navigation goes ahead whether or not the save succeeded. onBackPressed then finishes
		// this screen, so going back from the next screen does not return here.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Activity_Channel_TextEdit.this, Activity_Dynamic_create.class);
				intent.putExtra("showType", showType);
				intent.putExtra("channelId", channelId);
				intent.putExtra("channelName", channelName);
				startActivity(intent);
				onBackPressed();
			}
		}, 100);

	}
	
	/**
	 * The listener removes itself on its first call, so the watermarked capture runs once after
	 * the watermark is laid out. The capture reads the view cache on the UI thread, and only the
	 * file write moves to a background thread.
	 */
	private void saveWaterPhoto(){
		watermark_layout.setVisibility(View.VISIBLE);
		watermark_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
		watermark_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		final Bitmap wBitmap=getImg();
		new Thread(){

			@Override
			public void run() {
				// Nothing is written when the capture failed.
				if (wBitmap == null) return;
				String fileName01 = new StringBuilder(String.valueOf(System.currentTimeMillis())).append("_w.jpg").toString();
				File parentpath01 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				File file01 = new File(parentpath01, "逗萌/" + fileName01);
				file01.getParentFile().mkdirs();
				FileOutputStream out01 = null;
				try {
					out01 = new FileOutputStream(file01);
					wBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out01);
					out01.close();
					MediaScannerConnection.scanFile(Activity_Channel_TextEdit.this, new String[] { file01.toString() }, null, null);
				} catch (IOException e) {
					e.printStackTrace();
				}
				wBitmap.recycle();
			}
			
		}.start();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// Item id 328 is the id onOptionsItemSelected maps to next().
		menu.add(0, 328, 0, "下一步").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			onBackPressed();
			break;
		case 328:
			next();
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The incoming screen fades in while this one slides out to the right.
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}
}

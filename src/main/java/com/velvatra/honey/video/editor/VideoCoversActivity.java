/*
 * Lets the user pick a cover frame for a video. The video path and the starting cover image path
 * come from the launching intent. A worker thread pulls ten evenly spaced frames and the video
 * duration, and posts them through the handler to a one-row grid and a seek bar. Releasing the
 * seek bar grabs the frame at that millisecond, shows it and redraws the thumb as a square crop
 * under a selection overlay. The menu's next item saves the chosen frame, puts its path in a
 * static field of Fragment_Dynamic_create and opens Activity_Dynamic_create.
 */
package com.velvatra.honey.video.editor;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velvatra.honey.Activity_Dynamic_create;
import com.velvatra.honey.Fragment_Dynamic_create;
import com.velvatra.honey.R;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.video.adapter.Cover_Adapter;

import java.io.File;
import java.util.ArrayList;

public class VideoCoversActivity extends SherlockActivity{
	private ImageView preview_video_space_layout;
	/**
	 * coverArrayList backs the adapter and is only changed on the main thread. The worker fills
	 * coverTempList, which is copied over when GETCOVERS_SUCC arrives.
	 */
	private ArrayList<Bitmap> coverArrayList = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> coverTempList = new ArrayList<Bitmap>();
	private GridView cover_listview;
	private ImageView cover_listview_bg,cover_listview_mark,cover_img;
	private RelativeLayout cover_listview_layout;
	private String coverPath = null;
	private String moviePath = null;
	/**
	 * Stays null until a seek-bar release extracts a frame, and saveCover only writes a file when
	 * it is set.
	 */
	private Bitmap coverBitmap = null;
	private Cover_Adapter coverAdapter;
	private int thumbSize = 0;
	private int imgSize = 0;
	/**
	 * Dimensions of the cover image, set by the ImageLoader callback and used as the crop aspect
	 * ratio. If they are still 0 when a thumb is built, 0 == 0 selects the plain square scale.
	 */
	private int mWidth = 0;
    private int mHeight = 0;
	private DisplayImageOptions options;//加载图片的配置
	/**
	 * Video length in milliseconds, which also becomes the seek bar maximum.
	 */
	private int duration = 0;
	private SeekBar cover_seekbar;
	protected final int GETCOVERS_SUCC = 0;
	protected final int GETDURATION_SUCC = 1;
	public VideoCoversActivity(){
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_covers);
		moviePath = getIntent().getStringExtra("moviePath");
		coverPath = getIntent().getStringExtra("imagePath");
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
		setTitle("选择封面");
		initView();
		initControlView();
	}
	private void initView() {
		preview_video_space_layout = (ImageView)findViewById(R.id.preview_video_space_layout);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) preview_video_space_layout.getLayoutParams();
		// Height is set to the screen width, so the preview is square.
		layoutParams.height = Util.getscreenwidth(this);
		preview_video_space_layout.setLayoutParams(layoutParams);
		
		RelativeLayout preview_video_parent = (RelativeLayout)findViewById(R.id.preview_video_parent);
		RelativeLayout.LayoutParams layoutParams01 = (RelativeLayout.LayoutParams) preview_video_parent.getLayoutParams();
		layoutParams01.height = Util.getscreenwidth(this);
		preview_video_parent.setLayoutParams(layoutParams01);
	}
	private void initControlView() {
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)//设置为RGB565比起默认的ARGB_8888要省一半内存
		.build();

		cover_listview_layout = (RelativeLayout)findViewById(R.id.cover_listview_layout);
		cover_listview_bg = (ImageView)findViewById(R.id.cover_listview_bg);
		cover_listview_mark = (ImageView)findViewById(R.id.cover_listview_mark);
		cover_img = (ImageView)findViewById(R.id.cover_img);
		// The load finishes asynchronously, so setThumbImage below can run before mWidth and
		// mHeight are recorded.
		ImageLoader.getInstance().displayImage("file://"+coverPath, cover_img, options,new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {}
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				mWidth = loadedImage.getWidth();
				mHeight = loadedImage.getHeight();
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
		cover_listview = (GridView)findViewById(R.id.cover_listview);
		// The adapter holds coverArrayList itself, so filling that list and notifying the adapter
		// refreshes the grid.
		coverAdapter = new Cover_Adapter(VideoCoversActivity.this, coverArrayList);
		cover_listview.setAdapter(coverAdapter);
		
		cover_seekbar = (SeekBar)findViewById(R.id.cover_seekbar);

		// setLayoutParams must run first, because setThumbImage scales to thumbSize, and
		// createScaledBitmap throws on a size of 0.
		setLayoutParams();
		setThumbImage();
		getCovers();
	}
	private void setLayoutParams() {
		// Example: a screen width of 1080 gives imgSize 120 and thumbSize 134, so the thumb strip
		// is 14 px taller than the frame row.
		imgSize = Util.getscreenwidth(this)/9;
		thumbSize = imgSize + 14;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cover_listview.getLayoutParams();
		lp.height =  imgSize;
		cover_listview.setLayoutParams(lp);

		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) cover_listview_bg.getLayoutParams();
		lp1.height =  imgSize;
		cover_listview_bg.setLayoutParams(lp1);

		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) cover_listview_mark.getLayoutParams();
		lp2.height =  imgSize;
		cover_listview_mark.setLayoutParams(lp2);

		RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) cover_listview_layout.getLayoutParams();
		lps.height =  thumbSize;
		cover_listview_layout.setLayoutParams(lps);
	}
	private void getCovers() {
		new Thread(){

			@Override
			public void run() {
				coverTempList.clear();
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(moviePath);
					String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					 // A missing or non-numeric duration throws NumberFormatException, which the
					 // RuntimeException handler catches. In that case no frames are read.
					 duration = Integer.valueOf(time);
					handler.sendEmptyMessage(GETDURATION_SUCC);
					// Example: a duration of 10000 gives timeS 1000, so frames are taken at 1 s to
					// 10 s. The last one sits at the very end and there is none at 0. The cast to
					// long happens before the multiplications, and the ×1000 converts milliseconds
					// to the microseconds that getFrameAtTime takes.
					int timeS = duration/10;
					for(int i =1;i <= 10;i++){
						Bitmap bitmap = retriever.getFrameAtTime((long)i*timeS*1000, MediaMetadataRetriever.OPTION_CLOSEST);
						coverTempList.add(bitmap);
					}
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				} finally {
					try {
						// Runs in finally so the retriever is freed on both success and failure.
						retriever.release();
					} catch (RuntimeException ex) {
						ex.printStackTrace();
					}
				}
				// Sent even after a failure, so the grid shows whatever frames were gathered,
				// possibly none.
				handler.sendEmptyMessage(GETCOVERS_SUCC);
			}

			}.start();
	}

	/**
	 * Called from the seek bar listener on the main thread. The time is in milliseconds and is
	 * converted to microseconds.
	 */
	private void getFrameBitmapAtTime(long time) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(moviePath);
			coverBitmap =retriever.getFrameAtTime(time*1000, MediaMetadataRetriever.OPTION_CLOSEST);
			cover_img.setImageBitmap(coverBitmap);
			// Rebuilds the seek bar thumb from the new frame.
			setThumb(coverBitmap);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (RuntimeException ex) {
				// Ignore failures while cleaning up.
				ex.printStackTrace();
			}
		}
	}

	private void saveCover(){
		// Adding the current time to the hashed string gives each save its own name.
		long time = System.currentTimeMillis();
		if(coverBitmap != null){
			Util.saveBitmap(coverBitmap, Util.md5(moviePath+time), 100);
			// Built from the same moviePath+time string passed to saveBitmap.
			coverPath = ResourceManager.TEMP_PATH+"/"+Util.md5(moviePath+time);
		}
		// The path is passed through a static field, not an intent extra. Without a chosen frame,
		// the original imagePath is passed on unchanged.
		Fragment_Dynamic_create.coverPath = coverPath;
		Intent intent = new Intent(VideoCoversActivity.this,Activity_Dynamic_create.class);
		startActivity(intent);
		// Closes this screen with the slide-out animation after starting the next one.
		onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();

		// Item id 328 is matched in onOptionsItemSelected to trigger saveCover.
		menu.add(0, 328, 0, "下一步")
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case android.R.id.home:
				onBackPressed();
				break;
			case 328:
				saveCover();
				break;
			default:
				break;
		}	

		// Returns true for every item, including unmatched ones.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		//刷新menu
		supportInvalidateOptionsMenu();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit transition for every back navigation, including the one in
		// saveCover.
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}

	/**
	 * Built during construction on the main thread, so messages posted by the worker are handled
	 * on the UI thread.
	 */
	protected Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GETCOVERS_SUCC:
					getCovers_Succ();
					break;
				case GETDURATION_SUCC:
					// The worker posts this before GETCOVERS_SUCC, so the seek bar is ready before
					// the frames arrive.
					setSeekBar();
					break;

				default:
					break;
			}
		}

		
	};
	
	private void setSeekBar() {
		// The maximum is in milliseconds, so progress maps directly to a frame time.
		cover_seekbar.setMax(duration);
		cover_seekbar.setProgress(0);
		cover_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {  
		    	try{
			    	int progress = seekBar.getProgress();
		    		// Extraction only happens on release, not on every progress change, and any
		    		// failure is silently dropped.
		    		getFrameBitmapAtTime(progress);
		    	}catch(Exception e){
		    		
		    	}
		    }
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    	 
		    }
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		     
		    }
		   });
	}
	private void getCovers_Succ() {
		coverArrayList.clear();
		coverArrayList.addAll(coverTempList);
		// Setting the column count to the frame count keeps every frame in a single row.
		cover_listview.setNumColumns(coverArrayList.size());
		coverAdapter.notifyDataSetChanged(imgSize);
		// Rebuilds the thumb from the coverPath file again, now that the frames have loaded.
		setThumbImage();
	}
	/**
	 * Decodes the coverPath file, shows it, then scales it to fill a thumbSize square while
	 * keeping its aspect ratio and crops the center.
	 */
	private void setThumbImage() {
		Resources res = this.getResources();
		Bitmap localbmp = Util.decodeFile(new File(coverPath));
		cover_img.setImageBitmap(localbmp);
		Bitmap photo;
		if(mWidth == mHeight){
			photo = Bitmap.createScaledBitmap(localbmp, thumbSize,thumbSize, true);
		}else{  
			if(mWidth < mHeight){
				// Example: with thumbSize 134 and a 720×1280 image, h = 134*1280/720 = 238, and
				// the crop starts (238-134)/2 = 52 px down.
				int h = thumbSize * mHeight / mWidth;
				photo = Bitmap.createScaledBitmap(localbmp, thumbSize,h, true);
				photo = Bitmap.createBitmap(photo, 0, (h - thumbSize) / 2, thumbSize, thumbSize);   
			}else{
				// A landscape image mirrors the portrait case: the width is scaled up and the crop
				// is centered horizontally.
				int w = thumbSize * mWidth / mHeight;
				photo = Bitmap.createScaledBitmap(localbmp, w,thumbSize, true);
				photo = Bitmap.createBitmap(photo, (w - thumbSize) / 2, 0, thumbSize, thumbSize);
			}
		}	  
		
		Drawable thumb = res.getDrawable(R.drawable.cover_select);
        // The cast requires cover_select to be a bitmap resource.
        Bitmap bmpOrg = ((BitmapDrawable)thumb).getBitmap();
        Bitmap thumb_res = Bitmap.createScaledBitmap(bmpOrg, thumbSize,thumbSize, true);
        Drawable mThumb = new BitmapDrawable(res,getThumb(photo,thumb_res));
        // Uses the intrinsic size of the composed bitmap, which is thumbSize square.
        mThumb.setBounds(0, 0, mThumb.getIntrinsicWidth(), mThumb.getIntrinsicHeight());
		cover_seekbar.setThumb(mThumb);
	}
	/**
	 * Same crop as setThumbImage, but applied to an extracted frame. The ratio still comes from
	 * mWidth and mHeight of the cover image, not from the frame's own size.
	 */
	private void setThumb(Bitmap cover) {
		Resources res = this.getResources();
		Bitmap photo;
		if(mWidth == mHeight){
			photo = Bitmap.createScaledBitmap(cover, thumbSize,thumbSize, true);
		}else{  
			if(mWidth < mHeight){
				int h = thumbSize * mHeight / mWidth;
				photo = Bitmap.createScaledBitmap(cover, thumbSize,h, true);
				photo = Bitmap.createBitmap(photo, 0, (h - thumbSize) / 2, thumbSize, thumbSize);   
			}else{
				int w = thumbSize * mWidth / mHeight;
				photo = Bitmap.createScaledBitmap(cover, w,thumbSize, true);
				photo = Bitmap.createBitmap(photo, (w - thumbSize) / 2, 0, thumbSize, thumbSize);
			}
		}	  
		
		Drawable thumb = res.getDrawable(R.drawable.cover_select);
        Bitmap bmpOrg = ((BitmapDrawable)thumb).getBitmap();
        Bitmap thumb_res = Bitmap.createScaledBitmap(bmpOrg, thumbSize,thumbSize, true);
        Drawable mThumb = new BitmapDrawable(res,getThumb(photo,thumb_res));
        mThumb.setBounds(0, 0, mThumb.getIntrinsicWidth(), mThumb.getIntrinsicHeight());
		cover_seekbar.setThumb(mThumb);
	}
	/**
	 * Draws b2 at the origin over a copy of b1, on a canvas sized to b1 and using b1's config. If
	 * either bitmap is null, b2 is returned alone.
	 */
	private Bitmap getThumb(Bitmap b1, Bitmap b2) {   
		Bitmap result = null;   
		if(b1 != null && b2 !=null){   
			int w = b1.getWidth();   
			int h = b1.getHeight();   
			//create the new blank bitmap   
			result = Bitmap.createBitmap(w, h, b1.getConfig());//创建一个新的和SRC长度宽度一样的位图   
			Canvas cv = new Canvas(result);//在空bitmap上画图
			cv.drawBitmap(b1, new Matrix(), null);
			cv.drawBitmap(b2, 0, 0, null);//在 0，0坐标开始画入b2   
		} else {
			result = b2;
		}
		return result;   
	}
}

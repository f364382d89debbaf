/*
 * Lets the user frame a picked image as a square and passes the result on to the editing screen.
 * The image comes from the intent's data Uri, is resolved to a file path and decoded into the
 * shared zy_ResourceManager.bitmap, then shown both in the zoomable cropimage and, uncropped, in
 * the square full_cropimage. The crop_img button toggles which of the two is visible through flag.
 * Confirming runs getViewBitmap on a worker thread, which replaces the shared bitmap with the part
 * under the square window; mHandler then hands off to Crop or to Activity_Edit on the main thread.
 */
package zy.com.youmi.honey.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.honey.R;

import com.velvatra.honey.common.Util;
import com.velvatra.honey.crop.Crop;

import zy.com.youmi.honey.common.zy_ResourceManager;
import zy.com.youmi.honey.view.ZoomImageView;

/**
 * 图片裁剪处理
 * 
 */
public class Activity_Cropper extends Activity {

	/**
	 * Source image Uri taken from the launching intent; getRealFilePath's fallback branch reads
	 * this field rather than its own argument.
	 */
	private Uri selectedImage;
	
	private TextView crop_back,crop_select;
	private ImageView crop_img;
	private ZoomImageView cropimage;
	private ImageView full_cropimage;
	
	private FrameLayout cap_top,cap_bottom;
	/**
	 * Display mode: 0 shows the zoomable image and crops it on confirm, 1 shows the whole image
	 * and sends it as is; toggled only by show().
	 */
	private int flag=0;  //默认是 显示裁剪后的图片
	private String channelName;
	
	/**
	 * Screen height and width in pixels, set in initView; every band, margin and crop offset below
	 * is derived from them.
	 */
	private int h,w;
	private int showType = 0;//0，推送还是1连播
	private int channelId = 0;
	private int watermark = 0; //默认打开水印 0 水印 1不打水印
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.zy_activity_cropper);
		
		// Each extra keeps its field default of 0 (or null for channelName) when absent, and all
		// of them are forwarded to Activity_Edit.
		showType = this.getIntent().getIntExtra("showType", showType);
		this.channelName = this.getIntent().getStringExtra("channelName");
		this.channelId = this.getIntent().getIntExtra("channelId", channelId);
		this.watermark = this.getIntent().getIntExtra("watermark", 0);
		
		//获取 屏幕宽度及高度
		initView();
		// initView must run first, because initPictureView and the crop math use the h and w it
		// sets.
		initControlView();
		initPictureView();
		
	}

	private void initView(){
		
		cap_top = (FrameLayout) findViewById(R.id.cap_top);
		cap_bottom = (FrameLayout) findViewById(R.id.cap_bottom);
		
		//获取 屏幕宽度及高度
		w = Util.getscreenwidth(getApplicationContext());
		h = Util.getscreenheight(getApplicationContext());
		
		// The space left above and below a full-width square is split one quarter on top and three
		// quarters below; for a 1080x1920 screen that gives 840, so a 210 top band and a 630
		// bottom band.
		int top_height = (h-w)/4;
		int bottom_height = h-w - top_height;
		
		FrameLayout.LayoutParams fp1 = (FrameLayout.LayoutParams) cap_top.getLayoutParams();
		fp1.height=top_height;
		cap_top.setLayoutParams(fp1);
				
		FrameLayout.LayoutParams fp2 = (FrameLayout.LayoutParams) cap_bottom.getLayoutParams();
		fp2.height=bottom_height;
		cap_bottom.setLayoutParams(fp2);
	}
	
	//操作View
	private void initControlView(){
		
		crop_back = (TextView) findViewById(R.id.crop_back);
		crop_img = (ImageView) findViewById(R.id.crop_img);
		crop_select = (TextView) findViewById(R.id.crop_select);
		
		crop_back.setOnClickListener(new CropListeners());
		crop_img.setOnClickListener(new CropListeners());
		crop_select.setOnClickListener(new CropListeners());
	}
	
	
	//图片显示View
	private void initPictureView(){
		cropimage = (ZoomImageView) findViewById(R.id.cropimage);
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cropimage.getLayoutParams();
		// The zoom view is made taller than the screen by half the spare height; with 1080x1920 it
		// becomes 1920+420=2340 pixels.
		params.height=h+(h-w)/2;
		cropimage.setLayoutParams(params);
		
		selectedImage = this.getIntent().getData();
		
		// Without a data Uri the screen closes at once, and the return skips setting up
		// full_cropimage.
		if (selectedImage == null) {
			Toast.makeText(this, "获取图片数据失败!", Toast.LENGTH_SHORT).show();
			this.onBackPressed();
			return;
		} else {
			showImg(selectedImage);
			
			//适配高度 正方形
			full_cropimage = (ImageView) findViewById(R.id.full_cropimage);
			FrameLayout.LayoutParams fullParams = (FrameLayout.LayoutParams) full_cropimage.getLayoutParams();
			fullParams.height=w;
			// The full view is a w by w square whose top margin equals the top band height, so it
			// sits exactly in the crop window.
			fullParams.topMargin=(h-w)/4;
			full_cropimage.setLayoutParams(fullParams);
			full_cropimage.setImageBitmap(zy_ResourceManager.bitmap);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * One stateless instance is created per button; dispatch is by view id.
	 */
	private class CropListeners implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.crop_back:		//返回
				Activity_Cropper.this.onBackPressed();
				break;
			case R.id.crop_img:			//切换图片
				show();
				break;
			case R.id.crop_select:		//选择确认
				// The crop runs off the main thread and reports back only through mHandler, which
				// alone touches the UI.
				new Thread() {
					@Override
					public void run() {
						boolean isSucc = getViewBitmap();
						// In full-image mode getViewBitmap always returns false without cropping,
						// so success is forced and the uncropped shared bitmap is used.
						if(flag==1){
							isSucc = true;
						}
						mHandler.sendEmptyMessage(isSucc ? GETBITMAP_SUCC
								: GETBITMAP_FAILED);
					}
				}.start();
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Switches between the two image views and swaps the toggle icon; flag and visibility change
	 * together so the confirm step matches what is on screen.
	 */
	private void show(){
		if(flag==0){	//切换成全图显示
			crop_img.setImageResource(R.drawable.crop_img_sma);
			flag=1;
			cropimage.setVisibility(View.INVISIBLE);
			full_cropimage.setVisibility(View.VISIBLE);
		}else if(flag==1){	//切换成裁剪后图片显示    
			crop_img.setImageResource(R.drawable.crop_img_big);
			flag=0;
			full_cropimage.setVisibility(View.INVISIBLE);
			cropimage.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Stores the resolved path and decoded bitmap in zy_ResourceManager's shared fields, passing
	 * twice the screen width as Util.getImage's size argument.
	 */
	private void showImg(Uri selectedImage) {
		if (null != selectedImage) {
			zy_ResourceManager.bmpPath = getRealFilePath(this, selectedImage);
			zy_ResourceManager.bitmap = Util.getImage(this, zy_ResourceManager.bmpPath, Util.getscreenwidth(getApplicationContext())*2);
			cropimage.setImageBitmap(zy_ResourceManager.bitmap);
		}
	}

	/**
	 * A null or file scheme yields the Uri path directly; a content scheme queries its DATA
	 * column; if that gives nothing, the image is looked up in MediaStore by document id.
	 */
	private String getRealFilePath(final Context context, final Uri uri) {
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		
		// Reached for any scheme whose earlier lookup left data null.
		if (data == null) {
			 Cursor cursor = null;
	            String filePath = null;
	            String[] filePathColumn = {MediaStore.Images.Media.DATA};
	            String selection = MediaStore.Images.Media._ID+"=?";
	            
	            try {
	                // Expects a document ID of the form "type:number". The part after the colon is
	                // used as the MediaStore _ID; any other link leaves the path null.
	                String id = DocumentsContract.getDocumentId(selectedImage).split(":")[1];
	                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                        filePathColumn, selection, new String[] { id }, null);

	                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	                if (cursor.moveToFirst()) {
	                    filePath = cursor.getString(columnIndex);
	                }
	            } catch (Exception e) {   
	            }finally{
	                if (cursor != null)
	                    cursor.close();
	            }
	            // Stays null if the id parsing or the query throws or finds no row, which the
	            // catch block swallows.
	            data = filePath;
		}
		
		
		return data;
	}
	
	

	private final int GETBITMAP_SUCC = 0x00;
	private final int GETBITMAP_FAILED = 0x01;
	/**
	 * Created as a field, so it is bound to the thread building the activity and runs these cases
	 * on the main thread.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETBITMAP_SUCC:
				// 头像裁剪（资料编辑、换头像）由 Crop 收尾，不进图片编辑
				if (Crop.cropped(Activity_Cropper.this, zy_ResourceManager.bitmap))
					break;
				Intent intent = new Intent(Activity_Cropper.this, Activity_Edit.class);
				// Channel details are forwarded only for a nonzero channelId; watermark and
				// bmpflag are always sent.
				if(channelId!=0){
					intent.putExtra("showType", showType);
					intent.putExtra("channelId", channelId);
					intent.putExtra("channelName", channelName);
				}
				intent.putExtra("watermark", watermark);
				
				// Passes the current display mode, 0 cropped or 1 full.
				intent.putExtra("bmpflag", flag);
				Activity_Cropper.this.startActivity(intent);
				// Closes this screen after starting the editor, with a slide-in and fade-out
				// transition.
				Activity_Cropper.this.onBackPressed();
				Activity_Cropper.this.overridePendingTransition(
						cn.smssdk.R.anim.slide_in_from_right, android.R.anim.fade_out);
				break;
			case GETBITMAP_FAILED:
				Toast.makeText(Activity_Cropper.this, "获取截图失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Returns true only in crop mode with a view and a bitmap present; it converts the view's
	 * on-screen offset into fractions of the displayed bitmap size, then scales those fractions to
	 * the real bitmap's pixels.
	 */
	private boolean getViewBitmap(){
		
		//计算x,y的偏移量，保证位置的正确性。
		if(flag==0 && cropimage!=null && zy_ResourceManager.bitmap!=null){
			try{
				float x;
				float y;
				float width;
				float height;
				
				// getcropX is the image's left edge on screen, so its negation is how far the
				// window's left edge lies inside the image, divided by the displayed width.
				x = (-(cropimage.getcropX()))/cropimage.getcurrentBitmapWidth();
				// The window's top is taken as three quarters of the spare height down the zoom
				// view; with 1080x1920 that is 630, so an image at cropY -830 gives an offset of
				// 200 displayed pixels.
				y = (-(cropimage.getcropY() - ((h-w)/4)*3))/cropimage.getcurrentBitmapHeight();
				width = w/cropimage.getcurrentBitmapWidth();
				height = w/cropimage.getcurrentBitmapHeight();
				
				int wi = zy_ResourceManager.bitmap.getWidth();
				int he = zy_ResourceManager.bitmap.getHeight();
				
				// The source rectangle is the fractions times the decoded bitmap's size; if
				// createBitmap throws, the shared bitmap is left as it was.
				zy_ResourceManager.bitmap = Bitmap.createBitmap(zy_ResourceManager.bitmap,
						(int)(wi*x),
						(int)(he*y),
						(int)(wi*width),
						(int)(he*height));
			}catch(Exception e){
				
			}
			
			// Only null or not null is checked, so a kept uncropped bitmap also counts as success.
			if(zy_ResourceManager.bitmap!=null){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
		
	}
	
}

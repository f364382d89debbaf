/*
 * Runs the sticker step of the picture flow. The user adds stickers picked in Activity_StickerLib
 * and drags them over the picture. The choice comes back through the static
 * zy_ResourceManager.mSticker, which is cleared before the library opens and again after it is
 * read. Each sticker is an ImageView: its tag holds the full bitmap, its margins give its place,
 * and stickerViews keeps the drawing order. next() converts view rectangles to bitmap pixels on
 * the main thread, a background thread draws and writes the file, and mHandler finishes on the
 * main thread.
 */
package zy.com.youmi.honey.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velvatra.honey.Activity_Dynamic_create;
import com.velvatra.honey.R;
import com.velvatra.honey.common.LocalPhotoInfo;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import zy.com.youmi.honey.common.Sticker;
import zy.com.youmi.honey.common.zy_ResourceManager;

/**
 * 图片编辑：显示Activity_Cropper裁剪好的图片（zy_ResourceManager.bitmap），
 * 从贴纸库（Activity_StickerLib）添加贴纸并拖动摆放，
 * 完成后把贴纸合成到图片上存成文件，放进ResourceManager.bitmapsList，进入Activity_Dynamic_create。
 */
public class Activity_Edit extends Activity {

	/**
	 * Marks the sticker library's result in onActivityResult.
	 */
	protected final int REQUEST_CODE_STICKER = 0x31;

	private TextView edit_back, edit_next, edit_sticker;
	private FrameLayout edit_layout;
	private ImageView edit_img;
	private ProgressBar loading_pro;

	/** 已添加的贴纸，按添加顺序（后加的在上面） */
	private ArrayList<ImageView> stickerViews = new ArrayList<ImageView>();

	private int showType = 0;	//0推送 1连播
	/**
	 * A channelId of 0, which is also the value when the extra is missing, means no channel. The
	 * three channel values are passed on only when it is nonzero.
	 */
	private int channelId = 0;
	private String channelName;
	private int watermark = 0;
	/** 0: 裁剪后的正方形图片  1: 整张图片 */
	private int bmpflag = 0;

	private int w;
	/**
	 * Set while a save runs so repeated taps on next do nothing. mHandler clears it when the
	 * result arrives.
	 */
	private boolean isSaving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.zy_activity_edit);

		showType = this.getIntent().getIntExtra("showType", showType);
		channelId = this.getIntent().getIntExtra("channelId", channelId);
		channelName = this.getIntent().getStringExtra("channelName");
		watermark = this.getIntent().getIntExtra("watermark", 0);
		bmpflag = this.getIntent().getIntExtra("bmpflag", 0);

		// The picture arrives only through the static field. Without it the screen closes at once
		// and initView never runs.
		if (zy_ResourceManager.bitmap == null) {
			Toast.makeText(this, "获取图片数据失败!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		initView();
	}

	private void initView() {
		edit_back = (TextView) findViewById(R.id.edit_back);
		edit_next = (TextView) findViewById(R.id.edit_next);
		edit_sticker = (TextView) findViewById(R.id.edit_sticker);
		edit_layout = (FrameLayout) findViewById(R.id.edit_layout);
		edit_img = (ImageView) findViewById(R.id.edit_img);
		loading_pro = (ProgressBar) findViewById(R.id.loading_pro);

		edit_back.setOnClickListener(new EditListeners());
		edit_next.setOnClickListener(new EditListeners());
		edit_sticker.setOnClickListener(new EditListeners());

		Bitmap bmp = zy_ResourceManager.bitmap;
		w = Util.getscreenwidth(getApplicationContext());
		int width = w;
		// The cropped picture is square. The whole picture keeps its ratio and is narrowed when
		// it would be taller than two thirds of the screen.
		int height = w;
		if (bmpflag == 1) {
			// Example: on a 1080 x 1920 screen, a 1000 x 2000 picture gives height 2160, which is
			// above the cap of 1280. Width becomes 1280 * 1000 / 2000 = 640 and height becomes
			// 1280. Multiplying before dividing keeps the integer result close.
			height = w * bmp.getHeight() / bmp.getWidth();
			int maxHeight = Util.getscreenheight(getApplicationContext()) * 2 / 3;
			if (height > maxHeight) {
				width = maxHeight * bmp.getWidth() / bmp.getHeight();
				height = maxHeight;
			}
		}
		// The cast needs edit_layout's parent to be a LinearLayout, or it throws
		// ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) edit_layout.getLayoutParams();
		lp.width = width;
		lp.height = height;
		edit_layout.setLayoutParams(lp);
		// The picture fills edit_layout exactly, so view positions map linearly to the bitmap.
		edit_img.setScaleType(ImageView.ScaleType.FIT_XY);
		edit_img.setImageBitmap(bmp);
	}

	private class EditListeners implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edit_back:		//返回
				Activity_Edit.this.onBackPressed();
				break;
			case R.id.edit_sticker:		//贴纸
				// The sticker library hands the choice back through zy_ResourceManager.mSticker,
				// so an old choice is cleared first.
				zy_ResourceManager.mSticker = null;
				startActivityForResult(new Intent(Activity_Edit.this, Activity_StickerLib.class), REQUEST_CODE_STICKER);
				overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
				break;
			case R.id.edit_next:		//下一步
				next();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Activity_StickerLib only finishes, so the result code is not checked: a chosen sticker is
	 * the one left in zy_ResourceManager.mSticker.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_STICKER && zy_ResourceManager.mSticker != null) {
			Sticker sticker = zy_ResourceManager.mSticker;
			// The field is cleared at once so a later return from the library cannot add the same
			// sticker twice.
			zy_ResourceManager.mSticker = null;
			loading_pro.setVisibility(View.VISIBLE);
			// The full-size pictureUrl is loaded, not the pasterUrl thumbnail. The spinner is
			// hidden whether the load succeeds or fails.
			ImageLoader.getInstance().loadImage(sticker.pictureUrl, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loading_pro.setVisibility(View.GONE);
					if (loadedImage != null) {
						addSticker(loadedImage);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loading_pro.setVisibility(View.GONE);
					Toast.makeText(Activity_Edit.this, "获取贴纸失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Adds the sticker in the middle of the picture, one third of its width wide, keeping the
	 * sticker's ratio. It can then be dragged inside the picture.
	 */
	private void addSticker(Bitmap sticker) {
		int layoutW = edit_layout.getLayoutParams().width;
		int layoutH = edit_layout.getLayoutParams().height;
		// Example: a layout 1080 px wide gives a sticker 360 px wide. A 200 x 100 sticker bitmap
		// then gets height 360 * 100 / 200 = 180, and its left margin is (1080 - 360) / 2 = 360.
		int sw = layoutW / 3;
		int sh = sw * sticker.getHeight() / sticker.getWidth();

		ImageView img = new ImageView(this);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setImageBitmap(sticker);
		// The tag keeps the sticker's own bitmap, so next() draws it at full resolution rather
		// than at the view's scaled size.
		img.setTag(sticker);
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(sw, sh);
		fp.gravity = Gravity.TOP | Gravity.LEFT;
		fp.leftMargin = (layoutW - sw) / 2;
		fp.topMargin = (layoutH - sh) / 2;
		edit_layout.addView(img, fp);
		img.setOnTouchListener(new StickerTouchListener());
		stickerViews.add(img);
	}

	/**
	 * Moves a sticker with the finger. The margins are kept inside edit_layout.
	 */
	private class StickerTouchListener implements View.OnTouchListener {
		private float downX, downY;
		private int startLeft, startTop;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) v.getLayoutParams();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates are used because the view moves under the finger, and
				// coordinates relative to the view would shift with it.
				downX = event.getRawX();
				downY = event.getRawY();
				startLeft = fp.leftMargin;
				startTop = fp.topMargin;
				// The touched sticker comes to the front, in the picture and in the save order.
				v.bringToFront();
				// Moving the view to the end of stickerViews keeps the save order the same as what
				// the user sees on top.
				stickerViews.remove(v);
				stickerViews.add((ImageView) v);
				break;
			case MotionEvent.ACTION_MOVE:
				// Example: a layout 1080 wide and a sticker 360 wide give maxLeft 720. A drag that
				// would put left at 800 is clamped to 720, and one at -50 to 0.
				int maxLeft = edit_layout.getWidth() - fp.width;
				int maxTop = edit_layout.getHeight() - fp.height;
				int left = startLeft + (int) (event.getRawX() - downX);
				int top = startTop + (int) (event.getRawY() - downY);
				fp.leftMargin = Math.max(0, Math.min(left, maxLeft));
				fp.topMargin = Math.max(0, Math.min(top, maxTop));
				v.setLayoutParams(fp);
				break;
			default:
				break;
			}
			// Returning true, also for ACTION_DOWN, keeps the following move events coming to this
			// sticker.
			return true;
		}
	}

	private void next() {
		if (isSaving) {
			return;
		}
		isSaving = true;
		loading_pro.setVisibility(View.VISIBLE);

		// Positions are read on the main thread and scaled from view pixels to bitmap pixels.
		final Bitmap base = zy_ResourceManager.bitmap;
		// Example: a bitmap 2000 px wide shown 640 px wide gives scaleX 3.125, so a sticker at
		// leftMargin 100 starts at x 312.5 in the bitmap.
		float scaleX = (float) base.getWidth() / edit_layout.getWidth();
		float scaleY = (float) base.getHeight() / edit_layout.getHeight();
		final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		final ArrayList<RectF> rects = new ArrayList<RectF>();
		// The parallel lists follow stickerViews order, so stickers touched later are drawn over
		// earlier ones.
		for (int i = 0; i < stickerViews.size(); i++) {
			ImageView img = stickerViews.get(i);
			FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) img.getLayoutParams();
			bitmaps.add((Bitmap) img.getTag());
			rects.add(new RectF(fp.leftMargin * scaleX, fp.topMargin * scaleY,
					(fp.leftMargin + fp.width) * scaleX, (fp.topMargin + fp.height) * scaleY));
		}

		// Only the drawing and the file write run off the main thread. The path comes back through
		// mHandler.
		new Thread() {
			@Override
			public void run() {
				String path = saveEditedBitmap(base, bitmaps, rects);
				Message msg = new Message();
				msg.what = path != null ? SAVE_SUCC : SAVE_FAILED;
				msg.obj = path;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Draws the stickers onto a copy of the picture and writes it as JPEG under
	 * ResourceManager.TEMP_PATH. Returns the file path, or null when writing failed.
	 */
	private String saveEditedBitmap(Bitmap base, ArrayList<Bitmap> bitmaps, ArrayList<RectF> rects) {
		FileOutputStream out = null;
		try {
			Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(base, 0, 0, paint);
			for (int i = 0; i < bitmaps.size(); i++) {
				canvas.drawBitmap(bitmaps.get(i), null, rects.get(i), paint);
			}
			// A millisecond timestamp names the file, so saves made at different moments write
			// different files.
			File file = new File(ResourceManager.TEMP_PATH, "edit_" + System.currentTimeMillis() + ".jpg");
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			result.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			// Only the composed copy is recycled. The base bitmap stays in zy_ResourceManager.
			result.recycle();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private final int SAVE_SUCC = 0x00;
	private final int SAVE_FAILED = 0x01;
	/**
	 * The activity builds this Handler on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// isSaving is reset on both outcomes, so next can be tapped again after a failure.
			isSaving = false;
			loading_pro.setVisibility(View.GONE);
			switch (msg.what) {
			case SAVE_SUCC:
				String path = (String) msg.obj;
				// One picture per post: whatever an earlier pass left in the list is dropped.
				if (ResourceManager.bitmapsList == null) {
					ResourceManager.bitmapsList = new ArrayList<>();
				}
				ResourceManager.bitmapsList.clear();
				ResourceManager.bitmapsList.add(new LocalPhotoInfo(path, "file://" + path, null, watermark));
				Intent intent = new Intent(Activity_Edit.this, Activity_Dynamic_create.class);
				// Channel extras are forwarded only when a nonzero channelId came in.
				if (channelId != 0) {
					intent.putExtra("showType", showType);
					intent.putExtra("channelId", channelId);
					intent.putExtra("channelName", channelName);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
				break;
			case SAVE_FAILED:
				Toast.makeText(Activity_Edit.this, "保存图片失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}
}

/*
 * Shows the pictures in the static DynamicsPhotos_list as a full-screen swipeable pager, opening
 * at the static mPosition, so callers must fill both before the activity starts. Each page the
 * adapter builds queues a PicLoadItem. The background PicThread takes queued items newest first
 * and decodes them from the disk cache, or asks the UI handler to start a download. Finished
 * bitmaps return through the handler and are shown only within one page of the current one.
 * Touches pass through a root listener to the gesture and scale detectors, and reach the pager
 * only when the image does not overflow both edges. Like, unlike and report update the model at
 * once, call the server on a thread, roll back on failure and notify MyApplication on success.
 */
package com.velvatra.honey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.chat.ChatUtils;
import com.velvatra.honey.common.DynamicsInfoChangedInterface;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.HandlerBody_DynamicPhotos;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.AnimationController;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.DownLoadPhoto;
import com.velvatra.honey.httpUtils.DownLoadProgressListener;
import com.velvatra.honey.imageview.GestureDetector;
import com.velvatra.honey.imageview.ImageViewTouch;
import com.velvatra.honey.imageview.PagerAdapter;
import com.velvatra.honey.imageview.PicLoadItem;
import com.velvatra.honey.imageview.ScaleGestureDetector;
import com.velvatra.honey.imageview.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PictureBrowser extends SherlockActivity implements
		View.OnClickListener, PlatformActionListener,DynamicsInfoChangedInterface {

	/**
	 * Index of the shown page. Read in onCreate to pick the first page and updated on each page
	 * change. PicThread and the handler also read it to decide which loads still matter.
	 */
	public static int mPosition;
	private ViewPager mViewPager;
	private ImagePagerAdapter mPagerAdapter;
	/**
	 * Shared model behind the adapter: its size is the page count and its indices are adapter
	 * positions. Click handlers and onDynamicsInfoChanged change its entries in place.
	 */
	public static List<DynamicsPhotos> DynamicsPhotos_list = new ArrayList<DynamicsPhotos>();
	/**
	 * Placeholder bitmap given to each new page until its real picture arrives.
	 */
	private Bitmap loadingbmp =null;
	/**
	 * Loop condition for PicThread; onDestroy and onBackPressed clear it so the loop ends.
	 */
	private boolean isThreadon=true;

	private int PAGER_MARGIN_DP = 40;

	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	/**
	 * True from onScaleBegin until 300 ms after onScaleEnd; while set, panning, taps and
	 * forwarding touches to the pager are suppressed.
	 */
	private boolean mOnScale = false;
	/**
	 * True while the pager is being dragged; while set, neither gesture detector sees touches.
	 */
	private boolean mOnPagerScoll = false;
	/**
	 * Whether the action bar and bottom bars are currently shown; new pages copy it.
	 */
	private boolean mControlsShow = false;
	/**
	 * Adapter position to that page's image view. It is filled in instantiateItem and emptied in
	 * destroyItem, so it holds only live pages.
	 */
	private Map<Integer, ImageViewTouch> views = new HashMap<Integer, ImageViewTouch>();
	/**
	 * Bottom bars of all live pages, animated together when controls are shown or hidden.
	 */
	private List<RelativeLayout> bottomViews = new ArrayList<RelativeLayout>();

	/**
	 * True between onStop and onStart; dispatchTouchEvent swallows every touch while it is set.
	 */
	private boolean mPaused;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The overlay feature must be requested before setContentView, so the action bar floats
		// over the picture instead of pushing it down.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.picturebrowser);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.picture_bar_bg));
		getSupportActionBar().setSplitBackgroundDrawable(getResources().getDrawable(R.color.picture_bar_bg));
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		mViewPager = (ViewPager) findViewById(R.id.viewPager);

		float scale = getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding, e.g. 40 dp at density 1.5 gives 60.5, truncated to
		// 60 px.
		int pagerMarginPixels = (int) (PAGER_MARGIN_DP * scale + 0.5f);
		mViewPager.setPageMargin(pagerMarginPixels);
		mViewPager.setPageMarginDrawable(new ColorDrawable(0xff000000));
		
		mPagerAdapter = new ImagePagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);

		// The listener sits on the pager itself and decides on its own when to pass events on to
		// mViewPager.onTouchEvent.
		setupOnTouchListeners(mViewPager);
		
		isThreadon =true;
		// The thread sleeps in 500 ms steps until instantiateItem queues work.
		new PicThread().start();

		mViewPager.setCurrentItem(mPosition, false);
		updateShowInfo();
	}

	
	/**
	 * For mPosition 2 in a list of 10 the title is " 3/10"; an empty list leaves the title
	 * unchanged.
	 */
	private void updateShowInfo() {
		if(DynamicsPhotos_list.size()>0){
			setTitle(" "+String.format("%d/%d", mPosition + 1,
					DynamicsPhotos_list.size()));
		}
	}

	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		// Resetting the previous page's bitmap restores its base zoom, so swiping back shows the
		// whole picture. Updating mPosition moves the title and the load window to the new page.
		public void onPageSelected(int position, int prePosition) {
			ImageViewTouch preImageView = views.get(prePosition);
			if (preImageView != null) {
				preImageView.setImageBitmapResetBase(
						preImageView.mBitmapDisplayed.getBitmap(), true);
			}
			mPosition=position;
			updateShowInfo();
			supportInvalidateOptionsMenu();
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Any scroll marks the pager busy; only onPageScrollStateChanged clears the flag.
			mOnPagerScoll = true;
		}

		// Only DRAGGING keeps the flag set. Every other state clears it, so the detectors resume
		// once the finger has let go.
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				mOnPagerScoll = true;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				mOnPagerScoll = false;
			} else if (state == ViewPager.SCROLL_STATE_IDLE) {
				mOnPagerScoll = false;
			} else {
				mOnPagerScoll = false;
			}
		}
	};

	/**
	 * FLAG_FULLSCREEN stays set, so the status bar stays hidden even while the action bar shows.
	 */
	private void showControls() {
		showBottomView();
		setTitle(" "+String.format("%d/%d", mPosition + 1,DynamicsPhotos_list.size()));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().show();
		mControlsShow = true;
	}

	private void hideControls() {
		hideBottomView();
		getSupportActionBar().hide();
		mControlsShow = false;
	}

	/**
	 * Each bar gets its own AnimationController, so all live pages' bars move together.
	 */
	private void showBottomView() {
		for (int i = 0; i < bottomViews.size(); i++) {
			AnimationController mController = new AnimationController();
			mController.bottomIn(bottomViews.get(i), 300, 0);
		}
	}

	private void hideBottomView() {
		for (int i = 0; i < bottomViews.size(); i++) {
			AnimationController mController = new AnimationController();
			mController.bottomOut(bottomViews.get(i), 300, 0);
		}
	}

	/**
	 * Adapter
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		/**
		 * Number of remaining getItemPosition calls that should answer POSITION_NONE after a data
		 * change.
		 */
		private int mChildCount = 0;

		public ImagePagerAdapter() {
		}

		public int getCount() {
			return DynamicsPhotos_list.size();
		}

		@Override
		public void notifyDataSetChanged() {
			// Set before the superclass runs, because the pager calls getItemPosition during that
			// update. Each such call lowers the count and returns POSITION_NONE, so the page is
			// destroyed and rebuilt with fresh heart state; at zero the default answer is used.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		public void startUpdate(View container) {
		}

		/**
		 * Builds one page: placeholder image, a queued load, the heart icon from isPraise, and
		 * buttons tagged with the position so onClick can find the entry. The page is then
		 * registered in views and bottomViews.
		 */
		public Object instantiateItem(View container, int position) {
			View view = LayoutInflater.from(PictureBrowser.this).inflate(R.layout.picturebrowser_cell, null);
			ImageView FeedHeart=(ImageView)view.findViewById(R.id.FeedHeart);
			ImageView FeedSendMsg=(ImageView)view.findViewById(R.id.FeedSendMsg);
			ImageView FeedShare=(ImageView)view.findViewById(R.id.FeedShare);
			RelativeLayout pro_layout=(RelativeLayout) view.findViewById(R.id.pro_layout);
			RelativeLayout bottom_layout=(RelativeLayout) view.findViewById(R.id.bottom_layout);
			ImageViewTouch imageView=(ImageViewTouch) view.findViewById(R.id.img_touch);
			imageView.setFocusableInTouchMode(true);

			
			imageView.setImageBitmapResetBase(loadingbmp, true);
			// Only queues the request; PicThread decides later whether to decode or download it.
			loadPicture(imageView,pro_layout, position);
			
			DynamicsPhotos mDynamicsPhotos = DynamicsPhotos_list.get(position);
			// isPraise 0 means not yet liked, so the plain heart shows; any other value shows the
			// cancel heart.
			if (mDynamicsPhotos.isPraise == 0) {
				FeedHeart.setBackgroundResource(R.drawable.fragment_feed_listcell_heart);
			}
			else {
				FeedHeart.setBackgroundResource(R.drawable.fragment_feed_listcell_heart_cancel);
			}
			
			FeedHeart.setOnClickListener(PictureBrowser.this);
			FeedSendMsg.setOnClickListener(PictureBrowser.this);
			FeedShare.setOnClickListener(PictureBrowser.this);
			// onClick casts these tags back to Integer to index DynamicsPhotos_list.
			FeedHeart.setTag(position);
			FeedSendMsg.setTag(position);
			FeedShare.setTag(position);

			// A page created while controls are up shows its bar at once; otherwise the bar stays
			// hidden until showControls.
			bottom_layout.setVisibility(mControlsShow ? View.VISIBLE: View.GONE);
			bottomViews.add(bottom_layout);

			((ViewPager) container).addView(view);
			views.put(position, imageView);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			View view=(View)object;
			RelativeLayout bottom_layout=(RelativeLayout) view.findViewById(R.id.bottom_layout);
			if(bottomViews.contains(bottom_layout)){
				bottomViews.remove(bottom_layout);
				Log.e("bottomViews", "remove::"+position);
			}
			
			ImageViewTouch imageView=(ImageViewTouch) view.findViewById(R.id.img_touch);
			imageView.clear();
			
			((ViewPager) container).removeView(view);
			views.remove(position);
		}

		public void finishUpdate(View container) {
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		/**
		 * No pager state is saved, so nothing is restored after recreation.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * During a pinch the scroll is consumed without panning. Otherwise the image moves by the
		 * negated distances, because the detector reports previous minus current position, and
		 * center keeps it in bounds.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (mOnScale) {
				return true;
			}

			if (mPaused) {
				return false;
			}
			ImageViewTouch imageView = getCurrentImageView();
			if (imageView != null) {
				imageView.panBy(-distanceX, -distanceY);
				imageView.center(true, true);
				imageView.center(true, true);
			}
			return true;
		}

		@Override
		public boolean onUp(MotionEvent e) {
			return super.onUp(e);
		}

		/**
		 * Fires only when no second tap follows, so a double tap never toggles the controls.
		 */
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mControlsShow) {
				hideControls();
			} else {
				showControls();
			}
			return true;
		}

		/**
		 * Two regimes. A picture shrunk to fit (mBaseZoom below 1) toggles between scale 1 and 3
		 * around the tap, with 2 as the threshold. Otherwise it toggles between min and max: with
		 * min 1 and max 4, scale 3 is above 2.5 and returns to 1, while scale 1.5 zooms to 4 at
		 * the tap point.
		 */
		public boolean onDoubleTap(MotionEvent e) {
			if (mPaused) {
				return false;
			}

			ImageViewTouch imageView = getCurrentImageView();
			if (imageView != null) {
				if (imageView.mBaseZoom < 1f) {
					if (imageView.getScale() > 2F) {
						imageView.zoomTo(1f);
					} else {
						imageView.zoomToPoint(3f, e.getX(), e.getY());
					}
				} else {
					if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f) {
						imageView.zoomTo(imageView.mMinZoom);
					} else {
						imageView.zoomToPoint(imageView.mMaxZoom, e.getX(),e.getY());
					}
				}
			}
			return true;
		}
	}

	private class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * Last target scale and focus point from onScale, kept so onScaleEnd can settle the zoom.
		 */
		float currentScale;
		float currentMiddleX;
		float currentMiddleY;

		/**
		 * Clamps the live pinch to the allowed range. With max 3 and a pinch ending at 4.5, it
		 * animates with 1.5 and 1 around the focus, then fixes the scale at 3. Below min it
		 * animates from the pinched scale up to min.
		 */
		public void onScaleEnd(ScaleGestureDetector detector) {
			ImageViewTouch imageView = getCurrentImageView();
			if (imageView != null) {
				if (currentScale > imageView.mMaxZoom) {
					imageView.zoomToNoCenterWithAni(currentScale / imageView.mMaxZoom,1f, currentMiddleX, currentMiddleY);
					currentScale = imageView.mMaxZoom;
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX,currentMiddleY);
				} else if (currentScale < imageView.mMinZoom) {
					imageView.zoomToNoCenterWithAni(currentScale,imageView.mMinZoom, currentMiddleX, currentMiddleY);
					currentScale = imageView.mMinZoom;
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX,currentMiddleY);
				} else {
					imageView.zoomToNoCenter(currentScale, currentMiddleX,currentMiddleY);
				}
				imageView.center(true, true);

				// The delay keeps the fingers lifting after a pinch from counting as a pan, tap or
				// pager drag.
				imageView.postDelayed(new Runnable() {
					public void run() {
						mOnScale = false;
					}
				}, 300);
			}
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Set before any onScale call, so panning and pager forwarding stop at once.
			mOnScale = true;
			return true;
		}

		public boolean onScale(ScaleGestureDetector detector, float mx,
				float my) {
			ImageViewTouch imageView = getCurrentImageView();
			if (imageView != null) {
				// The new scale is the current one times the step factor, e.g. 2.0 × 1.1 = 2.2. It
				// is not clamped here; onScaleEnd does that.
				float ns = imageView.getScale() * detector.getScaleFactor();
				currentScale = ns;
				currentMiddleX = mx;
				currentMiddleY = my;

				if (detector.isInProgress()) {
					imageView.zoomToNoCenter(ns, mx, my);
				}
			}
			return true;
		}
	}

	private void setupOnTouchListeners(View rootView) {
		// Below ECLAIR_MR1 the scale detector stays null, so every use repeats this version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			mScaleGestureDetector = new ScaleGestureDetector(this,new MyOnScaleGestureListener());
		}
		mGestureDetector = new GestureDetector(this, new MyGestureListener());

		View.OnTouchListener rootListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The tap and pan detector sees events only when no pinch and no pager drag is in
				// progress.
				if (!mOnScale && !mOnPagerScoll) {
					mGestureDetector.onTouchEvent(event);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1&& !mOnPagerScoll) {
					try {
						// An IllegalArgumentException from the detector is logged and the event
						// dropped instead of ending the activity.
						mScaleGestureDetector.onTouchEvent(event);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}

				ImageViewTouch imageView = getCurrentImageView();
				if (imageView != null && !mOnScale) {
					try {
						// Fallback bounds used while no bitmap is displayed.
						float width = 128;
						float height = 128;
						Matrix m = imageView.getImageViewMatrix();
						if (imageView.mBitmapDisplayed.getBitmap() != null) {
							width = imageView.mBitmapDisplayed.getBitmap()
									.getWidth();
							height = imageView.mBitmapDisplayed.getBitmap()
									.getHeight();
						}
						// Maps the bitmap bounds through the image matrix to get its on-screen
						// rectangle. If it spills past both edges by more than 0.1 px, the image
						// is wider than the view and panning keeps the event; otherwise the pager
						// gets it to swipe. With view width 720, a rectangle from -50 to 900 is
						// kept, and one from 0 to 720 is forwarded.
						RectF rect = new RectF(0, 0, width, height);
						m.mapRect(rect);
						if (rect.right > imageView.getWidth() + 0.1&& rect.left < -0.1) {
							// dont send event
						} else {
							try {
								mViewPager.onTouchEvent(event);
							} catch (ArrayIndexOutOfBoundsException e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Always consumed, so the pager never handles the raw event on its own.
				return true;
			}
		};

		rootView.setOnTouchListener(rootListener);
	}

	public boolean dispatchTouchEvent(MotionEvent m) {
		if (mPaused) {
			return true;
		}
		return super.dispatchTouchEvent(m);
	}

	protected void onDestroy() {
		// Clears the flag first so PicThread leaves its loop, then removes this activity from
		// MyApplication's callbacks.
		isThreadon =false;
		super.onDestroy();
		MyApplication.getInstance().delCallbackObject(this);
	}
	private ImageViewTouch getCurrentImageView() {
		// Null when the current page has not been built yet; every caller checks for it.
		return views.get(mViewPager.getCurrentItem());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mPaused = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		mPaused = true;
		System.gc();
		System.gc();
		System.gc();
	}
	
	/**
	 * Message codes for the handler; 0 means a bitmap is ready and 1 means a download is needed.
	 */
	protected final int PRAISE_SUCC = 2;
	protected final int PRAISE_FAILED = 3;
	protected final int CANCELPRAISE_SUCC = 4;
	protected final int CANCELPRAISE_FAILED = 5;
	protected final int REPORT_SUCC = 6;
	protected final int REPORT_FAILED = 7;
	protected final int CANCELREPORT_SUCC = 8;
	protected final int CANCELREPORT_FAILED = 9;
	protected final int DATECHANGED = 10;

	/**
	 * Created during construction on the main thread, so it runs there. Every worker thread routes
	 * its UI changes through it.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				PicLoadItem item_= (PicLoadItem) msg.obj;
				// Hides the progress layout. The bitmap is applied only if its page is still
				// within one of the current page: with mPosition 5, indices 4 to 6 are shown and
				// others are dropped.
				item_.view.setVisibility(View.INVISIBLE);
				// only show the picture while it is next to the current page
				if(item_.index<=mPosition+1 && item_.index>=mPosition-1){
					item_.imageView.setImageBitmapResetBase(item_.bitmap, true);
				}
				supportInvalidateOptionsMenu();
				break;
			case 1:
				PicLoadItem mItem= (PicLoadItem) msg.obj;
				// Cache miss: shows the progress layout and starts the download from the main
				// thread, as AsyncTask.execute requires.
				mItem.view.setVisibility(View.VISIBLE);
				DownLoadPhoto(mItem); 
				break;
			// Success keeps the icon already set in onClick and tells other screens via
			// CallbackTo; failure restores the icon, since the worker has already rolled back the
			// model.
			case PRAISE_SUCC:
				HandlerBody_DynamicPhotos body = (HandlerBody_DynamicPhotos) msg.obj;
				body.v.setBackgroundResource(R.drawable.fragment_feed_listcell_heart_cancel);
				MyApplication.getInstance().CallbackTo(body.curposition, body.dynamicsPhotos, body.changeType);
				break;
			case PRAISE_FAILED:
				HandlerBody_DynamicPhotos mbody = (HandlerBody_DynamicPhotos) msg.obj;
				mbody.v.setBackgroundResource(R.drawable.fragment_feed_listcell_heart);
				break;

			case CANCELPRAISE_SUCC:
				HandlerBody_DynamicPhotos body_ = (HandlerBody_DynamicPhotos) msg.obj;
				body_.v.setBackgroundResource(R.drawable.fragment_feed_listcell_heart);
				MyApplication.getInstance().CallbackTo(body_.curposition, body_.dynamicsPhotos, body_.changeType);
				break;
			case CANCELPRAISE_FAILED:
				HandlerBody_DynamicPhotos mbody_ = (HandlerBody_DynamicPhotos) msg.obj;
				mbody_.v.setBackgroundResource(R.drawable.fragment_feed_listcell_heart_cancel);
				break;
			case REPORT_SUCC:
				HandlerBody_DynamicPhotos body6 = (HandlerBody_DynamicPhotos) msg.obj;
				MyApplication.getInstance().CallbackTo(body6.curposition, body6.dynamicsPhotos, body6.changeType);
				break;
			case CANCELREPORT_SUCC:
				HandlerBody_DynamicPhotos body8 = (HandlerBody_DynamicPhotos) msg.obj;
				MyApplication.getInstance().CallbackTo(body8.curposition, body8.dynamicsPhotos, body8.changeType);
				break;
			case DATECHANGED:
				// Rebuilds the live pages through getItemPosition so they re-read the changed
				// entries.
				mPagerAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	

	/**
	 * Load queue shared by the UI thread, which adds, and PicThread, which takes; Vector
	 * synchronizes each single call.
	 */
	private Vector<PicLoadItem> pictures = new Vector<PicLoadItem>();
	public PictureBrowser(){
		
	}
	
	/**
	 * The progress layout is stored as item.view, so later messages can show or hide it.
	 */
	private void loadPicture(ImageViewTouch imageView, View v, int position) {
		PicLoadItem item = new PicLoadItem();
		item.view = v;
		item.imageView = imageView;
		item.index = position;
		
		pictures.add(item);
	}
	
	/**
	 * Starts a network download for one queued page. On completion it writes the bitmap to disk on
	 * a separate thread under the same hashed name PicThread checks, then posts message 0 to show
	 * it.
	 */
	private void DownLoadPhoto(final PicLoadItem item) {
		final DynamicsPhotos mDynamicsPhotos =DynamicsPhotos_list.get(item.index);

		String uri = mDynamicsPhotos.pictureUrl;
		DownLoadPhoto task = new DownLoadPhoto(this, uri, item.imageView,item.view, new DownLoadProgressListener() {
			@Override
			public void onProgress(int progress) {

			}

			@Override
			public void onException() {
			}

			@Override
			public void onComplete(final Bitmap bmp) {
				new Thread() {
					@Override
					public void run() {
						String localname = Util.md5(ResourceManager.TEMP_PATH+ "/" + mDynamicsPhotos.pictureUrl + "1");
						Util.saveBitmap(bmp, localname,80);
					}
				}.start();

				item.bitmap = bmp;
				// A null bitmap posts nothing, so the progress layout stays visible.
				if (item.bitmap != null) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = item;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onCancelled() {
			}
		});
		// The task was just created, so it is still pending and runs once.
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			task.execute();
		}
	}


	/**
	 * Polls the queue every 500 ms. Taking the last element loads the most recently built page
	 * first, and items outside mPosition ±1 are discarded. A cache hit is decoded on this thread
	 * and sent as message 0; a miss is sent as message 1.
	 */
	class PicThread extends Thread {
		public void run() {
			while (isThreadon) {
				if (pictures.isEmpty()) {
					try {
						sleep(500);
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}else{
					PicLoadItem item = pictures.lastElement();
					// remove(Object) drops exactly this item even if the UI thread appended
					// another in between.
					pictures.remove(item);
					if(item.index>mPosition+1 || item.index<mPosition-1){
						// skip pictures that are no longer next to the current page
						continue;
					}
					
					DynamicsPhotos mDynamicsPhotos =DynamicsPhotos_list.get(item.index);
					String uri = mDynamicsPhotos.pictureUrl;
					String name = Util.md5(ResourceManager.TEMP_PATH+ "/"+ uri + "1");
					String cache_path = ResourceManager.TEMP_PATH+ "/" + name;
					if (!new File(cache_path).exists()) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = item;
						handler.sendMessage(msg);
						continue;
					} else {
						item.bitmap = Util.decodeFile(new File(cache_path));
						if (item.bitmap != null) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = item;
							handler.sendMessage(msg);
						}
					}
				}
			}
		}
	}


	
	@Override
	public void onClick(View v) {
		// The tag set in instantiateItem gives the list index.
		int position = (Integer) v.getTag();
		
		final DynamicsPhotos mDynamicsPhotos = DynamicsPhotos_list.get(position);
		switch (v.getId()) {
		case R.id.FeedHeart:
			// The count and icon change right away; the worker thread reverts them if the server
			// call fails. changeType 0 marks a like change, matching case 0 of
			// onDynamicsInfoChanged.
			if (mDynamicsPhotos.isPraise == 0) {
				mDynamicsPhotos.likeCount++;
				mDynamicsPhotos.isPraise = 1;
				
				v.setBackgroundResource(R.drawable.fragment_feed_listcell_heart_cancel);
				
				HandlerBody_DynamicPhotos body = new HandlerBody_DynamicPhotos();
				body.changeType = 0;
				body.curposition = position;
				body.dynamicsPhotos = mDynamicsPhotos;
				body.v = v;

				praiseForDynamic(body);
			}
			else {
				mDynamicsPhotos.likeCount--;
				mDynamicsPhotos.isPraise = 0;
				
				v.setBackgroundResource(R.drawable.fragment_feed_listcell_heart);
				
				HandlerBody_DynamicPhotos body = new HandlerBody_DynamicPhotos();
				body.changeType = 0;
				body.curposition = position;
				body.dynamicsPhotos = mDynamicsPhotos;
				body.v = v;

				cancelPraiseForDynamic(body);
			}
			break;
		case R.id.FeedSendMsg:
			ChatUtils.startChatWith(this, new UserProfile(mDynamicsPhotos));
			break;
		case R.id.FeedShare:
			toShare(mDynamicsPhotos);
			break;
		}
	}
	
	private void toShare(DynamicsPhotos mDynamicsPhotos) {
		Intent mIntent = new Intent(PictureBrowser.this, Dialog_Share.class);
		mIntent.putExtra("dynamicId", mDynamicsPhotos.dynamicId);
		// Uses the thumbnail when it is non-empty, else the full picture URL; thumbUrl must not be
		// null.
		mIntent.putExtra("thumbUrl", mDynamicsPhotos.thumbUrl.length() > 0 ? mDynamicsPhotos.thumbUrl : mDynamicsPhotos.pictureUrl);
		mIntent.putExtra("content", mDynamicsPhotos.content);
		startActivity(mIntent);
	}

	/**
	 * Asks for a reason and reports the picture shown when OK is pressed, not when the dialog
	 * opened. An entry already marked reported is not sent again.
	 */
	private void toReport(){
		LayoutInflater factory = LayoutInflater.from(this);
		final View layout = factory.inflate(R.layout.normal_dialog_edit, null);
		final EditText content_lab =(EditText)layout.findViewById(R.id.lab_dialog);
		final Dialog dialog=  new AlertDialog.Builder(this)
		.setTitle("举报原因:" )
		.setView(layout)
		.setPositiveButton(getResources().getString(R.string.normal_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				String content =content_lab.getText().toString();
				DynamicsPhotos mDynamicsPhotos=DynamicsPhotos_list.get(mPosition);;
				if (mDynamicsPhotos.isReport == 0) {
					mDynamicsPhotos.isReport = 1;
					
					HandlerBody_DynamicPhotos body = new HandlerBody_DynamicPhotos();
					body.changeType = 2;
					body.curposition = mPosition;
					body.dynamicsPhotos = mDynamicsPhotos;
					body.content = content;
					
					reportDynamic(body);
				}
				dialog.dismiss();
			}
		})
		.setNegativeButton(getResources().getString(R.string.normal_cancel), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				dialog.dismiss();
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * On success the optimistic state stands and PRAISE_SUCC is posted. On failure the count and
	 * flag are reverted here, and PRAISE_FAILED is posted so the handler restores body.v's icon.
	 */
	private void praiseForDynamic(final HandlerBody_DynamicPhotos body){
		new Thread(){
			public void run() {
				boolean flag = CommonUtils.praiseForDynamic(PictureBrowser.this,ResourceManager.mMyProfile.userId, body.dynamicsPhotos.dynamicId);
				if (flag) {
					Message msg = new Message();
					msg.what = PRAISE_SUCC;
					msg.obj = body;
					handler.sendMessage(msg);
				} else {
					body.dynamicsPhotos.likeCount--;
					body.dynamicsPhotos.isPraise = 0;
					Message msg = new Message();
					msg.what = PRAISE_FAILED;
					msg.obj = body;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * Mirror of praiseForDynamic: failure adds the like back and sets isPraise to 1 again.
	 */
	private void cancelPraiseForDynamic(final HandlerBody_DynamicPhotos body){
		new Thread(){
			public void run() {
				boolean flag = CommonUtils.cancelPraiseForDynamic(ResourceManager.mMyProfile.userId, body.dynamicsPhotos.dynamicId);
				if (flag) {
					Message msg = new Message();
					msg.what = CANCELPRAISE_SUCC;
					msg.obj = body;
					handler.sendMessage(msg);
				} else {
					body.dynamicsPhotos.likeCount++;
					body.dynamicsPhotos.isPraise = 1;
					Message msg = new Message();
					msg.what = CANCELPRAISE_FAILED;
					msg.obj = body;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * Sets isReport to match the server result, 1 on success or back to 0 on failure.
	 */
	private void reportDynamic(final HandlerBody_DynamicPhotos body){
		new Thread(){
			public void run() {
				boolean flag = CommonUtils.reportDynamic(PictureBrowser.this,ResourceManager.mMyProfile.userId, body.dynamicsPhotos.dynamicId,body.content);
				if (flag) {
					body.dynamicsPhotos.isReport = 1;
					Message msg = new Message();
					msg.what = REPORT_SUCC;
					msg.obj = body;
					handler.sendMessage(msg);
				} else {
					body.dynamicsPhotos.isReport = 0;
					Message msg = new Message();
					msg.what = REPORT_FAILED;
					msg.obj = body;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	@Override
	public void onBackPressed() {
		// Stops PicThread as soon as back is pressed, without waiting for onDestroy.
		isThreadon =false;
		super.onBackPressed();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cleared first because supportInvalidateOptionsMenu calls this again on each page change,
		// which would otherwise add duplicates.
		menu.clear();
		menu.add(0, 309, 0, getResources().getString(R.string.activity_userprofile_topmenu_reportuser)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 331, 0,"保存图片").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case 309:
			toReport();
			break;
		case 331:
			// Saves the picture on the currently shown page.
			DynamicsPhotos mDynamicsPhotos =DynamicsPhotos_list.get(mPosition);
			Util.savephototoLocal(this, mDynamicsPhotos.pictureUrl,mDynamicsPhotos.nickname);
			break;
			default:
				break;
		}
		return true;
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Controls start hidden each time the activity returns to the foreground.
		hideControls();
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// Share callbacks are not assumed to arrive on the main thread, so each toast is posted
		// through runOnUiThread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(PictureBrowser.this, "分享已取消", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onComplete(Platform arg0, int arg1,HashMap<String, Object> arg2) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(PictureBrowser.this, "分享成功", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(PictureBrowser.this, "分享失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onDynamicsInfoChanged(int curposition, DynamicsPhotos dynamicsPhotos, int changeType) {
		switch (changeType) {
			case 0:
				if (curposition < DynamicsPhotos_list.size()) {
					DynamicsPhotos mDynamicsPhotos = DynamicsPhotos_list.get(curposition);
					if (mDynamicsPhotos.dynamicId == dynamicsPhotos.dynamicId) {
						mDynamicsPhotos.isPraise = dynamicsPhotos.isPraise;
						mDynamicsPhotos.likeCount = dynamicsPhotos.likeCount;
						
						handler.sendEmptyMessage(DATECHANGED);
					}
				}
				break;
				
			case 1:
				if (curposition < DynamicsPhotos_list.size()) {
					DynamicsPhotos mDynamicsPhotos = DynamicsPhotos_list.get(curposition);
					if (mDynamicsPhotos.dynamicId == dynamicsPhotos.dynamicId) {
						mDynamicsPhotos.commentCount = dynamicsPhotos.commentCount;

						handler.sendEmptyMessage(DATECHANGED);
					}
				}
				break;
				
			case 2:
				if (curposition < DynamicsPhotos_list.size()) {
					DynamicsPhotos mDynamicsPhotos = DynamicsPhotos_list.get(curposition);
					if (mDynamicsPhotos.dynamicId == dynamicsPhotos.dynamicId) {
						mDynamicsPhotos.isReport = dynamicsPhotos.isReport;
						
						handler.sendEmptyMessage(DATECHANGED);
					}
				}
				break;
		}
	}
	/**
	 * These three navigation callbacks do nothing in this activity.
	 */
	@Override
	public void toPictureBrowser(int curposition) {
		
	}
	@Override
	public void toComment(int dynamicId) {
		
	}
	@Override
	public void toFollow(String userId, int isLike) {
		
	}
}

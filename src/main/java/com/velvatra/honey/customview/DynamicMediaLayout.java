/*
 * A RelativeLayout that shows a feed item's cover picture and plays its video on a TextureView
 * from a local cache file named by the md5 of the media URL, downloading that file first when it
 * is missing. updataUI binds a Feed and inflates the child views. Taps on the play icon or the
 * overlay move voiceplayState between idle, playing, paused and loading through playUrl, play and
 * pause. Loading and player work run on background threads that post LOADING_START, LOADING_SUCC,
 * LOADING_FAILED and MEDIAPLAYER_START to the handler, which updates the views and calls the
 * OnCoverClickListener. The shared MediaPlayer is created, stopped and released only inside blocks
 * synchronized on this layout.
 */
package com.velvatra.honey.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velvatra.honey.R;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;

import java.io.File;

public class DynamicMediaLayout extends RelativeLayout implements
		TextureView.SurfaceTextureListener, TouchView.OnCustomClickListener {

	private int voiceplayState;// 0未播放，1播放中，2暂停，3加载中
	private Feed mFeed;
	private TouchView click_img;
	private TouchView media_cover_img;
	private ImageView media_img;
	private TextureView media_surface;
	private ProgressBar loading_probar;
	private Context mcontext;
	/**
	 * Set by initView, so it stays null until updataUI has bound a feed with a non-zero
	 * dynamicType.
	 */
	private String cachepath = null;
	private DisplayImageOptions options;
	private LayoutInflater Inflater;
	private int curposition;
	/**
	 * Becomes true once the surface has been sized, from the cover bitmap or from the video;
	 * onPrepared resizes only while it is false.
	 */
	private boolean isOK = false;
	private MediaPlayer mediaPlayer;
	/**
	 * Holds the TextureView's texture between onSurfaceTextureAvailable and
	 * onSurfaceTextureDestroyed; playView does nothing while it is null.
	 */
	private SurfaceTexture SurfaceTexture;
	private ImageView watermark_img;

	public DynamicMediaLayout(Context context) {
		super(context);
		voiceplayState = 0;
		init(context);
	}

	public DynamicMediaLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		voiceplayState = 0;
		init(context);
	}

	public DynamicMediaLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		voiceplayState = 0;
		init(context);
	}

	private OnCoverClickListener mListener;

	public void setOnCoverClickListener(OnCoverClickListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * Only the inflater and image options are prepared here; the child views exist only after
	 * updataUI calls initView, so play, pause and the handler assume that has happened.
	 */
	private void init(Context context) {
		this.mcontext = context;
		Inflater = LayoutInflater.from(mcontext);
		// RGB_565 drops the alpha channel to use two bytes per pixel, and the cover fades in over
		// 500 ms.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(500)).build();
	}

	/**
	 * Each call inflates a fresh copy of the layout, which is why updataUI removes the old
	 * children first.
	 */
	private void initView() {
		View convertView = Inflater
				.inflate(R.layout.dynamic_media_layout, null);
		click_img = (TouchView) convertView.findViewById(R.id.click_img);
		media_cover_img = (TouchView) convertView
				.findViewById(R.id.media_cover_img);
		media_img = (ImageView) convertView.findViewById(R.id.media_img);
		media_surface = (TextureView) convertView
				.findViewById(R.id.media_surface);
		loading_probar = (ProgressBar) convertView
				.findViewById(R.id.loading_probar);
		addView(convertView);

		media_img.setBackgroundResource(R.drawable.media_play);
		loading_probar.setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(mFeed.pictureUrl,
				media_cover_img, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Sizes the surface from the cover's aspect ratio before any video is
						// loaded.
						getVideoSize(loadedImage.getWidth(), loadedImage.getHeight());
					}
				});
		// The cache file is VIDEO_CACHE_DIR plus "/" plus the md5 of mediaUrl, so every feed with
		// the same URL shares one file.
		cachepath = ResourceManager.VIDEO_CACHE_DIR + "/"
				+ Util.md5(mFeed.mediaUrl);
		media_surface.setSurfaceTextureListener(this);
		click_img.setOnCustomClickListener(this);
		resetUI();
	}

	private void resetUI() {
		// The player is released on a background thread; the state is reset to 0 first.
		voiceplayState = 0;
		new Thread() {
			public void run() {
				synchronized (DynamicMediaLayout.this) {
				try {
					if (mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
				} catch (Exception e) {
				}
				}
			};
		}.start();
		// Puts the views back into the idle look, with the cover and play icon above the surface.
		loading_probar.setVisibility(View.GONE);
		click_img.setVisibility(View.VISIBLE);
		media_cover_img.setVisibility(View.VISIBLE);
		media_img.setVisibility(View.VISIBLE);
		media_surface.setVisibility(View.VISIBLE);
		showWaterMark(true);
	}

	/**
	 * position is kept only so it can be passed back to the listener on start and stop. A feed
	 * with dynamicType 0 leaves the layout empty and hidden.
	 */
	public void updataUI(Feed feed, int position, ImageView watermark_img) {
		this.mFeed = feed;
		this.curposition = position;
		this.watermark_img = watermark_img;
		removeAllViews();
		if (mFeed.dynamicType == 0) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			initView();
			// While ispublicing is set, the play icon is hidden, so it cannot start playback.
			if (mFeed.ispublicing) {
				media_img.setVisibility(View.INVISIBLE);
			} else {
				media_img.setVisibility(View.VISIBLE);
			}
			media_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored while playing (1) or loading (3); idle (0) starts loading
					// and paused (2) resumes the existing player.
					switch (voiceplayState) {
					case 0:
						playUrl();
						break;
					case 2:
						play();
						break;
					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * Assumes mediaPlayer already exists; it is reached only from the paused state or from a tap
	 * in that state.
	 */
	public void play() {
		voiceplayState = 1;
		media_img.setVisibility(View.INVISIBLE);
		media_cover_img.setVisibility(View.GONE);
		showWaterMark(false);
		mediaPlayer.start();
	}

	/**
	 * watermark 0 always hides the mark; otherwise it is VISIBLE when isShow is true and
	 * INVISIBLE, keeping its space, when false.
	 */
	private void showWaterMark(boolean isShow) {
		if (watermark_img != null) {
			if (mFeed.watermark == 0) {
				watermark_img.setVisibility(View.GONE);
			} else {
				watermark_img.setVisibility(View.VISIBLE);
				if (!isShow) {
					watermark_img.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public void playUrl() {
		// Runs on a new thread because downloading and preparing block. LOADING_START goes first
		// so the progress bar and listener see the load before any file work.
		new Thread() {
			@Override
			public void run() {
				try {
					handler.sendEmptyMessage(LOADING_START);
					// A cached file with a live player only restarts it; a cached file without one
					// builds a player; no file means download first.
					if (new File(cachepath).exists()) {
						if (mediaPlayer != null) {
							handler.sendEmptyMessage(LOADING_SUCC);
							mediaPlayer.start();
						} else {
							playView();
						}
					} else {
						// 没有缓存文件
						downloadMediaFile();
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(LOADING_FAILED);
				}
			}
		}.start();
	}

	/**
	 * Runs on the playUrl thread and blocks until the download returns. A failed download that
	 * left a file deletes it, a present file is played, and any other case reports failure.
	 */
	private void downloadMediaFile() {
		boolean flag = Util.downLoadFile(mFeed.mediaUrl, Util.type_video);
		File file = new File(cachepath);
		if (flag == false && file.exists()) {
			// 当前下载文件不完整应该被删除
			file.delete();
			handler.sendEmptyMessage(LOADING_FAILED);
		} else if (new File(cachepath).exists()) {
			try {
				playView();
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(LOADING_FAILED);
			}
		} else {
			handler.sendEmptyMessage(LOADING_FAILED);
		}
	}

	/**
	 * Fits the surface to the screen width by the longer side. Example: a 1280x720 video on a
	 * 1080-wide screen gets 1080x607 (1080*720/1280 in integer division); 720x1280 gets 607x1080.
	 * Zero or negative sizes leave the layout unchanged.
	 */
	private void getVideoSize(int width, int height) {
		try {
			if (width > 0 && height > 0) {
				int screen_w = Util.getscreenwidth(mcontext);
				LayoutParams layoutParams01 = (LayoutParams) media_surface
						.getLayoutParams();
				if (width > height) {
					layoutParams01.width = screen_w;
					layoutParams01.height = screen_w * height / width;

				} else {
					layoutParams01.height = screen_w;
					layoutParams01.width = screen_w * width / height;
				}
				media_surface.setLayoutParams(layoutParams01);
				isOK = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignored while loading. The cover is hidden here so that a later single tap reaches the state
	 * switch in onSingleClick instead of the listener.
	 */
	public void pause() {
		if (voiceplayState != 3) {
			voiceplayState = 2;
			media_img.setVisibility(View.VISIBLE);
			showWaterMark(true);
			media_cover_img.setVisibility(View.GONE);
			try {
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * resetUI also releases the player on another thread; both blocks lock this layout, so
	 * whichever runs second finds mediaPlayer null and skips it.
	 */
	public void stopPlay() {
		resetUI();
		if (mListener != null) {
			mListener.onStopPlay(curposition, this);
		}
		synchronized (this) {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
		}
		}
	}

	// 从文件中播放
	public void playView() {
		// Sent before the texture check, so with no texture yet the state still becomes 1 and
		// onSurfaceTextureAvailable later calls playView again.
		handler.sendEmptyMessage(LOADING_SUCC);
		if (SurfaceTexture != null) {
			new Thread() {
				public void run() {
					try {
						synchronized (DynamicMediaLayout.this) {
						if (mediaPlayer != null) {
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
						}
						mediaPlayer = new MediaPlayer();
						mediaPlayer.reset();
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mediaPlayer.setDataSource(cachepath);// 设置数据源
						Surface surface = new Surface(SurfaceTexture);
						mediaPlayer.setSurface(surface);
						surface.release();
						mediaPlayer.setLooping(true);// 循环不停播放
						mediaPlayer.prepare();// 缓冲
						mediaPlayer.start();// 开始播放
						// Hides the cover 150 ms after start so the first frames are drawn before
						// the picture disappears.
						handler.sendEmptyMessageDelayed(MEDIAPLAYER_START, 150);

						mediaPlayer
								.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										if (!isOK) {
											getVideoSize(
													mediaPlayer
															.getVideoWidth(),
													mediaPlayer
															.getVideoHeight());
										}
									}
								});
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(LOADING_FAILED);
					}
				};
			}.start();
		}
	}

	/**
	 * Message codes for the handler; they are posted from background threads and handled in
	 * handleMessage.
	 */
	protected final int LOADING_START = 0;
	protected final int LOADING_SUCC = 1;
	protected final int LOADING_FAILED = 2;
	protected final int MEDIAPLAYER_START = 3;

	/**
	 * Built without a Looper argument, it binds to the looper of the thread that constructs the
	 * view, which lets the background threads change views through it.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MEDIAPLAYER_START:
				media_cover_img.setVisibility(View.GONE);
				break;
			case LOADING_START:
				if (mListener != null) {
					mListener.onStartPlay(curposition, DynamicMediaLayout.this);
				}
				loading_probar.setVisibility(View.VISIBLE);// 显示进度条
				voiceplayState = 3;
				media_img.setVisibility(View.INVISIBLE);
				showWaterMark(false);
				click_img.setVisibility(View.VISIBLE);
				break;
			case LOADING_SUCC:
				voiceplayState = 1;
				showWaterMark(false);
				loading_probar.setVisibility(View.GONE);
				break;
			case LOADING_FAILED:
				// stopPlay resets the views, notifies the listener and releases the player before
				// the toast is shown.
				stopPlay();
				Toast.makeText(mcontext, "加载视频数据失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		// If a tap already reached the playing state before the texture existed, playback starts
		// now.
		SurfaceTexture = surface;
		if (voiceplayState == 1) {
			playView();
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Playback is stopped while the texture is still referenced, and only then is the field
		// cleared.
		stopPlay();
		SurfaceTexture = null;
		// Returning true tells the TextureView to release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public void onSingleClick(View v) {
		// While the cover is visible every single tap goes to the listener; otherwise state 1
		// pauses and state 2 resumes.
		if (media_cover_img.isShown()) {
			if (mListener != null) {
				mListener.onSingleClick(this);
			}
		} else {
			switch (voiceplayState) {
			case 0:
				if (mListener != null) {
					mListener.onSingleClick(this);
				}
				break;
			case 1:
				pause();
				break;
			case 2:
				play();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDoubleClick(View v) {
		// Double taps are forwarded only while the cover is showing.
		if (media_cover_img.isShown() && mListener != null) {
			mListener.onDoubleClick(this);
		}
	}

	@Override
	public void onLongClick(View v) {
	}

	/**
	 * Callbacks from this layout: taps on the cover, and start and stop of a load, with the bound
	 * list position.
	 */
	public interface OnCoverClickListener {
		abstract void onSingleClick(View view);

		abstract void onDoubleClick(View view);

		abstract void onStartPlay(int position, DynamicMediaLayout layout);

		abstract void onStopPlay(int position, DynamicMediaLayout layout);
	}

}

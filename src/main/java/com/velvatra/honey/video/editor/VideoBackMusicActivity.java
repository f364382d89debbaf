/*
 * Lets the user add a background track to a recorded video, preview it in a TextureView,
 * optionally mute the original sound, and then pass the chosen clip and cover to
 * Activity_Dynamic_create. The track list starts with one no-music entry and gets the rest from
 * QueryUtils on a worker thread, merged on the UI thread through handler. Picking a track sets
 * musicCurPth; startplay compares it with musicTempPth and either resumes the player or rebuilds
 * the preview, merging the track into the video with ffmpeg in BackMusicVideos. Muting builds a
 * silent copy with ffmpeg, and next waits for that thread before posting.
 */
package com.velvatra.honey.video.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velvatra.honey.Activity_Dynamic_create;
import com.velvatra.honey.R;
import com.velvatra.honey.common.LocalPhotoInfo;
import com.velvatra.honey.common.MediaMusic;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.httpUtils.QueryUtils;
import com.velvatra.honey.video.adapter.BackMusic_Adapter;

import java.io.File;
import java.util.ArrayList;

import org.ffmpeg.android.Clip;
import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.ShellUtils;

import zy.com.youmi.honey.view.HorizontalListView;

/**
 * Acts as the texture, click and playback-completion listener, so the surface, the buttons and the
 * end of playback all call back into this one object.
 */
public class VideoBackMusicActivity extends SherlockActivity implements
		TextureView.SurfaceTextureListener, View.OnClickListener, MediaPlayer.OnCompletionListener {
	/**
	 * Backs the adapter; index 0 is the no-music entry, so list positions match adapter positions.
	 */
	private ArrayList<MediaMusic> musicArrayList = new ArrayList<MediaMusic>();
	/**
	 * Filled only by the loader thread and copied into musicArrayList in handleMessage, so the
	 * worker never touches the adapter's list.
	 */
	private ArrayList<MediaMusic> musicTempList = new ArrayList<MediaMusic>();
	private BackMusic_Adapter musicAdapter;
	private String moviePth, channelName;
	private int showType;
	private ImageView media_voice;
	private HorizontalListView music_listview;
	private int channelId;
	private int watermark;
	/**
	 * Cover path from the intent; when it is absent, getVideoThumbnail sets it to a saved first
	 * frame, and next posts it.
	 */
	private String coverPath;
	// 展示使用的视频、和含声音的后台视频
	private String movieTempPth;
	// 记录当前的音乐路径
	private String musicCurPth;
	// 记录上一次切换的音乐路径
	private String musicTempPth;
	// 静音视频地址
	private String noSoundMoviePath;
	private Thread noSoundThread;// 制作无声视频的线程，next 等它结束
	// 是否有声音
	private boolean isNoSound;

	private TextureView surfaceView;
	private MediaPlayer mediaPlayer;
	private ImageView imagePlay;
	private SurfaceTexture surfaceTexture;
	private Surface previewSurface;
	private ImageView cover_img;
	private ProgressBar loading_pro;
	/**
	 * Set once from the player in setPreViewSize, while it is still 0.
	 */
	private long duration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_backmusic);
		musicCurPth = "";
		musicTempPth = "";
		noSoundMoviePath = "";
		duration = 0L;
		isNoSound = false;
		showType = getIntent().getIntExtra("showType", 0);
		channelName = getIntent().getStringExtra("channelName");
		// A channelId of 0 means the screen was not opened from a channel; next only forwards
		// channel extras otherwise.
		channelId = getIntent().getIntExtra("channelId", 0);
		watermark = getIntent().getIntExtra("watermark", 0);
		coverPath = getIntent().getStringExtra("imagePath");
		moviePth = getIntent().getStringExtra("moviePath");
		movieTempPth = moviePth;
		// Width and height arrive as strings; if either is missing or does not parse, the size is
		// filled later from the cover or the player, which both check for zero.
		try {
			String w = getIntent().getStringExtra("width");
			String h = getIntent().getStringExtra("height");
			if (w != null && h != null) {
				width = Integer.valueOf(w);
				height = Integer.valueOf(h);
			}
		} catch (Exception e) {

		}
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.leftmenu_bg));
		this.setTitle("添加背景音乐");
		initView();
		initControlView();
	}

	private void initView() {
		surfaceView = (TextureView) findViewById(R.id.preview_video);
		loading_pro = (ProgressBar) findViewById(R.id.loading_pro);
		// 根据屏幕大小自适应
		ImageView preview_video_space_layout = (ImageView) findViewById(R.id.preview_video_space_layout);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) preview_video_space_layout
				.getLayoutParams();
		// Makes the preview area square: its height equals the screen width.
		layoutParams.height = Util.getscreenwidth(this);
		preview_video_space_layout.setLayoutParams(layoutParams);

		RelativeLayout preview_layout = (RelativeLayout) findViewById(R.id.preview_layout);
		android.widget.RelativeLayout.LayoutParams layoutParams01 = (RelativeLayout.LayoutParams) preview_layout
				.getLayoutParams();
		layoutParams01.height = Util.getscreenwidth(this);
		preview_layout.setLayoutParams(layoutParams01);

		surfaceView.setSurfaceTextureListener(this);
		surfaceView.setOnClickListener(this);

		cover_img = (ImageView) findViewById(R.id.cover_img);

		imagePlay = (ImageView) findViewById(R.id.previre_play);
		imagePlay.setOnClickListener(this);

		// Without a cover, the first frame serves as cover and gives the aspect ratio; with a
		// cover, the size is read once the image loader has decoded it.
		if (coverPath == null) {
			Bitmap bmp = getVideoThumbnail();
			cover_img.setImageBitmap(bmp);
			if (bmp != null) {
				width = bmp.getWidth();
				height = bmp.getHeight();
				setpreviewsize();
			}

		} else {
			ImageLoader.getInstance().displayImage("file://" + coverPath,
					cover_img, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							width = loadedImage.getWidth();
							height = loadedImage.getHeight();
							setpreviewsize();
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}

	}

	// 设置视频预览尺寸
	private void setpreviewsize() {
		if (width > 0 && height > 0) {
			int screen_w = Util.getscreenwidth(this);
			RelativeLayout.LayoutParams layoutParams02 = (RelativeLayout.LayoutParams) surfaceView
					.getLayoutParams();
			// The longer side fills the screen width and the other is scaled with integer math,
			// multiplying first: a 1280x720 frame on a 1080-wide screen gives 1080 by
			// 720*1080/1280 = 607, and a 720x1280 frame gives 607 by 1080.
			if (width > height) {
				layoutParams02.width = screen_w;
				layoutParams02.height = height * screen_w / width;
			} else {
				layoutParams02.height = screen_w;
				layoutParams02.width = width * screen_w / height;
			}
			surfaceView.setLayoutParams(layoutParams02);
		}
	}

	// 如果用户没传第一张图片就取视频的第一帧图片作为第一帧。
	public Bitmap getVideoThumbnail() {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(moviePth);
			bitmap = retriever.getFrameAtTime();
			if (bitmap != null) {
				// The md5 of the movie path plus the current time names the saved frame, so each
				// call writes a new file; coverPath is built from the same name under
				// ResourceManager.TEMP_PATH.
				long time = System.currentTimeMillis();
				Util.saveBitmap(bitmap, Util.md5(moviePth + time), 100);
				coverPath = ResourceManager.TEMP_PATH
						+ "/"
						+ Util.md5(moviePth
								+ time);
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				// Released in finally so the retriever is freed whether or not a frame was read.
				retriever.release();
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}
		return bitmap;
	}

	private void initControlView() {
		musicArrayList.clear();
		// Position 0 means no music; selecting it points the preview back at the original movie.
		musicArrayList.add(new MediaMusic(-1));
		media_voice = (ImageView) findViewById(R.id.media_voice);
		media_voice.setOnClickListener(this);

		music_listview = (HorizontalListView) findViewById(R.id.music_listview);
		musicAdapter = new BackMusic_Adapter(this, musicArrayList);
		music_listview.setAdapter(musicAdapter);
		music_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the item that is already selected does nothing.
				if (position == musicAdapter.getSelectItem()) {

				} else {
					musicAdapter.setSelectItem(position);
					if (position == 0) {
						musicCurPth = "";
						movieTempPth = moviePth;
					} else {
						// Only the URL is recorded here; startplay then sees musicCurPth differ
						// from musicTempPth and rebuilds the preview with this track.
						musicCurPth = musicArrayList.get(position).mediaUrl;
					}
					// Pausing first stops the old stream before startplay possibly reloads the
					// player.
					pause();
					startplay();
				}
			}
		});

		getBackMusics();
	}

	protected final int GETBACKMUSICS_SUCC = 0;// 获取成功
	/**
	 * Created with the activity, so messages are handled on the UI thread, where the adapter may
	 * be updated.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETBACKMUSICS_SUCC:
				musicArrayList.addAll(musicTempList);
				musicAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	private void getBackMusics() {
		new Thread() {
			public void run() {
				musicTempList.clear();
				// Called with 1 and Integer.MAX_VALUE; the success message is sent whatever came
				// back, so an empty result simply adds no items.
				QueryUtils.getBackMusics(1, Integer.MAX_VALUE, musicTempList);
				handler.sendEmptyMessage(GETBACKMUSICS_SUCC);
			}
		}.start();
	}

	@Override
	protected void onStop() {
		// Leaving the screen pauses playback and shows the play button again, so returning needs a
		// tap to resume.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			imagePlay.setVisibility(View.VISIBLE);
		}
		super.onStop();
	}

	private void prepare(final Surface surface) {
		previewSurface = surface;
		// The player is built and prepared on a worker thread but not started, so the cover stays
		// visible until play is tapped.
		new Thread() {
			public void run() {
				try {
					mediaPlayer = new MediaPlayer();
					mediaPlayer.reset();

					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

					mediaPlayer.setDataSource(movieTempPth);

					mediaPlayer.setSurface(surface);

					mediaPlayer.prepare();

					// Starts from the first frame once prepared.
					mediaPlayer.seekTo(0);
					mediaPlayer.setOnCompletionListener(VideoBackMusicActivity.this);
					mediaPlayer
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								public void onPrepared(MediaPlayer mp) {
									setPreViewSize(mp);
								}
							});

				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private int width = 0, height = 0;

	/**
	 * A size already known from the intent or cover wins; the video's own dimensions are used only
	 * while width or height is still 0.
	 */
	private void setPreViewSize(MediaPlayer mp) {
		if (duration == 0L) {
			duration = mediaPlayer.getDuration();
		}

		if (width == 0 || height == 0) {
			if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
				width = mp.getVideoWidth();
				height = mp.getVideoHeight();
			}
		}

		// Resizes 500 ms later with the same arithmetic as setpreviewsize.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (width > 0 && height > 0) {
					int screen_w = Util
							.getscreenwidth(VideoBackMusicActivity.this);
					RelativeLayout.LayoutParams layoutParams01 = (RelativeLayout.LayoutParams) surfaceView
							.getLayoutParams();

					if (width > height) {
						layoutParams01.width = screen_w;
						layoutParams01.height = height * screen_w / width;
					} else {
						layoutParams01.height = screen_w;
						layoutParams01.width = width * screen_w / height;
					}

					surfaceView.setLayoutParams(layoutParams01);
				}
			}
		}, 500);
	}

	private void playView() {
		// Reloads movieTempPth from scratch and starts it off the UI thread; any exception is
		// swallowed, leaving the player stopped.
		new Thread() {
			public void run() {
				try {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(movieTempPth);
					mediaPlayer.prepare();
					mediaPlayer.start();
				} catch (Exception e) {
				}
			};
		}.start();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface,
			int surfaceWidth, int surfaceHeight) {
		this.surfaceTexture = surface;
		// Each time a texture becomes available, a new Surface and a new MediaPlayer are made for
		// it.
		prepare(new Surface(surfaceTexture));
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning false leaves releasing the SurfaceTexture to the app, as TextureView defines
		// it.
		return false;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview_video:// 点击屏幕暂停播放
			pause();
			break;
		case R.id.previre_play:// 点击播放键开始播放
			startplay();
			break;
		case R.id.media_voice:
			isNoSound = !isNoSound;
			media_voice
					.setBackgroundResource(isNoSound ? R.drawable.media_novoice
							: R.drawable.media_voice);
			// The silent copy is (re)checked on every toggle, including when sound is turned back
			// on. ffmpeg makes it on a worker thread; the player switches once it is there.
			noSoundThread = new Thread() {
				public void run() {
					noSoundMoviePath = removeSound();
					runOnUiThread(new Runnable() {
						public void run() {
							// isNoSound is read when the worker ends, so after quick double taps
							// the state current at that moment decides what plays.
							if (isNoSound) {
								playNoSoundView();
							} else {
								// Turning sound back on rebuilds the preview from the current
								// track choice.
								pause();
								playSoundView();
							}
						}
					});
				}
			};
			noSoundThread.start();
			break;
		default:
			break;
		}
	}

	private void playNoSoundView() {
		try {
			// Runs on the UI thread and reads noSoundMoviePath, which the worker set just before.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(noSoundMoviePath);
			mediaPlayer.prepare();
			mediaPlayer.start();
			imagePlay.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	private void playSoundView() {
		// With no track chosen, plays movieTempPth and marks the state as applied; with a track,
		// merges it again through saveVideo.
		if (musicCurPth.length() == 0) {
			musicTempPth = musicCurPth;
			playView();
		} else {
			saveVideo(true);
		}
		imagePlay.setVisibility(View.GONE);
	}

	private String removeSound() {
		// The name depends only on moviePth, so one silent copy per source video is made and
		// reused; ffmpeg runs only when the file is missing.
		String tempMoviePath = Environment.getExternalStorageDirectory() + "/Android/data/"
				+ getPackageName() + "/video" + "/"
				+ Util.md5(moviePth + "_nosound") + ".mp4";
		try {
			if (!new File(tempMoviePath).exists()) {
				FfmpegController mController = new FfmpegController(this, new File(
						Environment.getExternalStorageDirectory() + "/Android/data/"
								+ getPackageName() + "/video"));
				Clip mediaIn = new Clip(moviePth);
				mController.removeAudio(mediaIn, tempMoviePath, new ShellUtils.ShellCallback() {

					@Override
					public void shellOut(String shellLine) {
					}

					@Override
					public void processComplete(int exitValue) {
						if (exitValue != 0) {
							System.err.println("concat non-zero exit: "
									+ exitValue);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The path is returned whether or not ffmpeg succeeded; ffmpeg errors are only printed.
		return tempMoviePath;
	}

	private boolean isStateChanged() {
		// True when the selected track equals the one last applied, meaning the preview needs no
		// rebuild.
		return musicCurPth.equals(musicTempPth);
	}

	private void startplay() {
		// Example: picking track A sets musicCurPth to A while musicTempPth is empty, so saveVideo
		// runs and sets musicTempPth to A; a later play tap finds them equal and just resumes.
		if (isStateChanged()) {
			cover_img.setVisibility(View.GONE);
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
		} else {
			// Changed state with no track: play the original source again; with a track: merge it,
			// and the task plays the result.
			if (musicCurPth.length() == 0) {
				musicTempPth = musicCurPth;
				playView();
			} else {
				saveVideo(true);
			}
		}
		imagePlay.setVisibility(View.GONE);
	}

	/**
	 * 释放资源
	 * */
	public void StopAndRelease() {
		// stop can throw in some player states; the exception is caught so release of the surface
		// below still happens.
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
		}
		if (previewSurface != null) {
			previewSurface.release();
			previewSurface = null;
		}
		imagePlay.setVisibility(View.VISIBLE);
	}

	/**
	 * 暂停播放
	 * */
	private void pause() {
		// Expects the player that prepare builds; the play button reappears only if something was
		// actually playing.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			imagePlay.setVisibility(View.VISIBLE);

		}
	}

	private void next() {
		// A silent copy still being made is waited for, so the post gets the whole file.
		try {
			if (noSoundThread != null) {
				noSoundThread.join();
			}
		} catch (InterruptedException e) {
		}
		// When muted, the silent copy is posted and any track is ignored; otherwise movieTempPth,
		// which after a music preview is the merged file.
		LocalPhotoInfo mLocalPhotoInfo = new LocalPhotoInfo(coverPath,
				"file://" + coverPath, isNoSound ? removeSound() : movieTempPth, watermark);
		// The clip is appended to the shared ResourceManager.bitmapsList before the next screen
		// starts.
		ResourceManager.bitmapsList.add(mLocalPhotoInfo);
		Intent intent = new Intent(this, Activity_Dynamic_create.class);
		if (channelId != 0) {
			// 来自频道的返回频道
			intent.putExtra("showType", showType);
			intent.putExtra("channelId", channelId);
			intent.putExtra("channelName", channelName);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}

	// 创建菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// Item id 328 is the one onOptionsItemSelected matches to call next.
		MenuItem item_Edit = menu.add(0, 328, 0, getResources().getString(R.string.done));
		item_Edit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	// 菜单点击事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 328:
			next();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the menu each time the screen returns to the front.
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onBackPressed() {
		// Player and surface are freed before the activity finishes.
		StopAndRelease();
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in,
				R.anim.slide_out_to_right);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The play button returns when playback reaches the end.
		imagePlay.setVisibility(View.VISIBLE);
	}

	private void saveVideo(boolean ispreview) {
		// Record the selection before starting the task. Later isStateChanged checks read
		// musicTempPth; the task keeps its own copy in avPath.
		musicTempPth = musicCurPth;
		// The track becomes avPath and the original moviePth the video input, so merges always
		// start from the source video.
		new BackMusicVideos(ispreview, musicTempPth, moviePth).execute();
	}

	private class BackMusicVideos extends AsyncTask<String, Integer, String> {
		private String avPath, mvPath;
		private String tempMoviePath;
		private boolean isTempExsit = false;
		private boolean ispreview;

		private BackMusicVideos(boolean ispreview, String avPath, String mvPath) {
			this.avPath = avPath;
			this.mvPath = mvPath;
			this.ispreview = ispreview;
			// Named by the md5 of video path plus track URL, so the same pair reuses an existing
			// merged file.
			tempMoviePath = Environment.getExternalStorageDirectory() + "/Android/data/"
					+ getPackageName() + "/video" + "/"
					+ Util.md5(mvPath + avPath) + ".mp4";
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread; the spinner shows only when a merge is actually needed.
			if (new File(tempMoviePath).exists()) {
				isTempExsit = true;
			} else {
				loading_pro.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return isTempExsit ? tempMoviePath : downloadMusic();
		}

		private String downloadMusic() {
			boolean flag = true;
			// avPath is swapped for the local mp3 cache path; the download happens only when that
			// file is missing, and a failed download returns null.
			String musicUrl = avPath;
			avPath = ResourceManager.BACKMUSIC_CACHE_DIR + "/"
					+ Util.md5(musicUrl) + ".mp3";
			if (!new File(avPath).exists()) {
				flag = Util.downLoadFile(musicUrl, Util.type_backmusic);
			}
			return flag ? addBackMusic() : null;
		}

		private String addBackMusic() {
			try {
				FfmpegController mController = new FfmpegController(VideoBackMusicActivity.this,
						new File(Environment.getExternalStorageDirectory() + "/Android/data/"
								+ getPackageName() + "/video"));
				// Merge errors are printed only and the path is returned anyway, so onPostExecute
				// checks that the file exists.
				mController.combineAudioAndVideo(mvPath, avPath, tempMoviePath, new ShellUtils.ShellCallback() {

					@Override
					public void shellOut(String shellLine) {
					}

					@Override
					public void processComplete(int exitValue) {
						if (exitValue != 0) {
							System.err.println("concat non-zero exit: " + exitValue);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			return tempMoviePath;
		}

		@Override
		protected void onPostExecute(String value) {
			super.onPostExecute(value);
			if (loading_pro != null) {
				loading_pro.setVisibility(View.GONE);
			}
			// Null means the download failed; a missing file means the merge failed; both show the
			// error toast and restore the play button.
			if (value == null) {
				Toast.makeText(VideoBackMusicActivity.this, "添加背景音乐失败", Toast.LENGTH_SHORT)
						.show();
				imagePlay.setVisibility(View.VISIBLE);
			} else if (new File(value).exists()) {
				// For a preview, the merged file becomes the playback source; otherwise it
				// replaces moviePth and the flow goes on to next.
				if (ispreview) {
					movieTempPth = value;
					playView();
					cover_img.setVisibility(View.GONE);
				} else {
					moviePth = value;
					next();
				}
			} else {
				Toast.makeText(VideoBackMusicActivity.this, "添加背景音乐失败", Toast.LENGTH_SHORT)
						.show();
				imagePlay.setVisibility(View.VISIBLE);
			}
		}
	}
}

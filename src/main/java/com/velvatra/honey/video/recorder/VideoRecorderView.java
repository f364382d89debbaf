/*
 * A LinearLayout that shows a camera preview on a SurfaceView, records it in segments with
 * MediaRecorder, then joins the segments and hands the result to the next screen. record starts a
 * segment on a worker thread, plus a one-second timer that adds the finished lengths in timeLists
 * to the running segment. stop, on its own thread, waits for that start thread, then stops and
 * releases the recorder and reopens the camera. VideoPaths and timeLists stay matched index for
 * index, so deleteLastVideo can drop the newest segment from both. checkVideoDuration merges the
 * segments with mp4parser, passes the result through FfmpegController.transpose and opens
 * VideoBackMusicActivity, while the handler carries results from worker threads back to the views.
 */
package com.velvatra.honey.video.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.velvatra.honey.R;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.GoogleProgressBar;
import com.velvatra.honey.customview.ProgressView;
import com.velvatra.honey.customview.ProgressView.State;
import com.velvatra.honey.video.editor.VideoBackMusicActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ffmpeg.android.Clip;
import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.ShellUtils;

/**
 * 视频录制控件
 * 
 * 1. Camera 录制 2. 开始录制、停止录制
 * 
 */
public class VideoRecorderView extends LinearLayout implements
		MediaRecorder.OnErrorListener {

	/**
	 * This and the three views below come only from setProgressBar and stay null until it is
	 * called, yet record, stopRecord, deleteLastVideo and saving all use them.
	 */
	private TextView txtTimer;
	private ProgressView progressView;
	private RelativeLayout recorder_surface_space_layout;
	private GoogleProgressBar loading_pro;

	/**
	 * A new instance is made by initRecord for each segment and set to null by releaseRecord.
	 */
	private MediaRecorder mMediaRecorder;// 视频录制对象
	private SurfaceHolder mSurfaceHolder;// 视频预览显示holder
	private SurfaceView mSurfaceView;

	/**
	 * Open between initCamera and freeCameraResource; initCamera unlocks it for MediaRecorder, and
	 * freeCameraResource locks it again before release.
	 */
	private Camera mCamera;
	/* Camera 的参数对象 */
	private Camera.Parameters params;

	/**
	 * Holds the newest segment file while recording; during saving it is replaced first by the
	 * merged file and then by the transposed file, whose path toNext passes on.
	 */
	private File mVecordFile = null;// 文件

	private Context mContext;

	/**
	 * isSaving blocks camera and flash switching, deleting and a second save while
	 * checkVideoDuration runs; isRecording turns true only once MediaRecorder.start succeeds.
	 */
	boolean isSaving = false;
	boolean isRecording = false;
	boolean isFlashOn = false;

	/**
	 * Wall-clock start of the current segment in ms, read by the timer and by stopRecord to
	 * measure the segment.
	 */
	private long start_time = 0;
	private Timer mTimer;// 计时器
	private Thread recordThread;// 开始录制的线程，stop 等它结束
	private Thread stopThread;// 结束录制的线程

	/* 类型 */
	private int defaultCameraId = -1;// Camera的ID
	/**
	 * Holds a CameraInfo facing value, not a camera index; initCamera turns it into
	 * defaultCameraId, where -1 means Camera.open() with no index.
	 */
	private int cameraSelection = 0;// 0是后置摄像，1为前置摄像

	/**
	 * Set to 18000 ms in the constructor; passed to setMaxDuration and to the progress view, and
	 * compared with the timer's running total.
	 */
	private long mRecordMaxTime;// 一次拍摄最长时间
	private long mToalTime;// 已录制的总时间
	/**
	 * In ms: isCanNextTo needs at least 3000 ms of finished segments before the user may go on.
	 */
	private int recordingChangeTime = 3000;
	/**
	 * One duration in ms per finished segment, in recording order, summed by getToalTime, the
	 * timer and stopRecord.
	 */
	private ArrayList<Long> timeLists = new ArrayList<Long>();
	/**
	 * 640x480 is used both as the preview size and as the recorder frame size; because the output
	 * is turned a quarter turn, getVideoWidth, getVideoHeight and toNext swap the two.
	 */
	private int mWidth;// 视频分辨率宽度
	private int mHeight;// 视频分辨率高度
	private OnRecordFinishListener mOnRecordFinishListener;// 录制完成回调接口

	/**
	 * Segment file paths in recording order; createRecordDir(false) appends one and
	 * deleteLastVideo removes the last.
	 */
	private ArrayList<String> VideoPaths = new ArrayList<String>();

	protected final int UPDATARECORDTIME = 0;
	protected final int RECORD_COMPLETE = 1;
	protected final int DELETELASTVIDEO_SUCC = 2;
	protected final int CHECKVIDEODURATION_SUCC = 3;
	protected final int CHECKVIDEODURATION_FAILED = 4;

	/**
	 * Built with no Looper argument, so it runs on the thread that creates the view; the timer and
	 * worker threads post codes here for view updates.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATARECORDTIME:
				// Shows whole seconds: a running total of 5400 ms becomes 5 followed by two single
				// quotes.
				txtTimer.setText(String.valueOf((int) (mToalTime / 1000)) + "''");
				break;
			case RECORD_COMPLETE:
				if (mOnRecordFinishListener != null) {
					mOnRecordFinishListener.onRecordFinish();
				}
				break;
			case DELETELASTVIDEO_SUCC:
				// Counts only finished segments, so at the start of a segment or after a delete
				// the display falls back to the saved total.
				txtTimer.setText((String.valueOf((int) (getToalTime() / 1000))) + "''");
				break;
			case CHECKVIDEODURATION_SUCC:
				loading_pro.setVisibility(View.GONE);
				recorder_surface_space_layout.setBackgroundColor(Color.TRANSPARENT);
				// Registers the final file with the media store so that gallery apps can list it.
				MediaScannerConnection.scanFile(mContext, new String[]{mVecordFile.toString()}, null, null);
				break;
			case CHECKVIDEODURATION_FAILED:
				// Clearing isSaving lets the user try the save again, since the segment files are
				// still on disk.
				isSaving = false;
				loading_pro.setVisibility(View.GONE);
				recorder_surface_space_layout.setBackgroundColor(Color.TRANSPARENT);
				Toast.makeText(mContext, "提取视频失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/*
	 * custom Callback class
	 */
	private class CustomCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Preview needs an existing surface, so the camera is opened here rather than in
				// the constructor.
				initCamera();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// A recording still running is ended first, as the record button ends it, so the
			// recorder has let go of the camera before it is locked and released.
			if (isRecording) {
				mOnRecordFinishListener.onRecordFinish();
				try {
					stopThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			freeCameraResource();
		}
	}

	/**
	 * 录制完成回调接口
	 *
	 *
	 */
	public interface OnRecordFinishListener {
		/**
		 * 录制完成
		 */
		public void onRecordFinish();
	}

	/**
	 * Fixes the frame size and time limit before inflating video_recorder_view and registering the
	 * surface callback; the camera itself waits for surfaceCreated.
	 */
	public VideoRecorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// init data
		mWidth = 640;// 视频模式
		mHeight = 480;// 480P
		mRecordMaxTime = 18000;// 18s

		cameraSelection = Camera.CameraInfo.CAMERA_FACING_BACK;/* 定义初始调用的Camera属性 */

		LayoutInflater.from(context).inflate(R.layout.video_recorder_view, this);

		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(new CustomCallBack());
		// Push buffers are required for camera preview surfaces on older Android versions; newer
		// versions set this type themselves.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

	public VideoRecorderView(Context context) {
		this(context, null);
		mContext = context;
	}

	public VideoRecorderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
	}

	/*
	 * 初始化摄像头
	 */
	private void initCamera() throws IOException {
		/* 获得摄像头 */
		if (android.os.Build.VERSION.SDK_INT > 8) {
			// Camera.getNumberOfCameras needs SDK 9 or later, hence the check; the loop does not
			// stop at a match, so with two cameras of the same facing the higher index wins.
			int numberOfCameras = Camera.getNumberOfCameras();
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == cameraSelection) {
					defaultCameraId = i;
				}
			}
		}

		// Releases any camera already held, so a facing or flash switch reopens the camera with
		// fresh parameters.
		if (mCamera != null) {
			freeCameraResource();
		}

		try {
			if (defaultCameraId >= 0) {
				mCamera = Camera.open(defaultCameraId);
			} else {
				mCamera = Camera.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
			freeCameraResource();
		}

		// With no camera no preview starts, and initRecord later skips setCamera.
		if (mCamera != null) {
			setCameraParams();
			// Turns the preview a quarter turn to fit the portrait layout; the recorded file gets
			// its own rotation through setOrientationHint.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mSurfaceHolder);// 将Surface传递给Camera
			mCamera.startPreview();
			// Runs a single autofocus pass with no callback.
			mCamera.autoFocus(null);
			// Unlocking after the preview has started lets MediaRecorder take over the camera;
			// freeCameraResource locks it again before releasing it.
			mCamera.unlock();
		}

	}

	/*
	 * 设置摄像头参数
	 */
	private void setCameraParams() {
		if (mCamera != null) {
			params = mCamera.getParameters();
			params.set("orientation", "portrait");
			params.setPreviewSize(mWidth, mHeight);
			// The front camera always gets flash off; the back camera follows isFlashOn, with
			// torch mode keeping the light on for the whole recording.
			if(cameraSelection == Camera.CameraInfo.CAMERA_FACING_FRONT){
				params.setFlashMode(Parameters.FLASH_MODE_OFF);
			}else{
				if(!isFlashOn){
					params.setFlashMode(Parameters.FLASH_MODE_OFF);
				}else{
					params.setFlashMode(Parameters.FLASH_MODE_TORCH);
				}
			}
			 // Continuous video focus is set only when listed, because setParameters throws on
			 // values the camera rejects.
			 if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
	             params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
	         }  
			mCamera.setParameters(params);// 设置参数
		}
	}

	/*
	 * 停止照相机预览
	 */
	private void freeCameraResource() {
		if (mCamera != null) {
			// Order matters: stop the preview, take the camera back from the recorder with lock,
			// then release; setting it to null lets initCamera and this method run again.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.lock();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 创建视频文件目录
	 * 
	 */
	private void createRecordDir(boolean isOutFile) {
		// Segments and outputs all go to Android/data/<package>/video/ on external storage; mkdirs
		// also creates missing parents.
		File sampleDir = new File(Environment.getExternalStorageDirectory()
				+ "/" + "Android/data/" + mContext.getPackageName()+ "/video/");
		if (!sampleDir.exists()) {
			sampleDir.mkdirs();
		}
		File vecordDir = sampleDir;
		// The prefix is the MD5 of the current ms time; createTempFile adds its own unique part,
		// so two calls in the same ms still give different files.
		String md5Name = Util.md5(String.valueOf(System
				.currentTimeMillis()));
		try {
			// A false argument registers the file as a segment; record always passes false.
			mVecordFile = File.createTempFile(md5Name, ".mp4", vecordDir);
			if(!isOutFile){
				VideoPaths.add(mVecordFile.getAbsolutePath());
			}
		} catch (IOException e) {
		}
	}

	/*
	 * 初始化录制
	 */
	private void initRecord() throws IOException {
		// A fresh recorder for each segment; the calls below keep MediaRecorder's required order:
		// sources, output format, encoders and sizes, output file, then prepare and start.
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.reset();
		if (mCamera != null){ 
			mMediaRecorder.setCamera(mCamera);
		}
		mMediaRecorder.setOnErrorListener(this);
		mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		/* ①Set the video source to be used for recording */
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		/* Set the audio source to be used for recording */
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		/* ②Set the format of the output file produced during recording. */
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		/* ③Set the audio encoder to be used for recording. If this method is not called, the output file will not contain an audio track */
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		/* ④Set the video frame size for recording. */
		mMediaRecorder.setVideoSize(mWidth, mHeight);// 设置拍摄视频尺寸，并且影响最终视频尺寸
		/* ⑤Set the video encoding bit rate for recording. */
		mMediaRecorder.setVideoEncodingBitRate(8 * 1024 * 1024);
		// Front gets 270 and back gets 90 degrees; both are a quarter turn, which is why width and
		// height are swapped downstream.
		if (cameraSelection == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			mMediaRecorder.setOrientationHint(270);
		} else {
			mMediaRecorder.setOrientationHint(90);
		}
		/* ⑥Set the video encoder to be used for recording. */
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
		// 录制最大时间
		mMediaRecorder.setMaxDuration((int) mRecordMaxTime);
		/* ⑦Set the path of the output file to be produced. */
		mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
		/* ensures sensible parameters are put in place before the MediaRecorder instance can be started */
		mMediaRecorder.prepare();
		// If start throws, isRecording stays false and the prepared recorder is left for stop to
		// clean up.
		try {
			mMediaRecorder.start();
			isRecording = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 录制视频
	 * 
	 * @param onRecordFinishListener
	 *            达到指定时间之后回调接口
	 */
	public void record(final OnRecordFinishListener onRecordFinishListener) {
		this.mOnRecordFinishListener = onRecordFinishListener;
		// File creation and prepare run off the calling thread; stop joins this thread so that it
		// never stops a recorder still being set up.
		recordThread = new Thread() {
			@Override
			public void run() {
				try {
					createRecordDir(false);
					initRecord();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		recordThread.start();

		// These steps run at once on the calling thread while the recorder may still be starting,
		// so start_time can come slightly before the real start.
		progressView.setCurrentState(State.START);
		start_time = System.currentTimeMillis();
		handler.sendEmptyMessage(DELETELASTVIDEO_SUCC);

		mTimer = new Timer();
		// First tick after one second, then every second: finished segments of 4000 and 3000 ms
		// plus 2500 ms into the current one give 9500, shown as 9; from 18000 on, RECORD_COMPLETE
		// is sent on every tick until the timer is cancelled.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mToalTime = 0;
				for (int i = 0; i < timeLists.size(); i++) {
					mToalTime += timeLists.get(i);
				}
				mToalTime += System.currentTimeMillis() - start_time;
				handler.sendEmptyMessage(UPDATARECORDTIME);
				// 达到最长录制时间
				if (mToalTime >= mRecordMaxTime) {
					handler.sendEmptyMessage(RECORD_COMPLETE);
				}
			}
		}, 1000, 1000);
	}
	
	/**
	 * Runs the whole stop sequence on a new thread and returns at once; surfaceDestroyed joins
	 * that thread.
	 */
	public void stop(){
		stopThread = new Thread() {
			@Override
			public void run() {
				try {
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
					// A quick stop waits until record's thread has started the recorder.
					recordThread.join();
					// The recorder is stopped before release so the file is finished, then the
					// camera is reopened so the preview runs for the next segment.
					stopRecord();
					releaseRecord();
					freeCameraResource();
					initCamera();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		stopThread.start();
	}

	/*
	 * 停止录制
	 */
	public void stopRecord() {
		// 多次记录片断时间
		long vDuration = System.currentTimeMillis() - start_time;
		// The length comes from the wall clock since start_time, not from the file itself.
		timeLists.add(vDuration);
		long mTime = 0;
		for (int i = 0; i < timeLists.size(); i++) {
			mTime += timeLists.get(i);
		}
		progressView.setCurrentState(State.PAUSE);
		// The progress bar gets the running total, so segments of 4000 and 3000 ms place markers
		// at 4000 and 7000.
		progressView.putProgressList((int) mTime);
		if (mTimer != null){
			mTimer.cancel();
		}
		if (mMediaRecorder != null) {
			// The error listener is removed before stop, so an error raised while stopping does
			// not reset the recorder through onError.
			mMediaRecorder.setOnErrorListener(null);
			mMediaRecorder.setPreviewDisplay(null);
			boolean stopped = false;
			try {
				mMediaRecorder.stop();
				stopped = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isRecording = false;
			// A stop that fails (one right after the start, before any frame) leaves no usable
			// file, so that part is dropped again.
			if (!stopped) {
				deleteLastVideo();
			}
		}
	}

	/*
	 * 释放录制资源
	 */
	private void releaseRecord() {

		// release frees the native recorder; the field is cleared even if release threw, so
		// initRecord always starts from nothing.
		if (mMediaRecorder != null) {
			mMediaRecorder.setOnErrorListener(null);
			try {
				mMediaRecorder.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mMediaRecorder = null;
	}

	/**
	 * Also hands the 18000 ms limit to the progress view so its bar scales to the full recording
	 * time.
	 */
	public void setProgressBar(ProgressView progressView, TextView txtTimer, RelativeLayout recorder_surface_space_layout, GoogleProgressBar loading_pro) {
		this.progressView = progressView;
		this.progressView.setTotalTime(mRecordMaxTime);
		this.txtTimer = txtTimer;
		this.loading_pro = loading_pro;
		this.recorder_surface_space_layout = recorder_surface_space_layout;
		this.recorder_surface_space_layout.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * 获取总时间
	 */
	public long getToalTime() {
		// Sums finished segments only; a segment still recording is not counted.
		long mTime = 0;
		for (int i = 0; i < timeLists.size(); i++) {
			mTime += timeLists.get(i);
		}
		return mTime;
	}

	/**
	 * 获取文件
	 */
	public File getmVecordFile() {
		return mVecordFile;
	}

	/**
	 * Swapped because the recording carries a quarter-turn rotation, so the 640x480 frame plays
	 * back as 480 wide and 640 high.
	 */
	public int getVideoWidth() {
		return mHeight;
	}

	public int getVideoHeight() {
		return mWidth;
	}
	
	/**
	 * Removes the newest segment's file, path, duration and progress marker together, keeping the
	 * lists matched; does nothing while recording or saving, or when either list is empty.
	 */
	public void deleteLastVideo(){
		if (!isRecording && VideoPaths.size() != 0 && timeLists.size() != 0 && !isSaving){
			new File(VideoPaths.get(VideoPaths.size() - 1)).delete();
			VideoPaths.remove(VideoPaths.size() - 1);
			timeLists.remove(timeLists.size() - 1);
			progressView.removeLastProgress();
			handler.sendEmptyMessage(DELETELASTVIDEO_SUCC);
		}
		
	}
	
	/**
	 * True once finished segments add up to at least 3000 ms; 2900 ms gives false.
	 */
	public boolean isCanNextTo(){
		if (getToalTime() >= recordingChangeTime)
			return true;
		return false;
	}
	

	/**
	 * 提取视频
	 * @param channelId
	 */
	public void checkVideoDuration(final int showType, final int channelId, final String channelName) {
		// isSaving stops a second tap from starting a second save; the failure message or a finished
		// save clears it.
		if(!isSaving) {
			// Set on the calling thread before the worker starts, so a tap right after already
			// sees it.
			isSaving = true;
			loading_pro.setVisibility(View.VISIBLE);
			recorder_surface_space_layout.setBackgroundColor(mContext.getResources().getColor(R.color.black_half_aphla));
			new Thread() {
				@Override
				public void run() {
					// With one segment nothing is merged and that segment is transposed; with none
					// mVecordFile is used as is and may be null, and transpose then fails in its
					// catch block.
					if (VideoPaths.size() == 1) {
						mVecordFile = new File(VideoPaths.get(0));
					}
					// Two or more segments are merged first; a failed merge skips transpose
					// entirely.
					boolean concatIsSuccess = VideoPaths.size() < 2 ? true : combineVideos();
					if (concatIsSuccess) {
						boolean transposeSucced = transpose();
						handler.sendEmptyMessage(transposeSucced ? CHECKVIDEODURATION_SUCC
								: CHECKVIDEODURATION_FAILED);
						// Segment files are deleted only after a successful transpose, so after a
						// failure they stay on disk for another try; after success the recorder
						// starts empty.
						if (transposeSucced) {
							// toNext sends the transposed file, which is not one of the segments,
							// so deleting the segments afterwards leaves it intact.
							toNext(showType, channelId, channelName);
							for (int j = 0; j < VideoPaths.size(); j++) {
								new File(VideoPaths.get(j)).delete();
							}
							VideoPaths.clear();
							timeLists.clear();
							isSaving = false;
						}
					} else {
						// In this branch concatIsSuccess is false, so the failure code is sent and
						// the handler clears isSaving.
						handler.sendEmptyMessage(concatIsSuccess ? CHECKVIDEODURATION_SUCC
								: CHECKVIDEODURATION_FAILED);
					}
				}
			}.start();
		}
	}
	
	/**
	 * Builds a Movie from each segment, gathers all audio tracks and all video tracks in recording
	 * order, appends each group into one track and writes a new MP4; it returns true only when
	 * that file has content.
	 */
	private boolean combineVideos() {
		try {
			List<Movie> Movies = new LinkedList<Movie>();
			List<Track> videoTracks = new LinkedList<Track>();
			List<Track> audioTracks = new LinkedList<Track>();
			for (int i = 0; i < VideoPaths.size(); i++) {
				FileInputStream fis = new FileInputStream(VideoPaths.get(i));
				Movie movie = MovieCreator.build(VideoPaths.get(i));
				Movies.add(movie);
				fis.close();
			}
			for (int i = 0; i < Movies.size(); i++) {
				for (Track t : Movies.get(i).getTracks()) {
					// soun and vide are the MP4 handler types for sound and video; tracks of any
					// other type are left out.
					if (t.getHandler().equals("soun")) {
						audioTracks.add(t);
					}
					if (t.getHandler().equals("vide")) {
						videoTracks.add(t);
					}
				}
			}

			Movie result = new Movie();
			// A track kind is added only when some segment has it.
			if (audioTracks.size() > 0) {
				result.addTrack(new AppendTrack(
						audioTracks.toArray(new Track[audioTracks.size()])));
			}
			if (videoTracks.size() > 0) {
				result.addTrack(new AppendTrack(
						videoTracks.toArray(new Track[videoTracks.size()])));
			}

			Container out = new DefaultMp4Builder().build(result);
			// Written beside the segments, named after the MD5 of the current time, with no random
			// part.
			String outPath = Environment.getExternalStorageDirectory() + "/"
					+ "Android/data/" + mContext.getPackageName() + "/video/"
					+ Util.md5(String.valueOf(System.currentTimeMillis()))
					+ ".mp4";

			FileOutputStream fos = new FileOutputStream(outPath);
			FileChannel fco = fos.getChannel();

			fco.position(0);
			out.writeContainer(fco);
			fco.close();
			fos.close();
			mVecordFile = new File(outPath);
			// mVecordFile now names the merged file; the segment files stay for the caller to
			// delete.
			return mVecordFile != null && mVecordFile.length() != 0;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 视频翻转处理
	 */
	private boolean transpose() {
		try {
			String outPath = Environment.getExternalStorageDirectory() + "/"
					+ "Android/data/" + mContext.getPackageName() + "/video/"
					+ Util.md5(String.valueOf(System.currentTimeMillis()))
					+ ".mp4";
			FfmpegController mController = new FfmpegController(mContext,
					mVecordFile.getParentFile());
			Clip clip = new Clip(mVecordFile.getAbsolutePath());
			mController.getInfo(clip);
			mController.transpose(clip, outPath, new ShellUtils.ShellCallback() {
				@Override
				public void shellOut(String msg) {
				}

				@Override
				public void processComplete(int exitValue) {
					if (exitValue != 0) {
						// A nonzero exit is only logged; the length check below decides the
						// result.
						System.err.println("concat non-zero exit: " + exitValue);
					}
				}
			});
			mVecordFile = new File(outPath);
			// File.length is 0 for a missing file, so output that was never written counts as a
			// failure.
			return mVecordFile != null && mVecordFile.length() != 0L;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 跳转至下一步
	 * @param showType
	 * @param channelId
	 * @param channelName
	 */
	private void toNext(int showType, int channelId, String channelName) {
		Intent intent = new Intent(mContext, VideoBackMusicActivity.class);
		// The extras carry the swapped frame size as strings, matching getVideoWidth and
		// getVideoHeight.
		intent.putExtra("moviePath", mVecordFile.getAbsolutePath());
		intent.putExtra("width", String.valueOf(mHeight));
		intent.putExtra("height", String.valueOf(mWidth));
		intent.putExtra("watermark", 1);
		// Channel extras are added only for a nonzero channelId; 0 means no channel.
		if (channelId != 0){
			intent.putExtra("showType", showType);
			intent.putExtra("channelId", channelId);
			intent.putExtra("channelName", channelName);
		}
		
		// The cast below requires mContext to be an Activity, or it throws ClassCastException.
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}
	
	
	/**
	 * 切换摄像头灯光
	 */
	public void flashlight(TextView recorder_flashlight_txt) {
		// Toggles only on devices with a flash and only when idle; reopening the camera applies
		// the new mode through setCameraParams.
		if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && !isRecording && !isSaving){
			isFlashOn = !isFlashOn;
			if (!isFlashOn){
				recorder_flashlight_txt.setText("已关闭");
			}else{
				recorder_flashlight_txt.setText("已打开");
			}
			try {
				initCamera();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 切换前后摄像头
	 */
	public void frontcamera(TextView recorder_flashlight_txt) {
		if (!isRecording && !isSaving) {
			// Flips between back and front; the front label always reads off because
			// setCameraParams turns its flash off, while isFlashOn is kept for switching back.
			cameraSelection = cameraSelection == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
			if(cameraSelection == Camera.CameraInfo.CAMERA_FACING_FRONT){
				recorder_flashlight_txt.setText("已关闭");
			}else{
				if(!isFlashOn){
					recorder_flashlight_txt.setText("已关闭");
				}else{
					recorder_flashlight_txt.setText("已打开");
				}
			}
			try {
				initCamera();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		if (mr != null) {
			try {
				// reset returns the recorder to its idle state, so it must be set up again before
				// any further start.
				mr.reset();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}

/*
 * Drives the app's video screens under Robolectric against real media files. ffmpeg makes small
 * clips, and ffprobe or ffmpeg reads back the files the screens write, so each test checks
 * lengths, sizes, audio channels or pixels of real output. Recorder tests work without a camera:
 * each part file the recorder creates is overwritten with a prepared clip. Editor tests start a
 * screen with a clip path in its intent and drive its views and menu. FfmpegRetriever serves every
 * test's MediaMetadataRetriever calls, and ResourceManager.bitmapsList and
 * Fragment_Dynamic_create.coverPath are static state that tests clear before they read it.
 */
package com.velvatra.honey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.FeedPublicListenerCallBack;
import com.velvatra.honey.common.LocalPhotoInfo;
import com.velvatra.honey.common.MediaMusic;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.httpUtils.QueryUtils;
import com.velvatra.honey.video.editor.VideoBackMusicActivity;
import com.velvatra.honey.video.editor.VideoCoversActivity;
import com.velvatra.honey.video.editor.VideoTrimActivity;
import com.velvatra.honey.video.recorder.VideoRecorderActivity;
import com.velvatra.honey.video.recorder.VideoRecorderView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import zy.com.youmi.honey.view.HorizontalListView;

/** Video posts: record, trim, pick a cover, add background music, post; on small videos made by ffmpeg. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoTest.FfmpegRetriever.class)
public class VideoTest {

	/** The recorder screen with a back camera; its preview surface comes up as on a screen: the camera opens. */
	private static VideoRecorderActivity recorderScreen() {
		// A back-facing camera with id 0 is registered before the activity is built, so the
		// recorder finds a camera when it opens one.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		VideoRecorderActivity activity = Robolectric.buildActivity(VideoRecorderActivity.class).setup().get();
		// The surface callbacks are called by hand over a copy of the list, so a callback that
		// adds or removes callbacks while it runs does not break the loop.
		ShadowSurfaceView.FakeSurfaceHolder holder = previewHolder(activity);
		for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks()))
			cb.surfaceCreated(holder);
		return activity;
	}

	private static ShadowSurfaceView.FakeSurfaceHolder previewHolder(VideoRecorderActivity activity) {
		// The preview SurfaceView is nested in the recorder view, so it is looked up through that
		// view.
		SurfaceView surface = (SurfaceView) activity.findViewById(R.id.videoRecorderView).findViewById(R.id.surfaceview);
		return shadowOf(surface).getFakeSurfaceHolder();
	}

	/**
	 * Holds the record button for holdMillis. The recorder's shadow writes nothing: ffmpeg makes a part of
	 * seconds where the recorder writes, as the camera would; parts lists the part files made so far.
	 */
	private static void recordPart(VideoRecorderActivity activity, List<String> parts, int seconds, long holdMillis)
			throws Exception {
		// The recorder's output folder under external storage; new parts are found by the files
		// that appear here.
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName() + "/video");
		activity.findViewById(R.id.btn_recorder).performClick();
		long start = System.currentTimeMillis();
		// dir.list() is null until the folder exists; more files than parts already known means
		// this click has created the new part's file.
		Backend.until(() -> dir.list() != null && dir.list().length > parts.size());
		// Only names not seen in earlier calls are overwritten, so earlier parts keep their
		// content. The part's length is therefore seconds, not the hold time: a 1.6 s hold with
		// seconds 2 gives a 2 s part.
		for (String name : dir.list())
			if (!parts.contains(name)) {
				parts.add(name);
				phoneVideo(new File(dir, name), seconds);
			}
		// The hold is timed from the start click, so the stop click comes no sooner than
		// holdMillis after it.
		Backend.until(() -> System.currentTimeMillis() - start > holdMillis);
		activity.findViewById(R.id.btn_recorder).performClick();
	}

	/**
	 * Records two parts, goes on to the music screen, and checks the joined movie's frames, length
	 * and rotation, a cover taken from it, and the recorder afterwards.
	 */
	@Test
	public void recordTwoPartsJoinsThemUprightForMusic() throws Exception {
		VideoRecorderActivity activity = recorderScreen();
		VideoRecorderView recorder = (VideoRecorderView) activity.findViewById(R.id.videoRecorderView);
		List<String> parts = new ArrayList<>();
		for (int part = 1; part <= 2; part++) {
			recordPart(activity, parts, 2, 1600);
			// Total time in ms must pass the time held so far: over 1600 after part one and over
			// 3200 after part two.
			long recorded = 1600L * part;
			Backend.until(() -> recorder.getToalTime() > recorded);
		}
		activity.findViewById(R.id.btn_recorder_next).performClick();
		Backend.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoBackMusicActivity.class.getName(), next.getComponent().getClassName());
		File movie = new File(next.getStringExtra("moviePath"));
		// the frames as stored: portrait, the scene's top (red) at the top, its bottom (blue) at the bottom
		File ppm = new File(work(), "joined.ppm");
		// -noautorotate decodes the frames as stored, ignoring any rotation tag, and one frame is
		// written as a binary PPM.
		run("/usr/bin/ffmpeg", "-v", "error", "-y", "-noautorotate", "-i", movie.getPath(), "-frames:v", "1", ppm.getPath());
		byte[] picture = Files.readAllBytes(ppm.toPath());
		// The header is 13 bytes. Pixels follow as R, G, B bytes, row by row, 48 to a row.
		String header = "P6\n48 64\n255\n";
		assertEquals(header, new String(picture, 0, header.length(), StandardCharsets.US_ASCII));
		// Each offset points at a red byte. Top is row 2, column 24: 13 + 3 * (2 * 48 + 24) = 373.
		// Bottom is row 61, column 24: 13 + 3 * 2952 = 8869. In the scene, rows 0 to 15 are red
		// and the rest are blue.
		int top = header.length() + 3 * (2 * 48 + 24), bottom = header.length() + 3 * (61 * 48 + 24);
		assertTrue((picture[top] & 0xff) > 128 && (picture[bottom] & 0xff) < 128);
		// Two 2 s parts join to about 4 s, whatever the hold time.
		assertEquals(4.0, seconds(movie), 0.3);
		// it carries no rotation: the cover chosen on its strip, read as a phone reads it (rotation applied), is upright
		assertEquals("", probe(movie, "v:0", "stream_side_data=rotation"));
		// The strip gets the joined movie, with its first frame as the starting cover.
		Intent covers = new Intent(context(), VideoCoversActivity.class).putExtra("moviePath", movie.getPath())
				.putExtra("imagePath", frame(movie, new File(work(), "joined.jpg")).getPath());
		VideoCoversActivity strip = Robolectric.buildActivity(VideoCoversActivity.class, covers).setup().get();
		SeekBar seek = (SeekBar) strip.findViewById(R.id.cover_seekbar);
		// The grid is filled off the main thread; ten entries is the count the wait expects before
		// it picks.
		Backend.until(() -> ((GridView) strip.findViewById(R.id.cover_listview)).getAdapter().getCount() == 10);
		// Progress is in ms of the movie (the cover test finds a max of about 4000 for 4 s), so
		// 1000 picks the frame at 1 s.
		seek.setProgress(1000);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		shadowOf(strip).clickMenuItem(328);
		// The test reads the cover from Fragment_Dynamic_create.coverPath after the menu click.
		Bitmap cover = BitmapFactory.decodeFile(Fragment_Dynamic_create.coverPath);
		assertEquals(48, cover.getWidth());
		// A width of 48, red near the top and blue near the bottom mean the cover is upright.
		assertTrue(Color.red(cover.getPixel(24, 2)) > 128 && Color.red(cover.getPixel(24, 61)) < 128);
		// back on the recorder the saved parts are gone: next asks for a new recording
		activity.findViewById(R.id.btn_recorder_next).performClick();
		assertEquals("视频录制时间太短", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void partDeletedBeforeSavingIsLeftOut() throws Exception {
		VideoRecorderActivity activity = recorderScreen();
		VideoRecorderView recorder = (VideoRecorderView) activity.findViewById(R.id.videoRecorderView);
		List<String> parts = new ArrayList<>();
		// a part of 3 s, then one of 1 s
		for (int seconds : new int[] { 3, 1 }) {
			// before is read for each part, so each wait needs this part's time added and the
			// recorder idle again. The holds are 200 ms over the part lengths: 3200 ms, then 1200
			// ms.
			long before = recorder.getToalTime();
			recordPart(activity, parts, seconds, seconds * 1000 + 200);
			Backend.until(() -> recorder.getToalTime() > before && !(Boolean) ReflectionHelpers.getField(recorder, "isRecording"));
		}
		// the second part is deleted: the first alone is saved
		activity.findViewById(R.id.btn_recorder_delete).performClick();
		activity.findViewById(R.id.btn_recorder_next).performClick();
		// The wait ends on either outcome. If a toast came instead of a started screen, the next
		// assertion fails with the toast text as its message.
		Backend.until(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(ShadowToast.getTextOfLatestToast(), next);
		// Only the 3 s part is left in the saved movie.
		assertEquals(3.0, seconds(new File(next.getStringExtra("moviePath"))), 0.3);
	}

	@Test
	public void leavingTheScreenWhileRecordingEndsThePart() throws Exception {
		VideoRecorderActivity activity = recorderScreen();
		VideoRecorderView recorder = (VideoRecorderView) activity.findViewById(R.id.videoRecorderView);
		activity.findViewById(R.id.btn_recorder).performClick();
		// The wait holds until the click has set isRecording. The 300 ms sleep then gives a part
		// of at least that length, which the total is checked against.
		Backend.until(() -> (Boolean) ReflectionHelpers.getField(recorder, "isRecording"));
		Thread.sleep(300);
		// the screen goes to the background: its preview surface goes away while the recorder runs
		ShadowSurfaceView.FakeSurfaceHolder holder = previewHolder(activity);
		// The same copied-list loop as in recorderScreen, now calling surfaceDestroyed.
		for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks()))
			cb.surfaceDestroyed(holder);
		// the part is kept as after a tap on stop, and the camera is let go
		assertFalse(ReflectionHelpers.getField(recorder, "isRecording"));
		assertTrue(recorder.getToalTime() >= 300);
		assertTrue(activity.findViewById(R.id.btn_recorder_delete).isEnabled());
		// A null mCamera shows the camera object was released.
		assertNull(ReflectionHelpers.getField(recorder, "mCamera"));
	}

	@Test
	@Config(shadows = QuickStopRecorder.class)
	public void stopRightAfterStartDropsTheEmptyPart() throws Exception {
		VideoRecorderActivity activity = recorderScreen();
		VideoRecorderView recorder = (VideoRecorderView) activity.findViewById(R.id.videoRecorderView);
		// The camera before recording is kept so that a reopened camera can be told apart from it.
		Object camera = ReflectionHelpers.getField(recorder, "mCamera");
		activity.findViewById(R.id.btn_recorder).performClick();
		// A start and a stop in a row; under QuickStopRecorder the stop throws.
		activity.findViewById(R.id.btn_recorder).performClick();
		// the stop ends when the camera is opened again
		Backend.until(() -> ReflectionHelpers.getField(recorder, "mCamera") != null
				&& ReflectionHelpers.getField(recorder, "mCamera") != camera);
		// the recorder could not stop: nothing is counted and the recorder is idle again
		assertFalse(ReflectionHelpers.getField(recorder, "isRecording"));
		assertEquals(0, recorder.getToalTime());
		// VideoPaths is the recorder's list of part files; it must stay empty.
		assertEquals(0, ((List<?>) ReflectionHelpers.getField(recorder, "VideoPaths")).size());
	}

	@Test
	public void trimKeepsTheChosenRangeUpright() throws Exception {
		VideoTrimActivity activity = openTrim();
		TextView rangeText = (TextView) activity.findViewById(R.id.rangeTime_txt);
		// A 4 s clip shows its whole range in this format.
		assertEquals("04.0 ''", rangeText.getText().toString());
		// Moving the end thumb to 85% of the bar's width brings the 4 s range to between 3 and 4
		// s.
		dragEndTo(activity, 0.85f);
		// The '' marks are stripped before the seconds are parsed.
		double range = Double.parseDouble(rangeText.getText().toString().replace("''", "").trim());
		assertTrue(range >= 3 && range < 4);

		shadowOf(activity).clickMenuItem(328);
		Backend.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoBackMusicActivity.class.getName(), next.getComponent().getClassName());
		File movie = new File(next.getStringExtra("moviePath"));
		// The output must be 48 wide and 64 high, although the clip from video() is 64x48.
		assertEquals("48,64", probe(movie, "v:0", "stream=width,height"));
		// The written movie's length matches the range shown, within 0.3 s.
		assertEquals(range, seconds(movie), 0.3);
	}

	@Test
	public void rangeUnderThreeSecondsIsRefused() throws Exception {
		VideoTrimActivity activity = openTrim();
		// Half the bar's width leaves about 2 s of the 4 s clip.
		dragEndTo(activity, 0.5f);
		// The label shows a message instead of a time.
		assertEquals("小于3秒将不会进行裁剪", ((TextView) activity.findViewById(R.id.rangeTime_txt)).getText().toString());

		shadowOf(activity).clickMenuItem(328);
		assertEquals("裁剪长度不符合要求", ShadowToast.getTextOfLatestToast());
		// No screen may be started after the refused click.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void coverIsTheFrameChosenOnTheStrip() throws Exception {
		File movie = video(new File(work(), "cover.mp4"), 4);
		File cover = frame(movie, new File(work(), "cover.jpg"));
		Intent intent = new Intent(context(), VideoCoversActivity.class).putExtra("moviePath", movie.getPath())
				.putExtra("imagePath", cover.getPath());
		VideoCoversActivity activity = Robolectric.buildActivity(VideoCoversActivity.class, intent).setup().get();
		SeekBar strip = (SeekBar) activity.findViewById(R.id.cover_seekbar);
		GridView frames = (GridView) activity.findViewById(R.id.cover_listview);
		Backend.until(() -> frames.getAdapter().getCount() == 10);
		// The seekbar spans the 4 s movie in ms, within 100.
		assertEquals(4000, strip.getMax(), 100);
		// Cleared so that picked holds only the frame requests made from here on.
		FfmpegRetriever.picked.clear();
		strip.setProgress(2000);
		shadowOf(strip).getOnSeekBarChangeListener().onStopTrackingTouch(strip);

		shadowOf(activity).clickMenuItem(328);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Activity_Dynamic_create.class.getName(), next.getComponent().getClassName());
		// Progress 2000 ms became exactly one request, at 2,000,000 µs.
		assertEquals(Arrays.asList(2000000L), FfmpegRetriever.picked);
		BitmapFactory.Options size = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the size, without decoding pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(Fragment_Dynamic_create.coverPath, size);
		// The cover is 64 wide, the stored clip's own width.
		assertEquals(64, size.outWidth);
	}

	@Test
	public void musicReplacesTheSoundBeforePosting() throws Exception {
		// The music list and the stereo tone come from the backend started here.
		Backend.start();
		File movie = video(new File(work(), "music.mp4"), 3);
		File cover = frame(movie, new File(work(), "music.jpg"));
		// Width and height are passed as strings, and watermark as an int.
		Intent intent = new Intent(context(), VideoBackMusicActivity.class).putExtra("moviePath", movie.getPath())
				.putExtra("imagePath", cover.getPath()).putExtra("width", "64").putExtra("height", "48")
				.putExtra("watermark", 1);
		VideoBackMusicActivity activity = Robolectric.buildActivity(VideoBackMusicActivity.class, intent).setup().get();
		// the preview surface comes up as on a screen: the player is made
		TextureView preview = (TextureView) activity.findViewById(R.id.preview_video);
		preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 48);
		HorizontalListView musics = (HorizontalListView) activity.findViewById(R.id.music_listview);
		// Both the four music items and a player must exist before a pick.
		Backend.until(() -> musics.getChildCount() == 4 && ReflectionHelpers.getField(activity, "mediaPlayer") != null);
		// Item 2's name is checked before that item is picked.
		assertEquals("微风", ((TextView) musics.getChildAt(2).findViewById(R.id.music_name_txt)).getText().toString());

		// Position and id are both 2.
		musics.performItemClick(musics.getChildAt(2), 2, 2);
		// The wait ends when cover_img is GONE after the pick.
		Backend.until(() -> activity.findViewById(R.id.cover_img).getVisibility() == View.GONE);
		// Cleared so that get(0) below is the entry made by the menu click.
		ResourceManager.bitmapsList.clear();
		shadowOf(activity).clickMenuItem(328);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Activity_Dynamic_create.class.getName(), next.getComponent().getClassName());
		LocalPhotoInfo post = ResourceManager.bitmapsList.get(0);
		// The post keeps the cover given in the intent.
		assertEquals(cover.getPath(), post.imagePth);
		// the tone is the backend's stereo MP3, the recording's sound was mono
		assertEquals("2", probe(new File(post.moviePth), "a:0", "stream=channels"));
		assertEquals("1", probe(movie, "a:0", "stream=channels"));
		// The merged file keeps the 3 s length.
		assertEquals(3.0, seconds(new File(post.moviePth)), 0.3);
	}

	/** The music screen's preview surface comes up as on a screen; the player once it has prepared the video. */
	private static MediaPlayer preparedPlayer(VideoBackMusicActivity activity) throws Exception {
		// The surface listener is called by hand. The player is then read by reflection until its
		// shadow reports PREPARED, so the caller can press play at once.
		TextureView preview = (TextureView) activity.findViewById(R.id.preview_video);
		preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 48);
		Backend.until(() -> ReflectionHelpers.getField(activity, "mediaPlayer") != null && shadowOf(
				(MediaPlayer) ReflectionHelpers.getField(activity, "mediaPlayer")).getState() == ShadowMediaPlayer.State.PREPARED);
		return ReflectionHelpers.getField(activity, "mediaPlayer");
	}

	@Test
	public void playbackStoppedWithTheScreenCanBeResumed() throws Exception {
		File movie = video(new File(work(), "resume.mp4"), 3);
		File cover = frame(movie, new File(work(), "resume.jpg"));
		// the player plays the file for 100 s (Robolectric's player knows only what a test registers)
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getPath()), new ShadowMediaPlayer.MediaInfo(100000, 0));
		Intent intent = new Intent(context(), VideoBackMusicActivity.class).putExtra("moviePath", movie.getPath())
				.putExtra("imagePath", cover.getPath());
		ActivityController<VideoBackMusicActivity> screen = Robolectric.buildActivity(VideoBackMusicActivity.class, intent).setup();
		VideoBackMusicActivity activity = screen.get();
		MediaPlayer player = preparedPlayer(activity);
		View play = activity.findViewById(R.id.previre_play);
		play.performClick();
		assertTrue(player.isPlaying());

		// the screen is left while the video plays and comes back: the play button goes on
		screen.pause().stop().restart().resume();
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		// A second tap must play the same player object again after the round trip.
		assertTrue(player.isPlaying());
	}

	@Test
	public void muteMakesTheSilentCopyWhileTheScreenGoesOn() throws Exception {
		File movie = video(new File(work(), "mute.mp4"), 3);
		File cover = frame(movie, new File(work(), "mute.jpg"));
		Intent intent = new Intent(context(), VideoBackMusicActivity.class).putExtra("moviePath", movie.getPath())
				.putExtra("imagePath", cover.getPath());
		VideoBackMusicActivity activity = Robolectric.buildActivity(VideoBackMusicActivity.class, intent).setup().get();
		// The silent copy's path is the app's video folder plus the md5 of the movie path with
		// "_nosound" appended.
		String silent = Environment.getExternalStorageDirectory() + "/Android/data/" + activity.getPackageName()
				+ "/video/" + Util.md5(movie.getPath() + "_nosound") + ".mp4";
		// Both sources are registered at 3000 ms, so the player can prepare whichever one it is
		// given.
		for (String path : new String[] { movie.getPath(), silent })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		MediaPlayer player = preparedPlayer(activity);

		// the tap returns while ffmpeg makes the silent copy: the player still has the video with sound
		activity.findViewById(R.id.media_voice).performClick();
		assertEquals(DataSource.toDataSource(movie.getPath()), shadowOf(player).getDataSource());
		// done at once waits for the copy: the post is the whole video without sound
		ResourceManager.bitmapsList.clear();
		shadowOf(activity).clickMenuItem(328);
		File post = new File(ResourceManager.bitmapsList.get(0).moviePth);
		assertEquals(silent, post.getPath());
		// ffprobe prints nothing when the file has no audio stream.
		assertEquals("", probe(post, "a", "stream=index"));
		assertEquals(3.0, seconds(post), 0.3);
		// Later, the player must be switched to the silent copy.
		Backend.until(() -> DataSource.toDataSource(silent).equals(shadowOf(player).getDataSource()));
	}

	@Test
	public void eachTrackIsMergedUnderItsOwnName() throws Exception {
		Backend.start();
		File movie = video(new File(work(), "tracks.mp4"), 3);
		File cover = frame(movie, new File(work(), "tracks.jpg"));
		Intent intent = new Intent(context(), VideoBackMusicActivity.class).putExtra("moviePath", movie.getPath())
				.putExtra("imagePath", cover.getPath());
		VideoBackMusicActivity activity = Robolectric.buildActivity(VideoBackMusicActivity.class, intent).setup().get();
		TextureView preview = (TextureView) activity.findViewById(R.id.preview_video);
		preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 48);
		HorizontalListView musics = (HorizontalListView) activity.findViewById(R.id.music_listview);
		Backend.until(() -> musics.getChildCount() == 4 && ReflectionHelpers.getField(activity, "mediaPlayer") != null);

		// tracks 2, 3 and 1 picked in a row: the later picks come while track 2 is still being merged
		for (int track : new int[] { 2, 3, 1 })
			musics.performItemClick(musics.getChildAt(track), track, track);
		String dir = Environment.getExternalStorageDirectory() + "/Android/data/" + activity.getPackageName() + "/video/";
		// Merged files are named by the md5 of the movie path plus the track's mediaUrl, so each
		// track has its own file.
		String first = dir + Util.md5(movie.getPath() + ((MediaMusic) musics.getAdapter().getItem(1)).mediaUrl) + ".mp4";
		String third = dir + Util.md5(movie.getPath() + ((MediaMusic) musics.getAdapter().getItem(3)).mediaUrl) + ".mp4";
		// Track 1 was picked last, so the wait ends when the screen holds its file. Then -f md5
		// prints a hash of each file's decoded audio, and different hashes mean the two files hold
		// different sound.
		Backend.until(() -> first.equals(ReflectionHelpers.getField(activity, "movieTempPth")));
		// the file kept for track 3 has track 3's sound, not track 1's (picked last)
		assertNotEquals(run("/usr/bin/ffmpeg", "-v", "error", "-i", first, "-map", "0:a", "-f", "md5", "-"),
				run("/usr/bin/ffmpeg", "-v", "error", "-i", third, "-map", "0:a", "-f", "md5", "-"));
	}

	@Test
	public void postUploadsTheVideoThenTheCover() throws Exception {
		// Signs a user in on the backend; the user's userId is used to read the stored post back.
		UserProfile me = Backend.signIn(context(), "video poster");
		File movie = video(new File(work(), "post.mp4"), 2);
		// The movie's bytes as sent, compared later with the download.
		byte[] sent = Files.readAllBytes(movie.toPath());
		File cover = frame(movie, new File(work(), "post.jpg"));
		Fragment_Dynamic_create.coverPath = null; // no cover picked on VideoCoversActivity
		ResourceManager.bitmapsList.clear();
		ResourceManager.bitmapsList.add(new LocalPhotoInfo(cover.getPath(), "file://" + cover.getPath(), movie.getPath(), 1));
		Activity_Dynamic_create activity = Robolectric.buildActivity(Activity_Dynamic_create.class).setup().get();
		List<Feed> done = new ArrayList<>();
		// Completion adds the feed and an error adds null, so done gets an entry either way and
		// the wait below also ends on failure.
		MyApplication.getInstance().addFeedPublicCallbackObject(new FeedPublicListenerCallBack() {
			public void publicProgress(Feed feed, int percent) {
			}

			public void publicStart(Feed feed) {
			}

			public void publicComplete(Feed feed) {
				done.add(feed);
			}

			public void publicError(Feed feed) {
				done.add(null);
			}
		});
		activity.findViewById(R.id.btn_public).performClick();
		// Runs the main looper 500 ms ahead, so work posted after the click can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Backend.until(() -> !done.isEmpty());

		assertNotNull("upload failed", done.get(0));
		Feed stored = new Feed();
		// The post is read back from the backend by its dynamicId into stored.
		assertTrue(QueryUtils.getDynamicsDetail(me.userId, done.get(0).dynamicId, stored));
		assertEquals(1, stored.dynamicType);
		try (InputStream in = new URL(stored.mediaUrl).openStream()) {
			// The downloaded video must match the file sent, byte for byte.
			assertArrayEquals(sent, in.readAllBytes());
		}
		assertTrue(stored.pictureUrl.startsWith("http"));
	}

	// ---- the screens' parts ----

	private VideoTrimActivity openTrim() throws Exception {
		// A 4 s clip, so the range starts at 4 s before any drag.
		File movie = video(new File(work(), "trim.mp4"), 4);
		Intent intent = new Intent(context(), VideoTrimActivity.class).putExtra("moviePath", movie.getPath());
		return Robolectric.buildActivity(VideoTrimActivity.class, intent).setup().get();
	}

	/** Drags the range's end thumb from the right end to fraction of the bar's width. */
	private static void dragEndTo(VideoTrimActivity activity, float fraction) {
		// The range bar is the first child of seekbar_placeholder.
		View bar = ((ViewGroup) activity.findViewById(R.id.seekbar_placeholder)).getChildAt(0);
		int w = bar.getWidth();
		// The touch positions depend on the width, and 0 means no layout has happened.
		assertTrue(w > 0);
		float y = bar.getHeight() / 2f;
		// Down at w - 1 grabs the thumb at the right end; the move and the up go to w * fraction,
		// such as 85 px on a 100 px bar for 0.85. The event times are 0, 10 and 20 ms.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w - 1, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, w * fraction, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, w * fraction, y, 0));
	}

	// ---- videos made and read by ffmpeg ----

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static File work() {
		// The cache folder is made if it is missing and shared by every clip and frame in the
		// tests.
		File dir = new File(context().getCacheDir(), "videotest");
		dir.mkdirs();
		return dir;
	}

	/**
	 * A video of ffmpeg's test picture with a 1 kHz tone, 64x48, MPEG-4 and mono AAC in MP4 as
	 * MediaRecorder makes with MPEG_4_SP and AAC.
	 */
	static File video(File f, int seconds) throws Exception {
		// 15 fps with a key frame every 15 frames, one each second; -shortest ends the file at the
		// shorter input.
		run("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=15:duration=" + seconds,
				"-f", "lavfi", "-i", "sine=frequency=1000:duration=" + seconds, "-c:v", "mpeg4", "-g", "15", "-c:a",
				"aac", "-ac", "1", "-shortest", f.getPath());
		return f;
	}

	/**
	 * What a phone's camera stores for a 48x64 scene (its top quarter red, the rest blue), as
	 * VideoRecorderView records it: the frames a quarter turn counterclockwise (64x48), with a
	 * rotation that turns them upright when shown (ffmpeg 5.1 writes that for the tag rotate=270).
	 */
	static File phoneVideo(File f, int seconds) throws Exception {
		// camera.mp4 is one shared scratch file, rewritten on each call.
		File stored = new File(work(), "camera.mp4");
		// drawbox fills the top 16 of 64 rows red, and transpose=2 turns the frame 90 degrees
		// counterclockwise, giving 64x48.
		run("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=blue:size=48x64:rate=15:duration=" + seconds,
				"-f", "lavfi", "-i", "sine=frequency=1000:duration=" + seconds, "-vf",
				"drawbox=w=48:h=16:color=red:t=fill,transpose=2", "-c:v", "mpeg4", "-g", "15", "-c:a", "aac", "-ac", "1",
				"-shortest", stored.getPath());
		// -c copy only rewrites the container to add the rotate tag. f is the recorder's own file,
		// so it is replaced.
		run("/usr/bin/ffmpeg", "-v", "error", "-y", "-i", stored.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=270",
				f.getPath());
		return f;
	}

	/** The first picture of a video as JPEG. */
	static File frame(File movie, File jpg) throws Exception {
		// Only the first frame is written, as a JPEG.
		run("/usr/bin/ffmpeg", "-v", "error", "-y", "-i", movie.getPath(), "-frames:v", "1", jpg.getPath());
		return jpg;
	}

	static String probe(File f, String stream, String entries) throws Exception {
		// csv=p=0 prints bare values, comma-separated, such as "48,64"; the output is trimmed.
		return run("/usr/bin/ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", entries, "-of", "csv=p=0",
				f.getPath()).trim();
	}

	static double seconds(File f) throws Exception {
		// The container's duration, in seconds, from ffprobe.
		return Double.parseDouble(run("/usr/bin/ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
				"csv=p=0", f.getPath()).trim());
	}

	static String run(String... cmd) throws Exception {
		// stderr is merged into stdout and read to the end before waitFor, so the process cannot
		// stall on a full pipe. The exit code must be 0, with the command and its output in the
		// failure message.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(String.join(" ", cmd) + "\n" + out, 0, p.waitFor());
		return out;
	}

	/** MediaRecorder as a device has it when stop comes before the first frame: stop fails. */
	@Implements(MediaRecorder.class)
	public static class QuickStopRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			// Every call to stop throws, in the test that uses this shadow.
			throw new RuntimeException("stop failed");
		}
	}

	/**
	 * MediaMetadataRetriever as a device has it, reading files with ffmpeg: the length and the
	 * picture at a time (Robolectric's own shadow knows only what a test registers).
	 */
	@Implements(MediaMetadataRetriever.class)
	public static class FfmpegRetriever {
		/** The times of the single frames asked for by getFrameAtTime(long, int), in order. */
		static final List<Long> picked = new ArrayList<>();
		/**
		 * A counter shared by every instance, so each frame gets a new file name.
		 */
		private static int frames;
		private String path;

		@Implementation
		protected void setDataSource(String path) {
			// A missing file fails at once, before any path is kept.
			if (!new File(path).isFile())
				throw new IllegalArgumentException(path);
			this.path = path;
		}

		@Implementation
		protected String extractMetadata(int key) {
			// Only the length is answered, in ms: 4.02 s becomes "4020". Any other key, or no
			// source, gives null.
			if (key != MediaMetadataRetriever.METADATA_KEY_DURATION || path == null)
				return null;
			try {
				return String.valueOf(Math.round(seconds(new File(path)) * 1000));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Implementation
		protected Bitmap getFrameAtTime(long timeUs, int option) {
			// The time is recorded before the frame is made, so a failed read still shows in
			// picked.
			picked.add(timeUs);
			return frameAt(timeUs);
		}

		@Implementation
		protected Bitmap getFrameAtTime() {
			// The no-argument form takes the frame at 0 and is not recorded in picked.
			return frameAt(0);
		}

		private Bitmap frameAt(long timeUs) {
			if (path == null)
				throw new IllegalStateException();
			try {
				File png = new File(work(), "frame" + (++frames) + ".png");
				// -ss before -i seeks to timeUs / 1e6 seconds; 2000000 µs gives 2.0.
				run("/usr/bin/ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(timeUs / 1e6), "-i", path, "-frames:v",
						"1", png.getPath());
				// If no frame is found at that time, ffmpeg writes no file and the result is null.
				return png.isFile() ? BitmapFactory.decodeFile(png.getPath()) : null;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		/**
		 * Nothing is held between calls except the path, so there is nothing to free.
		 */
		@Implementation
		protected void release() {
		}
	}
}

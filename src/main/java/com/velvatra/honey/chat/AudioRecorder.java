/*
 * Records microphone audio as AMR narrow-band into a file under RECORD_CACHE_DIR, named at
 * construction. start must come before stop, and a MediaRecorder exists only between them. Both
 * failure paths release it and report an IOException.
 */
package com.velvatra.honey.chat;

import android.media.MediaRecorder;

import com.velvatra.honey.common.ResourceManager;

import java.io.File;
import java.io.IOException;

/**
 * 语音消息录音：用 MediaRecorder 从麦克风录 AMR 到 RECORD_CACHE_DIR/名字.amr。
 */
public class AudioRecorder {

	private MediaRecorder recorder;
	private File recorderFile;

	/**
	 * @param name 录音文件名（不带扩展名），例如录音开始的时间
	 */
	public AudioRecorder(String name) {
		recorderFile = new File(ResourceManager.RECORD_CACHE_DIR, name + ".amr");
	}

	/**
	 * 开始录音
	 */
	public void start() throws IOException {
		File dir = recorderFile.getParentFile();
		// Creates the cache folder on demand so setOutputFile does not point into a missing
		// directory.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(recorderFile.getAbsolutePath());
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			// Released on failure so the microphone is not held and getAmplitude reads 0 again.
			recorder.release();
			recorder = null;
			throw new IOException("录音启动失败", e);
		}
	}

	/**
	 * 停止录音并释放录音机；录得太短、没有声音数据时 MediaRecorder 停止会失败，这时报 IOException
	 */
	public void stop() throws IOException {
		// Stop without a running recording, or a second stop, does nothing.
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			throw new IOException("录音停止失败", e);
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 上次取值以来的最大振幅（0 到 32767），未在录音时为 0
	 */
	public double getAmplitude() {
		if (recorder != null) {
			return recorder.getMaxAmplitude();
		}
		return 0;
	}

	public File getRecorderFile() {
		return recorderFile;
	}
}

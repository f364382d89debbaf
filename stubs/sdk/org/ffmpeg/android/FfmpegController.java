/*
 * Stand-in for FfmpegController of the android-ffmpeg-java library (org.ffmpeg.android), which runs
 * an ffmpeg binary bundled with the app. Here each job runs Debian's /usr/bin/ffmpeg with
 * ProcessBuilder in the working folder given to the constructor, waits for it, hands every line
 * it prints (log and "time=" progress, stderr merged into stdout) to ShellCallback.shellOut and then
 * its exit code to processComplete, on the caller's thread.
 */
package org.ffmpeg.android;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Video jobs done by the ffmpeg command.
 */
public class FfmpegController {
	private static final String TAG = "FFMPEG";
	private static final String FFMPEG_BIN = "/usr/bin/ffmpeg";
	/** "Duration: 00:01:05.50," in ffmpeg's description of an input. */
	private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

	private final File mFileTemp;

	/**
	 * fileTemp is the working folder of the jobs and holds their intermediate files; it is made if
	 * missing.
	 */
	public FfmpegController(Context context, File fileTemp) {
		mFileTemp = fileTemp;
		mFileTemp.mkdirs();
	}

	/**
	 * Reads the file's length into in.duration when the caller has not set a range length.
	 */
	public void getInfo(final Clip in) throws IOException, InterruptedException {
		List<String> cmd = command();
		cmd.add("-i");
		cmd.add(in.path);
		// ffmpeg describes the input and ends with an error because no output is named.
		execFFMPEG(cmd, new ShellUtils.ShellCallback() {
			@Override
			public void shellOut(String shellLine) {
				Matcher m = DURATION.matcher(shellLine);
				if (m.find() && in.duration < 0) {
					in.duration = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
							+ Double.parseDouble(m.group(3));
				}
			}

			@Override
			public void processComplete(int exitValue) {
			}
		});
	}

	/**
	 * Cuts the range startTime + duration of mediaIn, streams copied, into a temporary file in the
	 * working folder named after outPath, and returns its path (the caller deletes it).
	 */
	public String trimVideo(Clip mediaIn, String outPath, ShellUtils.ShellCallback sc)
			throws IOException, InterruptedException {
		String tempPath = new File(mFileTemp, "trim_" + new File(outPath).getName()).getAbsolutePath();
		List<String> cmd = command();
		if (mediaIn.startTime != null) {
			cmd.add("-ss");
			cmd.add(mediaIn.startTime);
		}
		cmd.add("-i");
		cmd.add(mediaIn.path);
		if (mediaIn.duration >= 0) {
			cmd.add("-t");
			cmd.add(String.format(Locale.US, "%f", mediaIn.duration));
		}
		cmd.add("-c");
		cmd.add("copy");
		cmd.add(tempPath);
		execFFMPEG(cmd, sc);
		return tempPath;
	}

	/**
	 * Turns the picture of mediaIn a quarter turn clockwise (frames w x h become h x w), scaled
	 * first to mediaIn.width x mediaIn.height when those are set, and writes outPath. The frames are
	 * taken as stored: a rotation that the file carries is not applied first, and outPath carries
	 * none (ffmpeg copies the input's to its output, and a player would turn the frames once more).
	 */
	public void transpose(Clip mediaIn, String outPath, final ShellUtils.ShellCallback sc)
			throws IOException, InterruptedException {
		String filter = "transpose=1";
		if (mediaIn.width > 0 && mediaIn.height > 0) {
			// The H.264 encoder needs even sizes.
			filter = "scale=" + (mediaIn.width & ~1) + ":" + (mediaIn.height & ~1) + "," + filter;
		}
		List<String> cmd = command();
		cmd.add("-noautorotate");
		cmd.add("-i");
		cmd.add(mediaIn.path);
		cmd.add("-vf");
		cmd.add(filter);
		cmd.add("-pix_fmt");
		cmd.add("yuv420p");
		String turnedPath = new File(mFileTemp, "turned_" + new File(outPath).getName()).getAbsolutePath();
		cmd.add(turnedPath);
		// The encoding's lines (its progress) go to sc; its exit shows in the second pass's.
		execFFMPEG(cmd, sc == null ? null : new ShellUtils.ShellCallback() {
			@Override
			public void shellOut(String shellLine) {
				sc.shellOut(shellLine);
			}

			@Override
			public void processComplete(int exitValue) {
			}
		});
		// A stream-copy pass clears the rotation (setting it while encoding does nothing).
		List<String> copy = command();
		copy.add("-i");
		copy.add(turnedPath);
		copy.add("-c");
		copy.add("copy");
		copy.add("-metadata:s:v:0");
		copy.add("rotate=0");
		copy.add(outPath);
		execFFMPEG(copy, sc);
		new File(turnedPath).delete();
	}

	/**
	 * Writes the video of mediaIn without its sound to outPath.
	 */
	public void removeAudio(Clip mediaIn, String outPath, ShellUtils.ShellCallback sc)
			throws IOException, InterruptedException {
		List<String> cmd = command();
		cmd.add("-i");
		cmd.add(mediaIn.path);
		cmd.add("-an");
		cmd.add("-c:v");
		cmd.add("copy");
		cmd.add(outPath);
		execFFMPEG(cmd, sc);
	}

	/**
	 * Writes the video of videoPath with the sound of audioPath to outPath, as long as the shorter
	 * of the two.
	 */
	public void combineAudioAndVideo(String videoPath, String audioPath, String outPath,
			ShellUtils.ShellCallback sc) throws IOException, InterruptedException {
		List<String> cmd = command();
		cmd.add("-i");
		cmd.add(videoPath);
		cmd.add("-i");
		cmd.add(audioPath);
		cmd.add("-map");
		cmd.add("0:v:0");
		cmd.add("-map");
		cmd.add("1:a:0");
		cmd.add("-c:v");
		cmd.add("copy");
		cmd.add("-c:a");
		cmd.add("aac");
		cmd.add("-shortest");
		cmd.add(outPath);
		execFFMPEG(cmd, sc);
	}

	/** ffmpeg, not reading keys from stdin, overwriting outputs. */
	private List<String> command() {
		List<String> cmd = new ArrayList<String>();
		cmd.add(FFMPEG_BIN);
		cmd.add("-nostdin");
		cmd.add("-hide_banner");
		cmd.add("-y");
		return cmd;
	}

	private void execFFMPEG(List<String> cmd, ShellUtils.ShellCallback sc)
			throws IOException, InterruptedException {
		Log.d(TAG, String.join(" ", cmd));
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.directory(mFileTemp);
		pb.redirectErrorStream(true);
		Process process = pb.start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		try {
			String line;
			// readLine also splits at '\r', which ffmpeg puts between progress reports.
			while ((line = reader.readLine()) != null) {
				if (sc != null) {
					sc.shellOut(line);
				}
			}
		} finally {
			reader.close();
		}
		int exitValue = process.waitFor();
		if (sc != null) {
			sc.processComplete(exitValue);
		}
	}
}

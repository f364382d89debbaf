/*
 * Stand-in for ShellUtils of the android-ffmpeg-java library (org.ffmpeg.android). Only its
 * callback type is used: FfmpegController reports each output line of the ffmpeg process and its
 * exit code through it.
 */
package org.ffmpeg.android;

/**
 * Shell helpers; here only the callback of a run command.
 */
public class ShellUtils {

	/**
	 * Output and end of a command.
	 */
	public interface ShellCallback {
		/** One line the command printed (ffmpeg prints its log and progress on stderr). */
		public void shellOut(String shellLine);

		/** The command ended with exitValue (0 is success). */
		public void processComplete(int exitValue);
	}
}

/*
 * Stand-in for Clip of the android-ffmpeg-java library (org.ffmpeg.android): a media file and the
 * part of it to work on, read by the stand-in FfmpegController.
 */
package org.ffmpeg.android;

/**
 * A media file, an optional range and an optional output size.
 */
public class Clip {
	/** The file. */
	public String path;
	/** Start of the range, "HH:mm:ss.SSS" or seconds; null for the beginning. */
	public String startTime;
	/** Length of the range in seconds; -1 for the rest of the file. */
	public double duration = -1;
	/** Output size in pixels; -1 to keep the size. */
	public int width = -1;
	public int height = -1;

	public Clip(String path) {
		this.path = path;
	}
}

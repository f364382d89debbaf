/*
 * Describes one media file; FileComparator sorts these by the modification time of path.
 */
package com.velvatra.honey.common;

public class MediaFile {
	public String displayName;
	public String path;
	public int id;
	public long size;
	public String width;
	public String height;
	public String duration;
}

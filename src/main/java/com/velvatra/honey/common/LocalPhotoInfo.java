/*
 * Holds the paths for one chosen local item. Feed takes uri as its pictureUrl, and a non-null
 * moviePth makes the Feed a video.
 */
package com.velvatra.honey.common;

public class LocalPhotoInfo {
	public String imagePth;
	public String moviePth;
	public String uri;
	public int watermark=0;

	public LocalPhotoInfo(String imagePth, String uri, String moviePth) {

		this.uri = uri;
		this.imagePth = imagePth;
		this.moviePth = moviePth;
	}

    public LocalPhotoInfo(String imagePth, String uri, String moviePth,
			int watermark) {
		super();
		this.imagePth = imagePth;
		this.moviePth = moviePth;
		this.uri = uri;
		this.watermark = watermark;
	}
}

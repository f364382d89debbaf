package com.velvatra.honey.common;

import android.view.View;

/**
 * Data passed along with an action on one post: its list position, its view, the post and the
 * changeType below.
 */
public class HandlerBody_DynamicPhotos {
	public int curposition=0;
	public View v;
	public DynamicsPhotos dynamicsPhotos;
	public String content;
	/*
	 * 0 delete
	 * 1 change as public
	 * 2 change to private 
	 * 3 download
	 * */
	public int changeType=0;
}

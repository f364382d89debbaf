/*
 * Supplies square frame thumbnails, one ImageView per bitmap in the list, and reuses the view the
 * list hands back. The side length starts at 0. Until notifyDataSetChanged(int) stores a size,
 * cells keep the inflated layout's own size. After that, every getView gives the cell fixed
 * AbsListView layout params of that size.
 */
package com.velvatra.honey.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velvatra.honey.R;

import java.util.ArrayList;

/**
 * 视频帧条：一行正方形的帧图，边长由 notifyDataSetChanged(itemSize) 给出。
 */
public class Cover_Adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Bitmap> coverList;
	/** 每帧的边长（像素），0 表示还没给出 */
	private int itemSize = 0;

	public Cover_Adapter(Context context, ArrayList<Bitmap> coverList) {
		this.mInflater = LayoutInflater.from(context);
		this.coverList = coverList;
	}

	@Override
	public int getCount() {
		return coverList.size();
	}

	@Override
	public Object getItem(int position) {
		return coverList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView cover_img;
		if (convertView == null) {
			cover_img = (ImageView) mInflater.inflate(R.layout.video_cover_listcell, parent, false);
		} else {
			cover_img = (ImageView) convertView;
		}
		// With 0 the layout params are left alone, so a reused cell keeps whatever size it last
		// had.
		if (itemSize > 0) {
			cover_img.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
		}
		cover_img.setImageBitmap(coverList.get(position));
		return cover_img;
	}

	/**
	 * 按新的边长刷新
	 */
	public void notifyDataSetChanged(int itemSize) {
		this.itemSize = itemSize;
		notifyDataSetChanged();
	}
}

/*
 * Shows a horizontal list of background-music choices, with one cell per MediaMusic in the list
 * passed in. The adapter holds that list directly and does not copy it. getView reuses cells
 * through a ViewHolder tag and stops any cover download still tied to a reused ImageView. A cell
 * with id -1 gets the built-in no-music cover and label. Any other cell gets its cover from
 * ImageLoader and shows its name. setSelectItem stores a single index and redraws the list, and
 * getView tints only that cell's frame and name.
 */
package com.velvatra.honey.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvatra.honey.R;
import com.velvatra.honey.common.MediaMusic;

import java.util.ArrayList;

/**
 * 背景音乐横向列表：每项是音乐封面和名字，选中项的封面加框。id 为 -1 的一项是"无音乐"。
 */
public class BackMusic_Adapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<MediaMusic> musicList;
	private DisplayImageOptions options;
	/** 选中的位置，默认是第 0 项（无音乐） */
	private int selectItem = 0;

	public BackMusic_Adapter(Context context, ArrayList<MediaMusic> musicList) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.musicList = musicList;
		// Covers fall back to the no-music drawable both while loading and when loading fails.
		// RGB_565 uses two bytes per pixel instead of four and has no alpha.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.backmusic_none)
				.showImageOnFail(R.drawable.backmusic_none)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return musicList.size();
	}

	@Override
	public Object getItem(int position) {
		return musicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.video_backmusic_listcell, parent, false);
			holder = new ViewHolder();
			holder.cover_layout = (FrameLayout) convertView.findViewById(R.id.cover_layout);
			holder.cover_img = (ImageView) convertView.findViewById(R.id.music_cover_img);
			holder.name_txt = (TextView) convertView.findViewById(R.id.music_name_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Without this cancel, a slow download started for the cell's earlier position could
			// finish later and overwrite the cover of the item now shown.
			ImageLoader.getInstance().cancelDisplayTask(holder.cover_img);
		}

		MediaMusic mMusic = musicList.get(position);
		if (mMusic.id == -1) {
			holder.cover_img.setImageResource(R.drawable.backmusic_none);
			holder.name_txt.setText(R.string.backmusic_none);
		} else {
			ImageLoader.getInstance().displayImage(mMusic.coverUrl, holder.cover_img, options);
			// A null name is shown as an empty string, so no text from a reused cell is left
			// behind.
			holder.name_txt.setText(mMusic.name == null ? "" : mMusic.name);
		}

		boolean selected = position == selectItem;
		// Only the selected cell gets a coloured frame. The others get a fully transparent one,
		// which also clears any colour a reused cell still carries.
		holder.cover_layout.setBackgroundColor(selected ? mContext.getResources().getColor(R.color.leftmenu_select_on_color)
				: 0x00000000);
		holder.name_txt.setTextColor(mContext.getResources().getColor(
				selected ? R.color.leftmenu_select_on_color : R.color.leftmenu_text_color));
		return convertView;
	}

	public int getSelectItem() {
		return selectItem;
	}

	/**
	 * 选中 position 并刷新列表
	 */
	public void setSelectItem(int position) {
		this.selectItem = position;
		notifyDataSetChanged();
	}

	class ViewHolder {
		FrameLayout cover_layout;
		ImageView cover_img;
		TextView name_txt;
	}
}

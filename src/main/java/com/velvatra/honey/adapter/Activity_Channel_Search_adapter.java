/*
 * Lists channel search results as rows with a square icon, a name and a photo count. Tapping a row
 * opens Activity_Channel_Dynamics and passes the Channel serialized in the Intent extras under the
 * key "channel".
 */
package com.velvatra.honey.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvatra.honey.Activity_Channel_Dynamics;
import com.velvatra.honey.R;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.Util;

import java.util.List;

public class Activity_Channel_Search_adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<Channel> channel_list;
	private RelativeLayout.LayoutParams mImageViewLayoutParams;
	private DisplayImageOptions options;

	public Activity_Channel_Search_adapter(Context context, List<Channel> list) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		channel_list = list;
		// Icons skip the memory cache but are cached on disk, and are decoded as RGB_565, which
		// uses two bytes per pixel. resetViewBeforeLoading clears a recycled row's old icon before
		// the new one arrives.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(false)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Square icon side is one sixth of the screen width after 6 px, with integer division: a
		// 1080 px screen gives (1080 - 6) / 6 = 179 px.
		int width = (Util.getscreenwidth(context) - 6) / 6;
		mImageViewLayoutParams = new RelativeLayout.LayoutParams(width, width);
	}

	@Override
	public int getCount() {
		return channel_list.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null; the row data lives only in channel_list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_channel_search_listcell, null);
			mHolder = new ViewHolder();
			mHolder.main_layout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
			mHolder.img = (ImageView) convertView.findViewById(R.id.img);
			mHolder.txt01 = (TextView) convertView.findViewById(R.id.txt01);
			mHolder.txt02 = (TextView) convertView.findViewById(R.id.txt02);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final Channel mChannel = channel_list.get(position);
		String iconUrl = mChannel.iconUrl;
		// Every row shares this one LayoutParams instance, so all icons get the same size.
		mHolder.img.setLayoutParams(mImageViewLayoutParams);
		ImageLoader.getInstance().displayImage(iconUrl, mHolder.img, options);

		String name = mChannel.name;
		mHolder.txt01.setText(name);
		String photoCount = "已产生" + mChannel.photoCount + "张图片";
		mHolder.txt02.setText(photoCount);
		mHolder.main_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, Activity_Channel_Dynamics.class);
				Bundle bundle = new Bundle();
				// putSerializable requires Channel to be Serializable; the receiving screen gets a
				// deserialized copy.
				bundle.putSerializable("channel", mChannel);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public RelativeLayout main_layout;
		public ImageView img;
		public TextView txt01;
		public TextView txt02;
	}

}

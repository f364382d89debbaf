/*
 * Lets the user pick a channel from a list whose position 0 is a search header and whose positions
 * 1..n show channels_list[position - 1]. Two view types keep recycled rows matched to the right
 * layout. Tapping a channel stores it in the static Fragment_Dynamic_create.mChannel and finishes
 * the host activity. The remove button appears only on the row whose id matches the constructor's
 * nonzero channelId; it sets that field to null and finishes the activity instead. The header cast
 * requires the host context to be an Activity_Channel_Select.
 */
package com.velvatra.honey.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvatra.honey.Activity_Channel_Select;
import com.velvatra.honey.Fragment_Dynamic_create;
import com.velvatra.honey.R;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;

import java.util.ArrayList;

public class Activity_Channel_select_adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * The initial empty list is replaced by the constructor's argument.
	 */
	private ArrayList<Channel> channels_list = new ArrayList<Channel>();
	private DisplayImageOptions options;
	/**
	 * A value of 0 hides the remove button on every row.
	 */
	private int channelId = 0;

	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;

	public Activity_Channel_select_adapter(Context context, ArrayList<Channel> mData, int channelId) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		channels_list = mData;
		this.channelId = channelId;
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(false)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// One extra slot for the header, so an empty channel list still yields a count of 1.
		return channels_list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 maps to TYPE_1, the header; every later position maps to TYPE_2, a channel
		// row.
		int type = position == 0 ? TYPE_1 : TYPE_2;
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, which are 0 and 1.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				// Passing parent with false applies the list's layout params without attaching the
				// row to the parent.
				convertView = mInflater.inflate(R.layout.zy_fragment_channel_listcell_top, parent, false);
				mHolder = new ViewHolder();
				mHolder.channel_top_img = (ImageView) convertView.findViewById(R.id.channel_top_img);
				mHolder.tocreate_txt = (TextView) convertView.findViewById(R.id.tocreate_txt);
				mHolder.editText1 = (EditText) convertView.findViewById(R.id.editText1);
				mHolder.text_layout = (RelativeLayout) convertView.findViewById(R.id.text_layout);
				convertView.setTag(mHolder);
				break;
			case TYPE_2:
				convertView = mInflater.inflate(R.layout.zy_fragment_channel_listcell, parent, false);
				mHolder = new ViewHolder();
				mHolder.main_layout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
				mHolder.channel_icon = (ImageView) convertView.findViewById(R.id.channel_icon);
				mHolder.channel_dynamic_thumb = (ImageView) convertView.findViewById(R.id.channel_dynamic_thumb);
				mHolder.channel_name = (TextView) convertView.findViewById(R.id.channel_name);
				mHolder.channel_info = (TextView) convertView.findViewById(R.id.channel_info);
				mHolder.channel_info_photocount = (TextView) convertView.findViewById(R.id.channel_info_photocount);
				mHolder.channel_status = (TextView) convertView.findViewById(R.id.channel_status);
				mHolder.img_bottom = (ImageView) convertView.findViewById(R.id.img_bottom);
				mHolder.channel_oneself = (ImageView) convertView.findViewById(R.id.channel_oneself);
				mHolder.btn_remove = (Button) convertView.findViewById(R.id.btn_remove);
				convertView.setTag(mHolder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				mHolder = (ViewHolder) convertView.getTag();
				break;
			case TYPE_2:
				mHolder = (ViewHolder) convertView.getTag();
				// Only channel rows load images, so only they have pending loads to cancel when
				// recycled.
				ImageLoader.getInstance().cancelDisplayTask(mHolder.channel_icon);
				ImageLoader.getInstance().cancelDisplayTask(mHolder.channel_dynamic_thumb);
				break;
			}
		}

		switch (type) {
		case TYPE_1:
			getSearchView(mHolder);
			break;
		case TYPE_2:
			getChannelView(position, mHolder);
			break;
		}

		return convertView;
	}

	private void getSearchView(ViewHolder mHolder) {
		// onTouch runs for every touch event of a gesture, so startSearch can be called more than
		// once per tap; returning false lets the EditText handle the touch too.
		mHolder.editText1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((Activity_Channel_Select) mContext).startSearch();
				return false;
			}
		});
		mHolder.text_layout.setVisibility(View.GONE);
		mHolder.channel_top_img.setVisibility(View.GONE);
	}

	private void getChannelView(final int position, ViewHolder mHolder) {
		mHolder.img_bottom.setVisibility(View.GONE);
		// The header shifts indices by one: position 1 reads channels_list[0].
		final Channel mChannel = channels_list.get(position - 1);
		String iconUrl = mChannel.iconUrl;
		ImageLoader.getInstance().displayImage(iconUrl, mHolder.channel_icon, options);
		mHolder.channel_name.setText(mChannel.name);
		mHolder.channel_info.setText(mChannel.introduction);
		mHolder.channel_info_photocount.setText("已产生" + mChannel.photoCount + "张图片");
		// The owner mark compares the channel's userId with the signed-in user's id held in
		// ResourceManager.mMyProfile.
		mHolder.channel_oneself.setVisibility(mChannel.userId.equals(ResourceManager.mMyProfile.userId) ? View.VISIBLE
				: View.GONE);
		// With channelId 12, only the row for channel 12 shows the remove button; with channelId
		// 0, no row shows it.
		mHolder.btn_remove.setVisibility(mChannel.channelId == channelId && channelId != 0 ? View.VISIBLE
				: View.GONE);
		mHolder.btn_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the selection, closes this screen, and then hides the soft keyboard.
				Fragment_Dynamic_create.mChannel = null;
				((Activity) mContext).finish();
				((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
				Util.closeKeyboard((Activity) mContext);
			}
		});
		// The click handler reads the channel back from this tag at click time, so it matches the
		// row's current binding.
		mHolder.main_layout.setTag(mChannel);
		mHolder.main_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Channel mChannel = (Channel) v.getTag();
				Fragment_Dynamic_create.mChannel = mChannel;
				((Activity) mContext).finish();
				((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
				Util.closeKeyboard((Activity) mContext);
			}
		});
	}

	class ViewHolder {
		public TextView tocreate_txt;
		public EditText editText1;
		public RelativeLayout text_layout;
		public ImageView channel_top_img;

		public RelativeLayout main_layout;
		public ImageView channel_icon;
		public ImageView channel_dynamic_thumb;
		public TextView channel_name;
		public TextView channel_info;
		public TextView channel_info_photocount;
		public TextView channel_status;
		public ImageView img_bottom;
		public ImageView channel_oneself;
		public Button btn_remove;
	}

}

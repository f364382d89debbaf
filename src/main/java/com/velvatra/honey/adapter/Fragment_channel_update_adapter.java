/*
 * Feeds a ListView whose first row is a header reduced to a search box, and whose other rows each
 * describe one channel from a single list, including when it was last updated. getView inflates or
 * recycles a row by type. getSearchView then wires the search box and hides the header's other
 * parts, while getChannelView fills a channel row and makes it open that channel's dynamics
 * screen.
 */
package com.velvatra.honey.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvatra.honey.Activity_Channel_Dynamics;
import com.velvatra.honey.Activity_Channel_Search;
import com.velvatra.honey.R;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;

import java.util.ArrayList;

public class Fragment_channel_update_adapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's list. Row i+1 shows element i, and the
	 * adapter only reads the list.
	 */
	private ArrayList<Channel> channel_list = new ArrayList<Channel>();

	private Context mContext;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;


	
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	
	public Fragment_channel_update_adapter(Context context,
			ArrayList<Channel> mlist) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.channel_list = mlist;
		// Images are cached on disk only, scaled exactly to the view and decoded as RGB_565 to
		// keep memory use low.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true).cacheInMemory(false)
		.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
	}

	@Override
	public int getCount() {
		// The extra row is the header, so an empty list still yields one row, the search box.
		return channel_list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_1 : TYPE_2;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int itemViewType = getItemViewType(position);
		if (convertView == null) {
			switch (itemViewType) {
			case TYPE_1:
				convertView = mInflater.inflate(
						R.layout.zy_fragment_channel_listcell_top, parent,
						false);
				holder = new ViewHolder();
				// The top image and text block are looked up even though getSearchView hides them
				// on every bind.
				holder.channel_top_img = (ImageView)convertView.findViewById(R.id.channel_top_img);
				holder.tocreate_txt=(TextView)convertView.findViewById(R.id.tocreate_txt);
				
				holder.editText1=(EditText)convertView.findViewById(R.id.editText1);
				holder.text_layout=(RelativeLayout)convertView.findViewById(R.id.text_layout);
				
				convertView.setTag(holder);

				break;
			case TYPE_2:
				convertView = mInflater.inflate(
						R.layout.zy_fragment_channel_listcell, parent, false);
				holder = new ViewHolder();
				//总布局
				holder.main_layout = (RelativeLayout)convertView.findViewById(R.id.main_layout);
				// img
				holder.channel_icon = (ImageView) convertView
						.findViewById(R.id.channel_icon);
				holder.channel_dynamic_thumb = (ImageView) convertView
						.findViewById(R.id.channel_dynamic_thumb);
				// text
				holder.channel_name = (TextView) convertView
						.findViewById(R.id.channel_name);
				holder.channel_info = (TextView) convertView
						.findViewById(R.id.channel_info);
				holder.channel_info_photocount = (TextView) convertView
						.findViewById(R.id.channel_info_photocount);
				holder.channel_status = (TextView) convertView
						.findViewById(R.id.channel_status);
				// 其他
				holder.img_bottom = (ImageView) convertView
						.findViewById(R.id.img_bottom);
				
				holder.channel_updateTime = (TextView) convertView
						.findViewById(R.id.channel_updateTime);
				
				holder.channel_oneself = (ImageView) convertView
						.findViewById(R.id.channel_oneself);
				holder.right_layout=(RelativeLayout) convertView.findViewById(R.id.right_layout);
				

				convertView.setTag(holder);

				break;
			}
		} else {
			switch (itemViewType) {
			case TYPE_1:
				holder = (ViewHolder) convertView.getTag();

				break;
			case TYPE_2:
				holder = (ViewHolder) convertView.getTag();

				// Cancels any image load still pending from the row's previous position, so a late
				// result cannot land in the reused views.
				ImageLoader.getInstance().cancelDisplayTask(holder.channel_icon);
				ImageLoader.getInstance()
				.cancelDisplayTask(holder.channel_dynamic_thumb);
				break;
			}
		}

		switch (itemViewType) {
		case TYPE_1:
			getSearchView(holder);

			break;
		case TYPE_2:
			getChannelView(position, holder);
			break;
		}

		return convertView;
	}

	private void getChannelView(int position, ViewHolder holder) {

			holder.img_bottom.setVisibility(View.GONE);		
			holder.right_layout.setVisibility(View.GONE);
			
			// Position 1 maps to element 0. Besides name, introduction and photo count, the row
			// shows Util.twoDateDistance of updateTime. The own-channel badge shows only when the
			// channel's userId equals the signed-in profile's.
			final Channel mChannel = channel_list.get(position - 1);
			//头像
			final String iconUrl = mChannel.iconUrl;
			ImageLoader.getInstance().displayImage(iconUrl,
					holder.channel_icon, options);
			
			// 频道名称
			holder.channel_name.setText(mChannel.name);
			// 简介
			holder.channel_info.setText(mChannel.introduction);
			// 动态个数
			holder.channel_info_photocount.setText("已产生"+mChannel.photoCount+"张图片");
			
			// 更新时间
			holder.channel_updateTime.setText(Util.twoDateDistance(mChannel.updateTime));
			//是否自己的
			holder.channel_oneself.setVisibility(mChannel.userId.equals(ResourceManager.mMyProfile.userId)
					?View.VISIBLE:View.GONE);
			
			// Opens the channel's dynamics screen with the Channel under key "channel"; mContext
			// must be an Activity for the transition cast. This list has no long-press follow
			// option.
			holder.main_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							Activity_Channel_Dynamics.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("channel", mChannel);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right,
							android.R.anim.fade_out);

				}
			});
		

	}
	private void getSearchView(ViewHolder holder) {
		
		holder.editText1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
				mContext.startActivity(new Intent(mContext, Activity_Channel_Search.class));
				((Activity)mContext).overridePendingTransition(R.anim.slide_in_from_right,
						android.R.anim.fade_out);
				}
				// Returning false leaves the EditText's own touch handling in place after the
				// search screen starts on finger-up.
				return false;
			}
		});

			// Hidden on every bind, so these parts of the header layout never appear in this list.
			holder.text_layout.setVisibility(View.GONE);
			
			holder.channel_top_img.setVisibility(View.GONE);

	}
	
	/**
	 * Shared by both row types; each layout fills only its own fields and leaves the others null.
	 */
	class ViewHolder {

		//自己希望创建一个频道
		public TextView tocreate_txt;
		public ImageView channel_top_img;
		public RelativeLayout text_layout;
		//头部搜索框
		public EditText editText1;
		
		//总布局
		public RelativeLayout main_layout;
		// 图片
		public ImageView channel_icon;
		public ImageView channel_dynamic_thumb;
		// 频道名
		public TextView channel_name;
		// 频道简介
		public TextView channel_info;
		// 图片数量
		public TextView channel_info_photocount;
		//是否自己创建的频道
		public ImageView channel_oneself;
		//频道收藏+分享
		public RelativeLayout right_layout;
		// 频道是否更新
		public TextView channel_status;
		// 频道更新时间
		public TextView channel_updateTime;
		
		// item底部图片
		public ImageView img_bottom;

	}
}

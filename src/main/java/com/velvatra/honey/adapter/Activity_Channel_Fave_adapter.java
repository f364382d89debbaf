/*
 * Adapter for a channel list whose row 0 is a search box and whose later rows each show one
 * channel, so position n shows channels_list.get(n - 1). Tapping a channel row follows or
 * unfollows it on a worker thread. The thread sets isLike from the result, and handler then swaps
 * that row's button icon. The search button fills templist on a worker thread, and handler copies
 * templist into channels_list and refreshes. isEdit decides whether the search box gets focus back
 * after each refresh, and setEditState lets the caller set it.
 */
package com.velvatra.honey.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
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
import com.velvatra.honey.R;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

public class Activity_Channel_Fave_adapter extends BaseAdapter {
	private Context  mContext;
	private LayoutInflater mInflater;
	/**
	 * Only the search thread fills this list. Its contents reach channels_list only on the
	 * handler's thread.
	 */
	private ArrayList<Channel> templist = new ArrayList<Channel>();
	private ArrayList<Channel> channels_list = new ArrayList<Channel>();
	private EditText lab_search;
	/**
	 * Blocks a second search from starting while one is running.
	 */
	private boolean isRunning=false;
	/**
	 * Set when the user lifts a finger on the search box. While true, each rebind gives the box
	 * focus again.
	 */
	private boolean isEdit=false;
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	private DisplayImageOptions options;

	public Activity_Channel_Fave_adapter(Context context,
			ArrayList<Channel> mData) {

		mContext = context;
		mInflater = LayoutInflater.from(context);
		// The caller's list is kept by reference, so search results replace its contents as well.
		channels_list = mData;

		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		// 设置图片在下载前是否重置，复位
		.cacheInMemory(false)
		// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)
		// 设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY)
		// 设置图片的缩放方式
		.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	public int getCount() {
		// One extra row for the search box; an empty list still shows the search row.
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
		// Two view types keep recycled views apart, so a channel cell is never handed back for the
		// search row.
		return position == 0 ? TYPE_1 : TYPE_2;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = mInflater.inflate(R.layout.top_searchview,
						parent, false);
				holder = new ViewHolder();
				// Kept in a field, not the holder, and set only when a search row is inflated.
				// getSearchView and setEditState use the last one set.
				lab_search=(EditText)convertView.findViewById(R.id.lab_search);
				holder.btn_search=(ImageView)convertView.findViewById(R.id.btn_search);
				holder.title_layout=(RelativeLayout)convertView.findViewById(R.id.title_layout);

				convertView.setTag(holder);
				convertView.setTag(R.id.lab_search, lab_search);
				break;
			case TYPE_2:
				convertView = mInflater.inflate(
						R.layout.zy_fragment_channel_listcell, parent, false);
				holder = new ViewHolder();

				holder.main_layout = (RelativeLayout) convertView
						.findViewById(R.id.main_layout);
				holder.channel_icon = (ImageView) convertView
						.findViewById(R.id.channel_icon);
				holder.channel_dynamic_thumb = (ImageView) convertView
						.findViewById(R.id.channel_dynamic_thumb);
				holder.channel_name = (TextView) convertView
						.findViewById(R.id.channel_name);
				holder.channel_info = (TextView) convertView
						.findViewById(R.id.channel_info);
				holder.channel_info_photocount = (TextView) convertView
						.findViewById(R.id.channel_info_photocount);
				holder.channel_status = (TextView) convertView
						.findViewById(R.id.channel_status);
				holder.img_bottom = (ImageView) convertView
						.findViewById(R.id.img_bottom);
				holder.btn_fave = (ImageView) convertView
						.findViewById(R.id.btn_fave);

				convertView.setTag(holder);
				break;

			}

		} else {
			switch (type) {
			case TYPE_1:
				holder=(ViewHolder) convertView.getTag();
				break;
			case TYPE_2:
				holder = (ViewHolder) convertView.getTag();
				// 若需要取消异步加载任务只需要调用
				ImageLoader.getInstance().cancelDisplayTask(holder.channel_icon);
				break;
			}
		}
		switch (type) {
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
		// Subtracts one because position 0 is the search row; for example, position 1 shows
		// channels_list.get(0).
		Channel mChannel=channels_list.get(position-1);
		String iconUrl = mChannel.iconUrl;
		ImageLoader.getInstance().displayImage(iconUrl, holder.channel_icon,
				options);

		holder.channel_name.setText(mChannel.name);
		holder.channel_info.setText(mChannel.introduction);
		holder.channel_info_photocount.setText("已产生" + mChannel.photoCount
				+ "张图片");
		holder.btn_fave.setVisibility(View.VISIBLE);
		// An isLike of 0 (not followed) shows topmenu_fave; any other value shows
		// fragment_contact_feedto.
		holder.btn_fave
		.setBackgroundResource(mChannel.isLike == 0 ? R.drawable.topmenu_fave
				: R.drawable.fragment_contact_feedto);
		// The channel and its button are stored as tags, so the listener acts on the channel
		// currently bound to this recycled row.
		holder.main_layout.setTag(mChannel);
		holder.main_layout.setTag(R.id.btn_fave, holder.btn_fave);
		holder.main_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Channel mChannel = (Channel) v.getTag();
				final ImageView iv = (ImageView) v.getTag(R.id.btn_fave);
				// A tap toggles the follow state: 0 follows the channel, anything else unfollows
				// it.
				if (mChannel.isLike == 0) {
					followChannel(mChannel, iv);
				} else {
					removeFollowChannel(mChannel, iv);
				}
			}
		});

	}

	private void getSearchView(ViewHolder holder) {
		holder.title_layout.setVisibility(View.GONE);

		lab_search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP sets the flag. Returning false lets the EditText handle the touch
				// normally.
				if(event.getAction()==MotionEvent.ACTION_UP){
					isEdit=true;
				}

				return false;
			}
		});
		// Each rebind drops focus first and gives it back only once the user has tapped the box.
		lab_search.clearFocus();
		if(isEdit){
			lab_search.requestFocus();
		}

		holder.btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a search is running; searchUsers checks the same flag
				// again.
				if(!isRunning){
					String keyString=lab_search.getText().toString();
					searchUsers(keyString);
				}
			}
		});
	}


	/**
	 * 关注频道
	 *
	 * @param mChannel
	 * @param v
	 */
	private void followChannel(final Channel mChannel, final ImageView v) {
		new Thread() {
			public void run() {
				boolean flag = CommonUtils.followChannel(mContext,
						ResourceManager.mMyProfile.userId, mChannel.channelId);
				// Success marks the channel as followed (1) and failure as not followed (0). The
				// handler then redraws the icon from that value.
				mChannel.isLike = flag ? 1 : 0;
				Message msg = new Message();
				msg.what = FOWLLOWCHANNEL;
				msg.obj = new HandlerBody(mChannel, v);
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 取消频道
	 *
	 * @param mChannel
	 * @param v
	 */
	private void removeFollowChannel(final Channel mChannel,
			final ImageView v) {
		new Thread() {
			public void run() {
				boolean flag = CommonUtils.removeFollowChannel(mContext,
						ResourceManager.mMyProfile.userId, mChannel.channelId);
				// The reverse mapping: success gives 0, and failure keeps the channel marked as
				// followed (1).
				mChannel.isLike = flag ? 0 : 1;
				Message msg = new Message();
				msg.what = FOWLLOWCHANNEL;
				msg.obj = new HandlerBody(mChannel, v);
				handler.sendMessage(msg);
			};
		}.start();
	}


	protected final int SEARCH_SUCC = 0;
	protected final int FOWLLOWCHANNEL = 1;
	/**
	 * Bound to the thread that constructs the adapter, so list changes and icon updates run there.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEARCH_SUCC:
				// Clearing and refilling, rather than swapping references, keeps the list shared
				// with the caller.
				channels_list.clear();
				channels_list.addAll(templist);
				notifyDataSetChanged();
				break;
			case FOWLLOWCHANNEL:
				HandlerBody body = (HandlerBody) msg.obj;
				// Only the tapped button's icon is redrawn; the list is not refreshed.
				body.v.setBackgroundResource(body.mChannel.isLike == 0 ? R.drawable.topmenu_fave : R.drawable.fragment_contact_feedto);
				break;
			}
		}
	};

	//搜索频道
	private void searchUsers(final String key) {

		if(!isRunning){
			// Set on the calling thread before the worker starts, so a second tap in between is
			// ignored.
			isRunning=true;

			new Thread(){
				@Override
				public void run() {
					templist.clear();
					QueryUtils.searchChannels(key, 1, 100, templist);

					handler.sendEmptyMessage(SEARCH_SUCC);
					// Cleared only after the result message is queued.
					isRunning=false;
				}
			}.start();
		}

	}

	/**
	 * Holds views for both row types. A search row fills only title_layout and btn_search, and a
	 * channel row fills the rest.
	 */
	class ViewHolder {
		public RelativeLayout title_layout;
		public ImageView btn_search;

		public RelativeLayout main_layout;
		public ImageView channel_icon;
		public TextView channel_name;
		public TextView channel_info;
		public TextView channel_info_photocount;
		public TextView channel_status;
		public ImageView channel_dynamic_thumb;
		public ImageView btn_fave;
		public ImageView img_bottom;
	}

	/**
	 * Pairs a channel with its button, so the handler's thread knows which icon to redraw.
	 */
	class HandlerBody {
		public Channel mChannel;
		public ImageView v;

		public HandlerBody(Channel c, ImageView v) {
			mChannel = c;
			this.v = v;
		}
	}

	public void setEditState(boolean isEdit){
		// Uses the search box from the last inflated search row, so one must already exist. The
		// refresh then runs getSearchView, which gives focus back when the new flag is true.
		lab_search.clearFocus();
		this.isEdit=isEdit;
		notifyDataSetChanged();
	}


}

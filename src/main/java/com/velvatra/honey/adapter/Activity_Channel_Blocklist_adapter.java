/*
 * Binds a channel's blocked users to rows with avatar, display name and an unblock button, and
 * runs the unblock request for each row. The maps table, keyed by userId, records which users have
 * a request in flight. getView reads it to show either a spinner or the delete text, and the click
 * handler sets it before starting a worker thread. The worker posts success or failure to the
 * Handler, which clears the flag, drops the user from the list on success, and redraws.
 */
package com.velvatra.honey.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvatra.honey.R;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_Channel_Blocklist_adapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater mInflater;
	private List<UserProfile> blocks_list;

	private Channel mChannel;

	// 标记每个条目是否在请求的标志
	private Map<String, Boolean> maps = new HashMap<String, Boolean>();

	/**
	 * The list is kept by reference, so the handler's removals act on the caller's list too.
	 */
	public Activity_Channel_Blocklist_adapter(Context context, List<UserProfile> list, Channel channel) {
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		blocks_list = list;
		mChannel = channel;

	}

	public int getCount() {
		return blocks_list.size();
	}

	/**
	 * Returns the position itself, not the profile at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_channel_blacklist_listcell, null);
			holder = new ViewHolder();
			holder.blockuser_Icon = (CircleImageView) convertView.findViewById(R.id.blockuser_Icon);
			holder.blockuser_name_txt = (TextView) convertView.findViewById(R.id.blockuser_name_txt);
			holder.unblock_layout = (RelativeLayout) convertView.findViewById(R.id.unblock_layout);
			holder.pro_bar = (ProgressBar) convertView.findViewById(R.id.pro_bar);
			holder.btn_delete = (TextView) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			ImageLoader.getInstance().cancelDisplayTask(holder.blockuser_Icon);
		}

		final UserProfile mUserProfile = blocks_list.get(position);

		// A user seen for the first time gets false, which also keeps the unboxing in the next
		// check from meeting null.
		if (maps.get(mUserProfile.userId) == null) {
			maps.put(mUserProfile.userId, false);
		}

		// While a request is pending, the row stops taking clicks and swaps the delete text for
		// the spinner. Both branches set all three views because the row may be recycled from the
		// other state.
		if (maps.get(mUserProfile.userId)) {
			holder.unblock_layout.setClickable(false);
			holder.pro_bar.setVisibility(View.VISIBLE);
			holder.btn_delete.setVisibility(View.INVISIBLE);
		} else {
			holder.unblock_layout.setClickable(true);
			holder.pro_bar.setVisibility(View.GONE);
			holder.btn_delete.setVisibility(View.VISIBLE);
		}

		String usericon_Uri = mUserProfile.profileThumb;
		// The default icon is set first so it shows until the async load for this URI finishes.
		holder.blockuser_Icon.setImageResource(R.drawable.usericon_default);
		ImageLoader.getInstance().displayImage(usericon_Uri, holder.blockuser_Icon, ResourceManager.instance().options, null);
		// A non-empty userNote takes precedence over the nickname: a note of "" shows the
		// nickname, while a note of "boss" shows boss.
		SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext, holder.blockuser_name_txt, mUserProfile.userNote.length()==0?mUserProfile.nickname:mUserProfile.userNote);
		holder.blockuser_name_txt.setText(nicknameString);

		holder.unblock_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second tap while this user's request is running is ignored.
				if (maps.get(mUserProfile.userId)) {
					return;
				}
				// The flag is set and the list redrawn before the thread starts, so the spinner
				// appears at once.
				maps.put(mUserProfile.userId, true);
				notifyDataSetChanged();
				new Thread() {
					@Override
					public void run() {
						boolean flag = CommonUtils.removeBlackUserByChannel( mChannel.channelId, mUserProfile.userId);
						if (flag) {
							// The handler removes the profile on the main thread and triggers
							// the redraw.
							handler.obtainMessage(POST_SUCC, mUserProfile).sendToTarget();
						} else {
							// Failure also carries the profile so the handler knows whose flag to
							// clear.
							handler.obtainMessage(POST_FAILED, mUserProfile).sendToTarget();
						}
					}
				}.start();
			}
		});

		return convertView;
	}

	class ViewHolder {
		public CircleImageView blockuser_Icon;
		public TextView blockuser_name_txt;
		public RelativeLayout unblock_layout;
		public ProgressBar pro_bar;
		public TextView btn_delete;
	}

	class Body {
		public UserProfile mUserProfile;
		public View v;
		public ProgressBar pro_bar;
		public TextView btn_delete;
	}

	/*****************************************************网络请求***************************************************/

	protected final int POST_SUCC = 0;
	protected final int POST_FAILED = 1;
	/**
	 * Messages are handled on the Looper of the thread that built the adapter, so maps and
	 * blocks_list are changed there and not on the worker.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Success removes the profile. Failure clears the request flag so the row is
			// clickable again.
			case POST_SUCC:
				// The flag is cleared on success too, so if the same user is later added back, the
				// row starts out clickable.
				maps.put(((UserProfile) msg.obj).userId, false);
				// Removal is by object rather than by position, so the right user goes even if the
				// list shifted during the request.
				blocks_list.remove((UserProfile) msg.obj);
				notifyDataSetChanged();
				break;
			case POST_FAILED:
				maps.put(((UserProfile) msg.obj).userId, false);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

}

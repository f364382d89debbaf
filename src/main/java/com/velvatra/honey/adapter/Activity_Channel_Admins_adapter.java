/*
 * Binds a channel's admin list to swipeable rows showing avatar, nickname and signature, and lets
 * the right-hand menu remove an admin. A tap starts a worker thread that asks the server to drop
 * that admin. The result comes back through the Handler, which on success removes the profile from
 * the shared channelAdmins list and redraws, and in either case shows a toast.
 */
package com.velvatra.honey.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvatra.honey.R;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.swipelistview.ArrayAdapter;

import java.util.List;

public class Activity_Channel_Admins_adapter extends ArrayAdapter<UserProfile> {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<UserProfile> profile_list;

	private Channel mChannel;

	/**
	 * profile_list is the channel's own channelAdmins list, so removals made by the handler change
	 * the Channel object itself.
	 */
	public Activity_Channel_Admins_adapter(Context context, Channel channel) {
		super(channel.channelAdmins);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mChannel = channel;
		profile_list = mChannel.channelAdmins;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_channel_admin_listcell, null);
			holder = new ViewHolder();
			holder.icon_img = (CircleImageView) convertView.findViewById(R.id.icon_img);
			holder.name_txt = (TextView) convertView.findViewById(R.id.name_txt);
			holder.signature_txt = (TextView) convertView.findViewById(R.id.signature_txt);
			holder.leftmenu_layout = (RelativeLayout) convertView.findViewById(R.id.leftmenu_layout);
			holder.rightmenu_layout = (RelativeLayout) convertView.findViewById(R.id.rightmenu_layout);
			holder.front = (RelativeLayout) convertView.findViewById(R.id.front);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may still have an avatar load pending for its old profile; cancelling
			// it keeps that image from landing on the new row.
			ImageLoader.getInstance().cancelDisplayTask(holder.icon_img);
		}
		holder.front.setBackgroundResource(R.drawable.normal_whitetogrey_selector);

		final UserProfile mProfile = profile_list.get(position);

		ImageLoader.getInstance().displayImage(mProfile.profileThumb, holder.icon_img, ResourceManager.instance().options);
		SpannableString name = FaceConversionUtil.getInstace().getExpressionString(mContext, holder.name_txt, mProfile.nickname);
		holder.name_txt.setText(name);
		SpannableString signature = FaceConversionUtil.getInstace().getExpressionString(mContext, holder.signature_txt, mProfile.signature);
		holder.signature_txt.setText(signature);

		// The listener is replaced on every bind so it captures this position's profile rather
		// than the one the recycled view last showed.
		holder.rightmenu_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				removeChannelAdmin(mProfile);

			}
		});

		return convertView;
	}

	class ViewHolder {
		public CircleImageView icon_img;

		public TextView name_txt;
		public TextView signature_txt;
		public RelativeLayout front;
		public RelativeLayout leftmenu_layout;
		public RelativeLayout rightmenu_layout;

		public ImageView more_img;

	}

	/**
	 * 网络相关
	 */

	protected final int DELETEADMIN_SUCC = 0;
	protected final int DELETEADMIN_FAILED = 1;
	/**
	 * A no-argument Handler attaches to the Looper of the thread that constructs the adapter, so
	 * the worker's results are handled, and the list is changed, on that thread.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DELETEADMIN_SUCC:
				UserProfile mProfile = (UserProfile) msg.obj;
				// The profile is removed by object rather than by position, so the right entry
				// goes even if the list order changed while the request ran.
				profile_list.remove(mProfile);
				notifyDataSetChanged();
				Toast.makeText(mContext, "删除管理员成功", Toast.LENGTH_SHORT).show();
				break;
			case DELETEADMIN_FAILED:
				Toast.makeText(mContext, "删除管理员失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	private void removeChannelAdmin(final UserProfile mProfile) {
		Toast.makeText(mContext, "正在删除管理员", Toast.LENGTH_SHORT).show();
		new Thread() {
			@Override
			public void run() {
				// The server call runs off the calling thread; only its boolean result decides
				// which message goes back.
				boolean flag = CommonUtils.removeChannelAdmin(mContext, mProfile.userId, mChannel.channelId);
				if (flag) {
					Message msg = new Message();
					msg.what = DELETEADMIN_SUCC;
					// The profile travels in the message so the handler knows which entry to
					// remove.
					msg.obj = mProfile;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(DELETEADMIN_FAILED);
				}
			}
		}.start();
	}

}

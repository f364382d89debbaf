/*
 * Shows the members of one channel as list rows, each with an avatar, a name and a signature. Rows
 * mark the channel owner and any admins, and show a menu button only when Channel.isChannelManager
 * allows it. Tapping a row opens a member's profile, and the menu button opens a bottom dialog
 * whose confirm action calls CommonUtils.blockUserByChannel on a worker thread. The result comes
 * back through handler on the adapter's thread, where the member is removed from profile_list. The
 * constructor stores the caller's list reference, so that removal also changes the list the caller
 * holds.
 */
package com.velvatra.honey.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvatra.honey.Activity_Userprofile;
import com.velvatra.honey.R;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.util.List;

public class Activity_Channel_Member_adapter extends BaseAdapter {
	/**
	 * Message codes for handler.what; POST_SUCC messages also carry the blocked UserProfile in
	 * obj.
	 */
	protected final int POST_SUCC = 0x0;
	protected final int POST_FAILED = 0x1;

	/**
	 * Runs on the thread that created the adapter and receives the result of the background block
	 * request. POST_SUCC carries the blocked member, which is removed from profile_list here
	 * before notifyDataSetChanged redraws without that row.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case POST_SUCC:
				// msg.obj is the UserProfile taken from this same list in getView, so
				// List.remove(Object) finds that entry; if it is already gone, remove changes
				// nothing but the list is still redrawn.
				profile_list.remove(msg.obj);
				notifyDataSetChanged();
				Toast.makeText(mContext, "移入黑名单成功", Toast.LENGTH_SHORT).show();
				break;
			case POST_FAILED:
				Toast.makeText(mContext, "移入黑名单失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	private LayoutInflater mInflater;
	private Context mContext;
	private List<UserProfile> profile_list;
	private Channel mChannel;

	public Activity_Channel_Member_adapter(Context context, List<UserProfile> list, Channel mChannel) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		profile_list = list;
		this.mChannel = mChannel;
	}

	@Override
	public int getCount() {
		return profile_list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the UserProfile; callers needing the
		// member must index profile_list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.zy_activity_channel_member_listcell, null);
			holder = new ViewHolder();
			holder.main_layout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
			holder.right_layout = (RelativeLayout) convertView.findViewById(R.id.right_layout);
			holder.icon_img = (CircleImageView) convertView.findViewById(R.id.icon_img);
			holder.name_txt = (TextView) convertView.findViewById(R.id.name_txt);
			holder.signature_txt = (TextView) convertView.findViewById(R.id.signature_txt);
			holder.more_img = (ImageView) convertView.findViewById(R.id.more_img);
			holder.channel_owner_txt = (TextView) convertView.findViewById(R.id.channel_owner_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may still have an avatar load pending for the member it showed
			// before; cancelling stops that late image from landing in this row.
			ImageLoader.getInstance().cancelDisplayTask(holder.icon_img);
		}
		final UserProfile mProfile = profile_list.get(position);
		// Both branches set visibility because a recycled row keeps whatever state its previous
		// member left.
		if (Channel.isChannelManager(mChannel))
			holder.right_layout.setVisibility(View.VISIBLE);
		else
			holder.right_layout.setVisibility(View.GONE);

		// The owner check runs first, so an owner who also appears in channelAdmins gets the owner
		// label. Otherwise the badge is hidden, and it is shown again only if a matching admin
		// entry is found; break stops at the first match.
		if (!mChannel.userId.equals(mProfile.userId)) {
			holder.channel_owner_txt.setVisibility(View.GONE);
			for (int i = 0; i < mChannel.channelAdmins.size(); i++) {
				if (mChannel.channelAdmins.get(i).userId.equals(mProfile.userId)) {
					holder.channel_owner_txt.setVisibility(View.VISIBLE);
					holder.channel_owner_txt.setText("管理员");
					holder.channel_owner_txt.setBackgroundColor(0xffffb527);
					break;
				}
			}
		} else {
			holder.channel_owner_txt.setVisibility(View.VISIBLE);
			holder.channel_owner_txt.setText("频道主");
			holder.channel_owner_txt.setBackgroundColor(0xffff6f6f);
		}
		ImageLoader.getInstance().displayImage(mProfile.profileThumb, holder.icon_img,
				ResourceManager.instance().options);
		SpannableString name = FaceConversionUtil.getInstace().getExpressionString(mContext, holder.name_txt,
				mProfile.nickname);
		holder.name_txt.setText(name);

		SpannableString signature = FaceConversionUtil.getInstace().getExpressionString(mContext, holder.signature_txt,
				mProfile.signature);
		holder.signature_txt.setText(signature);
		holder.more_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// channelId and this row's profile are captured at bind time, so the dialog acts
				// on the member shown when the button was bound.
				useDialog(mChannel.channelId, mProfile);
			}
		});

		holder.main_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected member is handed over through the static
				// ResourceManager.mUserProfile rather than Intent extras; only userId is filled
				// in. The cast below requires mContext to be an Activity.
				ResourceManager.mUserProfile = new UserProfile();
				ResourceManager.mUserProfile.userId = mProfile.userId;
				mContext.startActivity(new Intent(mContext, Activity_Userprofile.class));
				((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public RelativeLayout main_layout;
		public RelativeLayout right_layout;
		public TextView channel_owner_txt;
		public CircleImageView icon_img;
		public TextView name_txt;
		public TextView signature_txt;
		public ImageView more_img;
	}

	/**
	 * Builds and shows a bottom-anchored, full-width confirmation dialog for blocking mProfile
	 * from channelId.
	 */
	private void useDialog(final int channelId, final UserProfile mProfile) {
		final ViewGroup rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.zy_remove_blacklist, null);
		RelativeLayout main_layout = (RelativeLayout) rootView.findViewById(R.id.main_layout);
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		main_layout.setLayoutParams(mLayoutParams);
		final Dialog dialog = new Dialog(mContext);
		// A transparent window background and no title leave only the inflated layout visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(rootView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
			}
		});
		TextView txt01 = (TextView) rootView.findViewById(R.id.txt01);
		txt01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread() {
					public void run() {
						boolean flag = CommonUtils.blockUserByChannel(mContext, channelId, mProfile.userId);
						if (flag) {
							// The profile rides along as obj so the handler knows which row to
							// remove.
							handler.obtainMessage(POST_SUCC, mProfile).sendToTarget();
						} else
							handler.sendEmptyMessage(POST_FAILED);
					};
				}.start();
				// The dialog closes at once without waiting for the worker thread; the outcome is
				// reported later by a toast from the handler.
				dialog.dismiss();
			}
		});

		TextView txt02 = (TextView) rootView.findViewById(R.id.txt02);
		txt02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.getWindow().setGravity(Gravity.BOTTOM);// 此处可以设置dialog显示的位置
		Window dialogWindow = dialog.getWindow();
		WindowManager m = ((Activity) mContext).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Setting the window width to the display width makes the dialog span the screen; this is
		// applied to the attributes before show().
		p.width = d.getWidth();
		dialogWindow.setAttributes(p);
		dialog.show();
	}

}

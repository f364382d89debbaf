/*
 * Fills a list of friends to invite into a channel. Each row shows a round avatar loaded by
 * ImageLoader, the note or nickname with emoji turned into images, the signature or a placeholder,
 * and a checkbox image drawn from the user's ischeck flag. Rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.velvatra.honey.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvatra.honey.R;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.face.FaceConversionUtil;

import java.util.List;

/**
 * 邀请好友加入频道的列表：头像、名字、签名和勾选框，勾选状态取自 UserProfile.ischeck。
 */
public class Activity_Channel_Invite_Friend_adapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater mInflater;
	/**
	 * The caller's list object itself, not a copy; size and items are read from it on every call.
	 */
	private List<UserProfile> user_list;

	public Activity_Channel_Invite_Friend_adapter(Context context, List<UserProfile> list) {
		super();
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		user_list = list;
	}

	@Override
	public int getCount() {
		return user_list.size();
	}

	@Override
	public Object getItem(int position) {
		return user_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay with a user when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_channel_invite_friend_listcell, null);
			holder = new ViewHolder();
			holder.ContactIcon = (CircleImageView) convertView.findViewById(R.id.myprofile_Icon);
			holder.contactname_txt = (TextView) convertView.findViewById(R.id.myprofile_name_txt);
			holder.msg_txt = (TextView) convertView.findViewById(R.id.msg_txt);
			holder.check_img = (ImageView) convertView.findViewById(R.id.check_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// 复用的行可能还在加载上一个用户的头像
			ImageLoader.getInstance().cancelDisplayTask(holder.ContactIcon);
		}

		final UserProfile mUserProfile = user_list.get(position);

		// Reset to the default picture first so a recycled row never shows the last user's avatar
		// while the new one loads.
		holder.ContactIcon.setImageResource(R.drawable.usericon_default);
		ImageLoader.getInstance().displayImage(mUserProfile.profileThumb, holder.ContactIcon,
				ResourceManager.instance().options, null);

		// The note replaces the nickname whenever it has text; an empty note falls back to the
		// nickname.
		SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,
				holder.contactname_txt, mUserProfile.userNote.length() == 0 ? mUserProfile.nickname : mUserProfile.userNote);
		holder.contactname_txt.setText(nicknameString);

		SpannableString signatureString = FaceConversionUtil.getInstace().getExpressionString(mcontext, holder.msg_txt,
				mUserProfile.signature.length() > 0 ? mUserProfile.signature : "这家伙很懒,什么都没写");
		holder.msg_txt.setText(signatureString);

		// Set on every bind, checked or not, since a recycled row would otherwise keep the
		// previous image.
		holder.check_img.setImageResource(mUserProfile.ischeck ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);

		convertView.setBackgroundResource(R.drawable.normal_whitetogrey_selector);
		return convertView;
	}

	class ViewHolder {
		public CircleImageView ContactIcon;
		public TextView contactname_txt;
		public TextView msg_txt;
		public ImageView check_img;
	}
}

/*
 * Fills the list of users that can be picked for an @ mention when writing a post. For each row it
 * sets the level badge, the name colour, the avatar loaded by ImageLoader, the note or nickname
 * with emoji, the @ id, the signature or a placeholder, and the online marker. Views are reused
 * through a ViewHolder stored in the tag.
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
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.UserUtils;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.face.FaceConversionUtil;

import java.util.List;

/**
 * 发动态时选择要 @ 的用户：头像、等级、在线标记、名字、逗逗号和签名，点一行即选中该用户。
 */
public class Fragment_Dynimic_Create_toUser_adapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater mInflater;
	private List<UserProfile> user_list;

	public Fragment_Dynimic_Create_toUser_adapter(Context context, List<UserProfile> list) {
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
		// Position doubles as the id, so the id belongs to the slot, not the user.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_dynamic_create_touser_listcell, null);
			holder = new ViewHolder();
			holder.ContactIcon = (CircleImageView) convertView.findViewById(R.id.myprofile_Icon);
			holder.online_icon = (ImageView) convertView.findViewById(R.id.online_icon);
			holder.lv_icon = (ImageView) convertView.findViewById(R.id.lv_icon);
			holder.contactname_txt = (TextView) convertView.findViewById(R.id.myprofile_name_txt);
			holder.userId_txt = (TextView) convertView.findViewById(R.id.userId_txt);
			holder.msg_txt = (TextView) convertView.findViewById(R.id.msg_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// 复用的行可能还在加载上一个用户的头像
			ImageLoader.getInstance().cancelDisplayTask(holder.ContactIcon);
		}

		final UserProfile mUserProfile = user_list.get(position);

		UserUtils.setLvIcon(mUserProfile, holder.lv_icon);
		// Both branches set a colour because a recycled row would otherwise keep the orange of a
		// customer id; 0xfff29133 is a fully opaque ARGB colour.
		if (MainParameter.isCustomerId(mUserProfile.userId)) {
			holder.contactname_txt.setTextColor(0xfff29133);
		} else {
			holder.contactname_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_username_color));
		}

		// The default avatar is shown first so a reused row does not flash the previous user's
		// picture before the load finishes.
		holder.ContactIcon.setImageResource(R.drawable.usericon_default);
		ImageLoader.getInstance().displayImage(mUserProfile.profileThumb, holder.ContactIcon,
				ResourceManager.instance().options, null);

		// The note is shown when it has text, else the nickname, with emoji codes turned into
		// pictures.
		SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,
				holder.contactname_txt, mUserProfile.userNote.length() == 0 ? mUserProfile.nickname : mUserProfile.userNote);
		holder.contactname_txt.setText(nicknameString);

		// The raw id with an @ in front, e.g. userId 1024 becomes @1024.
		holder.userId_txt.setText("@" + mUserProfile.userId);

		// An empty signature shows a fixed placeholder sentence instead of a blank line.
		SpannableString signatureString = FaceConversionUtil.getInstace().getExpressionString(mcontext, holder.msg_txt,
				mUserProfile.signature.length() > 0 ? mUserProfile.signature : "这家伙很懒,什么都没写");
		holder.msg_txt.setText(signatureString);

		// Only status 0 hides the marker; any other value, not just 1, shows it.
		holder.online_icon.setVisibility(mUserProfile.status == 0 ? View.GONE : View.VISIBLE);

		convertView.setBackgroundResource(R.drawable.normal_whitetogrey_selector);
		return convertView;
	}

	class ViewHolder {
		public CircleImageView ContactIcon;
		public ImageView online_icon;
		public ImageView lv_icon;
		public TextView contactname_txt;
		public TextView userId_txt;
		public TextView msg_txt;
	}
}

/*
 * Binds the profiles of users who liked an item into list rows showing avatar, nickname, @id, time
 * since the like and signature. While the owning Fragment_Dynamic_likers reports that not all
 * likers are loaded, the last row also shows and starts a loading animation. Rows keep their
 * ViewHolder in the view tag so recycling reuses the looked-up child views.
 */
package com.velvatra.honey.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvatra.honey.Fragment_Dynamic_likers;
import com.velvatra.honey.R;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.face.FaceConversionUtil;

import java.util.List;

public class Fragment_Dynamic_Likers_adapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater mInflater;
	private List<UserProfile> mList;
	/**
	 * May be null, and then the loading footer's visibility is left as inflated or as the recycled
	 * row last set it.
	 */
	private Fragment_Dynamic_likers fragment;

	public Fragment_Dynamic_Likers_adapter(Context context,
			List<UserProfile> mlist, Fragment_Dynamic_likers fragment) {
		super();
		this.mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		mList = mlist;
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; items are read from mList by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.fragment_dynamic_likers_listcell, null);
			holder = new ViewHolder();
			holder.liker_Icon = (CircleImageView) convertView
					.findViewById(R.id.liker_Icon);
			holder.online_icon = (ImageView) convertView
					.findViewById(R.id.online_icon);

			holder.liker_name_txt = (TextView) convertView
					.findViewById(R.id.liker_name_txt);
			holder.time_txt = (TextView) convertView.findViewById(R.id.time_txt);
			holder.msg_txt = (TextView) convertView.findViewById(R.id.msg_txt);
			holder.userId_txt = (TextView) convertView
					.findViewById(R.id.userId_txt);
			holder.pro_layout = convertView.findViewById(R.id.pro_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Cancels an image load still pending for the row's previous user, so it cannot
			// overwrite this user's avatar.
			ImageLoader.getInstance().cancelDisplayTask(holder.liker_Icon);
		}

		// 未加载全部时，在最后一行显示加载动画
		if (fragment != null) {
			// Only the last position gets the footer, e.g. position 19 with 20 likers; every other
			// row hides it, so a recycled former last row loses it.
			if (!fragment.isAllLikers) {
				if (position == mList.size() - 1) {
					holder.pro_layout.setVisibility(View.VISIBLE);
					ImageView imageView = (ImageView) holder.pro_layout
							.findViewById(R.id.loading_anim);
					// The loading image's drawable must be an AnimationDrawable, or this cast
					// throws.
					AnimationDrawable anim = (AnimationDrawable) imageView
							.getDrawable();
					anim.start();
				} else {
					holder.pro_layout.setVisibility(View.GONE);
				}
			} else {
				holder.pro_layout.setVisibility(View.GONE);
			}
		}

		// Colors are reset on every bind rather than only at inflation.
		holder.liker_name_txt.setTextColor(mcontext.getResources().getColor(
				R.color.leftmenu_username_color));
		holder.time_txt.setTextColor(mcontext.getResources().getColor(
				R.color.leftmenu_text_color));
		holder.msg_txt.setTextColor(mcontext.getResources().getColor(
				R.color.leftmenu_text_color));

		UserProfile mUserProfile = mList.get(position);
		String usericon_Uri = mUserProfile.profileThumb;
		// The default icon is shown until the avatar loads, so a recycled row does not show the
		// previous user's picture.
		holder.liker_Icon.setImageResource(R.drawable.usericon_default);
		ImageLoader.getInstance().displayImage(usericon_Uri,
				holder.liker_Icon, ResourceManager.instance().options, null);

		SpannableString nicknameString = FaceConversionUtil
				.getInstace()
				.getExpressionStringForComments(mcontext,
						holder.liker_name_txt, mUserProfile.nickname);
		holder.liker_name_txt.setText(nicknameString);

		holder.userId_txt.setText("@" + mUserProfile.userId);
		// 算时间
		String createTime = mUserProfile.createTimeForPraise;
		holder.time_txt.setText(
				Util.twoDateDistance(createTime));
		// An empty signature is replaced by a fixed placeholder text.
		SpannableString signatureString = FaceConversionUtil.getInstace()
				.getExpressionString(mcontext, holder.msg_txt,
						mUserProfile.signature.length() > 0 ? mUserProfile.signature : "这家伙很懒,什么都没写");
		holder.msg_txt.setText(signatureString);

		convertView
				.setBackgroundResource(R.drawable.normal_nulltogrey_selector);
		return convertView;
	}

	class ViewHolder {
		public CircleImageView liker_Icon;
		public ImageView online_icon;
		public TextView liker_name_txt;
		public TextView userId_txt;
		public TextView time_txt;
		public TextView msg_txt;
		public View pro_layout;
	}

}

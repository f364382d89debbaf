/*
 * Builds the rows of a channel grid, where each row shows one channel's name, its photo count and
 * up to three square thumbnails of its first dynamics. The constructor works out the thumbnail
 * size from the screen width. getView inflates or reuses a cell through ViewHolder, binds the
 * channel at that position and attaches click handlers. Thumbnail taps go through onClick, which
 * reads the row from the view tag and hands the channel's dynamics to Activity_Dynamic_show
 * through that activity's static list. Taps on the name or count open Activity_Channel_Dynamics
 * for the current user profile, and notify refreshes the loading indicator state.
 */
package com.velvatra.honey.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvatra.honey.Activity_Channel_Dynamics;
import com.velvatra.honey.Activity_Dynamic_show;
import com.velvatra.honey.R;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;

import java.util.ArrayList;

public class Fragment_Channel_Profile_GridViewAdapter extends BaseAdapter implements View.OnClickListener {

	protected final int PUBLIC_SUCC = 0;
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PUBLIC_SUCC:
				break;
			}
		}
	};

	private ArrayList<Channel> channel_list;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	/**
	 * False while channels are still being fetched; every bound row shows loading_anim until
	 * notify passes true.
	 */
	private boolean isQueryEnded = false;

	/**
	 * Side length in pixels for each thumbnail cell, computed once in the constructor and applied
	 * as a height on every bind.
	 */
	private int img_width = 0;
	private Context mcontext;
	/**
	 * Read when a name or count is tapped, not when the row is bound, so a profile set later
	 * through setUserProfile also applies to rows already on screen.
	 */
	private UserProfile mUserProfile;

	public Fragment_Channel_Profile_GridViewAdapter(Context context,
			UserProfile mUserProfile, ArrayList<Channel> mlist,
			boolean isQueryEnded) {
		this.mInflater = LayoutInflater.from(context);
		this.channel_list = mlist;
		this.mcontext = context;
		this.isQueryEnded = isQueryEnded;
		this.mUserProfile = mUserProfile;
		// resetViewBeforeLoading blanks a recycled ImageView before its new image arrives, and
		// RGB_565 uses two bytes per pixel instead of the four of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// three thumbnails per row, separated by two spacings
		int screen_w = Util.getscreenwidth(mcontext);
		int mImageThumbSpacing = mcontext.getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_spacing);
		// Integer division truncates: a 1080 px screen with a 12 px spacing gives (1080 - 24) / 3
		// = 352 px.
		img_width = (screen_w - mImageThumbSpacing * 2) / 3;
	}

	/**
	 * Must be called on the UI thread, because notifyDataSetChanged rebinds every visible row with
	 * the new loading state.
	 */
	public void notify(boolean isQueryEnded) {
		this.isQueryEnded = isQueryEnded;
		notifyDataSetChanged();
	}

	/**
	 * Does not refresh the grid; only later clicks see the new profile.
	 */
	public void setUserProfile(UserProfile mUserProfile) {
		this.mUserProfile = mUserProfile;
	}

	/**
	 * channel_list is held by reference, so a caller that changes it must then call notify or
	 * notifyDataSetChanged.
	 */
	public int getCount() {
		return channel_list.size();
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	public Object getItem(int position) {
		return channel_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A null root means the cell's root layout_ attributes are not resolved against the
			// grid.
			convertView = mInflater.inflate(
					R.layout.fragment_channel_profile_cell, null);
			holder = new ViewHolder();
			holder.channel_txt_layout = (RelativeLayout) convertView
					.findViewById(R.id.channel_txt_layout);
			holder.channel_name_txt = (TextView) convertView
					.findViewById(R.id.channel_name_txt);
			holder.channel_photocount_txt = (TextView) convertView
					.findViewById(R.id.channel_photocount_txt);
			holder.channel_photos_layout = (LinearLayout) convertView
					.findViewById(R.id.channel_photos_layout);
			holder.channel_dynamic_img01_layout = (RelativeLayout) convertView
					.findViewById(R.id.channel_dynamic_img01_layout);
			holder.channel_dynamic_img02_layout = (RelativeLayout) convertView
					.findViewById(R.id.channel_dynamic_img02_layout);
			holder.channel_dynamic_img03_layout = (RelativeLayout) convertView
					.findViewById(R.id.channel_dynamic_img03_layout);
			holder.channel_dynamic_img01 = (ImageView) convertView
					.findViewById(R.id.channel_dynamic_img01);
			holder.channel_dynamic_img02 = (ImageView) convertView
					.findViewById(R.id.channel_dynamic_img02);
			holder.channel_dynamic_img03 = (ImageView) convertView
					.findViewById(R.id.channel_dynamic_img03);

			holder.img_media_01 = (ImageView) convertView
					.findViewById(R.id.img_media_01);
			holder.img_media_02 = (ImageView) convertView
					.findViewById(R.id.img_media_02);
			holder.img_media_03 = (ImageView) convertView
					.findViewById(R.id.img_media_03);

			holder.bottom_layout = (LinearLayout) convertView
					.findViewById(R.id.bottom_layout);
			holder.loading_anim = (ImageView) convertView
					.findViewById(R.id.loading_anim);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A reused cell may still have loads pending for the row it showed before; cancelling
			// them stops a late image from landing in this row.
			ImageLoader.getInstance().cancelDisplayTask(
					holder.channel_dynamic_img01);
			ImageLoader.getInstance().cancelDisplayTask(
					holder.channel_dynamic_img02);
			ImageLoader.getInstance().cancelDisplayTask(
					holder.channel_dynamic_img03);
		}
		// Colours are set again on every bind, so a recycled cell starts from the same look.
		holder.channel_photocount_txt.setTextColor(mcontext.getResources()
				.getColor(R.color.leftmenu_text_color));
		holder.channel_name_txt.setTextColor(mcontext.getResources().getColor(
				R.color.leftmenu_select_on_color));
		final Channel mChannel = channel_list.get(position);
		holder.channel_name_txt.setText("# " + mChannel.name);
		holder.channel_photocount_txt.setText("  " + mChannel.photoCount + "  ");
		// Only the last row shows the bottom area, for example position 4 of 5 channels.
		holder.bottom_layout
				.setVisibility(position == channel_list.size() - 1 ? View.VISIBLE
						: View.GONE);
		// With no dynamics the whole photo strip is hidden, which is why slot one is never cleared
		// below.
		holder.channel_photos_layout
				.setVisibility(mChannel.dynamicsList.size() > 0 ? View.VISIBLE
						: View.GONE);
		holder.loading_anim.setVisibility(!isQueryEnded ? View.VISIBLE
				: View.GONE);

		// The cast requires each thumbnail container to sit directly inside a LinearLayout; the
		// height is forced so the row stays one thumbnail side tall.
		LinearLayout.LayoutParams pms1 = (LinearLayout.LayoutParams) holder.channel_dynamic_img01_layout
				.getLayoutParams();
		pms1.height = img_width;
		holder.channel_dynamic_img01_layout.setLayoutParams(pms1);

		LinearLayout.LayoutParams pms2 = (LinearLayout.LayoutParams) holder.channel_dynamic_img02_layout
				.getLayoutParams();
		pms2.height = img_width;
		holder.channel_dynamic_img02_layout.setLayoutParams(pms2);

		LinearLayout.LayoutParams pms3 = (LinearLayout.LayoutParams) holder.channel_dynamic_img03_layout
				.getLayoutParams();
		pms3.height = img_width;
		holder.channel_dynamic_img03_layout.setLayoutParams(pms3);

		// Badges are hidden first because a recycled cell may still show those of another channel.
		holder.img_media_01.setVisibility(View.GONE);
		holder.img_media_02.setVisibility(View.GONE);
		holder.img_media_03.setVisibility(View.GONE);
		if (mChannel.dynamicsList.size() > 0) {
			ImageLoader.getInstance().displayImage(
					mChannel.dynamicsList.get(0).thumbUrl,
					holder.channel_dynamic_img01, options);
			switch (mChannel.dynamicsList.get(0).dynamicType) {// 0为照片，1为视频，2...
				// Only type 1 gets the movie badge; any other type leaves the slot without an
				// overlay.
				case 1:
					holder.img_media_01.setVisibility(View.VISIBLE);
					holder.img_media_01
							.setBackgroundResource(R.drawable.dynamictype_movie);
					break;

				default:
					break;
			}
		}
		if (mChannel.dynamicsList.size() > 1) {
			ImageLoader.getInstance().displayImage(
					mChannel.dynamicsList.get(1).thumbUrl,
					holder.channel_dynamic_img02, options);
			switch (mChannel.dynamicsList.get(1).dynamicType) {// 0为照片，1为视频，2...
				case 1:
					holder.img_media_02.setVisibility(View.VISIBLE);
					holder.img_media_02
							.setBackgroundResource(R.drawable.dynamictype_movie);
					break;

				default:
					break;
			}
		} else {
			// Cleared so a reused cell does not keep a picture from a longer channel, for example
			// a channel with one dynamic leaves slots two and three blank.
			holder.channel_dynamic_img02.setImageDrawable(null);
		}
		if (mChannel.dynamicsList.size() > 2) {
			ImageLoader.getInstance().displayImage(
					mChannel.dynamicsList.get(2).thumbUrl,
					holder.channel_dynamic_img03, options);
			switch (mChannel.dynamicsList.get(2).dynamicType) {// 0为照片，1为视频，2...
				case 1:
					holder.img_media_03.setVisibility(View.VISIBLE);
					holder.img_media_03
							.setBackgroundResource(R.drawable.dynamictype_movie);
					break;

				default:
					break;
			}
		} else {
			holder.channel_dynamic_img03.setImageDrawable(null);
		}
		// the row position is read back in onClick
		holder.channel_dynamic_img01.setTag(position);
		// All three thumbnails share this adapter as listener; onClick tells them apart by view
		// id.
		holder.channel_dynamic_img01.setOnClickListener(this);
		holder.channel_dynamic_img02.setTag(position);
		holder.channel_dynamic_img02.setOnClickListener(this);
		holder.channel_dynamic_img03.setTag(position);
		holder.channel_dynamic_img03.setOnClickListener(this);
		// A new listener is made on each bind and captures this row's channel, replacing the one
		// from any earlier row.
		holder.channel_name_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mcontext,
						Activity_Channel_Dynamics.class);
				// mUserProfile must be non-null by the time of the tap, or this line throws.
				intent.putExtra("userId", mUserProfile.userId);
				intent.putExtra("nickname", mUserProfile.nickname);
				intent.putExtra("channelId", mChannel.channelId);
				// The transition call that follows casts mcontext, so the constructor's context
				// must be an Activity.
				mcontext.startActivity(intent);
				((Activity) mcontext)
						.overridePendingTransition(R.anim.slide_in_from_right,
								android.R.anim.fade_out);
			}
		});
		holder.channel_photocount_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mcontext,
						Activity_Channel_Dynamics.class);
				intent.putExtra("userId", mUserProfile.userId);
				intent.putExtra("nickname", mUserProfile.nickname);
				intent.putExtra("channelId", mChannel.channelId);
				mcontext.startActivity(intent);
				((Activity) mcontext)
						.overridePendingTransition(R.anim.slide_in_from_right,
								android.R.anim.fade_out);
			}
		});
		return convertView;
	}

	/**
	 * The static list is cleared and refilled before the start, so the opened screen reads only
	 * this channel's dynamics; position is the tapped slot, from 0 to 2.
	 */
	private void toDynamic_show(Channel mChannel, int position) {
		Activity_Dynamic_show.DynamicsPhotos_list.clear();
		Activity_Dynamic_show.DynamicsPhotos_list.addAll(mChannel.dynamicsList);
		Intent mIntent = new Intent(mcontext, Activity_Dynamic_show.class);
		mIntent.putExtra(Activity_Dynamic_show.POSITIONKEY, position);
		mIntent.putExtra(Activity_Dynamic_show.CHANNELNAMEKEY, mChannel.name);
		mIntent.putExtra(Activity_Dynamic_show.CHANNELIDKEY, mChannel.channelId);
		mcontext.startActivity(mIntent);
		((Activity) mcontext).overridePendingTransition(
				R.anim.slide_in_from_right, android.R.anim.fade_out);
	}

	@Override
	public void onClick(View v) {
		// The Integer tag was set in getView to the row position of the last bind.
		int mpostion = (Integer) v.getTag();
		Channel mChannel = channel_list.get(mpostion);
		int dynamic_position = 0;
		switch (v.getId()) {
			case R.id.channel_dynamic_img01:
				dynamic_position = 0;
				break;
			case R.id.channel_dynamic_img02:
				dynamic_position = 1;
				break;
			case R.id.channel_dynamic_img03:
				dynamic_position = 2;
				break;

			// Any other view id keeps slot 0.
			default:
				break;
		}
		// Tapping a blank slot does nothing: with one dynamic, a tap on slot two tests 1 > 1 and
		// returns.
		if (mChannel.dynamicsList.size() > dynamic_position) {
			toDynamic_show(mChannel, dynamic_position);
		}
	}

	/**
	 * Holds the cell's child views, found once when the cell is inflated and kept as its tag, so
	 * later binds skip findViewById.
	 */
	class ViewHolder {
		public RelativeLayout channel_txt_layout;
		public TextView channel_name_txt;
		public TextView channel_photocount_txt;

		public LinearLayout channel_photos_layout;
		public RelativeLayout channel_dynamic_img01_layout;
		public RelativeLayout channel_dynamic_img02_layout;
		public RelativeLayout channel_dynamic_img03_layout;
		public ImageView channel_dynamic_img01;
		public ImageView channel_dynamic_img02;
		public ImageView channel_dynamic_img03;

		public ImageView img_media_01;
		public ImageView img_media_02;
		public ImageView img_media_03;

		public LinearLayout bottom_layout;
		public ImageView loading_anim;
	}
}

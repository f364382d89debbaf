/*
 * Shows each Explore entry in a list as one row: avatar, nickname, a message line, three
 * thumbnails with movie badges, and a follow button. getView inflates or reuses a row and hands
 * its ViewHolder to getConvertView, which fills every view from the entry at that position.
 * Tapping the follow button goes to onClick, which starts followUser on a new thread. On success
 * that thread posts a message to handler, which redraws the button on the thread that created the
 * adapter. followingSet is shared by the main thread and these worker threads so that only one
 * follow runs per entry at a time.
 */
package com.velvatra.honey.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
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
import com.velvatra.honey.R;
import com.velvatra.honey.common.Explore;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.UserUtils;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.AnimationController;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * One instance is the click listener for every row; each clickable view carries its row position
 * as its tag, so onClick can find the entry.
 */
public class Activity_Recommend_Guide_adapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * The list passed to the constructor is kept as is; getCount and getConvertView read it
	 * directly.
	 */
	private ArrayList<Explore> explores_list;
	/**
	 * Options for the three thumbnails only; the avatar uses ResourceManager's shared options
	 * instead.
	 */
	private DisplayImageOptions options;
	/**
	 * Side length in pixels of each square thumbnail cell, set once in the constructor.
	 */
	private int width = 0;
	private LinearLayout.LayoutParams mImageViewLayoutParams;
	private LayoutInflater mInflater;
	private Context mcontext;
	/**
	 * Entries whose follow request is running. The main thread adds and worker threads remove,
	 * hence the synchronized wrapper; membership goes by Explore's equals and hashCode.
	 */
	private Set<Explore> followingSet = Collections.synchronizedSet(new HashSet<Explore>());

	/**
	 * Message code that handler checks for a follow that succeeded.
	 */
	protected final int FOLLOWUSER_SUCC = 0;

	public Activity_Recommend_Guide_adapter(Context context,
											ArrayList<Explore> list) {
		this.mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		this.explores_list = list;
		// Thumbnails are cached on disk but not in memory. They are decoded as RGB_565, which uses
		// half the memory of ARGB_8888. resetViewBeforeLoading clears a reused view before its new
		// image arrives.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheInMemory(false)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Three cells share the screen width after 6 pixels are taken out for gaps; for example, a
		// 1080 pixel screen gives (1080 - 6) / 3 = 358.
		width = (Util.getscreenwidth(mcontext) - 6) / 3;
		mImageViewLayoutParams = new LinearLayout.LayoutParams(width, width);
	}

	@Override
	public int getCount() {
		return explores_list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up only when a row is first inflated; the holder saved as its tag
		// serves each later reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.fragment_newfriends_listcell01, null);

			holder = new ViewHolder();
			holder.ContactIcon = (CircleImageView) convertView
					.findViewById(R.id.myprofile_Icon);
			holder.img_00_layout = (RelativeLayout) convertView
					.findViewById(R.id.img_00_layout);
			holder.img_01_layout = (RelativeLayout) convertView
					.findViewById(R.id.img_01_layout);
			holder.img_02_layout = (RelativeLayout) convertView
					.findViewById(R.id.img_02_layout);
			holder.img_00 = (ImageView) convertView.findViewById(R.id.img_00);
			holder.img_01 = (ImageView) convertView.findViewById(R.id.img_01);
			holder.img_02 = (ImageView) convertView.findViewById(R.id.img_02);
			holder.img_media_00 = (ImageView) convertView
					.findViewById(R.id.img_media_00);
			holder.img_media_01 = (ImageView) convertView
					.findViewById(R.id.img_media_01);
			holder.img_media_02 = (ImageView) convertView
					.findViewById(R.id.img_media_02);
			holder.bottom_thread = (ImageView) convertView
					.findViewById(R.id.bottom_thread);
			holder.online_icon = (ImageView) convertView
					.findViewById(R.id.online_icon);
			holder.lv_icon = (ImageView) convertView.findViewById(R.id.lv_icon);
			holder.contactname_txt = (TextView) convertView
					.findViewById(R.id.myprofile_name_txt);
			holder.msg_txt = (TextView) convertView.findViewById(R.id.msg_txt);
			holder.distance_txt = (TextView) convertView
					.findViewById(R.id.distance_txt);
			holder.feed_layout = (RelativeLayout) convertView
					.findViewById(R.id.menu_layout);
			holder.menu_img = (ImageView) convertView
					.findViewById(R.id.menu_img);
			holder.img_layout = convertView.findViewById(R.id.img_layout);
			holder.pro_layout = convertView.findViewById(R.id.pro_layout);

			holder.img_bottom = (ImageView) convertView
					.findViewById(R.id.img_bottom);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A reused row may still have loads running for the entry it showed before; cancelling
			// them keeps a late image from landing in this row.
			ImageLoader.getInstance().cancelDisplayTask(holder.ContactIcon);
			ImageLoader.getInstance().cancelDisplayTask(holder.img_00);
			ImageLoader.getInstance().cancelDisplayTask(holder.img_01);
			ImageLoader.getInstance().cancelDisplayTask(holder.img_02);
		}
		getConvertView(position, holder);
		return convertView;
	}

	@SuppressWarnings("deprecation")
	private void getConvertView(final int position_g, ViewHolder holder) {
		// The same square params object is shared by all three cells in every row, so the cells
		// always match the width worked out in the constructor.
		holder.img_00_layout.setLayoutParams(mImageViewLayoutParams);
		holder.img_01_layout.setLayoutParams(mImageViewLayoutParams);
		holder.img_02_layout.setLayoutParams(mImageViewLayoutParams);

		holder.contactname_txt.setTextColor(mcontext.getResources().getColor(
				R.color.leftmenu_username_color));
		holder.msg_txt.setTextColor(mcontext.getResources().getColor(
				R.color.leftmenu_text_color));
		holder.distance_txt.setTextColor(mcontext.getResources().getColor(
				R.color.leftmenu_text_color));

		android.widget.RelativeLayout.LayoutParams mLayoutParamsFeedlayout;

		// Every view is reset here, not only on inflation, because a recycled row still holds the
		// previous entry's state.
		final int position = position_g;
		Explore mExplore = explores_list.get(position);

		holder.img_bottom
				.setVisibility(position == explores_list.size() ? View.VISIBLE
						: View.GONE);
		holder.pro_layout.setVisibility(View.GONE);
		holder.menu_img.setVisibility(View.GONE);

		// The follow button is 24dp tall with width 170/76 of its height; for example, if 24dp is
		// 72 pixels, the width is 170 * 72 / 76 = 161 after integer division.
		int margin = Util.dip2px(mcontext, 6);
		mLayoutParamsFeedlayout = (RelativeLayout.LayoutParams) holder.feed_layout
				.getLayoutParams();
		mLayoutParamsFeedlayout.height = Util.dip2px(mcontext, 24);
		mLayoutParamsFeedlayout.width = 170 * mLayoutParamsFeedlayout.height
				/ 76;
		mLayoutParamsFeedlayout.setMargins(0, margin, margin, 0);
		holder.feed_layout.setLayoutParams(mLayoutParamsFeedlayout);
		// isLike 1 or 3 draws the button as followed; onClick uses the same test to ignore taps.
		if (mExplore.isLike == 1 || mExplore.isLike == 3) {
			holder.feed_layout.setBackgroundResource(R.drawable.attention_on);
		} else {
			holder.feed_layout.setBackgroundResource(R.drawable.attention);
		}
		
		holder.online_icon.setVisibility(mExplore.status == 0 ? View.GONE : View.VISIBLE);

		UserUtils.setLvIcon(mExplore, holder.lv_icon);

		String usericon_Uri = mExplore.profileThumb;
		ImageLoader.getInstance().displayImage(usericon_Uri,
				holder.ContactIcon, ResourceManager.instance().options, null);

		SpannableString nicknameString = FaceConversionUtil.getInstace()
				.getExpressionStringForComments(mcontext,
						holder.contactname_txt, mExplore.nickname);
		holder.contactname_txt.setText(nicknameString);

		String msg = "";
		// The title wins when it is not empty, otherwise the signature is used; title must not be
		// null or length() throws.
		if (mExplore.title.length() > 0) {
			msg = mExplore.title;
		} else {
			msg = mExplore.signature;
		}
		if (msg.equals("")) {
			// Placeholder text shown when both title and signature are empty.
			holder.msg_txt.setText("这家伙很懒，什么都没写");
		} else {
			SpannableString msgString = FaceConversionUtil.getInstace()
					.getExpressionString(mcontext, holder.msg_txt, msg);
			holder.msg_txt.setText(msgString);
		}
		// DynamicsPhotos_list must have at least three entries, or get(2) throws
		// IndexOutOfBoundsException; type 1 shows the movie badge over that thumbnail and type 0
		// hides it.
		switch (mExplore.DynamicsPhotos_list.get(0).dynamicType) {
			case 0:
				holder.img_media_00.setVisibility(View.GONE);
				break;
			case 1:
				holder.img_media_00.setVisibility(View.VISIBLE);
				holder.img_media_00
						.setBackgroundResource(R.drawable.dynamictype_movie);
				break;
		}
		switch (mExplore.DynamicsPhotos_list.get(1).dynamicType) {
			case 0:
				holder.img_media_01.setVisibility(View.GONE);
				break;
			case 1:
				holder.img_media_01.setVisibility(View.VISIBLE);
				holder.img_media_01
						.setBackgroundResource(R.drawable.dynamictype_movie);
				break;
		}
		switch (mExplore.DynamicsPhotos_list.get(2).dynamicType) {
			case 0:
				holder.img_media_02.setVisibility(View.GONE);
				break;
			case 1:
				holder.img_media_02.setVisibility(View.VISIBLE);
				holder.img_media_02
						.setBackgroundResource(R.drawable.dynamictype_movie);
				break;
		}
		String imageUri00 = mExplore.DynamicsPhotos_list.get(0).thumbUrl;

		// The last row always shows the bottom line. Other rows parse "4" or "0", which are
		// View.INVISIBLE and View.VISIBLE, depending on whether a first thumbnail URL exists.
		if (position == explores_list.size() - 1) {
			holder.bottom_thread.setVisibility(View.VISIBLE);
		} else {
			holder.bottom_thread
					.setVisibility(Integer.parseInt(imageUri00.length() > 0 ? "4"
							: "0"));
		}

		// Parses to View.VISIBLE (0) when the first thumbnail URL is not empty and View.GONE (8)
		// when it is, so entries without photos drop the whole thumbnail strip.
		holder.img_layout
				.setVisibility(Integer.parseInt(imageUri00.length() > 0 ? "0"
						: "8"));

		// An empty URL gets the nullcolor background, so an empty cell does not show the
		// placeholder colour.
		if (!imageUri00.equals("")) {
			holder.img_00.setBackgroundColor(mcontext.getResources().getColor(
					R.color.leftmenu_bg));
		} else {
			holder.img_00.setBackgroundColor(mcontext.getResources().getColor(
					R.color.nullcolor));
		}

		// Loading is still asked for with an empty URL; resetViewBeforeLoading makes sure the
		// reused view does not keep an old picture.
		ImageLoader.getInstance().displayImage(imageUri00, holder.img_00,
				options, null);

		String imageUri01 = mExplore.DynamicsPhotos_list.get(1).thumbUrl;
		if (!imageUri01.equals("")) {
			holder.img_01.setBackgroundColor(mcontext.getResources().getColor(
					R.color.leftmenu_bg));
		} else {
			holder.img_01.setBackgroundColor(mcontext.getResources().getColor(
					R.color.nullcolor));
		}

		ImageLoader.getInstance().displayImage(imageUri01, holder.img_01,
				options, null);

		String imageUri02 = mExplore.DynamicsPhotos_list.get(2).thumbUrl;
		if (!imageUri02.equals("")) {
			holder.img_02.setBackgroundColor(mcontext.getResources().getColor(
					R.color.leftmenu_bg));
		} else {
			holder.img_02.setBackgroundColor(mcontext.getResources().getColor(
					R.color.nullcolor));
		}

		ImageLoader.getInstance().displayImage(imageUri02, holder.img_02,
				options, null);
		holder.online_icon.setVisibility(mExplore.status == 0 ? View.GONE : View.VISIBLE);

		// The position is stored again on every bind because a recycled view's tag still points at
		// its previous row.
		holder.img_00.setTag(position);
		holder.img_01.setTag(position);
		holder.img_02.setTag(position);
		holder.feed_layout.setTag(position);
		holder.img_layout.setTag(position);

		holder.img_00.setOnClickListener(this);
		holder.img_01.setOnClickListener(this);
		holder.img_02.setOnClickListener(this);
		holder.feed_layout.setOnClickListener(this);
		holder.img_layout.setOnClickListener(this);

	}

	class ViewHolder {
		CircleImageView ContactIcon;
		RelativeLayout img_00_layout;
		RelativeLayout img_01_layout;
		RelativeLayout img_02_layout;
		ImageView img_00;
		ImageView img_01;
		ImageView img_02;
		ImageView img_media_00, img_media_01, img_media_02;
		ImageView bottom_thread;
		ImageView online_icon;
		ImageView lv_icon;
		TextView contactname_txt;
		TextView msg_txt;
		public TextView distance_txt, lab_phone_address, newfriend_icon;
		RelativeLayout feed_layout;
		public ImageView menu_img, img_bottom;
		public View img_layout, pro_layout;
	}

	/**
	 * Runs the follow request on a plain new thread so the network call stays off the UI thread;
	 * mView is the tapped button, passed along so handler can redraw it.
	 */
	private void followUser(final Explore mExplore, final View mView) {
		Thread followUserThread = new Thread() {
			@Override
			public void run() {
				// On success isLike is raised by one, for example from 0 to 1 or 2 to 3, both of
				// which count as followed. This happens on the worker thread before the message is
				// posted.
				boolean flag = CommonUtils.followUser(mcontext,
						ResourceManager.mMyProfile.userId, new UserProfile(
								mExplore));
				if (flag) {
					mExplore.isLike++;
					ExploreBody mBody = new ExploreBody();
					mBody.mExplore = mExplore;
					mBody.view = mView;
					Message msgMessage = new Message();
					msgMessage.what = FOLLOWUSER_SUCC;
					msgMessage.obj = mBody;
					handler.sendMessage(msgMessage);
				}
				// The follow is no longer in flight; after a success isLike already blocks
				// further taps, and after a failure the row can be tapped again.
				followingSet.remove(mExplore);
			}
		};
		followUserThread.start();
	}

	class ExploreBody {
		public Explore mExplore;
		public View view;
	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the adapter, which
	 * must have a Looper. Button redraws therefore run there and not on the worker thread.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (mcontext == null)
				return;
			ExploreBody mBody = (ExploreBody) msg.obj;
			switch (msg.what) {
				case FOLLOWUSER_SUCC:
					// Only the background changes here; the new isLike value makes the next
					// getConvertView draw the same state.
					mBody.view.setBackgroundResource(R.drawable.attention_on);
					break;
				default:
					break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// The tag is the row position set in getConvertView; a view without an Integer tag would
		// make this cast fail.
		int position = (Integer) v.getTag();
		Explore mExplore = explores_list.get(position);
		switch (v.getId()) {
			// Only the follow button acts; thumbnail and strip clicks reach this method but match
			// no case. followingSet.add returns false while a follow for this entry is still
			// running.
			case R.id.menu_layout:
				// Taps on a row already drawn as followed, or with a follow in flight, do
				// nothing, so only one follow request starts per unfollowed state.
				if (mExplore.isLike != 1 && mExplore.isLike != 3 && followingSet.add(mExplore)) {
					AnimationController.showFaveAnimation(mcontext, v);
					followUser(mExplore, v);
				}
				break;
		}
	}
}

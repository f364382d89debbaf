/*
 * Binds the explore feed to a list: each row shows an avatar, nickname, signature, optional
 * distance and three square thumbnails taken from the first three entries of the row's
 * DynamicsPhotos_list. Every clickable view in a row stores its row position as its tag and routes
 * clicks to the adapter itself, which dispatches by view id. The menu popup offers profile, chat
 * and a follow toggle. The follow calls run on a worker thread and report success through the
 * handler, which updates the popup label and shows a toast. Profile and photo screens receive
 * their data through static fields that are filled just before startActivity.
 */
package com.velvatra.honey.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvatra.honey.Activity_Dynamic_show;
import com.velvatra.honey.Activity_Userprofile;
import com.velvatra.honey.Fragment_Explores01;
import com.velvatra.honey.R;
import com.velvatra.honey.chat.ChatUtils;
import com.velvatra.honey.common.DistanceUtils;
import com.velvatra.honey.common.Explore;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.UserUtils;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.util.List;

public class Fragment_Explores_adapter extends BaseAdapter implements
		OnClickListener {
	/**
	 * Held by reference, not copied, so getCount and getView always see the caller's current list
	 * once notifyDataSetChanged runs.
	 */
	private List<Explore> explores_list;
	private LayoutInflater mInflater;
	private Context mcontext;
	/**
	 * Only the most recently opened popup is kept; the click handlers inside showMenuPOP dismiss
	 * through this field.
	 */
	private PopupWindow contact_pop;
	private Fragment_Explores01 fragment;
	private DisplayImageOptions options;
	/**
	 * Side length in pixels of each square thumbnail tile, computed once from the screen width.
	 */
	private int width = 0;
	/**
	 * Zero hides every distance label; any other value lets getView show a distance.
	 */
	private int mCity = 0;
	/**
	 * One shared params object, applied to all three tile layouts of every row, so all tiles stay
	 * the same size.
	 */
	private LayoutParams mImageViewLayoutParams;

	public Fragment_Explores_adapter(Context context, List<Explore> list,
			Fragment_Explores01 mFragment_Explores) {
		this.mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		this.explores_list = list;
		this.fragment = mFragment_Explores;
		// Thumbnails are cached on disk only, and each view is reset before loading so a recycled
		// tile never briefly shows the previous row's picture; RGB_565 uses two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheInMemory(false).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Three tiles fill the screen width, with 6 pixels left for the gaps; for example (1080 -
		// 6) / 3 = 358 pixels per side.
		width = (Util.getscreenwidth(mcontext) - 6) / 3;
		mImageViewLayoutParams = new LayoutParams(width, width);
	}

	/**
	 * Redraws every visible row so the distance labels follow the new value.
	 */
	public void notifyCity(int currentCity) {
		this.mCity = currentCity;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return explores_list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must read rows from the list by index
		// instead of using getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_explores_listcell,
					null);
			holder = new ViewHolder();
			holder.ContactIcon = (CircleImageView) convertView
					.findViewById(R.id.myprofile_Icon);// 头像
			holder.img_00_layout = (RelativeLayout) convertView
					.findViewById(R.id.img_00_layout);// 图片块
			holder.img_01_layout = (RelativeLayout) convertView
					.findViewById(R.id.img_01_layout);// 图片块
			holder.img_02_layout = (RelativeLayout) convertView
					.findViewById(R.id.img_02_layout);// 图片块
			holder.img_00 = (ImageView) convertView
					.findViewById(R.id.img_00);
			holder.img_01 = (ImageView) convertView
					.findViewById(R.id.img_01);
			holder.img_02 = (ImageView) convertView
					.findViewById(R.id.img_02);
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
			holder.lv_icon = (ImageView) convertView
					.findViewById(R.id.lv_icon);
			holder.contactname_txt = (TextView) convertView
					.findViewById(R.id.myprofile_name_txt);
			holder.msg_txt = (TextView) convertView.findViewById(R.id.msg_txt);
			holder.distance_txt = (TextView) convertView
					.findViewById(R.id.distance_txt);
			holder.menu_layout = (RelativeLayout) convertView
					.findViewById(R.id.menu_layout);// 更多资料
			holder.front = (LinearLayout) convertView.findViewById(R.id.front);// 资料模块
			holder.front_header = convertView.findViewById(R.id.front_header);// 资料模块

			holder.img_layout = convertView
					.findViewById(R.id.img_layout);// 图片模块
			holder.pro_layout = convertView
					.findViewById(R.id.pro_layout);
			holder.img_bottom = (ImageView) convertView
					.findViewById(R.id.img_bottom);
			convertView.setTag(holder);
		} else {
			// A recycled view may still have image loads pending for its old row; cancelling them
			// stops an old picture from landing in this row after scrolling.
			holder = (ViewHolder) convertView.getTag();
			ImageLoader.getInstance().cancelDisplayTask(holder.ContactIcon);
			ImageLoader.getInstance().cancelDisplayTask(holder.img_00);
			ImageLoader.getInstance().cancelDisplayTask(holder.img_01);
			ImageLoader.getInstance().cancelDisplayTask(holder.img_02);
		}
		
		// Reapplied on every bind, so the inflated layout's own sizes never win.
		holder.img_00_layout.setLayoutParams(mImageViewLayoutParams);
		holder.img_01_layout.setLayoutParams(mImageViewLayoutParams);
		holder.img_02_layout.setLayoutParams(mImageViewLayoutParams);

		holder.contactname_txt.setTextColor(mcontext.getResources().getColor(
				R.color.leftmenu_username_color));
		holder.msg_txt.setTextColor(mcontext.getResources().getColor(
				R.color.leftmenu_text_color));
		holder.distance_txt.setTextColor(mcontext.getResources().getColor(
				R.color.leftmenu_text_color));

		final Explore mExplore = explores_list.get(position);

		// The bottom decoration appears only under the last row.
		if (position == (explores_list.size() - 1)) {
			holder.img_bottom.setVisibility(View.VISIBLE);
		} else {
			holder.img_bottom.setVisibility(View.GONE);
		}

		// While the fragment reports that not every explore has been loaded, the last row shows a
		// running loading animation. The drawable of loading_anim must be an AnimationDrawable for
		// the cast to work.
		if (!fragment.isAllExplore) {
			if (position == (explores_list.size() - 1)) {
				holder.pro_layout.setVisibility(View.VISIBLE);
				ImageView mView = (ImageView) holder.pro_layout
						.findViewById(R.id.loading_anim);
				((AnimationDrawable) mView.getDrawable()).start();
			} else {
				holder.pro_layout.setVisibility(View.GONE);
			}
		} else {
			holder.pro_layout.setVisibility(View.GONE);
		}

		// A status of zero hides the online badge; any other value shows it.
		holder.online_icon.setVisibility(mExplore.status==0?View.GONE:View.VISIBLE);
		UserUtils.setLvIcon(mExplore, holder.lv_icon);
		String usericon_Uri = mExplore.profileThumb;
		ImageLoader.getInstance().displayImage(usericon_Uri,
				holder.ContactIcon, ResourceManager.instance().options, null);
		SpannableString nicknameString = FaceConversionUtil.getInstace()
				.getExpressionStringForComments(mcontext,
						holder.contactname_txt, mExplore.nickname);
		holder.contactname_txt.setText(nicknameString);

		// An empty signature gets a fixed placeholder text. Otherwise emoticon codes are converted
		// into a spannable.
		if (mExplore.signature.equals("")) {
			holder.msg_txt.setText("这家伙很懒，什么都没写");
		} else {
			SpannableString signatureString = FaceConversionUtil.getInstace()
					.getExpressionString(mcontext, holder.msg_txt,
							mExplore.signature);
			holder.msg_txt.setText(signatureString);
		}

		// The distance shows only when a city is set and the row has coordinates; (0, 0) is
		// treated as no location. If showDistance is nonzero, the hidden label replaces the
		// computed distance.
		if (mCity == 0) {
			holder.distance_txt.setText("");
		} else {
			if (mExplore.longitude == 0 && mExplore.latitude == 0) {
				holder.distance_txt.setText("");
			} else {
				holder.distance_txt
						.setText(mExplore.showDistance == 0 ? "" + DistanceUtils
								.getDistance(mExplore.longitude,
										mExplore.latitude) : "隐藏");
			}
		}
		
		// The row must have at least three entries in DynamicsPhotos_list, because indexes 0 to 2
		// are read with no bounds check. A dynamicType of 1 overlays the movie icon on that tile.
		switch (mExplore.DynamicsPhotos_list.get(0).dynamicType) {
		case 0:
			holder.img_media_00.setVisibility(View.GONE);
			break;
		case 1:
			holder.img_media_00.setVisibility(View.VISIBLE);
			holder.img_media_00.setBackgroundResource(R.drawable.dynamictype_movie);
			break;
		}
		switch (mExplore.DynamicsPhotos_list.get(1).dynamicType) {
		case 0:
			holder.img_media_01.setVisibility(View.GONE);
			break;
		case 1:
			holder.img_media_01.setVisibility(View.VISIBLE);
			holder.img_media_01.setBackgroundResource(R.drawable.dynamictype_movie);
			break;
		}
		switch (mExplore.DynamicsPhotos_list.get(2).dynamicType) {
		case 0:
			holder.img_media_02.setVisibility(View.GONE);
			break;
		case 1:
			holder.img_media_02.setVisibility(View.VISIBLE);
			holder.img_media_02.setBackgroundResource(R.drawable.dynamictype_movie);
			break;
		}

		// On any row but the last, the divider stays INVISIBLE, keeping its space, when the first
		// thumbnail exists, and VISIBLE when it does not.
		String imageUri00 = mExplore.DynamicsPhotos_list.get(0).thumbUrl;
		if (position == (explores_list.size() - 1)) {
			holder.bottom_thread.setVisibility(View.VISIBLE);
		} else {
			holder.bottom_thread.setVisibility(imageUri00.length() > 0 ? View.INVISIBLE
					: View.VISIBLE);
		}
		// The whole tile block depends only on the first thumbnail's URL. An empty first URL hides
		// all three tiles, even if the others have URLs.
		holder.img_layout
				.setVisibility(imageUri00.length() > 0 ? View.VISIBLE
						: View.GONE);
		// A tile with a URL gets a filled background as a placeholder while it loads; an empty one
		// gets the null color.
		if (!imageUri00.equals("")) {
			holder.img_00.setBackgroundColor(mcontext.getResources().getColor(
					R.color.leftmenu_bg));
		} else {
			holder.img_00.setBackgroundColor(mcontext.getResources().getColor(
					R.color.nullcolor));
		}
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

		holder.online_icon.setVisibility(mExplore.status==0?View.GONE:View.VISIBLE);

		// Tags are rewritten on every bind because views are recycled; onClick and showMenuPOP
		// read them back to find the row.
		holder.img_00.setTag(position);
		holder.img_01.setTag(position);
		holder.img_02.setTag(position);
		holder.menu_layout.setTag(position);
		holder.front_header.setTag(position);
		holder.img_layout.setTag(position);

		holder.img_00.setOnClickListener(this);
		holder.img_01.setOnClickListener(this);
		holder.img_02.setOnClickListener(this);
		holder.menu_layout.setOnClickListener(this);
		holder.front_header.setOnClickListener(this);
		holder.img_layout.setOnClickListener(this);
		
		return convertView;
	}

	/**
	 * Caches the view lookups made when a row is inflated, so a recycled row skips findViewById.
	 */
	class ViewHolder {
		CircleImageView ContactIcon;
		ImageView online_icon;
		ImageView lv_icon;
		TextView contactname_txt;
		TextView msg_txt;
		public TextView distance_txt;
		RelativeLayout menu_layout;
		LinearLayout front;
		public View front_header, img_layout,pro_layout;
		public ImageView img_bottom;
		ImageView bottom_thread;
		ImageView img_00;
		ImageView img_01;
		ImageView img_02;
		public RelativeLayout img_00_layout;
		public RelativeLayout img_01_layout;
		public RelativeLayout img_02_layout;
		public ImageView img_media_00,img_media_01,img_media_02;
	}

	/**
	 * Builds a new popup on each call. The label reads as "cancel follow" when isLike is 1 or 3,
	 * and as "follow" for any other value.
	 */
	protected void showMenuPOP(View v) {
		int position = (Integer) v.getTag();
		final Explore mExplore = explores_list.get(position);

		LayoutInflater mLayoutInflater = LayoutInflater.from(mcontext);
		View view = mLayoutInflater.inflate(
				R.layout.fragment_explores_listcell_pop, null);

		// 查看详情
		LinearLayout profile_layout = (LinearLayout) view
				.findViewById(R.id.profile_layout);
		final TextView feedto_txt = (TextView) view
				.findViewById(R.id.feedto_txt);
		if (mExplore.isLike!=1&&mExplore.isLike!=3) {
			feedto_txt.setText(mcontext.getResources().getString(
					R.string.fragment_contacts_feedto));
		} else {
			feedto_txt.setText(mcontext.getResources().getString(
					R.string.fragment_contacts_cancelfeedto));
		}
		profile_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the static profile, including the follow state, then opens the profile
				// screen.
				ResourceManager.mUserProfile = new UserProfile();
				ResourceManager.mUserProfile.userId = mExplore.userId;
				ResourceManager.mUserProfile.isLike = mExplore.isLike;
				mcontext.startActivity(new Intent(mcontext,
						Activity_Userprofile.class));
				((Activity) mcontext).overridePendingTransition(
						R.anim.slide_in_from_right, android.R.anim.fade_out);
				contact_pop.dismiss();
			}
		});

		// 发消息
		LinearLayout sendmsgto_layout = (LinearLayout) view
				.findViewById(R.id.sendmsgto_layout);
		sendmsgto_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatUtils.startChatWith(mcontext, mExplore);
				contact_pop.dismiss();
			}
		});

		// 关注ta
		LinearLayout feedto_layout = (LinearLayout) view
				.findViewById(R.id.feedto_layout);
		feedto_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chooses between follow and unfollow using isLike at the moment of the click, not
				// when the popup was built.
				if (mExplore.isLike!=1&&mExplore.isLike!=3  ) {
					followUser(mExplore, feedto_txt);
				} else {
					cancelAttentedUser(mExplore, feedto_txt);
				}
				contact_pop.dismiss();
			}
		});

		contact_pop = new PopupWindow(view);
		contact_pop.setWidth(LayoutParams.WRAP_CONTENT);
		contact_pop.setHeight(LayoutParams.WRAP_CONTENT);
		// Giving the popup a background, together with setOutsideTouchable, lets touches outside
		// it dismiss it.
		contact_pop.setBackgroundDrawable(new BitmapDrawable());
		contact_pop.setOutsideTouchable(true);

		// showAsDropDown places the popup below the anchor, so the negative offset of the anchor's
		// width plus 50dp lifts it up over the row.
		int offsetY = v.getWidth() + Util.dip2px(mcontext, 50f);
		contact_pop.showAsDropDown(v, 0, -offsetY);
		contact_pop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * Runs the network call off the calling thread. On success isLike goes up by one, for example
	 * 0 to 1 or 2 to 3, and both results count as followed under the 1 or 3 check. On failure
	 * nothing is posted, so no toast appears.
	 */
	private void followUser(final Explore mExplore, final View mView) {
		new Thread() {
			@Override
			public void run() {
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
			}
		}.start();
	}

	/**
	 * Mirror of followUser: on success isLike goes down by one, for example 1 to 0 or 3 to 2.
	 */
	private void cancelAttentedUser(final Explore mExplore, final View mView) {
		new Thread() {
			@Override
			public void run() {
				boolean flag = CommonUtils
						.cancelAttentedUser(
								ResourceManager.mMyProfile.userId,
								mExplore.userId);
				if (flag) {
					mExplore.isLike--;
					ExploreBody mBody = new ExploreBody();
					mBody.mExplore = mExplore;
					mBody.view = mView;
					Message msgMessage = new Message();
					msgMessage.what = CANCELATTENTEDUSERUSER_SUCC;
					msgMessage.obj = mBody;
					handler.sendMessage(msgMessage);
				}
			}
		}.start();
	}

	/**
	 * Carries the changed row and the label view from the worker thread to the handler.
	 */
	class ExploreBody {
		public Explore mExplore;
		public View view;
	}

	/**
	 * Message codes that the handler switches on.
	 */
	protected final int FOLLOWUSER_SUCC = 0;
	protected final int CANCELATTENTEDUSERUSER_SUCC = 1;

	/**
	 * Created without a Looper, so it runs on the thread that builds the adapter. Its setText
	 * calls depend on that being the UI thread. The popup is already dismissed by the time a
	 * message arrives, so the label update only reaches that detached view; the next popup
	 * rebuilds the label from isLike.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mcontext == null) {
				return;
			}
			ExploreBody mBody = (ExploreBody) msg.obj;
			switch (msg.what) {
			case FOLLOWUSER_SUCC:
				TextView feedto_txt = (TextView) mBody.view;
				if (feedto_txt != null) {
					feedto_txt.setText(mcontext.getResources().getString(
							R.string.fragment_contacts_cancelfeedto));
				}
				Toast.makeText(mcontext, "关注 " + mBody.mExplore.nickname + " 成功",
						Toast.LENGTH_SHORT).show();
				break;

			case CANCELATTENTEDUSERUSER_SUCC:
				TextView feedto_txt1 = (TextView) mBody.view;
				if (feedto_txt1 != null) {
					feedto_txt1.setText(mcontext.getResources().getString(
							R.string.fragment_contacts_feedto));
				}
				Toast.makeText(mcontext,
						"取消关注 " + mBody.mExplore.nickname + " 成功",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// The tag set in getView gives the row. Views with no Integer tag would fail this cast.
		int position = (Integer) v.getTag();
		final Explore mExplore = explores_list.get(position);
		switch (v.getId()) {
		case R.id.menu_layout:
			showMenuPOP(v);
			break;
		case R.id.front_header:
		case R.id.img_layout:
			toUserInfo(position, mExplore);
			break;
		case R.id.img_00:
			// A thumbnail opens the photo viewer only when it has a nonzero dynamicId; otherwise
			// the click falls back to the user's profile.
			if (mExplore.DynamicsPhotos_list.get(0).dynamicId != 0) {
				SkipToBrowser(mExplore, 0);
			} else {
				toUserInfo(position, mExplore);
			}
			break;
		case R.id.img_01:
			if (mExplore.DynamicsPhotos_list.get(1).dynamicId != 0) {
				SkipToBrowser(mExplore, 1);
			} else {
				toUserInfo(position, mExplore);
			}
			break;
		case R.id.img_02:
			if (mExplore.DynamicsPhotos_list.get(2).dynamicId != 0) {
				SkipToBrowser(mExplore, 2);
			} else {
				toUserInfo(position, mExplore);
			}
			break;
		}
	}

	/**
	 * Unlike the popup's profile action, this sets only the userId and does not copy isLike. The
	 * context must be an Activity for the transition cast.
	 */
	private void toUserInfo(int position, final Explore mExplore) {
		ResourceManager.mUserProfile = new UserProfile();
		ResourceManager.mUserProfile.userId = mExplore.userId;
		mcontext.startActivity(new Intent(mcontext, Activity_Userprofile.class));
		((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right,
				android.R.anim.fade_out);
	}

	private void SkipToBrowser(Explore mExplore, int position) {
		// The viewer reads a shared static list, so it is cleared and refilled before each launch.
		Activity_Dynamic_show.DynamicsPhotos_list.clear();
		String imageUri = "";
		int showPosition = position;
		for (int i = 0; i < mExplore.DynamicsPhotos_list.size(); i++) {
			imageUri = mExplore.DynamicsPhotos_list.get(i).thumbUrl;
			// Only entries whose URL is longer than one character are passed on. Each skipped
			// entry before the clicked one shifts the start index down. For example, clicking
			// index 2 with entry 1 empty gives the list [0, 2] and a start index of 1.
			if (imageUri.length() > 1) {
				Activity_Dynamic_show.DynamicsPhotos_list
						.add(mExplore.DynamicsPhotos_list.get(i));
			} else if (i < position) {
				showPosition--;
			}
		}
		Intent mIntent = new Intent(mcontext, Activity_Dynamic_show.class);
		mIntent.putExtra(Activity_Dynamic_show.POSITIONKEY, showPosition);
		mcontext.startActivity(mIntent);
		((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right,
				android.R.anim.fade_out);
	}
}

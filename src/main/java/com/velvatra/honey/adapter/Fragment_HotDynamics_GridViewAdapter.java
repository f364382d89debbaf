/*
 * Binds a list of HotBodys items to grid cells of two kinds: photo posts, where bodytype is 0, and
 * candidate profile cards for any other bodytype. getView inflates a cell for the item's view type
 * or reuses one, and cancels image loads still pending on a reused cell. It then hands the cell's
 * ViewHolder to getView_HotDynamics or getView_Candidates. Like and follow clicks change the item
 * and the views at once, then call the server on a new thread; on failure, a message to handler
 * reverses the change. The caller's list is kept by reference and its items are changed in place,
 * and static fields in ResourceManager and Activity_Dynamic_show are written before other
 * activities start.
 */
package com.velvatra.honey.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvatra.honey.Activity_Dynamic_show;
import com.velvatra.honey.Activity_Userprofile;
import com.velvatra.honey.R;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.HotBodys;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.UserUtils;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.AnimationController;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.customview.TouchView;
import com.velvatra.honey.customview.TouchView.OnCustomClickListener;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.util.ArrayList;

public class Fragment_HotDynamics_GridViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The caller's list, stored as passed; count, view types and bound data are all read from it
	 * on each call.
	 */
	private ArrayList<HotBodys> hotbody_list;

	/**
	 * Options for post photos: cached on disk but not in memory, scaled exactly to the view,
	 * decoded as RGB_565 at two bytes per pixel.
	 */
	private DisplayImageOptions options;
	/**
	 * Options for avatars, which show the default user icon while loading, for an empty URI and on
	 * failure.
	 */
	private DisplayImageOptions user_options;

	private Context mcontext;
	/**
	 * Half the screen width after taking off one thumbnail spacing; a 1080 px screen with 12 px
	 * spacing gives (1080 - 12) / 2 = 534.
	 */
	private int photowidth = 0;
	/**
	 * Cell height at a 354:557 width-to-height ratio, in integer math; 534 * 557 / 354 = 840.
	 */
	private int viewheight = 0;

	/**
	 * A single instance set on every cell except the last, sized photowidth by viewheight.
	 */
	private RelativeLayout.LayoutParams mParams;
	/**
	 * The same width, with the tabmenu_layout_height dimension added to the height; it is used
	 * only for the last item.
	 */
	private RelativeLayout.LayoutParams mParams01;

	/**
	 * ARGB colour of the like count when the post is not liked.
	 */
	private int countTextColor = 0xffb1a7a7;

	// item type
	private final int TYPE_1 = 0;
	/**
	 * The two view types are 0 and 1, which keeps them inside 0..getViewTypeCount()-1 as
	 * BaseAdapter requires.
	 */
	private final int TYPE_2 = 1;

	/**
	 * Values of Message.what sent to handler; each names a request whose failure has to undo an
	 * optimistic update.
	 */
	protected final int PFD_FAILED = 1;
	protected final int CANCELPFD_FAILED = 2;
	protected final int FOLLOWUSER_FAILED = 3;
	protected final int CANCELATTENTEDUSERUSER_FAILED = 4;

	/**
	 * The context is later cast to Activity in toUserInfo and SkipToBrowser, so it must be an
	 * Activity. All sizes are computed once here.
	 */
	public Fragment_HotDynamics_GridViewAdapter(Context context, ArrayList<HotBodys> mlist) {
		mInflater = LayoutInflater.from(context);
		hotbody_list = mlist;
		mcontext = context;

		photowidth = (Util.getscreenwidth(mcontext) - context.getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_spacing)) / 2;
		viewheight = photowidth * 557 / 354;

		mParams = new RelativeLayout.LayoutParams(photowidth, viewheight);
		mParams01 = new RelativeLayout.LayoutParams(photowidth, viewheight
				+ context.getResources().getDimensionPixelSize(R.dimen.tabmenu_layout_height));

		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(false)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

		user_options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.usericon_default)
				.showImageForEmptyUri(R.drawable.usericon_default).showImageOnFail(R.drawable.usericon_default)
				.resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	public int getCount() {
		return hotbody_list.size();
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	@Override
	public Object getItem(int position) {
		return hotbody_list.get(position);
	}

	/**
	 * The id is just the position, so it does not follow an item if the list is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * bodytype 0 selects the post cell; any other value, such as 1 or 5, selects the candidate
	 * card.
	 */
	@Override
	public int getItemViewType(int position) {
		return hotbody_list.get(position).bodytype == 0 ? TYPE_1 : TYPE_2;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * The framework only passes back a convertView of the same view type, so the tag cast matches
	 * the layout being reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = mInflater.inflate(R.layout.fragment_hotdynamics_gridcell, parent, false);
				holder = new ViewHolder();

				holder.main_layout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
				holder.middle_layout = (RelativeLayout) convertView.findViewById(R.id.middle_layout);
				holder.lv_icon = (ImageView) convertView.findViewById(R.id.lv_icon);
				holder.dynamic_icon = (CircleImageView) convertView.findViewById(R.id.dynamic_icon);
				holder.online_icon = (ImageView) convertView.findViewById(R.id.online_icon);
				holder.dynamic_img = (TouchView) convertView.findViewById(R.id.dynamic_img);
				holder.loading_img = (ImageView) convertView.findViewById(R.id.loading_img);
				holder.dynamic_nickname = (TextView) convertView.findViewById(R.id.dynamic_nickname);
				holder.dynamic_info = (TextView) convertView.findViewById(R.id.dynamic_info);
				holder.dynamic_likecount_txt = (TextView) convertView.findViewById(R.id.dynamic_likecount_txt);
				holder.dynamic_like = (Button) convertView.findViewById(R.id.dynamic_like);
				holder.loading_probar = (ProgressBar) convertView.findViewById(R.id.loading_probar);

				holder.bottom_img = (ImageView) convertView.findViewById(R.id.bottom_img);
				holder.img_media = (ImageView) convertView.findViewById(R.id.img_media);
				holder.layout_attention = (RelativeLayout) convertView.findViewById(R.id.layout_attention);
				holder.iv_attention = (ImageView) convertView.findViewById(R.id.iv_attention);
				holder.anim_heart_img = (ImageView) convertView.findViewById(R.id.anim_heart_img);

				// The holder is kept as the view's tag so a reused cell skips the findViewById
				// lookups.
				convertView.setTag(holder);
				break;
			case TYPE_2:
				convertView = mInflater.inflate(R.layout.fragment_hotdynamics_candidates_gridcell, parent, false);
				holder = new ViewHolder();

				holder.main_layout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
				holder.candidate_icon = (CircleImageView) convertView.findViewById(R.id.candidate_icon);
				holder.online_icon = (ImageView) convertView.findViewById(R.id.online_icon);
				holder.lv_icon = (ImageView) convertView.findViewById(R.id.lv_icon);
				holder.nickname_txt = (TextView) convertView.findViewById(R.id.nickname_txt);
				holder.score_txt = (TextView) convertView.findViewById(R.id.score_txt);
				holder.photocount_txt = (TextView) convertView.findViewById(R.id.photocount_txt);
				holder.candidate_likecount_txt = (TextView) convertView.findViewById(R.id.candidate_likecount_txt);
				holder.candidate_like = (Button) convertView.findViewById(R.id.candidate_like);

				holder.bottom_img = (ImageView) convertView.findViewById(R.id.bottom_img);

				convertView.setTag(holder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				holder = (ViewHolder) convertView.getTag();
				// Without this cancel, an older load could finish after rebinding and put the
				// previous item's image into the reused cell.
				ImageLoader.getInstance().cancelDisplayTask(holder.dynamic_icon);
				ImageLoader.getInstance().cancelDisplayTask(holder.dynamic_img);
				break;
			case TYPE_2:
				holder = (ViewHolder) convertView.getTag();
				ImageLoader.getInstance().cancelDisplayTask(holder.candidate_icon);
				break;
			}
		}

		switch (type) {
		case TYPE_1:
			getView_HotDynamics(position, holder);
			break;
		case TYPE_2:
			getView_Candidates(position, holder);
			break;
		}

		return convertView;
	}

	@SuppressWarnings("deprecation")
	private void getView_HotDynamics(final int position, final ViewHolder holder) {
		// A recycled cell may still have the transparent follow background left by a followed item
		// bound earlier, so both backgrounds are reset first.
		holder.main_layout.setBackgroundColor(0xffffffff);
		holder.layout_attention.setBackgroundResource(R.drawable.normal_nulltogrey_selector);

		// Only the last item gets the taller params and shows bottom_img further down.
		if (position == getCount() - 1) {
			holder.main_layout.setLayoutParams(mParams01);
		} else {
			holder.main_layout.setLayoutParams(mParams);
		}

		// Makes the middle area square, with its height equal to the cell width.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.middle_layout.getLayoutParams();
		params.height = photowidth;
		holder.middle_layout.setLayoutParams(params);

		final HotBodys mBody = hotbody_list.get(position);

		// Posts by the signed-in user hide the follow control; the item's userId must not be null
		// for this equals call.
		if (mBody.userId.equals(ResourceManager.mMyProfile.userId)) {
			holder.layout_attention.setVisibility(View.GONE);
		} else {
			holder.layout_attention.setVisibility(View.VISIBLE);
		}

		// isLike 0 or 2 means not followed and 1 or 3 means followed; a follow click moves 0 to 1
		// or 2 to 3.
		if (mBody.isLike == 0 || mBody.isLike == 2) {
			holder.iv_attention.setBackgroundResource(R.drawable.icon_attention_small);
		} else {
			holder.iv_attention.setBackgroundResource(R.drawable.icon_attentioned_small);
			holder.layout_attention.setBackgroundColor(Color.TRANSPARENT);
		}

		// This listener only follows and never unfollows, so a tap on a followed user does
		// nothing. It does not check ResourceManager.isNetConnected.
		holder.layout_attention.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBody.isLike == 0 || mBody.isLike == 2) {
					// 已关注
					mBody.isLike++;
					holder.iv_attention.setBackgroundResource(R.drawable.icon_attentioned_small);
					holder.layout_attention.setBackgroundColor(Color.TRANSPARENT);
					followUser(mBody, holder);
				}
			}
		});

		if (position == getCount() - 1) {
			holder.bottom_img.setVisibility(View.VISIBLE);
		} else {
			holder.bottom_img.setVisibility(View.GONE);
		}

		// dynamicType 0 hides the media badge and 1 shows the movie badge; any other value leaves
		// the badge as it was.
		switch (mBody.dynamicType) {
		case 0:
			holder.img_media.setVisibility(View.GONE);
			break;
		case 1:
			holder.img_media.setVisibility(View.VISIBLE);
			holder.img_media.setBackgroundResource(R.drawable.dynamictype_movie);
			break;
		}
		// status 0 hides the online dot; any other value shows it.
		holder.online_icon.setVisibility(mBody.status == 0 ? View.GONE : View.VISIBLE);
		UserUtils.setLvIcon(mBody, holder.lv_icon);

		// The default icon is set first so a recycled cell does not show the previous user's
		// avatar while the new one loads.
		holder.dynamic_icon.setImageResource(R.drawable.usericon_default);
		String usericon_Uri = mBody.profileThumb;
		ImageLoader.getInstance().displayImage(usericon_Uri, holder.dynamic_icon, user_options, null);

		// isPraise 0 means not liked; any other value is drawn as liked.
		if (mBody.isPraise == 0) {
			holder.dynamic_like.setBackgroundResource(R.drawable.button_praise_selector);
			holder.dynamic_likecount_txt.setTextColor(countTextColor);
		} else {
			holder.dynamic_like.setBackgroundResource(R.drawable.button_praise_cancel_selector);
			holder.dynamic_likecount_txt.setTextColor(mcontext.getResources()
					.getColor(R.color.leftmenu_select_on_color));
		}

		SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,
				holder.dynamic_nickname, mBody.nickname);
		holder.dynamic_nickname.setText(nicknameString);
		holder.dynamic_info.setText(mBody.classfyName);
		holder.dynamic_likecount_txt.setText(new StringBuilder(String.valueOf(mBody.likeCount)).toString());
		// The tag holds the bound item; handler compares it with the failed item to tell whether
		// the cell still shows that post.
		holder.dynamic_likecount_txt.setTag(mBody);
		holder.dynamic_img.setBackgroundColor(mcontext.getResources().getColor(R.color.leftmenu_bg));

		String imageUri = mBody.pictureUrl;
		ImageLoader.getInstance().displayImage(imageUri, holder.dynamic_img, options, null);

		// The click reads the holder back from the view's tag, not from the captured parameter.
		holder.dynamic_like.setTag(holder);
		holder.dynamic_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks while offline are ignored, with no change and no request.
				if (ResourceManager.isNetConnected) {
					ViewHolder holder = (ViewHolder) v.getTag();
					// A toggle: 0 becomes 1 and the count goes up by one before the praise
					// request; otherwise both go down by one before the cancel request.
					if (mBody.isPraise == 0) {
						// 未点赞
						mBody.isPraise++;
						mBody.likeCount++;
						holder.dynamic_like.setBackgroundResource(R.drawable.button_praise_cancel_selector);
						holder.dynamic_likecount_txt.setText(new StringBuilder(String.valueOf(mBody.likeCount))
								.toString());
						holder.dynamic_likecount_txt.setTextColor(mcontext.getResources().getColor(
								R.color.leftmenu_select_on_color));
						praiseForDynamic(mBody, holder);
					} else {
						// 已点赞
						mBody.isPraise--;
						mBody.likeCount--;
						holder.dynamic_like.setBackgroundResource(R.drawable.button_praise_selector);
						holder.dynamic_likecount_txt.setText(new StringBuilder(String.valueOf(mBody.likeCount))
								.toString());
						holder.dynamic_likecount_txt.setTextColor(countTextColor);
						cancelPraiseForDynamic(mBody, holder);
					}
				}
			}
		});
		// 单击跳转浏览大图页面，双击点赞
		holder.dynamic_img.setTag(holder);
		// TouchView tells single and double taps apart: a single tap opens the photo browser and a
		// double tap likes the post.
		holder.dynamic_img.setOnCustomClickListener(new OnCustomClickListener() {
			@Override
			public void onSingleClick(View v) {
				SkipToBrowser(mBody);
			}

			@Override
			public void onDoubleClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				// A double tap only likes and never unlikes; the heart animation plays only when
				// the like is new.
				if (mBody.isPraise == 0) {
					// 未点赞
					mBody.isPraise++;
					mBody.likeCount++;
					holder.dynamic_like.setBackgroundResource(R.drawable.button_praise_cancel_selector);
					holder.dynamic_likecount_txt.setText(new StringBuilder(String.valueOf(mBody.likeCount)).toString());
					holder.dynamic_likecount_txt.setTextColor(mcontext.getResources().getColor(
							R.color.leftmenu_select_on_color));
					praiseForDynamic(mBody, holder);
					showHeartAnim(holder.anim_heart_img);
				}
			}

			@Override
			public void onLongClick(View v) {
			}
		});

		holder.dynamic_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toUserInfo(mBody);
			}
		});
	}

	// 请求失败时恢复界面状态
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each case undoes an optimistic update that a click already applied. It then repaints
			// the holder captured at click time; the like cases skip that when the holder has been
			// recycled for another item. The handler runs on the looper of the thread that built
			// the adapter, so the views are touched there.
			switch (msg.what) {
			// Reverses a failed like, for example isPraise 1 back to 0 and likeCount 11 back to
			// 10.
			case PFD_FAILED:
				HandlerBody body = (HandlerBody) msg.obj;
				body.mBody.isPraise--;
				body.mBody.likeCount--;
				if (body.holder.dynamic_likecount_txt.getTag() == body.mBody) {
				body.holder.dynamic_like.setBackgroundResource(R.drawable.button_praise_selector);
				body.holder.dynamic_likecount_txt.setText(new StringBuilder(String.valueOf(body.mBody.likeCount))
						.toString());
				body.holder.dynamic_likecount_txt.setTextColor(countTextColor);
				}
				break;
			// Reverses a failed unlike by adding the praise and the count back.
			case CANCELPFD_FAILED:
				HandlerBody body_1 = (HandlerBody) msg.obj;
				body_1.mBody.isPraise++;
				body_1.mBody.likeCount++;
				if (body_1.holder.dynamic_likecount_txt.getTag() == body_1.mBody) {
				body_1.holder.dynamic_like.setBackgroundResource(R.drawable.button_praise_cancel_selector);
				body_1.holder.dynamic_likecount_txt.setText(new StringBuilder(String.valueOf(body_1.mBody.likeCount))
						.toString());
				body_1.holder.dynamic_likecount_txt.setTextColor(mcontext.getResources().getColor(
						R.color.leftmenu_select_on_color));
				}
				break;
			// Only candidate clicks raised fanCount, so it is lowered only when the holder has
			// candidate_like, which post cells leave null.
			case FOLLOWUSER_FAILED:
				HandlerBody body_2 = (HandlerBody) msg.obj;
				body_2.mBody.isLike--;
				if (body_2.holder.candidate_like != null) {
					body_2.mBody.fanCount--;
				}
				if (body_2.holder.iv_attention != null) {
					body_2.holder.iv_attention.setBackgroundResource(R.drawable.icon_attention_small);
				}
				if (body_2.holder.candidate_like != null) {
					body_2.holder.candidate_like.setBackgroundResource(R.drawable.button_fave_selector);
					body_2.holder.candidate_likecount_txt.setText(String.valueOf(body_2.mBody.fanCount));
				}
				break;
			// Only candidate cells can unfollow, so isLike and fanCount are both put back.
			case CANCELATTENTEDUSERUSER_FAILED:
				HandlerBody body_3 = (HandlerBody) msg.obj;
				body_3.mBody.isLike++;
				body_3.mBody.fanCount++;
				if (body_3.holder.iv_attention != null) {
					body_3.holder.iv_attention.setBackgroundResource(R.drawable.icon_attentioned_small);
				}
				if (body_3.holder.candidate_like != null) {
					body_3.holder.candidate_like.setBackgroundResource(R.drawable.button_fave_cancel_selector);
					body_3.holder.candidate_likecount_txt.setText(String.valueOf(body_3.mBody.fanCount));
				}
				break;
			default:
				break;
			}
		}
	};

	// 双击点赞-心动画
	private void showHeartAnim(final ImageView img) {
		// Shows the heart, then after 200 ms starts AnimationController's fade-out on it. The
		// Handler posts to the looper of the calling thread, which is the click's thread.
		img.setVisibility(View.VISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				new AnimationController().fadeOut(img, 800, 0);
			}
		}, 200);
	}

	/**
	 * Binds a candidate card in the same way as a post cell, but uses fanCount and the follow
	 * toggle instead of likes.
	 */
	private void getView_Candidates(final int position, final ViewHolder holder) {
		holder.main_layout.setBackgroundColor(0xffffffff);

		if (position == getCount() - 1) {
			holder.main_layout.setLayoutParams(mParams01);
		} else {
			holder.main_layout.setLayoutParams(mParams);
		}

		ViewGroup.LayoutParams params = holder.candidate_icon.getLayoutParams();
		// The avatar is two thirds of the cell width in integer math; a photowidth of 534 gives
		// 356.
		params.width = photowidth * 2 / 3;
		params.height = photowidth * 2 / 3;
		holder.candidate_icon.setLayoutParams(params);

		final HotBodys mBody = hotbody_list.get(position);

		holder.bottom_img.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
		holder.online_icon.setVisibility(mBody.status == 0 ? View.GONE : View.VISIBLE);
		UserUtils.setLvIcon(mBody, holder.lv_icon);

		holder.candidate_icon.setImageResource(R.drawable.usericon_default);
		// Candidate cards load the avatar from pictureUrl, whereas post cells use profileThumb.
		String usericon_Uri = mBody.pictureUrl;
		ImageLoader.getInstance().displayImage(usericon_Uri, holder.candidate_icon, user_options, null);

		if (mBody.isLike == 1 || mBody.isLike == 3) {
			holder.candidate_like.setBackgroundResource(R.drawable.button_fave_cancel_selector);
		} else {
			holder.candidate_like.setBackgroundResource(R.drawable.button_fave_selector);
		}

		SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,
				holder.nickname_txt, mBody.nickname);
		holder.nickname_txt.setText(nicknameString);
		holder.score_txt.setText(new StringBuilder(String.valueOf(mBody.score)).toString());
		holder.photocount_txt.setText(new StringBuilder(String.valueOf(mBody.photoCount)).toString());
		holder.candidate_likecount_txt.setText(new StringBuilder(String.valueOf(mBody.fanCount)).toString());

		holder.candidate_like.setTag(holder);
		holder.candidate_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ResourceManager.isNetConnected) {
					ViewHolder holder = (ViewHolder) v.getTag();
					// When followed (1 or 3), isLike and fanCount each drop by one and an unfollow
					// is sent; otherwise both rise by one and a follow is sent.
					if (mBody.isLike == 1 || mBody.isLike == 3) {
						// 已关注
						mBody.isLike--;
						mBody.fanCount--;
						holder.candidate_like.setBackgroundResource(R.drawable.button_fave_selector);
						holder.candidate_likecount_txt.setText(new StringBuilder(String.valueOf(mBody.fanCount))
								.toString());
						cancelAttentedUser(mBody, holder);
					} else {
						// 未关注
						mBody.isLike++;
						mBody.fanCount++;
						holder.candidate_like.setBackgroundResource(R.drawable.button_fave_cancel_selector);
						holder.candidate_likecount_txt.setText(new StringBuilder(String.valueOf(mBody.fanCount))
								.toString());
						followUser(mBody, holder);
					}
				}
			}
		});
		holder.candidate_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toUserInfo(mBody);
			}
		});
	}

	// 头像点击跳转
	private void toUserInfo(HotBodys mBody) {
		// A fresh profile holding only the userId replaces the shared ResourceManager.mUserProfile
		// before the profile activity starts.
		ResourceManager.mUserProfile = new UserProfile();
		ResourceManager.mUserProfile.userId = mBody.userId;
		mcontext.startActivity(new Intent(mcontext, Activity_Userprofile.class));
		((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}

	// 图片点击跳转大图浏览器
	private void SkipToBrowser(HotBodys mBody) {
		// Rebuilds the browser's static list from post items only; position is the tapped post's
		// index in that filtered list, and it stays 0 if no dynamicId matches.
		int position = 0;
		Activity_Dynamic_show.DynamicsPhotos_list.clear();
		for (int i = 0; i < hotbody_list.size(); i++) {
			HotBodys body = hotbody_list.get(i);
			if (body.dynamicId == mBody.dynamicId) {
				// The size is read before the add, which gives the index the item is about to
				// take. For [post A, candidate, post B], tapping B gives 1.
				position = Activity_Dynamic_show.DynamicsPhotos_list.size();
			}
			if (body.bodytype == 0) {
				Activity_Dynamic_show.DynamicsPhotos_list.add(new DynamicsPhotos(body));
			}
		}
		Intent mIntent = new Intent(mcontext, Activity_Dynamic_show.class);
		mIntent.putExtra(Activity_Dynamic_show.POSITIONKEY, position);
		mcontext.startActivity(mIntent);
		((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}

	/**
	 * Each request runs the blocking CommonUtils call on its own thread. Success sends nothing;
	 * failure posts PFD_FAILED with the item and the holder captured at click time.
	 */
	private void praiseForDynamic(final HotBodys mBody, final ViewHolder holder) {
		new Thread() {
			public void run() {
				boolean flag = CommonUtils.praiseForDynamic(mcontext, ResourceManager.mMyProfile.userId,
						mBody.dynamicId);
				if (!flag) {
					// 点赞失败
					HandlerBody body = new HandlerBody(mBody, holder);
					Message msg = new Message();
					msg.what = PFD_FAILED;
					msg.obj = body;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Same pattern as praiseForDynamic; a false result posts CANCELPFD_FAILED.
	 */
	private void cancelPraiseForDynamic(final HotBodys mBody, final ViewHolder holder) {
		new Thread() {
			public void run() {
				boolean flag = CommonUtils.cancelPraiseForDynamic(ResourceManager.mMyProfile.userId, mBody.dynamicId);
				if (!flag) {
					// 取消点赞失败
					HandlerBody body = new HandlerBody(mBody, holder);
					Message msg = new Message();
					msg.what = CANCELPFD_FAILED;
					msg.obj = body;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Sends a UserProfile built from the item. It is called from both cell types, so handler
	 * checks which holder fields exist.
	 */
	private void followUser(final HotBodys mBody, final ViewHolder holder) {
		new Thread() {
			public void run() {
				boolean flag = CommonUtils.followUser(mcontext, ResourceManager.mMyProfile.userId, new UserProfile(
						mBody));
				if (!flag) {
					// 关注失败
					HandlerBody body = new HandlerBody(mBody, holder);
					Message msg = new Message();
					msg.what = FOLLOWUSER_FAILED;
					msg.obj = body;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Unfollows by the item's userId; a false result posts CANCELATTENTEDUSERUSER_FAILED.
	 */
	private void cancelAttentedUser(final HotBodys mBody, final ViewHolder holder) {
		new Thread() {
			public void run() {
				boolean flag = CommonUtils.cancelAttentedUser(ResourceManager.mMyProfile.userId, mBody.userId);
				if (!flag) {
					// 取消关注失败
					HandlerBody body = new HandlerBody(mBody, holder);
					Message msg = new Message();
					msg.what = CANCELATTENTEDUSERUSER_FAILED;
					msg.obj = body;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Pairs the changed item with the holder captured at click time, so handler can undo the data
	 * and, where needed, check whether the holder was rebound.
	 */
	class HandlerBody {
		public ViewHolder holder = null;
		public HotBodys mBody = null;

		public HandlerBody(HotBodys mBody, ViewHolder holder) {
			this.mBody = mBody;
			this.holder = holder;
		}
	}

	/**
	 * One holder class serves both layouts. Fields that a layout lacks stay null: post cells have
	 * no candidate_like, and candidate cells have no iv_attention or dynamic_like.
	 */
	class ViewHolder {
		public RelativeLayout main_layout; // 主布局
		public RelativeLayout middle_layout;
		public CircleImageView dynamic_icon; // 动态头像
		public CircleImageView candidate_icon; // 候选人头像
		public ImageView online_icon; // 是否在线
		public ImageView lv_icon; // LV标签
		public TouchView dynamic_img; // 图片
		public ImageView loading_img; // 加载图标
		public ProgressBar loading_probar;
		public TextView dynamic_nickname; // 昵称
		public TextView dynamic_info; // 动态分类
		public TextView dynamic_likecount_txt; // 点赞数量
		public Button dynamic_like; // 点赞按钮

		public TextView nickname_txt; // 候选人昵称
		public TextView score_txt; // 候选人分数
		public TextView photocount_txt;
		public TextView candidate_likecount_txt; // 候选人粉丝数量
		public Button candidate_like; // 候选人关注按钮

		public ImageView bottom_img;
		public ImageView img_media;
		public ImageView anim_heart_img;

		public RelativeLayout layout_attention;
		public ImageView iv_attention;

	}
}

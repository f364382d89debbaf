/*
 * Builds a horizontal row of avatar thumbnails for users who liked a dynamic item, followed by a
 * like-count item. updatalayout is the entry point: it hides the row on null or empty input;
 * otherwise it clears old children, adds one avatar per user up to pageSize, and appends the
 * count. Tapping an avatar stores that user in ResourceManager.mUserProfile and opens the profile
 * screen. The row's own click listener opens the likers screen with the allSize and dynamicId kept
 * from the last updatalayout call. Both click handlers cast the context to Activity, so the view
 * must be built with an Activity context.
 */
package com.velvatra.honey.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvatra.honey.Activity_Dynamic_likers;
import com.velvatra.honey.Activity_Userprofile;
import com.velvatra.honey.R;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;

import java.util.ArrayList;
import java.util.List;

/*
 * 自动添加子view 的 容器
 */
public class AutoAddUserIconLayout extends LinearLayout {
	private Context mcontext;
	private LayoutInflater Inflater;
	private List<View> itemviews;
	private DisplayImageOptions user_options;
	/**
	 * Right padding in pixels after each avatar. Because it is static, changing it affects avatars
	 * added later by every instance.
	 */
	public static int padding = 11;
	private ArrayList<UserProfile> mUserProfile_list;

	private ViewPager ViewPager_parent;
	
	/**
	 * Stays 0 until updatalayout runs. The row click listener reads both fields at click time, so
	 * it always sends the values from the latest update.
	 */
	private int dynamicId = 0;
	private int allSize = 0;
	
	public AutoAddUserIconLayout(Context context) {
		super(context);
		init(context);
	}

	public AutoAddUserIconLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {

		this.mcontext = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		itemviews = new ArrayList<View>();
		Inflater = LayoutInflater.from(mcontext);

		// Shows the default avatar for empty or failed URIs. RGB_565 drops alpha and uses half the
		// memory of ARGB_8888 per pixel.
		user_options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.usericon_default)
				.showImageOnFail(R.drawable.usericon_default)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mcontext,
						Activity_Dynamic_likers.class);
				mIntent.putExtra(Activity_Dynamic_likers.TOTALSIZE, allSize);
				mIntent.putExtra(Activity_Dynamic_likers.DYNAMICID, dynamicId);
				mcontext.startActivity(mIntent);
				((Activity)mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
			}
		});
	}

	public void initViewPager(ViewPager mViewPager_parent) {
		this.ViewPager_parent = mViewPager_parent;
	}

	/**
	 * Each avatar gets its own wrapper LinearLayout. The row's direct children are these wrappers,
	 * while itemviews holds the inner inflated views.
	 */
	public void addView(final UserProfile mUserProfile, int i) {

		LinearLayout mLinearLayout = new LinearLayout(mcontext);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

		// 添加用户头像
		View usericon_itemview = Inflater.inflate(R.layout.usericon, null);
		CircleImageView usericon = (CircleImageView) usericon_itemview
				.findViewById(R.id.usericon);
		// 防止点击头像 ViewPager 移动
		usericon.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event unconsumed, so the item's click listener still
				// fires after the pager has been held still.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 设置ViewPager不能滑动
					if (ViewPager_parent != null) {
						ViewPager_parent.requestDisallowInterceptTouchEvent(true);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (ViewPager_parent != null) {
						ViewPager_parent.requestDisallowInterceptTouchEvent(false);
					}
					break;
				}
				return false;
			}
		});
		// 填充 头像

		String usericon_Uri = mUserProfile.profileThumb;
		ImageLoader.getInstance().displayImage(usericon_Uri, usericon,
				user_options, null);

		usericon_itemview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The profile screen gets its user from this shared static field, not from an
				// intent extra, so it must be set before startActivity.
				ResourceManager.mUserProfile = mUserProfile;
				Intent mIntent = new Intent(mcontext, Activity_Userprofile.class);
				mcontext.startActivity(mIntent);
				((Activity)mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
			}
		});

		usericon_itemview.setPadding(0, 0, padding, 0);
		mLinearLayout.addView(usericon_itemview);
		addView(mLinearLayout);
		itemviews.add(usericon_itemview);
	}

	public void addMore(int count) {
		LinearLayout mLinearLayout = new LinearLayout(mcontext);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		// 添加点赞人数
		View praise_count_itemview = Inflater.inflate(R.layout.more_button,
				null);
		TextView praise_count_txt = (TextView) praise_count_itemview
				.findViewById(R.id.praise_count_txt);
		// Shows the total count passed in, which can be larger than the number of avatars drawn.
		praise_count_txt.setText(count + "赞  >");
		praise_count_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_text_color));
		// Four-digit or larger counts, such as "1000赞  >", get the smaller 12 size.
		praise_count_txt.setTextSize(count > 999 ? 12 : 14);
		praise_count_itemview.setPadding(2, 0, 0, 0);
		mLinearLayout.addView(praise_count_itemview);
		addView(mLinearLayout);
		itemviews.add(praise_count_itemview);
	}

	//当前界面宽开，设置增加的view个数
	
	public void updatalayout(
			ArrayList<UserProfile> UserProfile_list, int dynamicId, int pageSize, int allSize) {
		// The early return leaves the previous children, allSize and dynamicId as they were. Only
		// visibility changes.
		if (null == UserProfile_list || 0 == UserProfile_list.size()) {
			setVisibility(View.GONE);
			return;
		}else{
			setVisibility(View.VISIBLE);
		}
		this.allSize = allSize;
		
		this.dynamicId = dynamicId;
		mUserProfile_list = UserProfile_list;
		// Both the tracking list and the children are cleared, so repeated updates replace the
		// avatars instead of stacking them.
		itemviews.clear();
		removeAllViews();
		// With pageSize 5 and 3 users, 3 avatars are drawn; with 8 users, 5 are drawn. The count
		// item then shows allSize, not the list length.
		int size = Math.min(pageSize, mUserProfile_list.size());
		for (int i = 0; i < size; i++) {
			if(i < mUserProfile_list.size()){
				addView(mUserProfile_list.get(i), i);
			}
		}
		addMore(allSize);
	}
}

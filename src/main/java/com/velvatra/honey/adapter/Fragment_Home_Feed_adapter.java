/*
 * Binds a list of Feed objects to list cells and turns taps on those cells into navigation or
 * background server calls. getView reuses a ViewHolder for each row and resets every view it might
 * have changed earlier. It loads the avatar and photo through ImageLoader, builds clickable span
 * text for the description and up to three comments, and tags each clickable view with the row
 * position so the shared onClick can find the Feed again. Praise, follow and delete requests run
 * on their own threads and post their results to the handler, which updates the Feed and the row
 * only if that row still shows it. The adapter registers itself with MyApplication for
 * upload-progress callbacks, which reach the upload rows through maps keyed by createTime;
 * removeCallBack undoes that registration.
 */
package com.velvatra.honey.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velvatra.honey.Activity_Channel_Dynamics;
import com.velvatra.honey.Activity_Dynamic_show;
import com.velvatra.honey.Activity_Userprofile;
import com.velvatra.honey.Dialog_Share;
import com.velvatra.honey.Fragment_Channel_Dynamics;
import com.velvatra.honey.Fragment_Home_Feed;
import com.velvatra.honey.R;
import com.velvatra.honey.chat.ChatUtils;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.FeedPublicListenerCallBack;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.UserUtils;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.AnimationController;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.customview.DynamicMediaLayout;
import com.velvatra.honey.customview.TouchView;
import com.velvatra.honey.db.FeedsDB;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the single click listener for most cell views, dispatching on view id, and as the upload
 * callback target that writes percentages into the progress text of upload rows.
 */
public class Fragment_Home_Feed_adapter extends BaseAdapter implements View.OnClickListener,FeedPublicListenerCallBack{

	/**
	 * The constructor replaces this with the caller's list reference, so the caller and this
	 * adapter see the same list object. A DELETE_SUCC removal here therefore also changes the
	 * caller's data.
	 */
	private ArrayList<Feed> feeds_list = new ArrayList<Feed>();
	private LayoutInflater mInflater;
	private Context mcontext;
	private DisplayImageOptions options; 
	private DisplayImageOptions user_options; 
	/**
	 * Filled from Util.getscreenwidth and used as the height of the photo, media, overlay and mark
	 * views, so each of those areas is as tall as this width.
	 */
	private int photowidth = 0;
	
	/**
	 * Either fragment may be null; getView reads them only for isAllFeeds, to decide whether the
	 * last row shows the loading footer.
	 */
	private Fragment_Home_Feed fragment = null;
	private Fragment_Channel_Dynamics fragment01 = null;
	
	/**
	 * Holds the media layout that most recently started playing. onStartPlay stops and clears
	 * every entry before adding the new one, so the list never holds more than one.
	 */
	private ArrayList<DynamicMediaLayout> mediaLayout_list = new ArrayList<DynamicMediaLayout>();
	
	/**
	 * Maps a userId to the follow button last bound for that user's feed. It is filled only in
	 * channel mode for other users' feeds, and updataUI uses it to switch the icon after a
	 * successful follow.
	 */
	private HashMap<String,ImageView> attention_maps = new HashMap<String,ImageView>();
	
	/**
	 * Maps createTime to the progress TextView of a row whose feed is uploading. getView adds the
	 * entry while ispublicing is set and removes it afterwards.
	 */
	private HashMap<String,TextView> maps = new HashMap<String,TextView>();
	/**
	 * Maps createTime to the highest percentage shown so far, so that a progress value lower than
	 * the last one does not move the text backwards.
	 */
	private HashMap<String,Integer> pro_maps = new HashMap<String,Integer>();
	
	/**
	 * Set to -1 whenever no media layout is playing.
	 */
	private int curMediaPlaying_position = -1;
	
	/**
	 * Replaced only when the constructor receives a non-null channel. A channelId above zero
	 * switches cells into channel mode.
	 */
	private Channel mChannel = new Channel();
	
	/**
	 * ARGB colour for the like count of a feed the user has not praised; the handler's PFD_FAILED
	 * rollback uses the same value.
	 */
	private int mColor = 0xffb1a7a7;
	
	/**
	 * Precondition: context must be an Activity, because several methods cast mcontext to
	 * Activity. Each constructed adapter adds itself to MyApplication's callback list, so the
	 * owner must call removeCallBack when it is done with the adapter.
	 */
	public Fragment_Home_Feed_adapter(Context context, ArrayList<Feed> list, Fragment_Home_Feed mFragment,Fragment_Channel_Dynamics mFragment01, Channel mChannel) {
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		this.feeds_list = list;
		this.fragment = mFragment;
		this.fragment01 = mFragment01;
		if(mChannel != null){
			this.mChannel = mChannel;
		}

		// Options for the feed photo: memory and disk cache, exact scaling, and RGB_565, which
		// stores 2 bytes per pixel instead of 4 for ARGB_8888. A 500 ms fade-in is used because
		// resetViewBeforeLoading blanks the view before each load.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(500))
		.build();
		
		// Options for avatars: the default icon stands in for an empty URI or a failed load, and
		// images are cached on disk only, not in memory.
		user_options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.usericon_default)
		.showImageOnFail(R.drawable.usericon_default)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		photowidth = Util.getscreenwidth(mcontext);
		
		MyApplication.getInstance().addFeedPublicCallbackObject(this);
	}

	@Override
	public int getCount() {
		return feeds_list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than the Feed; code in this class always reads feeds_list directly
		// by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one row. Because rows are recycled, every visibility, colour, tag and listener is set
	 * again on each call, in both branches, so no state from a previous feed is left behind.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates the cell layout once and caches every child lookup in the ViewHolder
		// stored as the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_feed_listcell, null);
			holder = new ViewHolder();
			holder.FeedName_txt = (TextView) convertView.findViewById(R.id.FeedName_txt);
			holder.FeedCity_txt = (TextView) convertView.findViewById(R.id.FeedCity_txt);
			holder.FeedTime_txt = (TextView) convertView.findViewById(R.id.FeedTime_txt);
			holder.FeedTime_img = (ImageView) convertView.findViewById(R.id.FeedTime_img);
			holder.FeedDescribe = (TextView) convertView.findViewById(R.id.FeedDescribe);
			holder.FeedLikeCount = (TextView) convertView.findViewById(R.id.FeedLikeCount);
			holder.FeedCommentCount = (TextView) convertView.findViewById(R.id.FeedCommentCount);
			holder.pro_txt = (TextView) convertView.findViewById(R.id.pro_txt);
			holder.FeedComment_Count = (TextView) convertView.findViewById(R.id.FeedComment_Count);
			holder.FeedComment_layout = (LinearLayout) convertView.findViewById(R.id.FeedComment_layout);
			holder.FeedComment01_layout = (LinearLayout) convertView.findViewById(R.id.FeedComment01_layout);
			holder.FeedComment02_layout = (LinearLayout) convertView.findViewById(R.id.FeedComment02_layout);
			holder.FeedComment_user = (TextView) convertView.findViewById(R.id.FeedComment_user);
			holder.FeedComment_user01 = (TextView) convertView.findViewById(R.id.FeedComment_user01);
			holder.FeedComment_user02 = (TextView) convertView.findViewById(R.id.FeedComment_user02);
			holder.FeedShare = (ImageView) convertView.findViewById(R.id.FeedShare);
			holder.FeedHeart = (ImageView) convertView.findViewById(R.id.FeedHeart);
			holder.FeedSendMsg = (ImageView) convertView.findViewById(R.id.FeedSendMsg);
			holder.FeedSendMsg_txt = (TextView) convertView.findViewById(R.id.FeedSendMsg_txt);
			holder.FeedComment = (ImageView) convertView.findViewById(R.id.FeedComment);
			holder.FeedIcon = (CircleImageView) convertView.findViewById(R.id.FeedIcon);
			holder.FeedPhoto_img = (TouchView) convertView.findViewById(R.id.FeedPhoto_img);
			holder.dynamicMediaLayout = (DynamicMediaLayout) convertView.findViewById(R.id.dynamicMediaLayout);
			holder.mark_img = (ImageView) convertView.findViewById(R.id.mark_img);
			holder.online_icon = (ImageView) convertView.findViewById(R.id.online_icon);
			holder.pro_layout = convertView.findViewById(R.id.pro_layout);
			holder.authority_icon = (RelativeLayout) convertView.findViewById(R.id.authority_icon);
			holder.FeedComment_Layout = (RelativeLayout) convertView.findViewById(R.id.FeedComment_Layout);
			holder.lv_icon = (ImageView) convertView.findViewById(R.id.lv_icon);
			holder.img_bottom = (ImageView) convertView.findViewById(R.id.img_bottom);
			holder.anim_heart_img = (ImageView) convertView.findViewById(R.id.anim_heart_img);
			holder.watermark_img = (ImageView) convertView.findViewById(R.id.watermark_img);
			holder.loading_layout = (RelativeLayout) convertView.findViewById(R.id.loading_layout);
			holder.attention_img = (ImageView) convertView.findViewById(R.id.attention_img);
			holder.layout_FeedHeart = (LinearLayout) convertView.findViewById(R.id.layout_FeedHeart);
			holder.layout_FeedComment = (LinearLayout) convertView.findViewById(R.id.layout_FeedComment);
			holder.layout_FeedSendMsg = (LinearLayout) convertView.findViewById(R.id.layout_FeedSendMsg);
			holder.layout_FeedShare = (LinearLayout) convertView.findViewById(R.id.layout_FeedShare);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// On a recycled row, pending avatar and photo loads are cancelled so that a late
			// result cannot paint the previous feed's image into this row.
			ImageLoader.getInstance().cancelDisplayTask(holder.FeedIcon);
			ImageLoader.getInstance().cancelDisplayTask(holder.FeedPhoto_img);
		}
		// The spinner is looked up on every call and captured as final, so the photo-load listener
		// below controls the spinner of this exact row.
		final ProgressBar spinner = (ProgressBar) convertView.findViewById(R.id.loading);
		final Feed mFeed = feeds_list.get(position);
		
		// The follow button is hidden first, because a recycled row may still have it visible from
		// a channel-mode feed.
		holder.attention_img.setVisibility(View.GONE);
		// Channel mode hides the time and shows a follow button for feeds by other users. An
		// isLike of 1 or 3 counts as already followed and shows the "on" icon.
		if(mChannel.channelId > 0){
			holder.FeedTime_txt.setVisibility(View.GONE);
			holder.FeedTime_img.setVisibility(View.GONE);
			if(!mFeed.userId.equals(ResourceManager.mMyProfile.userId)){
				holder.attention_img.setVisibility(View.VISIBLE);
				if(mFeed.isLike == 1 || mFeed.isLike == 3){
					holder.attention_img.setBackgroundResource(R.drawable.attention_on);
				}else{
					holder.attention_img.setBackgroundResource(R.drawable.attention);
				}
				attention_maps.put(mFeed.userId, holder.attention_img);
			}
		}else{
			holder.FeedTime_txt.setVisibility(View.VISIBLE);
			holder.FeedTime_img.setVisibility(View.VISIBLE);
			// Outside channel mode the userId is dropped from attention_maps, so updataUI will not
			// reach a button that is no longer shown.
			attention_maps.remove(mFeed.userId);
		}
		
		// Only dynamicType 0 uses the still-photo TouchView; any other type is left to
		// dynamicMediaLayout.
		holder.FeedPhoto_img.setVisibility(mFeed.dynamicType == 0 ? View.VISIBLE : View.GONE);
		// The send-message icon and its label are hidden on the user's own feeds.
		holder.FeedSendMsg.setVisibility(mFeed.userId.equals(ResourceManager.mMyProfile.userId)?View.GONE:View.VISIBLE);
		holder.FeedSendMsg_txt.setVisibility(mFeed.userId.equals(ResourceManager.mMyProfile.userId)?View.GONE:View.VISIBLE);
		
		holder.img_bottom.setVisibility(View.GONE);
		// The bottom image appears only on the last row; for example, with 10 feeds, only position
		// 9 shows it.
		if (position == feeds_list.size() - 1) {
			holder.img_bottom.setVisibility(View.VISIBLE);
		} else {
			holder.img_bottom.setVisibility(View.GONE);
		}
		
		// A feed that is still uploading registers its progress text under createTime for the
		// publicProgress callbacks and gets a dark overlay, the spinner and the mark. Otherwise
		// its entry is removed and the overlay is cleared.
		if(mFeed.ispublicing){
			maps.put(mFeed.createTime, holder.pro_txt);
			holder.pro_txt.setVisibility(View.VISIBLE);
			holder.loading_layout.setBackgroundColor(mcontext.getResources().getColor(R.color.black_half_aphla));
			spinner.setVisibility(View.VISIBLE);
			holder.mark_img.setVisibility(View.VISIBLE);
		}else{
			maps.remove(mFeed.createTime);
			spinner.setVisibility(View.INVISIBLE);
			holder.loading_layout.setBackgroundColor(0x00000000);
			holder.pro_txt.setVisibility(View.GONE);
			holder.mark_img.setVisibility(View.GONE);
		}
		
		// The animated loading footer is shown only on the last row, and only while a non-null
		// fragment reports that not all feeds are loaded.
		if(((fragment != null && !fragment.isAllFeeds) || (fragment01 != null && !fragment01.isAllFeeds))){
			if(position == feeds_list.size() - 1){
				holder.pro_layout.setVisibility(View.VISIBLE);
				ImageView view = (ImageView)holder.pro_layout.findViewById(R.id.loading_anim);
				AnimationDrawable mAnimationDrawable = (AnimationDrawable)view.getDrawable();
				mAnimationDrawable.start();
			}else{
				holder.pro_layout.setVisibility(View.GONE);
			}
		}else{
			holder.pro_layout.setVisibility(View.GONE);
		}

		// The online icon shows for any nonzero status.
		holder.online_icon.setVisibility(mFeed.status == 0 ? View.GONE : View.VISIBLE);
		
		UserUtils.setLvIcon(mFeed, holder.lv_icon);
		
		// The authority icon shows when isComment is nonzero; tapping it opens the small popup
		// from showAuthorityDialog.
		holder.authority_icon.setVisibility(mFeed.isComment == 0 ? View.GONE : View.VISIBLE);
		holder.authority_icon.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showAuthorityDialog(v);
			}
			
		});
		
		// A watermark of 0 hides the watermark view; any other value sets the animated logo as its
		// background and starts that animation.
		if(mFeed.watermark == 0){
			holder.watermark_img.setVisibility(View.GONE);
			AnimationDrawable mAnimationDrawable = (AnimationDrawable)holder.watermark_img.getDrawable();
			if(mAnimationDrawable != null){
				mAnimationDrawable.stop();
			}
		}else{
			holder.watermark_img.setVisibility(View.VISIBLE);
			holder.watermark_img.setBackgroundResource(R.drawable.honey_logo_anim);
			AnimationDrawable mAnimationDrawable = (AnimationDrawable)holder.watermark_img.getBackground();
			mAnimationDrawable.start();
		}

		// The default icon is set before the load starts so that a recycled row never shows the
		// previous user's avatar while the new one loads.
		holder.FeedIcon.setImageResource(R.drawable.usericon_default);
		String usericon_Uri = mFeed.profileThumb;
		ImageLoader.getInstance().displayImage(usericon_Uri, holder.FeedIcon, user_options, null);
		
		holder.FeedName_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_username_color));
		holder.FeedTime_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_text_color));
		holder.FeedCity_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_text_color));
		holder.FeedComment_Count.setTextColor(mcontext.getResources().getColor(R.color.title_unselect_color));
		// Praise state decides the heart drawable and the count colour: isPraise 0 shows the plain
		// heart and mColor; any other value shows the cancel heart and the highlight colour.
		if(mFeed.isPraise == 0){
			holder.FeedLikeCount.setTextColor(mColor);
			holder.FeedHeart.setBackgroundResource(R.drawable.fragment_feed_listcell_heart);
		}else{
			holder.FeedLikeCount.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));	
			holder.FeedHeart.setBackgroundResource(R.drawable.fragment_feed_listcell_heart_cancel);
		}
		holder.FeedLikeCount.setText(mFeed.likeCount+"");
		holder.FeedShare.setBackgroundResource(R.drawable.fragment_feed_listcell_share);
		
		// The overlay, mark, photo and media views all get height photowidth, so all four cover
		// the same square area.
		ViewGroup.LayoutParams params_ = holder.loading_layout.getLayoutParams();
		params_.height = photowidth;
		holder.loading_layout.setLayoutParams(params_);
		ViewGroup.LayoutParams params = holder.mark_img.getLayoutParams();
		params.height = photowidth;
		holder.mark_img.setLayoutParams(params);

		final String imageUri = mFeed.pictureUrl;
		ViewGroup.LayoutParams params01 = holder.FeedPhoto_img.getLayoutParams();
		params01.height = photowidth;
		holder.FeedPhoto_img.setLayoutParams(params01);
		
		ViewGroup.LayoutParams params02 = holder.dynamicMediaLayout.getLayoutParams();
		params02.height = photowidth;
		holder.dynamicMediaLayout.setLayoutParams(params02);
		
		// The media layout stores its position and the heart views as tags, so its listener can
		// recover them from the view it is given, even after the row is rebound.
		holder.dynamicMediaLayout.updataUI(mFeed, position , holder.watermark_img);
		holder.dynamicMediaLayout.setTag(position);
		holder.dynamicMediaLayout.setTag(R.id.anim_heart_img, holder.anim_heart_img);
		holder.dynamicMediaLayout.setTag(R.id.layout_FeedHeart, holder.layout_FeedHeart);
		
		holder.dynamicMediaLayout.setOnCoverClickListener(new DynamicMediaLayout.OnCoverClickListener(){

			@Override
			public void onSingleClick(View v) {
				// A single tap opens the full viewer at this position, but only when the feed is
				// not uploading.
				if(!mFeed.ispublicing){
					int position = (Integer) v.getTag();
					toDynamic_show(position);
				}
			}

			@Override
			public void onDoubleClick(View v) {
				// A double tap only ever adds a praise, never removes one. The inner mFeed is read
				// again from feeds_list using the tag position.
				if(!mFeed.ispublicing && mFeed.isPraise == 0){
					int position = (Integer) v.getTag();
					Feed mFeed = feeds_list.get(position);
					ImageView anim_heart_img = (ImageView) v.getTag(R.id.anim_heart_img);
					LinearLayout layout_FeedHeart = (LinearLayout) v.getTag(R.id.layout_FeedHeart);
					showHeartAnim(anim_heart_img);
					checkPraise(layout_FeedHeart, mFeed);
				}
			}
			
			@Override
			public void onStartPlay(int position, DynamicMediaLayout layout) {
				for(int i = 0; i < mediaLayout_list.size(); i ++){
		        	mediaLayout_list.get(i).stopPlay();
		        }
		        mediaLayout_list.clear();
				mediaLayout_list.add(layout);
				curMediaPlaying_position = position;
			}

			@Override
			public void onStopPlay(int position, DynamicMediaLayout layout) {
				mediaLayout_list.clear();
				curMediaPlaying_position = -1;
			}
			
		});

		// The photo is loaded only for dynamicType 0. While a feed is uploading, the listener
		// leaves the spinner alone, because the upload branch above controls it.
		if(mFeed.dynamicType == 0){
			ImageLoader.getInstance().displayImage(imageUri, holder.FeedPhoto_img, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					if(!mFeed.ispublicing)
						spinner.setVisibility(View.VISIBLE);
				}
	
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					if(!mFeed.ispublicing)
						spinner.setVisibility(View.INVISIBLE);
				}
	
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if(!mFeed.ispublicing)
						spinner.setVisibility(View.INVISIBLE);
				}
			});
			
		}else{
			holder.FeedPhoto_img.setBackgroundColor(0x00000000);
		}
		
		// The display name is the userNote when it is non-empty and the nickname otherwise; it is
		// passed through the face converter before display.
		SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,
				holder.FeedName_txt,
				mFeed.userNote.length()==0?mFeed.nickname:mFeed.userNote);

		holder.FeedName_txt.setText(nicknameString);
		// The time text is the relative age from Util.twoDateDistance. When the current user's id
		// equals MainParameter.SYSTEM_ID_00, the dynamicId is appended in parentheses.
		holder.FeedTime_txt.setText(Util.twoDateDistance(mFeed.createTime)+(ResourceManager.mMyProfile.userId.equals(MainParameter.SYSTEM_ID_00)?"  ("+mFeed.dynamicId+")":""));
		holder.FeedCity_txt.setText(mFeed.city);
		// The city shows whenever channelId is nonzero, independently of the channelId above zero
		// test for channel mode.
		holder.FeedCity_txt.setVisibility(mChannel.channelId == 0 ?  View.GONE : View.VISIBLE);
		holder.FeedCommentCount.setText(mFeed.commentCount + "");
		// Feeds with more than three comments get the "all comments" link, which leads to
		// toDynamic_show; for example, a commentCount of 4 shows it and 3 does not.
		if(mFeed.commentCount > 3){
			holder.FeedComment_Count.setVisibility(View.VISIBLE);
			holder.FeedComment_Count.setText("查看全部评论");
		}else{
			holder.FeedComment_Count.setVisibility(View.GONE);
		}

		showDescribe(holder.FeedDescribe,mFeed);
		
		holder.FeedComment_Layout.setVisibility(mFeed.comments.size() > 0 ? View.VISIBLE : View.GONE);
		if(mFeed.comments.size() > 0){
			String key = "";
			String key01 = "";
			String key02 = "";
			String commentcontent = "";
			String commentcontent01 = "";
			String commentcontent02 = "";
			// A replyUserId of "0" marks a comment that replies to nobody; the slots start with
			// that value, so unused slots take the plain-comment branch.
			String replyUserId = "0";
			String replyUserId01 = "0";
			String replyUserId02 = "0";
			String replyNickname = "";
			String replyNickname01 = "";
			String replyNickname02 = "";
			// Fills one, two or three slots from the first comments in list order, and shows
			// exactly as many comment rows as are filled.
			switch(mFeed.comments.size()){
			case 1:
				key = (mFeed.comments.get(0).userNote.length()==0?mFeed.comments.get(0).nickname:mFeed.comments.get(0).userNote);
				commentcontent = mFeed.comments.get(0).content;
				replyUserId = mFeed.comments.get(0).replyUserId;
				replyNickname = mFeed.comments.get(0).replyNickname;
				holder.FeedComment_layout.setVisibility(View.VISIBLE);
				holder.FeedComment01_layout.setVisibility(View.GONE);
				holder.FeedComment02_layout.setVisibility(View.GONE);
				break;
			case 2:
				key = (mFeed.comments.get(0).userNote.length()==0?mFeed.comments.get(0).nickname:mFeed.comments.get(0).userNote);
				commentcontent = mFeed.comments.get(0).content;
				replyUserId = mFeed.comments.get(0).replyUserId;
				replyNickname = mFeed.comments.get(0).replyNickname;
				key01 = (mFeed.comments.get(1).userNote.length()==0?mFeed.comments.get(1).nickname:mFeed.comments.get(1).userNote);
				commentcontent01 = mFeed.comments.get(1).content;
				replyUserId01 = mFeed.comments.get(1).replyUserId;
				replyNickname01 = mFeed.comments.get(1).replyNickname;
				holder.FeedComment_layout.setVisibility(View.VISIBLE);
				holder.FeedComment01_layout.setVisibility(View.VISIBLE);
				holder.FeedComment02_layout.setVisibility(View.GONE);
				break;
			case 3:
				key = (mFeed.comments.get(0).userNote.length()==0?mFeed.comments.get(0).nickname:mFeed.comments.get(0).userNote);
				commentcontent = mFeed.comments.get(0).content;
				replyUserId = mFeed.comments.get(0).replyUserId;
				replyNickname = mFeed.comments.get(0).replyNickname;
				key01 = (mFeed.comments.get(1).userNote.length()==0?mFeed.comments.get(1).nickname:mFeed.comments.get(1).userNote);
				commentcontent01 = mFeed.comments.get(1).content;
				replyUserId01 = mFeed.comments.get(1).replyUserId;
				replyNickname01 = mFeed.comments.get(1).replyNickname;
				key02 = (mFeed.comments.get(2).userNote.length()==0?mFeed.comments.get(2).nickname:mFeed.comments.get(2).userNote);
				commentcontent02 = mFeed.comments.get(2).content;
				replyUserId02 = mFeed.comments.get(2).replyUserId;
				replyNickname02 = mFeed.comments.get(2).replyNickname;
				holder.FeedComment_layout.setVisibility(View.VISIBLE);
				holder.FeedComment01_layout.setVisibility(View.VISIBLE);
				holder.FeedComment02_layout.setVisibility(View.VISIBLE);
				break;
			}
			// Builds the first comment line. A plain comment is "key : content", with a span over
			// the key from 0 to key.length(). A reply inserts the reply separator and the reply
			// nickname, and the second span covers that nickname. For example, key "Ann" gives the
			// span 0..3; the separator is four chars, so the prefix "Ann" plus separator has
			// length 7, and reply nickname "Bo" gets the span 7..9.
			SpannableString mkey;
			if(replyUserId.equals("0")){
				mkey = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext, holder.FeedComment_user,key+" : "+commentcontent);
				// The span opens the commenter's profile by the fixed index 0. updateDrawState
				// paints the span in the highlight colour without an underline.
				mkey.setSpan(new ClickableSpan() {
					 @Override  
		             public void onClick(View widget) {  
		                 toUserprofile(mFeed.comments.get(0).userId);
		                 widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
		             }  
		  
		             @Override  
		             public void updateDrawState(TextPaint ds) {  
		                 super.updateDrawState(ds);  
		                 ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));  
		                 ds.setUnderlineText(false);
		             }  
				},0,key.length(), 0);
			}else{
				mkey = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext, holder.FeedComment_user,key+" 回复 "+replyNickname+" : "+commentcontent);
				mkey.setSpan(new ClickableSpan() {
					 @Override  
			         public void onClick(View widget) {  
			             toUserprofile(mFeed.comments.get(0).userId);
			             widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
			         }  
	  
			         @Override  
			         public void updateDrawState(TextPaint ds) {  
			             super.updateDrawState(ds);  
			             ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));  
			             ds.setUnderlineText(false);
			         }  
				},0,key.length(), 0);
				mkey.setSpan(new ClickableSpan() {
					 @Override  
			         public void onClick(View widget) {  
			         	toUserprofile(mFeed.comments.get(0).replyUserId);
			         	widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
			         }  
	  
			         @Override  
			         public void updateDrawState(TextPaint ds) {  
			             super.updateDrawState(ds);  
			             ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));  
			             ds.setUnderlineText(false);
			         }  
				},(key+" 回复 ").length(),(key+" 回复 "+replyNickname).length(), 0);
			}
            // LinkMovementMethod is what lets the ClickableSpans in the TextView receive taps;
            // without it the name spans would not respond.
            holder.FeedComment_user.setMovementMethod(LinkMovementMethod.getInstance());
            holder.FeedComment_user.setText(mkey, TextView.BufferType.SPANNABLE); 
            
            // The second line is built the same way even when the slot is empty. In that case
            // key01 is "", the span is 0..0, and the row is hidden by the switch above.
            SpannableString mkey01;
			if(replyUserId01.equals("0")){
				mkey01 = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext, holder.FeedComment_user01,key01+" : "+commentcontent01);
				mkey01.setSpan(new ClickableSpan() {
					 @Override  
	                 public void onClick(View widget) {  
	                     toUserprofile(mFeed.comments.get(1).userId);
	                     widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
	                 }  
	      
	                 @Override  
	                 public void updateDrawState(TextPaint ds) {  
	                     super.updateDrawState(ds);  
	                     ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));  
	                     ds.setUnderlineText(false);
	                 }  
				},0,key01.length(), 0);
			}else{
				mkey01 = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext, holder.FeedComment_user01,key01+" 回复 "+replyNickname01+" : "+commentcontent01);
				mkey01.setSpan(new ClickableSpan() {
					 @Override  
			         public void onClick(View widget) {  
			             toUserprofile(mFeed.comments.get(1).userId);
			             widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
			         }  
	  
			         @Override  
			         public void updateDrawState(TextPaint ds) {  
			             super.updateDrawState(ds);  
			             ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));  
			             ds.setUnderlineText(false);
			         }  
				},0,key01.length(), 0);
				mkey01.setSpan(new ClickableSpan() {
					 @Override  
			         public void onClick(View widget) {  
			         	toUserprofile(mFeed.comments.get(1).replyUserId);
			         	widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
			         }  
	  
			         @Override  
			         public void updateDrawState(TextPaint ds) {  
			             super.updateDrawState(ds);  
			             ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));  
			             ds.setUnderlineText(false);
			         }  
				},(key01+" 回复 ").length(),(key01+" 回复 "+replyNickname01).length(), 0);
			}
			holder.FeedComment_user01.setMovementMethod(LinkMovementMethod.getInstance()); 
			holder.FeedComment_user01.setText(mkey01, TextView.BufferType.SPANNABLE); 
			
			// The third line follows the same rules, using comment index 2.
			SpannableString mkey02;
			if(replyUserId02.equals("0")){
				mkey02 = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext, holder.FeedComment_user02,key02+" : "+commentcontent02);
				mkey02.setSpan(new ClickableSpan() {
					 @Override  
	                 public void onClick(View widget) {  
	                     toUserprofile(mFeed.comments.get(2).userId);
	                     widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
	                 }  
	      
	                 @Override  
	                 public void updateDrawState(TextPaint ds) {  
	                     super.updateDrawState(ds);  
	                     ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));  
	                     ds.setUnderlineText(false);
	                 }  
				},0,key02.length(), 0);
			}else{
				mkey02 = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext, holder.FeedComment_user02,key02+" 回复 "+replyNickname02+" : "+commentcontent02);
				mkey02.setSpan(new ClickableSpan() {
					 @Override  
			         public void onClick(View widget) {  
			             toUserprofile(mFeed.comments.get(2).userId);
			             widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
			         }  
	  
			         @Override  
			         public void updateDrawState(TextPaint ds) {  
			             super.updateDrawState(ds);  
			             ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));  
			             ds.setUnderlineText(false);
			         }  
				},0,key02.length(), 0);
				mkey02.setSpan(new ClickableSpan() {
					 @Override  
			         public void onClick(View widget) {  
			         	toUserprofile(mFeed.comments.get(2).replyUserId);
			         	widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
			         }  
	  
			         @Override  
			         public void updateDrawState(TextPaint ds) {  
			             super.updateDrawState(ds);  
			             ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));  
			             ds.setUnderlineText(false);
			         }  
				},(key02+" 回复 ").length(),(key02+" 回复 "+replyNickname02).length(), 0);
			}
			holder.FeedComment_user02.setMovementMethod(LinkMovementMethod.getInstance()); 
			holder.FeedComment_user02.setText(mkey02, TextView.BufferType.SPANNABLE); 
		}else{
			holder.FeedComment_layout.setVisibility(View.GONE);
			holder.FeedComment01_layout.setVisibility(View.GONE);
			holder.FeedComment02_layout.setVisibility(View.GONE);
		}
		
		// All of these views route to this adapter's onClick, which finds the feed from the
		// position tag set just below.
		holder.FeedIcon.setOnClickListener(this);
		holder.FeedComment_Count.setOnClickListener(this);
		
		holder.layout_FeedHeart.setOnClickListener(this);
		holder.layout_FeedSendMsg.setOnClickListener(this);
		holder.layout_FeedComment.setOnClickListener(this);
		holder.layout_FeedShare.setOnClickListener(this);
		holder.attention_img.setOnClickListener(this);
		
		holder.FeedIcon.setTag(position);
		holder.FeedComment_Count.setTag(position);
		holder.FeedPhoto_img.setTag(position);
		holder.layout_FeedHeart.setTag(position);
		holder.layout_FeedSendMsg.setTag(position);
		holder.layout_FeedComment.setTag(position);
		holder.layout_FeedShare.setTag(position);
		holder.attention_img.setTag(position);
		
		// The heart layout also carries its like-count view as a tag under the FeedLikeCount id.
		holder.layout_FeedHeart.setTag(R.id.FeedLikeCount, holder.FeedLikeCount);
		
		holder.FeedPhoto_img.setTag(R.id.anim_heart_img, holder.anim_heart_img);
		holder.FeedPhoto_img.setTag(R.id.layout_FeedHeart, holder.layout_FeedHeart);
		
		// The photo's listener mirrors the media cover listener for single and double taps. It
		// adds a long-press menu.
		holder.FeedPhoto_img.setOnCustomClickListener(new TouchView.OnCustomClickListener(){
			@Override
			public void onSingleClick(View v) {
				if(!mFeed.ispublicing){
					int position = (Integer) v.getTag();
					toDynamic_show(position);
				}
			}

			@Override
			public void onDoubleClick(View v) {
				if(!mFeed.ispublicing && mFeed.isPraise == 0){
					int position = (Integer) v.getTag();
					Feed mFeed = feeds_list.get(position);
					ImageView anim_heart_img = (ImageView) v.getTag(R.id.anim_heart_img);
					LinearLayout layout_FeedHeart = (LinearLayout) v.getTag(R.id.layout_FeedHeart);
					showHeartAnim(anim_heart_img);
					checkPraise(layout_FeedHeart, mFeed);
				}
			}

			@Override
			public void onLongClick(View v) {
				// The menu type is 0 for a channel manager (block and delete), 1 for the feed's
				// own author (delete), and 2 otherwise (neither). Inside the channel activity,
				// type 0 or 1 is used when the user is a manager or the feed's author; all other
				// cases get 2.
				if(mcontext instanceof Activity_Channel_Dynamics && 
			   			(Channel.isChannelManager(mChannel) || mFeed.userId.equals(ResourceManager.mMyProfile.userId))){
					if(Channel.isChannelManager(mChannel)){
						showMoreDialog(mFeed,0);
					} else if(mFeed.userId.equals(ResourceManager.mMyProfile.userId)){
						showMoreDialog(mFeed,1);
					} else{
						showMoreDialog(mFeed,2);
					}
				}else{
					showMoreDialog(mFeed,2);
				}
			}
			
		});
		
		return convertView;
	}
	
	/**
	 * Cached child views of one row, so findViewById runs only once, when the row is inflated.
	 */
	private class ViewHolder {
		public TextView FeedName_txt;
		public TextView FeedCity_txt;
		public TextView FeedTime_txt;
		public TextView FeedDescribe;
		public TextView FeedLikeCount;
		public TextView FeedCommentCount;
		public TextView FeedComment_Count;
		public TextView pro_txt;
		public ImageView FeedHeart;
		public ImageView FeedTime_img;
		public LinearLayout FeedComment_layout;
		public LinearLayout FeedComment01_layout;
		public LinearLayout FeedComment02_layout;
		public TextView FeedComment_user;
		public TextView FeedComment_user01;
		public TextView FeedComment_user02;
		public ImageView FeedShare;
		public ImageView FeedSendMsg;
		public TextView FeedSendMsg_txt;
		public ImageView FeedComment;
		public CircleImageView FeedIcon;
		public TouchView FeedPhoto_img;
		public DynamicMediaLayout dynamicMediaLayout;
		public RelativeLayout authority_icon;
		public RelativeLayout FeedComment_Layout;
		public ImageView lv_icon;
		public ImageView mark_img;
		public ImageView img_bottom;
		public ImageView anim_heart_img;
		public ImageView watermark_img;
		public ImageView online_icon;
		public View pro_layout;
	    public RelativeLayout loading_layout;
	    public ImageView attention_img;
	    public LinearLayout layout_FeedHeart;
	    public LinearLayout layout_FeedComment;
	    public LinearLayout layout_FeedSendMsg;
	    public LinearLayout layout_FeedShare;
	}
	
	private void showDescribe(final TextView v, final Feed mFeed){
		String describe = mFeed.content;
		// Tokens are parsed from the raw content before the channel prefix is added; the replace
		// below works on text, so the added prefix does not change which tokens match.
		ArrayList<UserBody> users = checkString(describe);
		if(mFeed.content.length() == 0){
			// With empty content, the text is only the channel tag, or "" when there is no channel
			// name either, and the view is then hidden.
			describe = mFeed.channel.name.length() == 0?"":"#"+mFeed.channel.name;
		}else{
			if(mFeed.channel.name.length() > 0)
				describe = "#"+mFeed.channel.name+"\n"+describe;
		}
		
		for(int i = 0; i < users.size(); i ++){
			describe = describe.replace(users.get(i).user_str, "@"+users.get(i).user.nickname);
		}
		v.setVisibility(describe.length() == 0 ? View.GONE : View.VISIBLE);
		
		SpannableString FeedDescribe = FaceConversionUtil.getInstace().getExpressionString(mcontext, v, describe);
		
		for(int i = 0; i < users.size(); i ++){
			final UserProfile user = users.get(i).user;
			// Span bounds come from indexOf on the rewritten text. The span covers the "@" plus
			// the nickname, which is 1 + nickname.length() chars.
			int index_start = describe.indexOf("@"+user.nickname);
			ClickableSpan clickableSpan = new ClickableSpan() {  
				@Override  
	            public void onClick(View widget) {  
					widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
					toUserprofile(user.userId);
	            }
	  
	            @Override  
	            public void updateDrawState(TextPaint ds) {  
	                super.updateDrawState(ds);  
	                ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));  
	                ds.setUnderlineText(false);
	            }  
	        };
			FeedDescribe.setSpan(clickableSpan, index_start, index_start+1+user.nickname.length() , 0);
		}
		// The channel span covers "#" plus the name, name.length()+1 chars. A tap opens the
		// channel activity only when the feed's channelId is nonzero; otherwise it only resets the
		// background.
		if(mFeed.channel.name.length() > 0){
			ClickableSpan clickableSpan = new ClickableSpan() {  
				@Override  
		         public void onClick(View widget) {  
					if(mFeed.channel.channelId != 0){
						Intent mIntent = new Intent(mcontext, Activity_Channel_Dynamics.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("channel", mFeed.channel);
						mIntent.putExtras(bundle);
						mcontext.startActivity(mIntent);
						((Activity)mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
					}
					widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
				}  
	  
				@Override  
				public void updateDrawState(TextPaint ds) {  
					super.updateDrawState(ds);  
					ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));  
					ds.setUnderlineText(false);
				}  
			};
			FeedDescribe.setSpan(clickableSpan, 0, mFeed.channel.name.length()+1 , 0);
		}else{
			v.setText(FeedDescribe);
		}
		v.setMovementMethod(LinkMovementMethod.getInstance()); 
		v.setText(FeedDescribe, TextView.BufferType.SPANNABLE); 
		// Right padding of 12 dp and bottom padding of 8 dp, converted to pixels for this device.
		v.setPadding(0, 0, Util.dip2px(mcontext, 12), Util.dip2px(mcontext, 8));
	}
	
	class UserBody{
		UserProfile user;
		String user_str;
	}
	
	/**
	 * Keeps a substring only if splitting on commas gives exactly two parts and the first, without
	 * "{", is numeric. For example, "{12,Bo}" splits into "{12" and "Bo}", which gives id "12" and
	 * nickname "Bo". A token such as "{a,b}" or "{1,2,3}" is skipped.
	 */
	private ArrayList<UserBody> checkString(String describe){
		ArrayList<UserBody> users = new ArrayList<UserBody>();
		ArrayList<String> outSubStrings = Util.subStrings(describe);
		for(int i = 0; i < outSubStrings.size(); i ++){
			String[] strs = outSubStrings.get(i).split(",");
			if(strs.length == 2 && Util.isNumeric(strs[0].replace("{", ""))){
				UserBody body = new UserBody();
				body.user = new UserProfile(strs[0].replace("{", ""), strs[1].replace("}", ""));
				body.user_str = outSubStrings.get(i);
				users.add(body);
			}
		}
		return users;
	}
	
	@Override
	public void onClick(final View v) {
		// The position comes from the view's tag, which getView sets on every clickable view.
		// Every action is ignored while the feed is still uploading.
		int position = (Integer) v.getTag();
		final Feed mFeed = feeds_list.get(position);
		if(mFeed.ispublicing){
			return;
		}
		switch(v.getId()){
			case R.id.FeedIcon:
				toUserprofile(mFeed.userId);
				break;
			case R.id.FeedComment_Count:
				if(!mFeed.ispublicing){
					toDynamic_show(position);
				}
				break;
			case R.id.layout_FeedHeart:
				// Here v is layout_FeedHeart; checkPraise finds the heart and count children
				// inside it.
				checkPraise(v,mFeed);
				break;
			case R.id.layout_FeedComment:
				if(!mFeed.ispublicing){
					toDynamic_show(position);
				}
				break;
			case R.id.layout_FeedSendMsg:
				ChatUtils.startChatWith(mcontext, new UserProfile(mFeed));
				break;
			case R.id.layout_FeedShare:
				toShare(mFeed);
				break;
			case R.id.attention_img:
				// A follow is attempted only in a channel and only for a user not yet followed
				// (isLike other than 1 and 3). The request starts 600 ms after the animation
				// begins.
				if(mChannel.channelId != 0 && (!(mFeed.isLike == 1 || mFeed.isLike == 3))){
					AnimationController.showFaveAnimation(mcontext, v);
					new Handler().postDelayed(new Runnable(){

						@Override
						public void run() {
							followUser(mFeed, v);
						}
						
					}, 600);
					
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Sends the follow request on a new thread. Only a success posts FOLLOWUSER_SUCC with the feed
	 * and the button; a failure changes nothing.
	 */
	private void followUser(final Feed mFeed,final View mView) {
		new Thread() {
			public void run() {

				boolean flag = CommonUtils.followUser(mcontext,
						ResourceManager.mMyProfile.userId,
						new UserProfile(mFeed));
				if (flag) {
					FeedBody mBody = new FeedBody();
					mBody.mFeed = mFeed;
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
	 * Shows a bottom sheet whose items depend on type. Block is shown for 0 only; delete for 0 and
	 * 1; report is always hidden; save and cancel are always shown. mcontext must be an Activity,
	 * because the screen width comes from its WindowManager.
	 */
	private void showMoreDialog(final Feed mFeed, int type) {
		LayoutInflater mInflater = LayoutInflater.from(mcontext);
		ViewGroup rootView = (ViewGroup) mInflater.inflate(
				R.layout.channel_feed_moredialog, null);
		
		RelativeLayout main_layout = (RelativeLayout) rootView.findViewById(R.id.main_layout);
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		main_layout.setLayoutParams(mLayoutParams);
		
		final Dialog dialog = new Dialog(mcontext);
		// A transparent window background together with no title lets the inflated layout draw its
		// own shape at the screen bottom.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(rootView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
			}

		});
		
		ImageView thread_feed = (ImageView) rootView.findViewById(R.id.thread_feed);
		TextView txt_feed = (TextView) rootView.findViewById(R.id.txt_feed);
		txt_feed.setVisibility(View.GONE);
		thread_feed.setVisibility(View.GONE);
		
		ImageView thread_block = (ImageView) rootView.findViewById(R.id.thread_block);
		TextView txt_block = (TextView) rootView.findViewById(R.id.txt_block);
		txt_block.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				blockUserByChannel(mFeed.userId);
				dialog.dismiss();
			}	
		});
		thread_block.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
		txt_block.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
			
		ImageView thread_delete = (ImageView) rootView.findViewById(R.id.thread_delete);
		TextView txt_delete = (TextView) rootView.findViewById(R.id.txt_delete);
		txt_delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				deleteDynamic(mFeed);
				dialog.dismiss();
			}	
		});
		thread_delete.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
		txt_delete.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
		
		TextView txt_report = (TextView) rootView.findViewById(R.id.txt_report);
		ImageView thread_report = (ImageView) rootView.findViewById(R.id.thread_report);
		thread_report.setVisibility(View.GONE);
		txt_report.setVisibility(View.GONE);
		
		TextView txt_save = (TextView) rootView.findViewById(R.id.txt_save);
		txt_save.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Util.savephototoLocal(mcontext, mFeed.pictureUrl, mFeed.nickname);
				dialog.dismiss();
			}	
		});
			
		TextView txt_cancel = (TextView) rootView.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}	
		});
		
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		Window dialogWindow = dialog.getWindow();
		// The window width is set to the display width so the sheet spans the full screen.
		Display d = ((Activity)mcontext).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕
		dialogWindow.setAttributes(p);
		
		dialog.show();
	}
	
	/**
	 * Deletes the feed on the server from a new thread. Success posts DELETE_SUCC with the feed so
	 * the handler removes it from the list; failure posts DELETE_FAILED, which shows a toast.
	 */
	private void deleteDynamic(final Feed mFeed) {
		// 删除动态
		new Thread() {
			public void run() {
				boolean flag = CommonUtils.deleteDynamic(mFeed.userId,
						mFeed.dynamicId,mFeed.channel.channelId);
				if (flag) {
					Message msg = new Message();
					msg.what = DELETE_SUCC;
					msg.obj = mFeed;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(DELETE_FAILED);
				}
			}
		}.start();
	}
	
	/**
	 * Message codes for the handler. PFD_SUCC and CANCELPFD_SUCC have no case there, so a success
	 * keeps the state already set by checkPraise.
	 */
	protected final int PFD_SUCC = 1;
	protected final int PFD_FAILED = 2;
	protected final int CANCELPFD_SUCC = 3;
	protected final int CANCELPFD_FAILED = 4;
	protected final int DELETE_SUCC = 7;
	protected final int DELETE_FAILED = 8;
	protected final int FOLLOWUSER_SUCC = 9;
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the adapter. Because it touches views, the adapter must be created on the UI
	 * thread.
	 */
	protected Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A failed un-praise restores the praise. For example, 5 likes drop to 4 on the tap,
			// and the failure raises them back to 5 with isPraise 1. The view is repainted only if
			// its tag still points at this same Feed object, so a row recycled for another feed is
			// left alone.
			case CANCELPFD_FAILED:
				FeedBody mBody_s01 = (FeedBody) msg.obj;
				View view_s01 = mBody_s01.view;
				Feed mFeed01 = mBody_s01.mFeed;
				mFeed01.likeCount++;
				mFeed01.isPraise = 1;
				
				Object pos_s01 = view_s01.getTag();
				if(pos_s01 instanceof Integer && (Integer)pos_s01 < feeds_list.size() && feeds_list.get((Integer)pos_s01) == mFeed01){
				view_s01.findViewById(R.id.FeedHeart).setBackgroundResource(R.drawable.fragment_feed_listcell_heart_cancel);
				((TextView)view_s01.findViewById(R.id.FeedLikeCount)).setText(""+mFeed01.likeCount);
				((TextView)view_s01.findViewById(R.id.FeedLikeCount)).setTextColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
				}
				break;

			// A failed praise is rolled back the same way in reverse: likeCount minus 1 and
			// isPraise 0, and the view changes only when the row still shows this feed.
			case PFD_FAILED:
				FeedBody mBody_f02 = (FeedBody) msg.obj;
				View view_f02 = mBody_f02.view;
				Feed mFeed03 = mBody_f02.mFeed;
				mFeed03.likeCount--;
				mFeed03.isPraise = 0;
				
				Object pos_f02 = view_f02.getTag();
				if(pos_f02 instanceof Integer && (Integer)pos_f02 < feeds_list.size() && feeds_list.get((Integer)pos_f02) == mFeed03){
				view_f02.findViewById(R.id.FeedHeart).setBackgroundResource(R.drawable.fragment_feed_listcell_heart);
				((TextView)view_f02.findViewById(R.id.FeedLikeCount)).setText(""+mFeed03.likeCount);
				((TextView)view_f02.findViewById(R.id.FeedLikeCount)).setTextColor(mColor);
				}
				break;
			// Removes the deleted Feed from the shared list and redraws, so every later position
			// shifts up by one.
			case DELETE_SUCC:
				Feed mfeed = (Feed) msg.obj;
				feeds_list.remove(mfeed);
				Fragment_Home_Feed_adapter.this.notifyDataSetChanged();
				break;
			case DELETE_FAILED:
				Toast.makeText(mcontext, "删除动态失败!", Toast.LENGTH_SHORT).show();
  				break;
			// Marks the tapped button as followed, then updataUI updates every feed by the same
			// user.
			case FOLLOWUSER_SUCC:
				FeedBody mBody = (FeedBody) msg.obj;
				mBody.view.setBackgroundResource(R.drawable.attention_on);
				updataUI(mBody.mFeed);
				break;
			}
		};
	};
	
	/**
	 * Asks the server to block userId in the current channel on a new thread, then shows the
	 * result toast through runOnUiThread; this requires mcontext to be an Activity.
	 */
	public void blockUserByChannel(final String userId){
		new Thread() {
			public void run() {
				final boolean isSucc = CommonUtils.blockUserByChannel(mcontext, mChannel.channelId , userId);
				((Activity)mcontext).runOnUiThread(new Runnable(){
					public void run() {
						Toast.makeText(mcontext, "拉入黑名单"+(isSucc?"成功":"失败"), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}
	
	/**
	 * Applies the change before the server answers: it starts the request, updates likeCount and
	 * isPraise, and repaints the heart and count inside v. The handler reverses this only on
	 * failure. v must contain the FeedHeart and FeedLikeCount views.
	 */
	private void checkPraise(View v, Feed mFeed){
		if (mFeed.isPraise == 0) {
			praiseForDynamic(mFeed,v);
			mFeed.likeCount++;
			mFeed.isPraise = 1;
			v.findViewById(R.id.FeedHeart).setBackgroundResource(R.drawable.fragment_feed_listcell_heart_cancel);
			((TextView)v.findViewById(R.id.FeedLikeCount)).setTextColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
		} else {
			cancelPraiseForDynamic(mFeed,v);
			mFeed.likeCount--;
			mFeed.isPraise = 0;
			v.findViewById(R.id.FeedHeart).setBackgroundResource(R.drawable.fragment_feed_listcell_heart);
			((TextView)v.findViewById(R.id.FeedLikeCount)).setTextColor(mColor);
		}
		((TextView)v.findViewById(R.id.FeedLikeCount)).setText(""+mFeed.likeCount);
	}
	
	/**
	 * Shows the large heart, then after 200 ms fades it out over 800 ms.
	 */
	private void showHeartAnim(final ImageView img){
		img.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				new AnimationController().fadeOut(img, 800, 0);
			}
		}, 200);
	}
	
	/**
	 * The share screen gets the dynamicId, the content, and the thumbUrl, or the pictureUrl when
	 * thumbUrl is empty.
	 */
	private void toShare(Feed mFeed){
		Intent mIntent = new Intent(
				mcontext, Dialog_Share.class);
		mIntent.putExtra("dynamicId",
				mFeed.dynamicId);
		mIntent.putExtra("thumbUrl",
				mFeed.thumbUrl.length()>0?mFeed.thumbUrl:mFeed.pictureUrl);

		mIntent.putExtra("content",
				mFeed.content);
		mcontext.startActivity(mIntent);
	}
	
	/**
	 * Rebuilds the viewer's static list from every feed, in the same order, so the position passed
	 * in the intent points at the tapped feed.
	 */
	private void toDynamic_show(int position){
		Activity_Dynamic_show.DynamicsPhotos_list.clear();
		for(int i = 0; i < feeds_list.size(); i ++){
			Feed mFeed = feeds_list.get(i);
			DynamicsPhotos mDynamicsPhotos = new DynamicsPhotos(mFeed);
			Activity_Dynamic_show.DynamicsPhotos_list.add(mDynamicsPhotos);
		}
		Intent mIntent = new Intent(mcontext, Activity_Dynamic_show.class);
		mIntent.putExtra(Activity_Dynamic_show.POSITIONKEY,
				position);
		mcontext.startActivity(mIntent);
		((Activity)mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}
	
	/**
	 * The target user is handed over through the static ResourceManager.mUserProfile, a new
	 * profile holding only userId, rather than through intent extras.
	 */
	private void toUserprofile(String userId){
		ResourceManager.mUserProfile = new UserProfile();
		ResourceManager.mUserProfile.userId = userId;
		mcontext.startActivity(new Intent(mcontext,
				Activity_Userprofile.class));
		((Activity)mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}
	
	/**
	 * Carries the feed and its view from a worker thread to the handler, which uses the view's tag
	 * to check that the row still shows that feed.
	 */
	class FeedBody{
		public View view = null;
		public Feed mFeed = null;
	}
	
	/**
	 * Sends the praise request on a new thread. On success it posts PFD_SUCC and saves the
	 * already-updated feed to FeedsDB; on failure it posts PFD_FAILED for rollback.
	 */
	private void praiseForDynamic(final Feed mFeed, final View v) {
		// 点赞
		new Thread() {
			public void run() {
				boolean flag = CommonUtils
						.praiseForDynamic(mcontext,
								ResourceManager.mMyProfile.userId,
								mFeed.dynamicId);

				FeedBody mBody = new FeedBody();
				mBody.mFeed = mFeed;
				mBody.view = v;
				
				if (flag) {
					Message msg = new Message();
					msg.what = PFD_SUCC;
					msg.obj = mBody;
					handler.sendMessage(msg);
					
					FeedsDB.instance().updateFeed(mFeed);
				} else {
					Message msg = new Message();
					msg.what = PFD_FAILED;
					msg.obj = mBody;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Sends the un-praise request; success saves the feed to FeedsDB, and failure posts
	 * CANCELPFD_FAILED so the praise is restored.
	 */
	private void cancelPraiseForDynamic(final Feed mFeed, final View v) {
		// 取消点赞
		new Thread() {
			public void run() {
				boolean flag = CommonUtils.cancelPraiseForDynamic(
						ResourceManager.mMyProfile.userId, mFeed.dynamicId);

				FeedBody mBody = new FeedBody();
				mBody.mFeed = mFeed;
				mBody.view = v;
				if (flag) {
					Message msg = new Message();
					msg.what = CANCELPFD_SUCC;
					msg.obj = mBody;
					handler.sendMessage(msg);
					
					FeedsDB.instance().updateFeed(mFeed);
				} else {
					Message msg = new Message();
					msg.what = CANCELPFD_FAILED;
					msg.obj = mBody;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * For every feed by the followed user, increments isLike and switches the stored button to
	 * "on". For example, 0 becomes 1 and 2 becomes 3, both of which getView treats as followed.
	 */
	private void updataUI(Feed feed){
		for(int i = 0; i < feeds_list.size(); i ++){
			if(feeds_list.get(i).userId.equals(feed.userId)){
				feeds_list.get(i).isLike ++;
				attention_maps.get(feeds_list.get(i).userId).setBackgroundResource(R.drawable.attention_on);
			}
		}
	}
	
	/**
	 * Shows the popup below v, shifted left by v's width and 16 px up. The empty BitmapDrawable
	 * background together with outside-touchable lets a tap outside close it.
	 */
	protected void showAuthorityDialog(View v) {
		View view = LayoutInflater.from(mcontext).inflate(R.layout.pop_authority_dynamicsphoto, null);
		final PopupWindow authority_pop = new PopupWindow(view);
		authority_pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		authority_pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		authority_pop.setBackgroundDrawable(new BitmapDrawable());
		authority_pop.setOutsideTouchable(true);
		final int x = -v.getWidth();
		authority_pop.showAsDropDown(v, x, -16);
	}

	/**
	 * Returns -1 when nothing is playing.
	 */
	public int getMediaPlayPosition(){
		return curMediaPlaying_position;
	}
	
	/**
	 * Stops and forgets the playing layout, the same step onStartPlay runs, for callers outside
	 * this adapter.
	 */
	public void stopMediaPlay(){
		for(int i = 0; i < mediaLayout_list.size(); i ++){
			mediaLayout_list.get(i).stopPlay();
		}
        mediaLayout_list.clear();
        curMediaPlaying_position = -1;
	}
	
	/**
	 * Undoes the registration made in the constructor.
	 */
	public void removeCallBack(){
		MyApplication.getInstance().delFeedPublicCallbackObject(this);
	}
	
	/**
	 * Resets the stored progress to 0 on the calling thread, then sets the row text to "0%" on the
	 * UI thread if that upload row is currently bound.
	 */
	@Override
	public void publicStart(Feed feed) {
		pro_maps.put(feed.createTime, 0);
		final Feed mfeed = feed;
		((Activity)mcontext).runOnUiThread(new Runnable(){

			@Override
			public void run() {
				TextView textView = maps.get(mfeed.createTime);
				if(textView != null){
					textView.setText("0%");
				}
			}
			
		});
	}

	/**
	 * Runs on the UI thread. It treats a missing stored value as 0, accepts only values above the
	 * stored one, and caps the shown text at 100%. For example, with 40 stored, 35 is ignored; 120
	 * is stored and shown as "100%".
	 */
	@Override
	public void publicProgress(Feed feed, int progress) {
		final Feed mfeed = feed;
		final int pro = progress;
		((Activity)mcontext).runOnUiThread(new Runnable(){

			@Override
			public void run() {
				TextView textView = maps.get(mfeed.createTime);
				if(Fragment_Home_Feed_adapter.this.pro_maps.get(mfeed.createTime) == null){
					Fragment_Home_Feed_adapter.this.pro_maps.put(mfeed.createTime, 0);
				}
				if(textView != null && pro > Fragment_Home_Feed_adapter.this.pro_maps.get(mfeed.createTime)){
					Fragment_Home_Feed_adapter.this.pro_maps.put(mfeed.createTime, pro);
					textView.setText(Math.min(pro, 100) + "%");
				}
			}
			
		});
	}

	/**
	 * Completion only resets the stored progress. The row changes when getView runs again and
	 * finds ispublicing cleared.
	 */
	@Override
	public void publicComplete(Feed feed) {
		pro_maps.put(feed.createTime, 0);
	}

	/**
	 * An error resets the stored progress in the same way; the row itself is not changed here.
	 */
	@Override
	public void publicError(Feed feed) {
		pro_maps.put(feed.createTime, 0);
	}
	
}

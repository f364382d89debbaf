/*
 * Binds a list of recommended feed posts to list rows and handles every tap inside a row. getView
 * fills a recycled row through its ViewHolder with the photo or video, the author, a
 * recommendation reason, a description with mention and channel links, and up to three comment
 * previews. It also tags each clickable view with the row position, so the shared onClick and the
 * touch listeners can look the Feed back up in feeds_list. Likes and follows change the Feed and
 * the row at once, then call the server on a background thread that reports back through handler.
 * The one playing video is tracked so the host can ask for its position or stop it.
 */
package com.velvatra.honey.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.velvatra.honey.Fragment_Home_Recommend;
import com.velvatra.honey.R;
import com.velvatra.honey.chat.ChatUtils;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.Feed;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Fragment_Home_Recommend_adapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Several methods cast this context to Activity for window access and transitions, so the
	 * adapter must be built with an Activity context.
	 */
	private Context mcontext;
	private LayoutInflater mInflater;
	/**
	 * Replaced by the caller's list in the constructor, so the adapter reads and mutates that same
	 * list object, and the caller's changes show after notifyDataSetChanged.
	 */
	private ArrayList<Feed> feeds_list=new ArrayList<Feed>();
	/**
	 * Post photos use options: memory and disk cache, exact scaling, RGB_565 and a 500 ms fade-in.
	 * Avatars use user_options, which show the default icon for an empty or failed URI and skip
	 * the memory cache.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions user_options;
	/**
	 * Screen width in pixels, used as the height of every media area, so photos, videos and their
	 * overlays are drawn as squares the width of the screen.
	 */
	private int photowidth=0;

	/**
	 * Only isAllFeeds is read from it, to decide whether the last row shows the loading footer;
	 * when null, the footer is never shown.
	 */
	private Fragment_Home_Recommend fragment=null;
	/**
	 * After onStartPlay this holds exactly the one layout that started; onStopPlay and
	 * stopMediaPlay empty it.
	 */
	private ArrayList<DynamicMediaLayout> mediaLayout_list=new ArrayList<DynamicMediaLayout>();
	/**
	 * Position of the row whose video is playing, or -1 when none is.
	 */
	private int curMediaPlaying_position=-1;
	/**
	 * Text colour of the like count for a post the user has not liked; the same value is used when
	 * binding and when rolling back a failed like, so both cases look alike.
	 */
	private int mColor=-5134425;
	/**
	 * Maps a userId to the follow button of the row bound most recently for that user, because a
	 * later put for the same user overwrites the earlier one.
	 */
	private HashMap<String, ImageView> attention_maps=new HashMap<String, ImageView>();
	
	
	/**
	 * Message codes for handler; every message sent in this class carries a FeedBody in obj.
	 */
	protected final int PFD_FAILED = 0;
	protected final int CANCELPFD_FAILED = 1;
	protected final int FOLLOWUSER_SUCC = 2;
	protected final int CANCELATTENTEDUSERUSER_SUCC = 3;
	
	/**
	 * Builds both image option sets and measures the screen once, so getView does no setup work
	 * per row.
	 */
	public Fragment_Home_Recommend_adapter(Context context,ArrayList<Feed> list,Fragment_Home_Recommend mFragment) {
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		feeds_list=list;
		fragment=mFragment;

		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(500))
		.build();
		
		user_options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.usericon_default) 
		.showImageOnFail(R.drawable.usericon_default)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		photowidth=Util.getscreenwidth(mcontext);//获取屏幕宽度
	}
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public int getCount() {
		// One row per Feed in the shared list.
		return feeds_list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each bind resets all row state that varies per feed, because a recycled convertView
		// still shows whatever the previous feed set.
		ViewHolder holder;  
		// A new row is inflated only when the list has no view to recycle, and the holder is
		// stored as its tag. The else branch cancels pending avatar and photo loads, so a slow
		// load for the old feed cannot land in the reused row.
		if (convertView == null) {  
			convertView = mInflater.inflate(R.layout.fragment_home_recommend_listcell, null);  
			holder = new ViewHolder();
			holder.FeedName_txt=(TextView) convertView.findViewById(R.id.FeedName_txt);
			holder.recommend_txt=(TextView) convertView.findViewById(R.id.recommend_txt);
			holder.attention_img=(ImageView) convertView.findViewById(R.id.attention_img);
			
			
			holder.FeedDescribe=(TextView) convertView.findViewById(R.id.FeedDescribe);
			holder.FeedLikeCount=(TextView) convertView.findViewById(R.id.FeedLikeCount);
			holder.FeedCommentCount=(TextView) convertView.findViewById(R.id.FeedCommentCount);
			holder.pro_txt=(TextView) convertView.findViewById(R.id.pro_txt);
			holder.FeedComment_Count=(TextView) convertView.findViewById(R.id.FeedComment_Count);
			holder.FeedComment_layout=(LinearLayout) convertView.findViewById(R.id.FeedComment_layout);
			holder.FeedComment01_layout=(LinearLayout) convertView.findViewById(R.id.FeedComment01_layout);
			holder.FeedComment02_layout=(LinearLayout) convertView.findViewById(R.id.FeedComment02_layout);
			holder.FeedComment_user=(TextView) convertView.findViewById(R.id.FeedComment_user);
			holder.FeedComment_user01=(TextView) convertView.findViewById(R.id.FeedComment_user01);
			holder.FeedComment_user02=(TextView) convertView.findViewById(R.id.FeedComment_user02);
			
			holder.FeedShare=(ImageView) convertView.findViewById(R.id.FeedShare);
			holder.FeedHeart=(ImageView) convertView.findViewById(R.id.FeedHeart);
			holder.FeedSendMsg=(ImageView) convertView.findViewById(R.id.FeedSendMsg);
			holder.FeedComment=(ImageView) convertView.findViewById(R.id.FeedComment);
			holder.FeedIcon=(CircleImageView) convertView.findViewById(R.id.FeedIcon);
			holder.FeedPhoto_img=(TouchView) convertView.findViewById(R.id.FeedPhoto_img);
			holder.dynamicMediaLayout=(DynamicMediaLayout) convertView.findViewById(R.id.dynamicMediaLayout);
			holder.mark_img=(ImageView) convertView.findViewById(R.id.mark_img);
			holder.online_icon=(ImageView) convertView.findViewById(R.id.online_icon);
			holder.pro_layout=convertView.findViewById(R.id.pro_layout);
			holder.authority_icon=(RelativeLayout) convertView.findViewById(R.id.authority_icon);
			holder.FeedComment_Layout=(RelativeLayout) convertView.findViewById(R.id.FeedComment_Layout);
			holder.lv_icon=(ImageView) convertView.findViewById(R.id.lv_icon);
			holder.img_bottom=(ImageView) convertView.findViewById(R.id.img_bottom);
			holder.anim_heart_img=(ImageView) convertView.findViewById(R.id.anim_heart_img);
			holder.watermark_img=(ImageView) convertView.findViewById(R.id.watermark_img);
			holder.loading_layout=(RelativeLayout) convertView.findViewById(R.id.loading_layout);
			holder.layout_FeedHeart=(LinearLayout) convertView.findViewById(R.id.layout_FeedHeart);
			holder.layout_FeedComment=(LinearLayout) convertView.findViewById(R.id.layout_FeedComment);
			holder.layout_FeedSendMsg=(LinearLayout) convertView.findViewById(R.id.layout_FeedSendMsg);
			holder.layout_FeedShare=(LinearLayout) convertView.findViewById(R.id.layout_FeedShare);
			
			convertView.setTag(holder);  

		} else {  
			holder = (ViewHolder) convertView.getTag();  
			//通过tag找到缓存的布局
			ImageLoader.getInstance().cancelDisplayTask(holder.FeedIcon);
			ImageLoader.getInstance().cancelDisplayTask(holder.FeedPhoto_img);
			//如果在给ImageView加载图片时进行了滑动时需要对当前的ImageView进行取消加载
		}  

		// The spinner is looked up on each bind instead of being kept in the holder; it is final
		// so the image listener below can toggle it.
		final ProgressBar spinner = (ProgressBar)convertView.findViewById(R.id.loading);
		final Feed mFeed=feeds_list.get(position);
		// The plain photo view is shown only for dynamicType 0; every other type relies on
		// dynamicMediaLayout.
		holder.FeedPhoto_img.setVisibility(mFeed.dynamicType==0?View.VISIBLE:View.GONE);
		
		holder.img_bottom.setVisibility(View.GONE);
		// Only the last row shows img_bottom; the GONE set just above is overridden here in either
		// case.
		if(position==feeds_list.size()-1){
			holder.img_bottom.setVisibility(View.VISIBLE);
		}else{
			holder.img_bottom.setVisibility(View.GONE);
		}
		
		// These reset the loading overlay, pro_txt and mark_img on every bind before any feed data
		// is applied.
		spinner.setVisibility(View.INVISIBLE);
		holder.loading_layout.setBackgroundColor(0);
		holder.pro_txt.setVisibility(View.GONE);
		holder.mark_img.setVisibility(View.GONE);
		// The animated footer appears on the last row only while the fragment reports that more
		// feeds exist (isAllFeeds false), and its frame animation is restarted on each bind.
		if(fragment!=null&&fragment.isAllFeeds==false){
			if(position==feeds_list.size()-1){//最后一条数据，加载动画显示
				holder.pro_layout.setVisibility(View.VISIBLE);
				ImageView anim_img=(ImageView) holder.pro_layout.findViewById(R.id.loading_anim);
				AnimationDrawable animationDrawable01 = (AnimationDrawable) anim_img.getDrawable(); 
				animationDrawable01.start();
			}
			else{
				holder.pro_layout.setVisibility(View.GONE);
			}
		}else{
			holder.pro_layout.setVisibility(View.GONE);
		}
		// status 0 hides the online dot, and any other value shows it.
		holder.online_icon.setVisibility(mFeed.status==0?View.GONE:View.VISIBLE);
		UserUtils.setLvIcon(mFeed, holder.lv_icon);
		// A nonzero isComment shows the icon, and tapping it opens the small popup from
		// showAuthorityDialog.
		holder.authority_icon.setVisibility(mFeed.isComment==0?View.GONE:View.VISIBLE);
		holder.authority_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAuthorityDialog(v);
			}
		});
		
		// watermark 0 hides the watermark and stops its animation. Any other value sets the logo
		// animation as the background and starts it.
		if(mFeed.watermark==0){
			
			holder.watermark_img.setVisibility(View.GONE);
			AnimationDrawable ani = (AnimationDrawable) holder.watermark_img.getDrawable();
		    if(ani!=null){
		    	  ani.stop();
		    }    
			
		}else{
			holder.watermark_img.setVisibility(View.VISIBLE);
			holder.watermark_img.setBackgroundResource(R.drawable.honey_logo_anim);
			AnimationDrawable animationDrawable2 = (AnimationDrawable) holder.watermark_img.getBackground();  
			animationDrawable2.start();
		}
		// The default icon is set before the load starts, so the recycled row never flashes the
		// previous author's avatar.
		holder.FeedIcon.setImageResource(R.drawable.usericon_default);
		String usericon_Uri = mFeed.profileThumb;
		ImageLoader.getInstance().displayImage(usericon_Uri,holder.FeedIcon,user_options,null);
		
		
		
		holder.FeedName_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_username_color));
		holder.recommend_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_text_color));
		holder.FeedComment_Count.setTextColor(mcontext.getResources().getColor(R.color.title_unselect_color));
		// isPraise 0 means not liked: grey count and outline heart. Any other value uses the
		// highlight colour and the filled heart.
		if(mFeed.isPraise==0){
			holder.FeedLikeCount.setTextColor(mColor);
			holder.FeedHeart.setBackgroundResource(R.drawable.fragment_feed_listcell_heart);
		}else{
			holder.FeedLikeCount.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
			holder.FeedHeart.setBackgroundResource(R.drawable.fragment_feed_listcell_heart_cancel);
		}
		holder.FeedLikeCount.setText(""+mFeed.likeCount);
		holder.FeedShare.setBackgroundResource(R.drawable.fragment_feed_listcell_share);
        
		// Forces the loading layer, mark image, photo and media layout to a height of photowidth
		// so they stack as squares of the same size.
		ViewGroup.LayoutParams params_ = holder.loading_layout.getLayoutParams();
		params_.height = photowidth;
		holder.loading_layout.setLayoutParams(params_);  
		
		ViewGroup.LayoutParams params = holder.mark_img.getLayoutParams();
		params.height = photowidth;
		holder.mark_img.setLayoutParams(params); 
		
		
		String imageUri = mFeed.pictureUrl;
		ViewGroup.LayoutParams params01 = holder.FeedPhoto_img.getLayoutParams();
		params01.height = photowidth;
		holder.FeedPhoto_img.setLayoutParams(params01);  
		ViewGroup.LayoutParams params02 = holder.dynamicMediaLayout.getLayoutParams();
		params02.height = photowidth;
		holder.dynamicMediaLayout.setLayoutParams(params02);  
		
		// The media layout gets its position as its plain tag and the heart views as keyed tags,
		// so its cover listener can find everything from the view it receives.
		holder.dynamicMediaLayout.updataUI(mFeed,position,holder.watermark_img);
		holder.dynamicMediaLayout.setTag(position);
		holder.dynamicMediaLayout.setTag(R.id.anim_heart_img, holder.anim_heart_img);
		holder.dynamicMediaLayout.setTag(R.id.layout_FeedHeart, holder.layout_FeedHeart);
		holder.dynamicMediaLayout.setOnCoverClickListener(new DynamicMediaLayout.OnCoverClickListener() {
			@Override
			public void onSingleClick(View v) {
				// Taps on the cover do nothing while mFeed.ispublicing is true; a single tap opens
				// the full-screen viewer at the row's tagged position.
				if(!mFeed.ispublicing){
					int position=(Integer)v.getTag();
					toDynamic_show(position);
				}
			}
			
			@Override
			public void onDoubleClick(View v) {
				if(!mFeed.ispublicing){
					// A double tap can only like, never unlike. The check uses the captured feed,
					// while the feed that is liked is read back from feeds_list through the view's
					// current tag.
					if(mFeed.isPraise==0){
						int position=(Integer)v.getTag();
						Feed mFeed=feeds_list.get(position);
						ImageView anim_heart_img=(ImageView) v.getTag(R.id.anim_heart_img);
						LinearLayout layout_FeedHeart=(LinearLayout) v.getTag(R.id.layout_FeedHeart);
						showHeartAnim(anim_heart_img);
						checkPraise(layout_FeedHeart, mFeed);
					}
				}
			}
			
			@Override
			public void onStartPlay(int position,DynamicMediaLayout layout) {
				//当视频开始播放时
				for(int j=0;j<mediaLayout_list.size();j++){
					mediaLayout_list.get(j).stopPlay();
				}
				mediaLayout_list.clear();
				mediaLayout_list.add(layout);
				curMediaPlaying_position = position;
				
			}
			
			@Override
			public void onStopPlay(int position,DynamicMediaLayout layout) {
				// Forgets the layout without calling stopPlay, since the layout reports that it
				// has already stopped.
				mediaLayout_list.clear();
				curMediaPlaying_position = -1;
			}
		});
		
		// Only pictures go through the image loader; the spinner follows the load's start, failure
		// and completion, unless the feed is still in the ispublicing state.
		if(mFeed.dynamicType==0){//如果是图片
			ImageLoader.getInstance().displayImage(imageUri, holder.FeedPhoto_img,options,new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					if(!mFeed.ispublicing){
						spinner.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if(!mFeed.ispublicing){
						spinner.setVisibility(View.INVISIBLE);
					}
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if(!mFeed.ispublicing){
						spinner.setVisibility(View.INVISIBLE);
					}
				}
			});
		}else{//如果是视频，则背景设为透明
			holder.FeedPhoto_img.setBackgroundColor(0);
		}
		
		// The shown name is userNote when it is non-empty, otherwise nickname, passed through
		// FaceConversionUtil so emoticon codes render as images.
		SpannableString nicknameString = FaceConversionUtil.getInstace()
				.getExpressionStringForComments(mcontext,
						holder.FeedName_txt,
						mFeed.userNote.length()==0?mFeed.nickname:mFeed.userNote);
		holder.FeedName_txt.setText(nicknameString);
		holder.recommend_txt.setText(getRecommendReason(mFeed));
		////////////////////////////
		if(mFeed.isLike==1||mFeed.isLike==3){
			holder.attention_img.setBackgroundResource(R.drawable.attention_on);
		}else{
			holder.attention_img.setBackgroundResource(R.drawable.attention);
		}
		// Registers this row's follow button for the author, so a later successful follow can
		// repaint it through updataUI.
		attention_maps.put(mFeed.userId, holder.attention_img);
		
		
		
		////////////////////////////
		
		holder.FeedCommentCount.setText(mFeed.commentCount+"");
		// More than three comments adds the "view all" link, since at most three previews fit
		// below the post.
		if(mFeed.commentCount>3){
			holder.FeedComment_Count.setVisibility(View.VISIBLE);
			holder.FeedComment_Count.setText("查看全部评论");
		}else{
			holder.FeedComment_Count.setVisibility(View.GONE);
		}
		
		showDescribe(holder.FeedDescribe,mFeed);//显示描述

		// With no comments the whole block is hidden, and the else branch at the end also hides
		// all three preview rows.
		holder.FeedComment_Layout.setVisibility(mFeed.comments.size()>0?View.VISIBLE:View.GONE);
		if(mFeed.comments.size()>0){
			String key="";//用户备注或昵称
			String key01="";//用户备注或昵称
			String key02="";//用户备注或昵称
			
			String commentcontent="";
			String commentcontent01="";
			String commentcontent02="";
			
			// "0" marks a plain comment; any other replyUserId turns that preview into a reply
			// with a second link.
			String replyUserId="0";
			String replyUserId01="0";
			String replyUserId02="0";
			
			String replyNickname="";
			String replyNickname01="";
			String replyNickname02="";
			
			// Each case fills as many preview slots as there are comments, from one to three, and
			// shows only those rows.
			switch (mFeed.comments.size()) {
			case 1:
				key=mFeed.comments.get(0).userNote.length()==0?mFeed.comments.get(0).nickname:mFeed.comments.get(0).userNote;
				commentcontent=mFeed.comments.get(0).content;
				replyUserId=mFeed.comments.get(0).replyUserId;
				replyNickname=mFeed.comments.get(0).replyNickname;
				
				holder.FeedComment_layout.setVisibility(View.VISIBLE);
				holder.FeedComment01_layout.setVisibility(View.GONE);
				holder.FeedComment02_layout.setVisibility(View.GONE);
				break;
				
			case 2:
				key=mFeed.comments.get(0).userNote.length()==0?mFeed.comments.get(0).nickname:mFeed.comments.get(0).userNote;
				commentcontent=mFeed.comments.get(0).content;
				replyUserId=mFeed.comments.get(0).replyUserId;
				replyNickname=mFeed.comments.get(0).replyNickname;
				
				key01=mFeed.comments.get(1).userNote.length()==0?mFeed.comments.get(1).nickname:mFeed.comments.get(1).userNote;
				commentcontent01=mFeed.comments.get(1).content;
				replyUserId01=mFeed.comments.get(1).replyUserId;
				replyNickname01=mFeed.comments.get(1).replyNickname;
				
				holder.FeedComment_layout.setVisibility(View.VISIBLE);
				holder.FeedComment01_layout.setVisibility(View.VISIBLE);
				holder.FeedComment02_layout.setVisibility(View.GONE);
				break;
				
			case 3:
				key=mFeed.comments.get(0).userNote.length()==0?mFeed.comments.get(0).nickname:mFeed.comments.get(0).userNote;
				commentcontent=mFeed.comments.get(0).content;
				replyUserId=mFeed.comments.get(0).replyUserId;
				replyNickname=mFeed.comments.get(0).replyNickname;
				
				key01=mFeed.comments.get(1).userNote.length()==0?mFeed.comments.get(1).nickname:mFeed.comments.get(1).userNote;
				commentcontent01=mFeed.comments.get(1).content;
				replyUserId01=mFeed.comments.get(1).replyUserId;
				replyNickname01=mFeed.comments.get(1).replyNickname;
				
				key02=mFeed.comments.get(2).userNote.length()==0?mFeed.comments.get(2).nickname:mFeed.comments.get(2).userNote;
				commentcontent02=mFeed.comments.get(2).content;
				replyUserId02=mFeed.comments.get(2).replyUserId;
				replyNickname02=mFeed.comments.get(2).replyNickname;
				
				holder.FeedComment_layout.setVisibility(View.VISIBLE);
				holder.FeedComment01_layout.setVisibility(View.VISIBLE);
				holder.FeedComment02_layout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			SpannableString mkey;
			
			// A plain comment renders as "name : content", with the link over the name only; for
			// example, "Ann" and "hi" give "Ann : hi" with the span covering [0,3).
			if(replyUserId.equals("0")){
				mkey = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext, 
						holder.FeedComment_user, 
						key+" : "+commentcontent);
				
				mkey.setSpan(new ClickableSpan() {  
					@Override
					public void onClick(View widget) {
						toUserprofile(mFeed.comments.get(0).userId);
						// Tapping the name opens the first comment author's profile; the
						// background reset clears the pressed highlight left on the TextView.
						widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
					}  

					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
						ds.setUnderlineText(false); 
					}  
				}, 0, key.length(), 0); 
			}else{
				// A reply renders as "name 回复 target : content". The separator " 回复 " is 4
				// characters, so for "Ann" and "Bo" the author span is [0,3) and the target span
				// is [7,9).
				mkey = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,
						holder.FeedComment_user, 
						key+" 回复 "+replyNickname+" : "+commentcontent);
				
				mkey.setSpan(new ClickableSpan() {  
					@Override
					public void onClick(View widget) {
						toUserprofile(mFeed.comments.get(0).userId);
						widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
					}  

					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
						ds.setUnderlineText(false); 
					}  
				}, 0, key.length(), 0);  
				
				mkey.setSpan(new ClickableSpan() {  
					@Override
					public void onClick(View widget) {
						toUserprofile(mFeed.comments.get(0).replyUserId);
						widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
					}  

					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
						ds.setUnderlineText(false); 
					}  
				}, (key+" 回复 ").length(), (key+" 回复 "+replyNickname).length(), 0);  
			}
			// LinkMovementMethod is what routes touches on the text to the ClickableSpans; without
			// it the links would draw but ignore taps.
			holder.FeedComment_user.setMovementMethod(LinkMovementMethod.getInstance());  
			holder.FeedComment_user.setText(mkey, TextView.BufferType.SPANNABLE);
			///////////////////////////////////////////////////////////////////////////////////////////
			////////////////////////////////////////////////////////////////////////////////////////
			SpannableString mkey01;
			
			// The second preview repeats the same plain-or-reply layout with comment index 1.
			if(replyUserId01.equals("0")){
				mkey01 = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,
						holder.FeedComment_user01, 
						key01+" : "+commentcontent01);
				
				mkey01.setSpan(new ClickableSpan() {  
					@Override
					public void onClick(View widget) {
						toUserprofile(mFeed.comments.get(1).userId);
						widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
					}  

					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
						ds.setUnderlineText(false); 
					}  
				}, 0, key01.length(), 0); 
			}else{
				mkey01 = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,
						holder.FeedComment_user01, 
						key01+" 回复 "+replyNickname01+" : "+commentcontent01);
				
				mkey01.setSpan(new ClickableSpan() {  
					@Override
					public void onClick(View widget) {
						toUserprofile(mFeed.comments.get(1).userId);
						widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
					}  

					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
						ds.setUnderlineText(false); 
					}  
				}, 0,key01.length(), 0);  
				
				mkey01.setSpan(new ClickableSpan() {  
					@Override
					public void onClick(View widget) {
						toUserprofile(mFeed.comments.get(1).replyUserId);
						widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
					}  

					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
						ds.setUnderlineText(false); 
					}  
				}, (key01+" 回复 ").length(), (key01+" 回复 "+replyNickname01).length(), 0);  
			}
			holder.FeedComment_user01.setMovementMethod(LinkMovementMethod.getInstance());  
			holder.FeedComment_user01.setText(mkey01, TextView.BufferType.SPANNABLE);
			///////////////////////////////////////////////////////////////////////////////////////////
			///////////////////////////////////////////////////////////////////////////////////////////
			SpannableString mkey02;
			
			// The third preview repeats it with comment index 2.
			if(replyUserId02.equals("0")){
				mkey02 = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,
						holder.FeedComment_user02, 
						key02+" : "+commentcontent02);
				
				mkey02.setSpan(new ClickableSpan() {  
					@Override
					public void onClick(View widget) {
						toUserprofile(mFeed.comments.get(2).userId);
						widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
					}  

					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
						ds.setUnderlineText(false); 
					}  
				}, 0, key02.length(), 0); 
			}else{
				mkey02 = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,
						holder.FeedComment_user02,
						key02+" 回复 "+replyNickname02+" : "+commentcontent02);
				
				mkey02.setSpan(new ClickableSpan() {  
					@Override
					public void onClick(View widget) {
						toUserprofile(mFeed.comments.get(2).userId);
						widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
					}  

					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
						ds.setUnderlineText(false); 
					}  
				}, 0,key02.length(), 0); 
				
				mkey02.setSpan(new ClickableSpan() {  
					@Override
					public void onClick(View widget) {
						toUserprofile(mFeed.comments.get(2).replyUserId);
						widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
					}  

					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
						ds.setUnderlineText(false); 
					}  
				}, (key02+" 回复 ").length(), (key02+" 回复 "+replyNickname02).length(), 0);
			}
			holder.FeedComment_user02.setMovementMethod(LinkMovementMethod.getInstance());  
			holder.FeedComment_user02.setText(mkey02, TextView.BufferType.SPANNABLE);
		}else{
			holder.FeedComment_layout.setVisibility(View.GONE);
			holder.FeedComment01_layout.setVisibility(View.GONE);
			holder.FeedComment02_layout.setVisibility(View.GONE);
		}
		
		// All these views share this adapter's onClick, which tells them apart by view id and
		// finds the feed through the position tag set next.
		holder.FeedIcon.setOnClickListener(this);
		holder.FeedComment_Count.setOnClickListener(this);
		holder.layout_FeedHeart.setOnClickListener(this);
		holder.layout_FeedSendMsg.setOnClickListener(this);
		holder.layout_FeedComment.setOnClickListener(this);
		holder.layout_FeedShare.setOnClickListener(this);
		holder.attention_img.setOnClickListener(this);
		
		// Tags are rewritten on every bind because a recycled row now stands for a different
		// position.
		holder.FeedIcon.setTag(position);
		holder.FeedComment_Count.setTag(position);
		holder.FeedPhoto_img.setTag(position);
		holder.layout_FeedHeart.setTag(position);
		holder.layout_FeedSendMsg.setTag(position);
		holder.layout_FeedComment.setTag(position);
		holder.layout_FeedShare.setTag(position);
		holder.attention_img.setTag(position);
		
		holder.layout_FeedHeart.setTag(R.id.FeedLikeCount,holder.FeedLikeCount);
		// The photo view gets the same keyed heart tags as the media layout, so both double-tap
		// paths run identical code.
		holder.FeedPhoto_img.setTag(R.id.anim_heart_img, holder.anim_heart_img);
		holder.FeedPhoto_img.setTag(R.id.layout_FeedHeart, holder.layout_FeedHeart);
		holder.FeedPhoto_img.setOnCustomClickListener(new TouchView.OnCustomClickListener() {
			@Override
			public void onSingleClick(View v)
			{
				if(!mFeed.ispublicing){
					int position=(Integer)v.getTag();
					toDynamic_show(position);
				}
			}
			
			@Override
			public void onDoubleClick(View v) {
				
				if(!mFeed.ispublicing){
					if(mFeed.isPraise==0){
						int position=(Integer)v.getTag();
						Feed mFeed=feeds_list.get(position);
						ImageView anim_heart_img=(ImageView) v.getTag(R.id.anim_heart_img);
						LinearLayout layout_FeedHeart=(LinearLayout) v.getTag(R.id.layout_FeedHeart);
						showHeartAnim(anim_heart_img);
						checkPraise(layout_FeedHeart, mFeed);
					}
				}
				
			}
			
			@Override
			public void onLongClick(View v) {
				showMoreDialog(mFeed,2);
			}
		});
		return convertView;  
	}
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private ArrayList<UserBody> checkString(String describe){
		ArrayList<UserBody> users=new ArrayList<UserBody>();
		ArrayList<String> outSubStrings = Util.subStrings(describe);
		for(int i=0;i<outSubStrings.size();i++){
			String[] strs=outSubStrings.get(i).split(",");
			if(strs.length==2){
				if(Util.isNumeric(strs[0].replace("{", ""))){
					UserBody body = new UserBody();
					body.user=new UserProfile(strs[0].replace("{", ""), strs[1].replace("}", ""));
					body.user_str=outSubStrings.get(i);
					users.add(body);
				}
			}
		}
		return users;
	}
	
	/**
	 * Keeps the parsed profile together with the exact raw token, so showDescribe can replace that
	 * token in the text.
	 */
	class UserBody{
		UserProfile user;//根据传过来的字符串再生成相应数据
		String user_str;
	}
	
	private void showDescribe(TextView v, final Feed mFeed) {
		String describe=mFeed.content;
		ArrayList<UserBody> users=checkString(describe);
		if(mFeed.content.length()==0){
			describe=mFeed.channel.name.length()==0?"":("#"+mFeed.channel.name);
		}else if(mFeed.channel.name.length()>0){
			describe="#"+mFeed.channel.name+"\n"+describe;
		}
		for(int i=0;i<users.size();i++){
			describe=describe.replace(users.get(i).user_str, "@"+users.get(i).user.nickname);
		}

		// The view is hidden when both the content and the channel name are empty.
		v.setVisibility(describe.length()==0?View.GONE:View.VISIBLE);
		SpannableString FeedDescribe = FaceConversionUtil.getInstace().getExpressionString(mcontext,
				 v, describe);
		for(int i=0;i<users.size();i++){
			final UserProfile user=users.get(i).user;
			// The span end adds 1 for the "@" that precedes the nickname.
			int index_start=describe.indexOf("@"+user.nickname);
			FeedDescribe.setSpan(new ClickableSpan() {  
				@Override
				public void onClick(View widget) {
				widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
				toUserprofile(user.userId);
				}  

				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
					ds.setUnderlineText(false); 
				}  
			}, index_start, index_start+user.nickname.length()+1, 0);
		}
		
		if(mFeed.channel.name.length()>0){//所属频道
			FeedDescribe.setSpan(new ClickableSpan() {  
				@Override
				public void onClick(View widget) {
				// A channel with id 0 still shows as a link, but tapping it only clears the
				// highlight.
				if(mFeed.channel.channelId!=0){
					Intent intent=new Intent(mcontext, Activity_Channel_Dynamics.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("channel", mFeed.channel);
					intent.putExtras(bundle);
					mcontext.startActivity(intent);
					((Activity)mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
				}
				widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
				}  

				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
					ds.setUnderlineText(false); 
				}  
			}, 0, mFeed.channel.name.length()+1, 0); 
		}else{
			v.setText(FeedDescribe);
		}
		v.setMovementMethod(LinkMovementMethod.getInstance());  
		v.setText(FeedDescribe,TextView.BufferType.SPANNABLE);
		// Right and bottom padding are given in dp and converted to pixels for the current screen
		// density.
		v.setPadding(0, 0, Util.dip2px(mcontext, 12), Util.dip2px(mcontext, 8));
	}
	
	@Override
	public void onClick(final View v) {
		// The position tag set in getView picks the feed; every action is skipped while that feed
		// is still in the ispublicing state.
		int position=(Integer) v.getTag();
		final Feed mFeed=feeds_list.get(position);
		if(!mFeed.ispublicing){
			switch (v.getId()) {
			case R.id.FeedIcon:
				toUserprofile(mFeed.userId);
				break;
			case R.id.FeedComment_Count:
				if(!mFeed.ispublicing){
					toDynamic_show(position);
				}
				break;
			case R.id.layout_FeedHeart:
				checkPraise(v, mFeed);
				break;
			case R.id.layout_FeedComment:
				if(!mFeed.ispublicing){
					toDynamic_show(position);
				}
				break;
			case R.id.layout_FeedSendMsg:
				// Starts a chat with the post's author, using a profile built from the feed.
				ChatUtils.startChatWith(mcontext, new UserProfile(mFeed));
				break;
			case R.id.layout_FeedShare:
				toShare(mFeed);
				break;
			case R.id.attention_img:
				// Only a user who is not yet followed can be followed from here. The animation
				// plays first, and the network call starts 600 ms later on this thread's looper.
				if(mFeed.isLike!=1&&mFeed.isLike!=3){
				    AnimationController.showFaveAnimation(mcontext, v);
		            new Handler().postDelayed(new Runnable() {
		                @Override
		                public void run() {
		                	followUser(mFeed,v);
		                }
		            }, 600); //延迟600毫秒执行关注
				}
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Runs the follow request off the UI thread. Only a successful request posts FOLLOWUSER_SUCC
	 * with the feed and the tapped view; a failed one leaves the UI unchanged.
	 */
	private void followUser(final Feed mFeed,final View mView) {
		new Thread(){
			@Override
			public void run() {
				boolean flag = CommonUtils.followUser(mcontext, ResourceManager.mMyProfile.userId, new UserProfile(mFeed));
				if(flag){
					FeedBody mBody=new FeedBody();
					mBody.mFeed=mFeed;
					mBody.view=mView;
    				Message msgMessage = new Message();
    				msgMessage.what = FOLLOWUSER_SUCC;
    				msgMessage.obj=mBody;
    				handler.sendMessage(msgMessage);
				}
			}
		}.start();
	}
	/**
	 * On success, isLike is decremented on the worker thread before handler repaints the button
	 * and shows a toast with the author's name.
	 */
	private void cancelAttentedUser(final Feed mFeed,final View mView) {
		new Thread(){
			@Override
			public void run() {
				boolean flag=CommonUtils.cancelAttentedUser(ResourceManager.mMyProfile.userId, mFeed.userId);
				if(flag){
					mFeed.isLike--;
					FeedBody mBody=new FeedBody();
					mBody.mFeed=mFeed;
					mBody.view=mView;
    				Message msgMessage = new Message();
    				msgMessage.what = CANCELATTENTEDUSERUSER_SUCC;
    				msgMessage.obj=mBody;
    				handler.sendMessage(msgMessage);
				}
			}
		}.start();
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the adapter, so the
	 * adapter must be created on the UI thread for these view updates to run there.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FeedBody mBody=(FeedBody)msg.obj;
			
			switch (msg.what) {
			case CANCELATTENTEDUSERUSER_SUCC://取消关注成功
				mBody.view.setBackgroundResource(R.drawable.attention);
				Toast.makeText(mcontext, "取消关注 "+mBody.mFeed.nickname+" 成功", Toast.LENGTH_SHORT).show();
				break;
			case FOLLOWUSER_SUCC://更新UI
				mBody.view.setBackgroundResource(R.drawable.attention_on);
				// After a follow, every row by the same author is marked as followed, not only the
				// one that was tapped.
				updataUI(mBody.mFeed);
				break;
				
			// Undoes the like that was already applied to the feed. The view is repainted only if
			// its tag still points at this same Feed object, because in the meantime the row may
			// have been recycled for another post.
			case PFD_FAILED: //点赞失败				
				View view = mBody.view;
				final Feed mFeed=mBody.mFeed;
				mFeed.likeCount--;
				mFeed.isPraise = 0;
				Object pos = view.getTag();
				if(pos instanceof Integer && (Integer)pos < feeds_list.size() && feeds_list.get((Integer)pos) == mFeed){
				view.findViewById(R.id.FeedHeart).setBackgroundResource(R.drawable.fragment_feed_listcell_heart);
				((TextView) view.findViewById(R.id.FeedLikeCount)).setText(""+mFeed.likeCount);
				((TextView) view.findViewById(R.id.FeedLikeCount)).setTextColor(mColor);
				}
				break;
				
			// Mirror of the like rollback: the count goes back up and isPraise returns to 1, with
			// the same check that the row still shows this feed.
			case CANCELPFD_FAILED://取消点赞失败
				View view01 = mBody.view;
				final Feed mFeed01=mBody.mFeed;
				mFeed01.likeCount++;
				mFeed01.isPraise = 1;
				Object pos01 = view01.getTag();
				if(pos01 instanceof Integer && (Integer)pos01 < feeds_list.size() && feeds_list.get((Integer)pos01) == mFeed01){
				view01.findViewById(R.id.FeedHeart).setBackgroundResource(R.drawable.fragment_feed_listcell_heart_cancel);
				((TextView) view01.findViewById(R.id.FeedLikeCount)).setText(""+mFeed01.likeCount);
				((TextView) view01.findViewById(R.id.FeedLikeCount)).setTextColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Scans all feeds for the author's userId and increments isLike for each match, since one
	 * author can appear in several rows; each match repaints the button stored for that user.
	 */
	private void updataUI(Feed feed) {
		for(int i=0;i<feeds_list.size();i++){
			if(feeds_list.get(i).userId.equals(feed.userId)){
				feeds_list.get(i).isLike++;
				attention_maps.get(feeds_list.get(i).userId).setBackgroundResource(R.drawable.attention_on);
			}
		}
	}
	
	/**
	 * Shows the popup just below the icon, moved left by the icon's width and up 16 px. The
	 * background drawable together with outside-touchable lets a tap outside close it.
	 */
	protected void showAuthorityDialog(View v){
		View view = LayoutInflater.from(mcontext).inflate(R.layout.pop_authority_dynamicsphoto, null);
		PopupWindow authority_pop = new PopupWindow(view);
		authority_pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		authority_pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		authority_pop.setBackgroundDrawable(new BitmapDrawable());
		authority_pop.setOutsideTouchable(true);
		int x=-v.getWidth();
		authority_pop.showAsDropDown(v,x,-16);
	}
	
	//dialog显示是否保存图片
	private void showMoreDialog(final Feed mFeed,int type){
		ViewGroup rootView  = (ViewGroup) LayoutInflater.from(mcontext).inflate(R.layout.channel_feed_moredialog, null);
		RelativeLayout main_layout = (RelativeLayout) rootView.findViewById(R.id.main_layout);
		RelativeLayout.LayoutParams mLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		main_layout.setLayoutParams(mLayoutParams);  
		
		final Dialog dialog=new Dialog(mcontext);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(rootView);
		
		
		//hide dialog layouts
		rootView.findViewById(R.id.thread_feed).setVisibility(View.GONE);
		rootView.findViewById(R.id.txt_feed).setVisibility(View.GONE);
		rootView.findViewById(R.id.thread_block).setVisibility(View.GONE);
		rootView.findViewById(R.id.txt_block).setVisibility(View.GONE);
		rootView.findViewById(R.id.thread_delete).setVisibility(View.GONE);
		rootView.findViewById(R.id.txt_delete).setVisibility(View.GONE);
		rootView.findViewById(R.id.txt_report).setVisibility(View.GONE);
		rootView.findViewById(R.id.thread_report).setVisibility(View.GONE);
		
		TextView txt_save=(TextView) rootView.findViewById(R.id.txt_save);
		txt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.savephototoLocal(mcontext, mFeed.pictureUrl, mFeed.nickname);
				dialog.dismiss();
			}
		});
		
		TextView txt_cancel=(TextView) rootView.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	    
		
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = ((Activity)mcontext).getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
		p.width = d.getWidth();    //宽度设置为屏幕宽度
		dialogWindow.setAttributes(p);     //设置生效
		dialog.show();
	}
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void checkPraise(final View v,final Feed mFeed){
		if(mFeed.isPraise==0){
			praiseForDynamic(mFeed, v);
			mFeed.likeCount++;
			mFeed.isPraise = 1;
			v.findViewById(R.id.FeedHeart).setBackgroundResource(R.drawable.fragment_feed_listcell_heart_cancel);
			((TextView) v.findViewById(R.id.FeedLikeCount)).setTextColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
		}else{
			cancelPraiseForDynamic(mFeed, v);
			mFeed.likeCount--;
			mFeed.isPraise = 0;
			v.findViewById(R.id.FeedHeart).setBackgroundResource(R.drawable.fragment_feed_listcell_heart);
			((TextView) v.findViewById(R.id.FeedLikeCount)).setTextColor(mColor);
		}
		((TextView) v.findViewById(R.id.FeedLikeCount)).setText(""+mFeed.likeCount);
	}
	
	//点赞的喜欢动画显示
	private void showHeartAnim(final ImageView img){
		img.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AnimationController animationController=new AnimationController();
				animationController.fadeOut(img, 800, 0);
			}
		}, 200);
	}
	
	/**
	 * The share screen gets the thumbnail when there is one, otherwise the full picture URL.
	 */
	private void toShare(final Feed mFeed){
		Intent mIntent = new Intent(mcontext, Dialog_Share.class);
		mIntent.putExtra("dynamicId", mFeed.dynamicId);
		mIntent.putExtra("thumbUrl", mFeed.thumbUrl.length()>0?mFeed.thumbUrl:mFeed.pictureUrl);
		mIntent.putExtra("content", mFeed.content);
		mcontext.startActivity(mIntent);
	}
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//跳转到大图预览界面
	private void toDynamic_show(int position) {
		Activity_Dynamic_show.DynamicsPhotos_list.clear();
		for(int i=0;i<feeds_list.size();i++){
			Feed mFeed=feeds_list.get(i);
			DynamicsPhotos mDynamicsPhotos=new DynamicsPhotos(mFeed);
			Activity_Dynamic_show.DynamicsPhotos_list.add(mDynamicsPhotos);
		}
		Intent mIntent=new Intent(mcontext, Activity_Dynamic_show.class);
		mIntent.putExtra(Activity_Dynamic_show.POSITIONKEY, position);
		mcontext.startActivity(mIntent);
		((Activity)mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}
	
	//跳转到用户档案界面
	private void toUserprofile(String userId){
		ResourceManager.mUserProfile=new UserProfile();
		ResourceManager.mUserProfile.userId=userId;
		mcontext.startActivity(new Intent(mcontext, Activity_Userprofile.class));
		((Activity)mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}

	/**
	 * Carries the view and the feed from a worker thread to handler in Message.obj.
	 */
	class FeedBody{
		public View view;
		public Feed mFeed;
	}
	
	/**
	 * On success, the feed, with its count already raised by checkPraise, is written to FeedsDB.
	 * On failure, PFD_FAILED is posted so handler can undo the change.
	 */
	private void praiseForDynamic(final Feed mFeed,final View v) {
		new Thread(){
			@Override
			public void run() {
				boolean flag = CommonUtils.praiseForDynamic(mcontext,ResourceManager.mMyProfile.userId, mFeed.dynamicId);
				FeedBody mBody=new FeedBody();
				mBody.mFeed=mFeed;
				mBody.view=v;
				if(flag){
					FeedsDB.instance().updateFeed(mFeed);
				}else{
					Message msg = new Message();
					msg.what = PFD_FAILED;
					msg.obj=mBody;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * Same flow as praiseForDynamic; a failure posts CANCELPFD_FAILED so handler can restore the
	 * like.
	 */
	private void cancelPraiseForDynamic(final Feed mFeed,final View v) {
		new Thread(){
			@Override
			public void run() {
				boolean flag = CommonUtils.cancelPraiseForDynamic(ResourceManager.mMyProfile.userId, mFeed.dynamicId);
				FeedBody mBody=new FeedBody();
				mBody.mFeed=mFeed;
				mBody.view=v;
				if(flag){
					FeedsDB.instance().updateFeed(mFeed);
				}else{
					Message msg = new Message();
					msg.what = CANCELPFD_FAILED;
					msg.obj=mBody;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	
	/**
	 * Holds each row's child views, looked up once when the row is inflated and reused on every
	 * later bind.
	 */
	private class ViewHolder {
		public TextView recommend_txt;
		public ImageView attention_img;
		public TextView FeedName_txt;
		public TextView FeedDescribe;
		public TextView FeedLikeCount;
		public TextView FeedCommentCount;
		public TextView FeedComment_Count;
		public RelativeLayout authority_icon;
		public ImageView lv_icon;
		
		public TextView pro_txt;
		public View pro_layout;
		public LinearLayout FeedComment_layout;
		public LinearLayout FeedComment01_layout;
		public LinearLayout FeedComment02_layout;
		public TextView FeedComment_user;
		public TextView FeedComment_user01;
		public TextView FeedComment_user02;
		
		public ImageView FeedShare;
		public ImageView FeedHeart;
		public ImageView FeedSendMsg;
		public ImageView FeedComment;
		public TouchView FeedPhoto_img;
		public ImageView mark_img;
		public ImageView online_icon;
		public RelativeLayout FeedComment_Layout;

		public ImageView img_bottom;
		public ImageView anim_heart_img;
		public ImageView watermark_img;
		public RelativeLayout loading_layout;
		
		public LinearLayout layout_FeedHeart;
		public LinearLayout layout_FeedComment;
		public LinearLayout layout_FeedSendMsg;
		public LinearLayout layout_FeedShare;
		public CircleImageView FeedIcon;

		public DynamicMediaLayout dynamicMediaLayout;
		
	}
	
	/**
	 * Returns -1 when no video is playing.
	 */
	public int getMediaPlayPosition(){
		return this.curMediaPlaying_position;
	}
	
	
	/**
	 * Stops any tracked video and resets the playing position, the same way a new video start
	 * clears the old one.
	 */
	public void stopMediaPlay() {
		for (int j = 0; j < mediaLayout_list.size(); j++) {
			mediaLayout_list.get(j).stopPlay();
		}
		mediaLayout_list.clear();
		curMediaPlaying_position = -1;
	}

	/**
	 * 推荐理由：同城优先，其次一周内的新用户、所属频道，最后按热度显示
	 */
	private String getRecommendReason(Feed feed){
		// With likes 10 and comments 6, the sum 16 is over 15 and gives the hot label, while
		// exactly 15 gives the rising label. A channel counts only when the feed has one with a
		// non-empty name.
		if(ResourceManager.mMyProfile.city.equals(feed.city)){
			return "同在:" + ResourceManager.mMyProfile.city;
		}
		String reason = isNewUser(feed.registerTime) ? "新人待调教~" : ((feed.channel != null && feed.channel.name.length() > 0) ? "#" + feed.channel.name : (feed.likeCount + feed.commentCount) > 15 ?"最新热图" : "人气上升" );
		return reason;
	}
	
	/**
	 * A null, blank or unparseable registration time counts as not new. The limit is 7 days,
	 * 604,800,000 ms, which still fits in an int. The timestamp is read in the device's default
	 * time zone.
	 */
	private boolean isNewUser(String registerTime){
		if(registerTime == null || registerTime.trim().length() == 0)
			return false;
		boolean b = false;
		try{
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date registerDate = df.parse(registerTime);
			Date curDate = new Date(System.currentTimeMillis());
			return curDate.getTime()-registerDate.getTime() < 1000*60*60*24*7;
		}catch(Exception e){};
		return b;
	}
	
}

/*
 * Binds a list of Feed posts to a scrolling list, one row per post: author, avatar, photo, text,
 * counters and up to three inline comments. getView fills a recycled row from a ViewHolder and
 * tags each clickable child with its row position, and onClick reads that tag to find the Feed.
 * Like, unlike, report and cancel-report change the Feed and the row at once, then call the server
 * on a new thread. Each result comes back through handler with a FeedBody carrying the feed and
 * view, and a failure puts the earlier state back. Taps on avatars and comment names open a
 * profile through the shared ResourceManager.mUserProfile; photo taps open a viewer through a
 * static list.
 */
package com.velvatra.honey.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velvatra.honey.Activity_Dynamic_show;
import com.velvatra.honey.Activity_Userprofile;
import com.velvatra.honey.Fragment_Feed;
import com.velvatra.honey.R;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.UserUtils;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.db.FeedsDB;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.util.ArrayList;

/**
 * Acts as both the list adapter and the single click listener for every tagged child view in each
 * row.
 */
public class Fragment_Feed_adapter extends BaseAdapter implements View.OnClickListener{
	private Context mcontext = null;
	/**
	 * Held by reference, not copied, so changes the fragment makes to this list show up here once
	 * the adapter is told to refresh.
	 */
	private ArrayList<Feed> feeds_list = new ArrayList<Feed>();
	private LayoutInflater mInflater = null;
	/**
	 * Options for the large post photo: disk cache only, fitted exactly to the view, RGB_565 (2
	 * bytes per pixel instead of 4), and a 500 ms fade-in.
	 */
	private DisplayImageOptions options;
	/**
	 * Options for the round avatar: the default user icon stands in when the URI is empty or the
	 * load fails.
	 */
	private DisplayImageOptions user_options;
	private Fragment_Feed fragment;
	/**
	 * Screen width in pixels, read once here; getView uses it as the photo's height.
	 */
	private int photowidth = 0;
	/**
	 * Message codes for handler, in pairs: each server call sends exactly one of its success or
	 * failure codes.
	 */
	protected final int PFD_SUCC = 1;
	protected final int PFD_FAILED = 2;
	protected final int CANCELPFD_SUCC = 3;
	protected final int CANCELPFD_FAILED = 4;
	protected final int REPORT_SUCC = 5;
	protected final int REPORT_FAILED = 6;
	protected final int CANCELREPORT_SUCC = 7;
	protected final int CANCELREPORT_FAILED = 8;
	protected Handler handler;
	
	public Fragment_Feed_adapter(Context context, ArrayList<Feed>list,Fragment_Feed fragment){
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		this.feeds_list = list;
		this.fragment = fragment;
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(false)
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
		photowidth = Util.getscreenwidth(mcontext);	
		
		// Built with no looper argument, so it runs on the thread that created the adapter. The
		// worker threads below post their results here instead of touching views themselves.
		handler = new Handler(){
			@SuppressLint("NewApi")
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				//点赞
				case PFD_SUCC:
					// Success needs no UI work, because onClick already drew the new state before
					// the request started.
					break;
					
				case PFD_FAILED:
					// A failed like: the model's count and flag are rolled back unconditionally,
					// but the row is repainted only if it still shows this feed.
					FeedBody mBody = (FeedBody) msg.obj;
					View view = mBody.view;
					Feed mFeed = mBody.mFeed;
	    			// The count text reaches the handler through the keyed tag set in getView, so
	    			// only the heart view has to travel in the message.
	    			TextView FeedHeart_txt = (TextView) view.getTag(R.id.FeedHeart_txt);
	    			mFeed.likeCount--;
	    			mFeed.isPraise = 0;
	    			Object pos = view.getTag();
	    			// The row may have been recycled while the request ran. Its position tag then
	    			// points to another Feed, or past the end of a shrunk list, so the identity
	    			// check keeps the wrong row from being repainted.
	    			if(pos instanceof Integer && (Integer)pos < feeds_list.size() && feeds_list.get((Integer)pos) == mFeed){
					view.setBackgroundResource(R.drawable.fragment_feed_listcell_heart_selector);
					FeedHeart_txt.setTextColor(mcontext.getResources().getColorStateList(R.color.leftmenu_textcolor_selector));
					FeedHeart_txt.setText(""+mFeed.likeCount);
	    			}
					break;
				//取消点赞	
				case CANCELPFD_SUCC:
					break;
					
				case CANCELPFD_FAILED:
					// Mirror of the like failure: the unlike is undone by adding the like back and
					// restoring the liked look, with the same recycled-row check.
					FeedBody praise_body = (FeedBody) msg.obj;
					View praise_view = praise_body.view;
					Feed praise_Feed = praise_body.mFeed;
	    			TextView praise_txt = (TextView) praise_view.getTag(R.id.FeedHeart_txt);
	    			praise_Feed.likeCount++;
	    			praise_Feed.isPraise = 1;
	    			Object praise_pos = praise_view.getTag();
	    			if(praise_pos instanceof Integer && (Integer)praise_pos < feeds_list.size() && feeds_list.get((Integer)praise_pos) == praise_Feed){
	    			praise_view.setBackgroundResource(R.drawable.fragment_feed_listcell_heart_cancel_selector);
		    		praise_txt.setTextColor(mcontext.getResources().getColorStateList(R.color.normal_whitetoselecton_selector));
		    		praise_txt.setText(""+praise_Feed.likeCount);
	    			}
					break;
				//举报
				case REPORT_SUCC:
					break;
					
				case REPORT_FAILED:
					// A failed report clears isReport and restores the not-reported flag image.
					// The view here is the flag ImageView itself, and no position check is made.
					FeedBody report_body = (FeedBody) msg.obj;
					View report_view = report_body.view;
					Feed report_Feed = report_body.mFeed;
					report_Feed.isReport = 0;
					report_view.setBackgroundResource(R.drawable.fragment_feed_listcell_flag_selector);
					break;
				//取消举报
				case CANCELREPORT_SUCC:
					break;
					
				case CANCELREPORT_FAILED:
					// A failed cancel-report marks the feed reported again and shows the reported
					// flag image.
					FeedBody cancelreport_body = (FeedBody) msg.obj;
					View cancelreport_view = cancelreport_body.view;
					Feed cancelreport_Feed = cancelreport_body.mFeed;
					cancelreport_Feed.isReport = 1;
					cancelreport_view.setBackgroundResource(R.drawable.fragment_feed_listcell_flag_cancel_selector);
					break;
				}
			}
		};
	}
	
	@Override
	public int getCount(){
		return feeds_list.size();
	}
	
	@Override
	public Object getItem(int position){
		return null;
	}
	
	@Override
	public long getItemId(int position){
		// Row ids are just positions, so an id changes whenever items are inserted or removed
		// above that row.
		return position;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		// The ViewHolder is the convertView's own tag, while the child views' tags hold positions.
		// The two never clash because they live on different views.
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.fragment_feed_listcell, null);
			holder = new ViewHolder();
			holder.FeedName_txt = (TextView) convertView.findViewById(R.id.FeedName_txt);
			holder.FeedAccount_txt = (TextView) convertView.findViewById(R.id.FeedAccount_txt);
			holder.FeedTime_txt = (TextView) convertView.findViewById(R.id.FeedTime_txt);
			holder.FeedDescribe = (TextView) convertView.findViewById(R.id.FeedDescribe);
			holder.FeedComment_Count = (TextView) convertView.findViewById(R.id.FeedComment_Count);
			
			holder.FeedComment_layout = (LinearLayout) convertView.findViewById(R.id.FeedComment_layout);
			holder.FeedComment01_layout = (LinearLayout) convertView.findViewById(R.id.FeedComment01_layout);
			holder.FeedComment02_layout = (LinearLayout) convertView.findViewById(R.id.FeedComment02_layout);
			
			holder.FeedComment_user = (TextView) convertView.findViewById(R.id.FeedComment_user);
			holder.FeedComment_user01 = (TextView) convertView.findViewById(R.id.FeedComment_user01);
			holder.FeedComment_user02 = (TextView) convertView.findViewById(R.id.FeedComment_user02);
			
			holder.FeedHeart_txt = (TextView) convertView.findViewById(R.id.FeedHeart_txt);
			holder.FeedSendMsg_txt = (TextView) convertView.findViewById(R.id.FeedSendMsg_txt);
			holder.FeedFlag_img = (ImageView) convertView.findViewById(R.id.FeedFlag_img);
			
			holder.FeedHeart = (LinearLayout) convertView.findViewById(R.id.FeedHeart);
			holder.FeedSendMsg = (LinearLayout) convertView.findViewById(R.id.FeedSendMsg);
			holder.FeedFlag = (RelativeLayout)convertView.findViewById(R.id.FeedFlag);
			
			holder.FeedIcon = (CircleImageView) convertView.findViewById(R.id.FeedIcon);
			holder.FeedPhoto_img = (ImageView) convertView.findViewById(R.id.FeedPhoto_img);
			holder.online_icon = (ImageView) convertView.findViewById(R.id.online_icon);
			holder.pro_layout = convertView.findViewById(R.id.pro_layout);
			holder.bottom_thread = (ImageView) convertView.findViewById(R.id.bottom_thread);
			holder.authority_icon = (RelativeLayout) convertView.findViewById(R.id.authority_icon);
			holder.FeedComment_Layout = (LinearLayout) convertView.findViewById(R.id.FeedComment_Layout);
			holder.lv_icon = (ImageView) convertView.findViewById(R.id.lv_icon);
			holder.img_bottom = (ImageView) convertView.findViewById(R.id.img_bottom);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
			// A reused row may still have image loads pending for the post it showed before.
			// Cancelling them stops an old avatar or photo from landing in this row.
			ImageLoader.getInstance().cancelDisplayTask(holder.FeedIcon);
			ImageLoader.getInstance().cancelDisplayTask(holder.FeedPhoto_img);
		}
	
		    
		// Looked up on every call rather than kept in the holder. The loading listener below
		// captures it to show and hide progress for this row's photo.
		final ProgressBar spinner = (ProgressBar) convertView.findViewById(R.id.loading);
		holder.img_bottom.setVisibility(View.GONE);
		final Feed mFeed = feeds_list.get(position);
		
		// Only the last row shows the bottom image, so the list ends with it.
		if(position == feeds_list.size()-1){			
			holder.img_bottom.setVisibility(View.VISIBLE);			
		}else{
			holder.img_bottom.setVisibility(View.GONE);				
		}
		
		// While the fragment says not every feed is loaded, the last row shows a running loading
		// animation. In every other case it stays hidden.
		if(!fragment.isAllFeeds){
			if(position == feeds_list.size()-1){
				holder.pro_layout.setVisibility(View.VISIBLE);
				ImageView mView = (ImageView)holder.pro_layout.findViewById(R.id.loading_anim);
				// Assumes the layout gives loading_anim an animation-list drawable. Any other
				// drawable type makes this cast throw.
				AnimationDrawable animationDrawable = (AnimationDrawable)mView.getDrawable();
				animationDrawable.start();
			}else{
				holder.pro_layout.setVisibility(View.GONE);
			}
		}else{
			holder.pro_layout.setVisibility(View.GONE);
		}
		
		//在线
		holder.online_icon.setVisibility(mFeed.status == 0 ?View.GONE:View.VISIBLE);
		UserUtils.setLvIcon(mFeed, holder.lv_icon);
		
		// The permission icon shows only when isComment is non-zero. Tapping it opens the popup
		// from showAuthorityDialog, anchored at the icon.
		holder.authority_icon.setVisibility(mFeed.isComment == 0?View.GONE:View.VISIBLE);
		holder.authority_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAuthorityDialog(v);
			}
		});
		
		// The default icon is set before loading so a reused row never flashes the previous
		// author's avatar.
		holder.FeedIcon.setImageResource(R.drawable.usericon_default);
		String usericon_Uri = mFeed.profileThumb;
		ImageLoader.getInstance().displayImage(usericon_Uri, holder.FeedIcon,user_options,null);

		// Colours are reset on every bind because reused rows keep whatever state the last bind
		// left them in.
		holder.FeedName_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_username_color));
		holder.FeedAccount_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_text_color));
		holder.FeedTime_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_text_color));
		holder.FeedComment_Count.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
		holder.FeedSendMsg_txt.setTextColor(mcontext.getResources().getColorStateList(R.color.leftmenu_textcolor_selector));
		holder.FeedComment_Count.setBackgroundResource(R.drawable.normal_nulltogrey_selector);
		
		// The heart's look follows isPraise: 0 means not liked by the current user, anything else
		// means liked. onClick and handler switch between the same two drawable and colour pairs.
		if(mFeed.isPraise == 0){
    		holder.FeedHeart.setBackgroundResource(R.drawable.fragment_feed_listcell_heart_selector);
    		holder.FeedHeart_txt.setTextColor(mcontext.getResources().getColorStateList(R.color.leftmenu_textcolor_selector));
    	}else{
    		holder.FeedHeart.setBackgroundResource(R.drawable.fragment_feed_listcell_heart_cancel_selector);
    		holder.FeedHeart_txt.setTextColor(mcontext.getResources().getColorStateList(R.color.normal_whitetoselecton_selector));
    	}
		// Same rule for the flag: isReport 0 shows the plain flag, any other value shows the
		// reported flag.
		if(mFeed.isReport == 0){
			holder.FeedFlag_img.setBackgroundResource(R.drawable.fragment_feed_listcell_flag_selector);
    	}else{	
    		holder.FeedFlag_img.setBackgroundResource(R.drawable.fragment_feed_listcell_flag_cancel_selector);
    	}
			
		String imageUri = mFeed.pictureUrl;
		ViewGroup.LayoutParams params = holder.FeedPhoto_img.getLayoutParams();
		// Making the photo as tall as the screen is wide gives a square photo when the cell spans
		// the full width.
		params.height = photowidth;
		holder.FeedPhoto_img.setLayoutParams(params);
		holder.FeedPhoto_img.setBackgroundColor(mcontext.getResources().getColor(R.color.leftmenu_bg));
		// The listener only toggles this row's spinner: shown when loading starts, hidden on
		// success or failure.
		ImageLoader.getInstance().displayImage(imageUri, holder.FeedPhoto_img,options,new SimpleImageLoadingListener(){
        	@Override
        	public void onLoadingStarted(String imageUri, View view) {
                	spinner.setVisibility(View.VISIBLE);					
            	}

        	@Override
  			public void onLoadingFailed(String imageUri, View view,
  					FailReason failReason) {
	  				spinner.setVisibility(View.GONE);			
  				}

        	@Override
  			public void onLoadingComplete(String imageUri, View view,
  					Bitmap loadedImage) {
	  				spinner.setVisibility(View.GONE);								
  				}
		});
	
		//表情转化
		SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,holder.FeedName_txt,mFeed.userNote.length() == 0?mFeed.nickname:mFeed.userNote);
		holder.FeedName_txt.setText(nicknameString);
		holder.FeedTime_txt.setText(Util.twoDateDistance(mFeed.createTime));	
		holder.FeedAccount_txt.setText(mcontext.getString(R.string.appUserId)+mFeed.userId);
		holder.FeedHeart_txt.setText(""+mFeed.likeCount);
		
		// Right padding shrinks as the number gets longer, so the text stays roughly lined up: 7
		// likes get 12 dp, 42 get 10 dp, 250 get 8 dp, 1500 get 4 dp. Negative counts fall into
		// the first branch.
		if(mFeed.likeCount < 10){
			holder.FeedHeart_txt.setPadding(0, 0, Util.dip2px(mcontext, 12), 0);
		}else if(mFeed.likeCount >=10 && mFeed.likeCount < 100){
			holder.FeedHeart_txt.setPadding(0, 0, Util.dip2px(mcontext, 10), 0);
		}else if(mFeed.likeCount >=100 && mFeed.likeCount < 1000){
			holder.FeedHeart_txt.setPadding(0, 0, Util.dip2px(mcontext, 8), 0);
		}else if(mFeed.likeCount >=1000){
			holder.FeedHeart_txt.setPadding(0, 0, Util.dip2px(mcontext, 4), 0);
		}
		
		holder.FeedSendMsg_txt.setText(""+mFeed.commentCount);
		// The comment counter follows the same padding steps as the like counter.
		if(mFeed.commentCount < 10){
			holder.FeedSendMsg_txt.setPadding(0, 0, Util.dip2px(mcontext, 12), 0);
		}else if(mFeed.commentCount >=10 && mFeed.commentCount < 100){
			holder.FeedSendMsg_txt.setPadding(0, 0, Util.dip2px(mcontext, 10), 0);
		}else if(mFeed.commentCount >=100 && mFeed.commentCount < 1000){
			holder.FeedSendMsg_txt.setPadding(0, 0, Util.dip2px(mcontext, 8), 0);
		}else if(mFeed.commentCount >=1000){
			holder.FeedSendMsg_txt.setPadding(0, 0, Util.dip2px(mcontext, 4), 0);
		}
		
		// At most three comments are shown inline, so the total-comments link only appears above
		// three. For example, 5 comments show the link with 5 in its text.
		if(mFeed.commentCount > 3){
			holder.FeedComment_Count.setVisibility(View.VISIBLE);
			holder.FeedComment_Count.setText(mFeed.commentCount+"条评论");
		}else{
			holder.FeedComment_Count.setVisibility(View.GONE);
		}
		// An empty content string hides the description. Non-empty content goes through emoticon
		// conversion.
		if(mFeed.content.length() == 0){
			holder.FeedDescribe.setVisibility(View.GONE);
		}else{
			holder.FeedDescribe.setVisibility(View.VISIBLE);
			SpannableString FeedDescribe = FaceConversionUtil.getInstace().getExpressionString(mcontext,holder.FeedDescribe,mFeed.content);
			holder.FeedDescribe.setText(FeedDescribe);
		}
		
		// The whole comment block shows only if the feed has comments.
		holder.FeedComment_Layout.setVisibility(mFeed.comments.size() > 0?View.VISIBLE:View.GONE);
		
		// The divider line under the photo shows when either description text or comments follow
		// it.
		if(mFeed.comments.size() > 0 || mFeed.content.length() > 0){
			holder.bottom_thread.setVisibility(View.VISIBLE);
		}else{
			holder.bottom_thread.setVisibility(View.GONE);
		}
		
		// When comments come after the description, its background draws the connecting line into
		// the comment block.
		if(mFeed.comments.size() > 0){
			holder.FeedDescribe.setBackgroundResource(R.drawable.layout_bg_with_thread);
		}else{
			holder.FeedDescribe.setBackgroundColor(mcontext.getResources().getColor(android.R.color.transparent));
		}
		holder.FeedDescribe.setPadding(0, 0, Util.dip2px(mcontext, 12), Util.dip2px(mcontext, 8));

		if(mFeed.comments.size() > 0){
			// Unused slots keep empty keys and replyUserId "0", so they take the plain branch
			// below. Their layouts are hidden by the switch, so the empty text is never seen.
			String key = "";
			String key01 = "";
			String key02 = "";
			String commentcontent = "";
			String commentcontent01 = "";
			String commentcontent02 = "";
			String replyUserId = "0";
			String replyUserId01 = "0";
			String replyUserId02 = "0";
			String replyNickname = "";
			String replyNickname01 = "";
			String replyNickname02 = "";
			// Only sizes 1 to 3 match a case. Any other size fills no slot and leaves the three
			// layouts' visibility as it was.
			switch(mFeed.comments.size()){
			case 1:
				key = mFeed.comments.get(0).userNote.length() == 0?mFeed.comments.get(0).nickname:mFeed.comments.get(0).userNote;
				commentcontent = mFeed.comments.get(0).content;
				replyUserId = mFeed.comments.get(0).replyUserId;
				replyNickname = mFeed.comments.get(0).replyNickname;
				holder.FeedComment_layout.setVisibility(View.VISIBLE);
				holder.FeedComment01_layout.setVisibility(View.GONE);
				holder.FeedComment02_layout.setVisibility(View.GONE);
				break;
			case 2:
				key = mFeed.comments.get(0).userNote.length() == 0?mFeed.comments.get(0).nickname:mFeed.comments.get(0).userNote;
				commentcontent = mFeed.comments.get(0).content;
				replyUserId = mFeed.comments.get(0).replyUserId;
				replyNickname = mFeed.comments.get(0).replyNickname;
				key01 = mFeed.comments.get(1).userNote.length() == 0?mFeed.comments.get(1).nickname:mFeed.comments.get(1).userNote;
				commentcontent01 = mFeed.comments.get(1).content;
				replyUserId01 = mFeed.comments.get(1).replyUserId;
				replyNickname01 = mFeed.comments.get(1).replyNickname;
				holder.FeedComment_layout.setVisibility(View.VISIBLE);
				holder.FeedComment01_layout.setVisibility(View.VISIBLE);
				holder.FeedComment02_layout.setVisibility(View.GONE);
				break;
			case 3:
				key = mFeed.comments.get(0).userNote.length() == 0?mFeed.comments.get(0).nickname:mFeed.comments.get(0).userNote;
				commentcontent = mFeed.comments.get(0).content;
				replyUserId = mFeed.comments.get(0).replyUserId;
				replyNickname = mFeed.comments.get(0).replyNickname;
				key01 = mFeed.comments.get(1).userNote.length() == 0?mFeed.comments.get(1).nickname:mFeed.comments.get(1).userNote;
				commentcontent01 = mFeed.comments.get(1).content;
				replyUserId01 = mFeed.comments.get(1).replyUserId;
				replyNickname01 = mFeed.comments.get(1).replyNickname;
				key02 = mFeed.comments.get(2).userNote.length() == 0?mFeed.comments.get(2).nickname:mFeed.comments.get(2).userNote;
				commentcontent02 = mFeed.comments.get(2).content;
				replyUserId02 = mFeed.comments.get(2).replyUserId;
				replyNickname02 = mFeed.comments.get(2).replyNickname;
				holder.FeedComment_layout.setVisibility(View.VISIBLE);
				holder.FeedComment01_layout.setVisibility(View.VISIBLE);
				holder.FeedComment02_layout.setVisibility(View.VISIBLE);
				break;
			}
			SpannableString mkey;
			// replyUserId "0" means a top-level comment, shown as "name : text" with only the name
			// clickable. Anything else shows "name 回复 replyName : text" with both names clickable.
			if(replyUserId.equals("0")){
				mkey = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,holder.FeedComment_user,key+" : "+commentcontent);
				// The span covers characters 0 to key.length(), just the author name. The comment
				// is looked up from mFeed when clicked, not when bound.
				mkey.setSpan(new ClickableSpan(){
					@Override
					public void onClick(View widget) {
						userRelationShip(mFeed.comments.get(0).userId);
						widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
					}
					// Draws the clickable name in the highlight colour with no underline, instead
					// of the default link style.
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
						ds.setUnderlineText(false);	
					}
				},0,key.length(),0);  
			}else{
				// Offsets are counted on the raw joined string. With key "Ann" and replyNickname
				// "Bo", the text is "Ann 回复 Bo : hi": the author span is 0–3 and the reply span is
				// 7–9. They line up only while the returned string keeps that text's length.
				mkey = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,holder.FeedComment_user,key+" 回复 "+replyNickname+" : "+commentcontent);
				mkey.setSpan(new ClickableSpan(){
					@Override
					public void onClick(View widget) {
						userRelationShip(mFeed.comments.get(0).userId);
						widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
					}
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
						ds.setUnderlineText(false);	
					}
				},0,key.length(),0);  
				
				// Second span: tapping the reply target opens that user's profile instead of the
				// author's.
				mkey.setSpan(new ClickableSpan(){
					@Override
					public void onClick(View widget) {
						userRelationShip(mFeed.comments.get(0).replyUserId);
						widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
					}
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
						ds.setUnderlineText(false);	
					}
				},(key+" 回复 ").length(),(key+" 回复 "+replyNickname).length(),0);
			}
			// Without LinkMovementMethod, taps on a TextView never reach its ClickableSpans.
			holder.FeedComment_user.setMovementMethod(LinkMovementMethod.getInstance());
			holder.FeedComment_user.setText(mkey, TextView.BufferType.SPANNABLE);
			
			
			// Second inline comment slot, built the same way from comments.get(1).
			SpannableString mkey01;
			if(replyUserId01.equals("0")){
				mkey01 = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,holder.FeedComment_user01,key01+" : "+commentcontent01);
				mkey01.setSpan(new ClickableSpan(){
					@Override
					public void onClick(View widget) {
						userRelationShip(mFeed.comments.get(1).userId);
						widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
					}
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
						ds.setUnderlineText(false);
					}
				},0,key01.length(),0);
			}else{
				mkey01 = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,holder.FeedComment_user01,key01+" 回复 "+replyNickname01+" : "+commentcontent01);
				mkey01.setSpan(new ClickableSpan(){
					@Override
					public void onClick(View widget) {
						userRelationShip(mFeed.comments.get(1).userId);
						widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
					}
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
						ds.setUnderlineText(false);	
					}
				},0,key01.length(),0);
				
				mkey01.setSpan(new ClickableSpan(){
					@Override
					public void onClick(View widget) {
						userRelationShip(mFeed.comments.get(1).replyUserId);
						widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
					}
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
						ds.setUnderlineText(false);	
					}
				},(key01+" 回复 ").length(),(key01+" 回复 "+replyNickname01).length(),0);  
			}
			holder.FeedComment_user01.setMovementMethod(LinkMovementMethod.getInstance());
			holder.FeedComment_user01.setText(mkey01, TextView.BufferType.SPANNABLE);
			
			// Third inline comment slot, built the same way from comments.get(2).
			SpannableString mkey02;
			if(replyUserId02.equals("0")){
				mkey02 = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,holder.FeedComment_user02,key02+" : "+commentcontent02);
				mkey02.setSpan(new ClickableSpan(){
					@Override
					public void onClick(View widget) {
						userRelationShip(mFeed.comments.get(2).userId);
						widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
					}
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
						ds.setUnderlineText(false);	
					}
				},0,key02.length(),0);
			}else{
				mkey02 = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,holder.FeedComment_user02,key02+" 回复 "+replyNickname02+" : "+commentcontent02);
				mkey02.setSpan(new ClickableSpan(){
					@Override
					public void onClick(View widget) {
						userRelationShip(mFeed.comments.get(2).userId);
						widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
					}
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
						ds.setUnderlineText(false);	
					}
				},0,key02.length(),0);
				
				mkey02.setSpan(new ClickableSpan(){
					@Override
					public void onClick(View widget) {
						userRelationShip(mFeed.comments.get(2).replyUserId);
						widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
					}
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
						ds.setUnderlineText(false);	
					}
				},(key02+" 回复 ").length(),(key02+" 回复 "+replyNickname02).length(),0);
			}
			
			holder.FeedComment_user02.setMovementMethod(LinkMovementMethod.getInstance());
			holder.FeedComment_user02.setText(mkey02, TextView.BufferType.SPANNABLE);
		}else{
			holder.FeedComment_layout.setVisibility(View.GONE);
			holder.FeedComment01_layout.setVisibility(View.GONE);
			holder.FeedComment02_layout.setVisibility(View.GONE);
		}
		// One listener, this adapter, serves all six views. onClick tells them apart by view id
		// and finds the feed through the position tag set below.
		holder.FeedIcon.setOnClickListener(this);
		holder.FeedHeart.setOnClickListener(this);
		holder.FeedComment_Count.setOnClickListener(this);
		holder.FeedSendMsg.setOnClickListener(this);
		holder.FeedFlag.setOnClickListener(this);
		holder.FeedPhoto_img.setOnClickListener(this);
		holder.FeedIcon.setTag(position);
		holder.FeedHeart.setTag(position);
		holder.FeedSendMsg.setTag(position);
		holder.FeedComment_Count.setTag(position);
		holder.FeedFlag.setTag(position);
		holder.FeedPhoto_img.setTag(position);
		// Keyed tags let onClick and handler reach the count text and the flag image starting from
		// the clicked container alone.
		holder.FeedHeart.setTag(R.id.FeedHeart_txt,holder.FeedHeart_txt);
		holder.FeedFlag.setTag(R.id.FeedFlag_img,holder.FeedFlag_img);
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Every view routed here got an Integer position tag in getView, which the cast relies on.
		int position = (Integer)v.getTag();
		Feed mFeed = feeds_list.get(position);
		switch(v.getId()){
		case R.id.FeedIcon:
			userRelationShip(mFeed.userId);
			break;
		case R.id.FeedPhoto_img:
			toDynamic_show(position);
			break;
		case R.id.FeedComment_Count:
			//跳转到评论页面
			fragment.startComment(position,mFeed);//回调
			break;
		// Optimistic like toggle: the server call starts, then the model and the view flip at
		// once. handler undoes the change only if the call fails.
		case R.id.FeedHeart:
			TextView FeedHeart_txt = (TextView) v.getTag(R.id.FeedHeart_txt);
			if(mFeed.isPraise == 0){
				praiseForDynamic(mFeed,v);
				mFeed.likeCount++;
				mFeed.isPraise = 1;
				v.setBackgroundResource(R.drawable.fragment_feed_listcell_heart_cancel_selector);
				FeedHeart_txt.setTextColor(mcontext.getResources().getColorStateList(R.color.normal_whitetoselecton_selector));
			}else{
				cancelPraiseForDynamic(mFeed,v);
				mFeed.likeCount--;
				mFeed.isPraise = 0;
				v.setBackgroundResource(R.drawable.fragment_feed_listcell_heart_selector);
				FeedHeart_txt.setTextColor(mcontext.getResources().getColorStateList(R.color.leftmenu_textcolor_selector));
			}
			// Shows the updated count at once. Padding is not recomputed until the next bind, for
			// example when 9 likes becomes 10.
			FeedHeart_txt.setText(mFeed.likeCount+"");
			break;
		case R.id.FeedSendMsg:
			//跳转到评论页面
			fragment.startComment(position,mFeed);//回调
			break;
		// Reporting needs a reason, so it goes through a dialog that applies the change only on
		// OK. Cancelling a report happens at once, with the same optimistic flip.
		case R.id.FeedFlag:
			ImageView FeedFlag_img = (ImageView)v.getTag(R.id.FeedFlag_img);
			if(mFeed.isReport == 0){
				ShowDialog("举报原因:",mFeed,FeedFlag_img);
	    	}else{	
	    		cancelReportDynamic(mFeed,FeedFlag_img);
	    		mFeed.isReport = 0;
	    		FeedFlag_img.setBackgroundResource(R.drawable.fragment_feed_listcell_flag_selector);
	    	}
			break;
		}
	}
	
	/**
	 * Rebuilds the viewer's static list from every feed in order, so list indexes match adapter
	 * positions. The tapped position is passed as the starting index. Clearing first drops entries
	 * left from earlier visits.
	 */
	private void toDynamic_show(int position){
		DynamicsPhotos mDynamicsPhotos;
		Activity_Dynamic_show.DynamicsPhotos_list.clear();
		for(int i=0;i<feeds_list.size();i++){
			Feed mFeed = feeds_list.get(i);
			mDynamicsPhotos = new DynamicsPhotos(mFeed);
			Activity_Dynamic_show.DynamicsPhotos_list.add(mDynamicsPhotos);
		}
		Intent mIntent = new Intent(mcontext,Activity_Dynamic_show.class);
		mIntent.putExtra(Activity_Dynamic_show.POSITIONKEY, position);
		mcontext.startActivity(mIntent);
	}
	
	/**
	 * Builds a dialog with an edit box. OK sends whatever text was typed, even an empty string.
	 * Cancel or a tap outside closes it with no change.
	 */
	private void ShowDialog(String title, final Feed mFeed,final ImageView FeedFlag_img){
		View layout = mInflater.inflate(R.layout.normal_dialog_edit, null);
		final EditText content_lab = (EditText) layout.findViewById(R.id.lab_dialog);
		Dialog dialog = new AlertDialog.Builder(mcontext)
		.setTitle(title)
		.setView(layout)
		.setPositiveButton(mcontext.getResources().getString(R.string.normal_ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						String content = content_lab.getText().toString();
						// Checked again on OK because the feed may already be reported by the time
						// the user confirms. In that case nothing is sent.
						if(mFeed.isReport == 0){
							reportDynamic(mFeed,content,FeedFlag_img);
				    		mFeed.isReport = 1;
				    		FeedFlag_img.setBackgroundResource(R.drawable.fragment_feed_listcell_flag_cancel_selector);
				    	}
						dialog.dismiss();
					}
				})
		.setNegativeButton(mcontext.getResources().getString(R.string.normal_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Passes the target id through the static ResourceManager.mUserProfile, a fresh UserProfile
	 * holding only userId, then starts the profile activity. Each call replaces whatever profile
	 * was stored there before.
	 */
	private void userRelationShip(String userId){
		ResourceManager.mUserProfile = new UserProfile();
		ResourceManager.mUserProfile.userId = userId;
		mcontext.startActivity(new Intent(mcontext, Activity_Userprofile.class));		
	}
	
	//点赞
	private void praiseForDynamic(final Feed mFeed,final View v){
    	// Runs the server call off the calling thread. Views are changed only through handler.
    	// Only on success is the feed, already in its new state, written to the local FeedsDB.
    	new Thread(){
    	public void run(){
    		boolean flag = CommonUtils.praiseForDynamic(mcontext,ResourceManager.mMyProfile.userId,mFeed.dynamicId);
    		FeedBody mBody = new FeedBody();
    		mBody.mFeed = mFeed;
    		mBody.view = v;
    		
    		if(flag){
    			Message msg = new Message();
    			msg.what = PFD_SUCC;
    			msg.obj = mBody;
    			handler.sendMessage(msg);
    			FeedsDB.instance().updateFeed(mFeed);
    		}else{
    			Message msg = new Message();
    			msg.what = PFD_FAILED;
    			msg.obj = mBody;
    			handler.sendMessage(msg);
    		}		
    	}
    }.start(); 
		
	}
	
	//取消赞
	private void cancelPraiseForDynamic(final Feed mFeed,final View v){
    	
    	// Same pattern for unlike: success saves the feed, failure sends CANCELPFD_FAILED so
    	// handler adds the like back.
    	new Thread(){
    	public void run(){
    		boolean flag = CommonUtils.cancelPraiseForDynamic(ResourceManager.mMyProfile.userId,mFeed.dynamicId);
		    		FeedBody mBody = new FeedBody();
		    		mBody.mFeed = mFeed;
		    		mBody.view = v;
		    		
		    		if(flag){
						Message msg = new Message();
		    			msg.what = CANCELPFD_SUCC;
		    			msg.obj = mBody;
		    			handler.sendMessage(msg);
		    			FeedsDB.instance().updateFeed(mFeed);
		    		}else{
		    			Message msg = new Message();
		    			msg.what = CANCELPFD_FAILED;
		    			msg.obj = mBody;
		    			handler.sendMessage(msg);
		    		}		
    		}
    	}.start(); 
		
	
	}
	
	//举报
	private void reportDynamic(final Feed mFeed,final String content,final View v){
    	
    	// Sends the report with the reason typed in the dialog. A failure makes handler clear
    	// isReport and reset the flag image.
    	new Thread(){
    	public void run(){
    		boolean flag = CommonUtils.reportDynamic(mcontext,ResourceManager.mMyProfile.userId,mFeed.dynamicId,content);
    		FeedBody mBody = new FeedBody();
    		mBody.mFeed = mFeed;
    		mBody.view = v;
    		if(flag){
    			Message msg = new Message();
    			msg.what = REPORT_SUCC;
    			msg.obj = mBody;
    			handler.sendMessage(msg);
    			FeedsDB.instance().updateFeed(mFeed);
    		}else{
    			Message msg = new Message();
    			msg.what = REPORT_FAILED;
    			msg.obj = mBody;
    			handler.sendMessage(msg);
    		}
    	}
	    }.start(); 
	}
	
	//取消举报
	private void cancelReportDynamic(final Feed mFeed,final View v){
    	// Withdraws a report. A failure makes handler mark the feed reported again.
    	new Thread(){
    	public void run(){		
    		boolean flag = CommonUtils.cancelReportDynamic(ResourceManager.mMyProfile.userId,mFeed.dynamicId);
    		FeedBody mBody = new FeedBody();
    		mBody.mFeed = mFeed;
    		mBody.view = v;
    		if(flag){
    			Message msg = new Message();
    			msg.what = CANCELREPORT_SUCC;
    			msg.obj = mBody;
    			handler.sendMessage(msg);
    			FeedsDB.instance().updateFeed(mFeed);
    		}else{
    			Message msg = new Message();
    			msg.what = CANCELREPORT_FAILED;
    			msg.obj = mBody;
    			handler.sendMessage(msg);
    		}
    	}
	    }.start(); 
	}
	
	/**
	 * Caches each row's child views after the first inflate so reused rows skip findViewById. It
	 * is kept as the row's tag.
	 */
	private class ViewHolder{
		public TextView FeedName_txt;
		public TextView FeedAccount_txt;
		public TextView FeedTime_txt;
		public TextView FeedDescribe;
		public TextView FeedComment_Count;
		
		public LinearLayout FeedComment_layout;
		public LinearLayout FeedComment01_layout;
		public LinearLayout FeedComment02_layout;
		
		public TextView FeedComment_user;
		public TextView FeedComment_user01;
		public TextView FeedComment_user02;
		
		public TextView FeedHeart_txt;
		public TextView FeedSendMsg_txt;
		public ImageView FeedFlag_img;
		public LinearLayout FeedComment_Layout;
		public LinearLayout FeedHeart;
		public LinearLayout FeedSendMsg;
		public RelativeLayout FeedFlag;
		
		public CircleImageView FeedIcon;
		public ImageView FeedPhoto_img;
		public ImageView online_icon;
		public ImageView lv_icon;
		public View pro_layout;
		
		public ImageView bottom_thread;
		public RelativeLayout authority_icon;
		public ImageView img_bottom;
	}	
	
	/**
	 * Carries the feed and the view it was tapped on from a worker thread to handler in
	 * Message.obj.
	 */
	class FeedBody{
		public View view = null;
		public Feed mFeed = null;
	}
	
	/**
	 * pop动态照片授权权限
	 * @param v
	 */
	protected void showAuthorityDialog(View v){
		// Built fresh on every tap and not kept, so each popup is reachable only through its own
		// outside-touch dismissal.
		View view = LayoutInflater.from(mcontext).inflate(R.layout.pop_authority_dynamicsphoto, null);
		PopupWindow authority_pop = new PopupWindow(view);
		authority_pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		authority_pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Outside taps close the popup only if it has a background drawable, so an empty
		// BitmapDrawable is set for that.
		authority_pop.setBackgroundDrawable(new BitmapDrawable());
		authority_pop.setOutsideTouchable(true);
		// Shifts the popup left by the anchor's width and up by 16 pixels. For a 48-pixel-wide
		// icon, the popup's left edge starts 48 pixels left of the icon.
		int x = -v.getWidth();
		authority_pop.showAsDropDown(v,x,-16); 
	}
}

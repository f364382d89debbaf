/*
 * Supplies the rows of a side menu list from a fixed list of seven entries built by init. Position
 * 0 is a profile header with the user's avatar, nickname and id, and the other positions are
 * icon-and-text rows. The selected row is the one whose menu id equals mcurposition, set through
 * setPosition or updataUI, and it gets white text and the highlighted background. Unselected id
 * 202 shows a bee animation that setBeeAnim later starts or stops from
 * ResourceManager.isNeedBeeAnim, id 204 shows the new message count, and id 206 shows a dot for an
 * unseen feed.
 */
package com.velvatra.honey.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velvatra.honey.R;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.MenuInfo;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.db.FeedsDB;
import com.velvatra.honey.face.FaceConversionUtil;

import java.io.File;
import java.util.ArrayList;

public class LeftMenuAdapter extends BaseAdapter{
	
	private Context mcontext;
	/**
	 * Holds a menu id (201 to 207), not a list index, because getView compares it with
	 * MenuInfo.getId(); a value such as 0 leaves no row selected.
	 */
	private int mcurposition;

	private LayoutInflater mInflater;

	/**
	 * The bee AnimationDrawable that getView last took from row 202's icon; it stays null until
	 * that row is drawn unselected, so setBeeAnim does nothing before then.
	 */
	private AnimationDrawable mDrawable = null;
	
	//list对象
	private ArrayList<MenuInfo> menuoptions = new ArrayList();

	/**
	 * Inflater and list are ready before the adapter is attached, since init fills all seven
	 * entries here.
	 */
	public LeftMenuAdapter(Context context){
		this.mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		init();
	}
	
	public void setPosition(int position){
		mcurposition = position;
	}
	
	/**
	 * new Handler() binds to the calling thread's looper, so this must run on a thread that has
	 * one; the toggle runs 100 ms later on whichever drawable getView stored last, not on a fixed
	 * view.
	 */
	public void setBeeAnim(){
		if(mDrawable != null){
	        new Handler().postDelayed(new Runnable(){
	            public void run() {
	            	if(ResourceManager.isNeedBeeAnim){
	            		mDrawable.start();
	            	}else{
	            		mDrawable.stop();
	            	}
	            }
	         }, 100L);
		}
		
	}

	@Override
	public int getCount() {
		return menuoptions.size();
	}

	@Override
	public Object getItem(int position) {
		return menuoptions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the menu id, so position 3 gives 204.
		return menuoptions.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, so no state from a
		// recycled row carries over.
		View itemView = null;
		// Position 0 is always the header because init adds id 201 first.
		if(position == 0){
				itemView = mInflater.inflate(R.layout.leftmenu_userinfo_cell, null);
				CircleImageView UserIcon = (CircleImageView)itemView.findViewById(R.id.UserIcon);
				TextView username_txt = (TextView)itemView.findViewById(R.id.username_txt);
				TextView account_txt = (TextView)itemView.findViewById(R.id.account_txt);
				ImageView cell_arrow = (ImageView)itemView.findViewById(R.id.cell_arrow);
				ImageView UserIcon_img = (ImageView)itemView.findViewById(R.id.UserIcon_img);
				
				//显示用户头像
				if(ResourceManager.mMyProfile.profileThumb == null || ResourceManager.mMyProfile.profileThumb.equals("")){
					//添加头像
					UserIcon_img.setVisibility(View.VISIBLE);
					// With no thumb URL, the add-icon image is shown in place of the round avatar
					// view.
					UserIcon.setVisibility(View.INVISIBLE);
				}else{
					UserIcon_img.setVisibility(View.INVISIBLE);
					UserIcon.setVisibility(View.VISIBLE);
				}
				final String usericon_Uri = ResourceManager.mMyProfile.profileThumb;
				final String usericon_name = Util.md5(ResourceManager.UESERICON_IMAGE_CACHE_DIR + "/" +usericon_Uri);
				final String uesericon_cache_path = ResourceManager.UESERICON_IMAGE_CACHE_DIR+"/"+usericon_name;
				String temp = usericon_Uri;
				if(new File(uesericon_cache_path).exists()){
					temp = "file://" + uesericon_cache_path;
				}
				// Start and failure callbacks do nothing; only completion acts.
				ImageLoader.getInstance().displayImage(temp, UserIcon, ResourceManager.instance().options,new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					
					}
					
					 @Override
				     public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						 // Saves only when the cache file is still absent, and recomputes the name
						 // from the current profileThumb rather than the URI captured when the row
						 // was built.
						 if(!(new File(uesericon_cache_path)).exists()){
							 String usericon_name = Util.md5(ResourceManager.UESERICON_IMAGE_CACHE_DIR + "/" +ResourceManager.mMyProfile.profileThumb);
							 Util.saveBitmap(loadedImage, usericon_name, 80);
						 }
					 }
				});

				//显示用户名称 表情化文字
				SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,username_txt,ResourceManager.mMyProfile.nickname.replaceAll("\r|\n", ""));
				// The nickname has CR and LF removed and is turned by FaceConversionUtil into a
				// SpannableString with expressions before it is shown.
				username_txt.setText(nicknameString);

				account_txt.setText("@"+ResourceManager.mMyProfile.userId);
				
				//显示点击下的状态
				if(menuoptions.get(position).getId() == mcurposition){
					// The header is selected when mcurposition is 201; its texts go plain white
					// instead of using the selector color lists.
					UserIcon_img.setBackgroundResource(R.drawable.myprofile_edit_addusericon_whitetogrey_selector);

					username_txt.setTextColor(mcontext.getResources().getColor(R.color.white));
					account_txt.setTextColor(mcontext.getResources().getColor(R.color.white));
					cell_arrow.setBackgroundResource(R.drawable.leftmenu_userinfo_cell_arrow_click);
					itemView.setBackgroundResource(R.color.leftmenu_select_on_color);
				}else{					
					UserIcon_img.setBackgroundResource(R.drawable.myprofile_edit_addusericon_greytowhite_selector);

					username_txt.setTextColor(mcontext.getResources().getColorStateList(R.color.leftmenu_username_textcolor_selector));
					account_txt.setTextColor(mcontext.getResources().getColorStateList(R.color.leftmenu_textcolor_selector));
					cell_arrow.setBackgroundResource(R.drawable.leftmenu_userinfo_arrow_selector);
					itemView.setBackgroundResource(R.drawable.listview_leftmenu_selector);
				}
				
			
		}else{
			// Every position after 0 uses the same list cell layout; its title comes from the
			// entry's MenuInfo.
			itemView = mInflater.inflate(R.layout.leftmenu_listcell, null);
			ImageView menuIcon = (ImageView)itemView.findViewById(R.id.menuIcon);
			TextView menuText = (TextView)itemView.findViewById(R.id.menuText);
			TextView notification_text = (TextView)itemView.findViewById(R.id.notification_text);
			ImageView newfeed_icon = (ImageView)itemView.findViewById(R.id.newfeed_icon);
			menuText.setText(menuoptions.get(position).title);
			
			//显示点击的状态
			if(menuoptions.get(position).getId() == mcurposition){
				// In the selected row, id 202 sets a fixed click image as the icon's content,
				// while every other id sets its iconResId as the background.
				menuText.setTextColor(mcontext.getResources().getColor(R.color.white));
				itemView.setBackgroundResource(R.color.leftmenu_select_on_color);

				//如果是RandomChat背景图片为点击下的状态
				if(menuoptions.get(position).getId() == 202){
					menuIcon.setImageResource(R.drawable.leftmenu_randomchat_click);
				}else{
					menuIcon.setBackgroundResource(menuoptions.get(position).iconResId);
				}
			}else{
				menuText.setTextColor(mcontext.getResources().getColorStateList(R.color.leftmenu_textcolor_half_selector));
				itemView.setBackgroundResource(R.drawable.listview_leftmenu_selector);
				//如果是RandomChat背景图片为蜜蜂动画
				if(menuoptions.get(position).getId() == 202){
					// The unselected 202 row loads the animation and keeps its drawable in
					// mDrawable for setBeeAnim; the cast needs leftmenu_bee_anim to be an
					// animation list.
					menuIcon.setImageResource(R.drawable.leftmenu_bee_anim);				
					mDrawable = (AnimationDrawable) menuIcon.getDrawable();
					if(ResourceManager.isNeedBeeAnim){
						mDrawable.start();
					}else{
						mDrawable.stop();
					}
				}else{
					menuIcon.setBackgroundResource(menuoptions.get(position).selectorId);
				}
			}
			//显示新消息数目
			if(menuoptions.get(position).getId() == 204){
				// A count of 0 hides the badge, and any other value, negative ones included, is
				// shown as its decimal text.
				if(ResourceManager.NewMsgCount == 0){
					notification_text.setVisibility(View.GONE);
				}else{
					notification_text.setVisibility(View.VISIBLE);
					notification_text.setText(""+ResourceManager.NewMsgCount);
				}
			}else{
				// The badge appears only on id 204, so every other row hides it.
				notification_text.setVisibility(View.GONE);				
			}
			//小黄点：服务器报告的最新关注动态还不在本地动态缓存里
			if(menuoptions.get(position).getId() == 206){
				// Uses the last feed dynamicId stored in SharedPreferences; an id of 0 hides the
				// dot, otherwise the dot shows only when FeedsDB.isFeedExist reports a Feed
				// carrying that id as absent.
				Feed newFeed = new Feed();
				newFeed.dynamicId = SharedPreferencesUtils.getLastFeedDynamicId(mcontext);
				if(newFeed.dynamicId != 0 && !FeedsDB.instance().isFeedExist(newFeed)){
					newfeed_icon.setVisibility(View.VISIBLE);	
				}else{
					newfeed_icon.setVisibility(View.GONE);			
				}
			}else{
				// The dot appears only on id 206, so every other row hides it.
				newfeed_icon.setVisibility(View.GONE);			
			}

		}

		  
		return itemView;
	}


	/**
	 * Order sets positions, so position equals id minus 201; the header entry gets only an id and
	 * title, without icon resources.
	 */
	private void init(){
		menuoptions.add(new MenuInfo(201, mcontext.getResources().getString(R.string.leftmenu_userinfo)));
		menuoptions.add(new MenuInfo(202, mcontext.getResources().getString(R.string.leftmenu_randomchat),  R.drawable.leftmenu_randomchat_click, R.drawable.leftmenu_randomchat_selector));
		menuoptions.add(new MenuInfo(203, mcontext.getResources().getString(R.string.leftmenu_explore),      R.drawable.leftmenu_explore_click, R.drawable.leftmenu_explore_selector));
		menuoptions.add(new MenuInfo(204, mcontext.getResources().getString(R.string.leftmenu_chats),        R.drawable.leftmenu_chats_click, R.drawable.leftmenu_chats_selector));
		menuoptions.add(new MenuInfo(205, mcontext.getResources().getString(R.string.leftmenu_contacts),     R.drawable.leftmenu_contacts_click, R.drawable.leftmenu_contacts_selector));
		menuoptions.add(new MenuInfo(206, mcontext.getResources().getString(R.string.leftmenu_feed),         R.drawable.leftmenu_feed_click, R.drawable.leftmenu_feed_selector));
		menuoptions.add(new MenuInfo(207, mcontext.getResources().getString(R.string.leftmenu_settings),     R.drawable.leftmenu_settings_click, R.drawable.leftmenu_settings_selector));
	}
	
	/**
	 * Takes a menu id, not a position, rebuilds every row, then schedules the bee toggle on the
	 * drawable of the rebuilt row.
	 */
	public void updataUI(int curposition){
		mcurposition = curposition;
		this.notifyDataSetChanged();
		setBeeAnim();
	}
	
	public void updata_ContentUI(){
		// A new list is filled so titles are read again from the current resources; mcurposition
		// is kept.
		menuoptions = new ArrayList<MenuInfo>();
		init();
		this.notifyDataSetChanged();
	}
	
	

	@Override
	public boolean isEnabled(int position) {
		// Defers to BaseAdapter, which reports every row as enabled.
		return super.isEnabled(position);
	}

}

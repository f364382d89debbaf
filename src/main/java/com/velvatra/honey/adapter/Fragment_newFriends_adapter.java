/*
 * Binds a list whose first row is a fixed header and whose other rows each show one Explore entry
 * from the list passed in, so row n maps to list index n-1. The header highlights one of three
 * user types and offers a phone-contacts entry and an invite entry. A new user type is accepted
 * only when the owning fragment's switchType approves it. Data rows show avatar, name, message and
 * three square thumbnails, and their clicks route through the adapter's own onClick, which reads
 * the row position stored as a view tag. Follow requests run on a worker thread and report back
 * through the handler, which restyles the clicked button.
 */
package com.velvatra.honey.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.ui.Activity_SmsPhoneAddress;
import cn.smssdk.ui.Activity_SmsVerification;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvatra.honey.Activity_Dynamic_show;
import com.velvatra.honey.Activity_Userprofile;
import com.velvatra.honey.Fragment_NewFriends;
import com.velvatra.honey.R;
import com.velvatra.honey.common.Explore;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.UserUtils;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.AnimationController;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.util.ArrayList;

/**
 * Also serves as the click listener for every clickable view in data rows. The context must be an
 * Activity, because each navigation method casts it to set the transition animation.
 */
public class Fragment_newFriends_adapter extends BaseAdapter implements OnClickListener {
	/**
	 * View type ids must stay 0 and 1: getViewTypeCount returns 2, and the list view expects each
	 * type to fall within that count.
	 */
	private final int      TYPE_1 = 0;
	private final int      TYPE_2 = 1;
	private LayoutInflater mInflater;
	/**
	 * Side length in pixels of each square thumbnail cell, fixed when the adapter is constructed.
	 */
	private int            width  = 0;
	private Fragment_NewFriends mfragment;
	private Context mcontext;
	private ArrayList<Explore> explores_list;
	private DisplayImageOptions           options;
	private LinearLayout.LayoutParams mImageViewLayoutParams;
	/**
	 * Selected header tab: 0 highlights active, 1 nearby, and any other value the hot-user tab. It
	 * is changed only by an approved tab click or by notifyUserType.
	 */
	private int userType = 0;
	
	public Fragment_newFriends_adapter(Context context,ArrayList<Explore> list,Fragment_NewFriends mFragment_NewFriends) {
		super();
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		// Only the reference is kept, so entries the caller adds or removes show up only after
		// notifyDataSetChanged.
		explores_list = list;
		mfragment = mFragment_NewFriends;		
		
		// Thumbnail options: the view is cleared before each load, bitmaps are cached on disk but
		// not in memory, and RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// Three cells share the screen width minus 6 px of gaps; a 1080 px screen gives (1080 - 6)
		// / 3 = 358 px per cell.
		width = (Util.getscreenwidth(mcontext) - 6) / 3;
		mImageViewLayoutParams  = new LinearLayout.LayoutParams(width, width);
	}

	@Override
	public int getCount() {
		// One extra row for the header, so an empty list still shows the header row.
		return explores_list.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so callers must read row data from the list directly, using index position
		// - 1.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only row 0 uses the header layout; every other row uses the entry layout.
		return position ==0 ? TYPE_1 : TYPE_2;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two types make the list view recycle header and entry views separately, so a recycled
		// convertView always matches its row's layout and carries the matching holder.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A single ViewHolder class serves both layouts; only the fields for the row's own layout
		// are filled.
		ViewHolder holder = null;
		int res = getItemViewType(position);
		
		// New views are inflated with a null parent, so layout params from the XML root are not
		// applied.
		if (convertView == null) {
			switch(res) {
			case TYPE_1:
				convertView = mInflater.inflate(R.layout.fragment_newfriends_listcell, null);
				holder = new ViewHolder();
				holder.newfriend_icon = (TextView)convertView.findViewById(R.id.newfriend_icon);
				holder.lab_phone_address = (TextView)convertView.findViewById(R.id.lab_phone_address);
				holder.phone_address_layout = (RelativeLayout)convertView.findViewById(R.id.phone_address_layout);
				holder.invite_layout = (RelativeLayout)convertView.findViewById(R.id.invite_layout);
				holder.listtitle_layout = (LinearLayout)convertView.findViewById(R.id.listtitle_layout);
				holder.layout_active = (RelativeLayout)convertView.findViewById(R.id.layout_active);
				holder.layout_nearby = (RelativeLayout)convertView.findViewById(R.id.layout_nearby);
				holder.layout_hotuser = (RelativeLayout)convertView.findViewById(R.id.layout_hotuser);
				holder.tv_active = (TextView)convertView.findViewById(R.id.tv_active);
				holder.tv_nearby = (TextView)convertView.findViewById(R.id.tv_nearby);
				holder.tv_hotuser = (TextView)convertView.findViewById(R.id.tv_hotuser);
				holder.iv_active = (ImageView)convertView.findViewById(R.id.iv_active);
				holder.iv_nearby = (ImageView)convertView.findViewById(R.id.iv_nearby);
				holder.iv_hotuser = (ImageView)convertView.findViewById(R.id.iv_hotuser);
				convertView.setTag(holder);
				break;
			case TYPE_2:
				convertView = mInflater.inflate(R.layout.fragment_newfriends_listcell01, null);
				
				holder = new ViewHolder();

				holder.ContactIcon     = (CircleImageView) convertView.findViewById(R.id.myprofile_Icon);
				holder.img_00_layout   = (RelativeLayout) convertView.findViewById(R.id.img_00_layout);
				holder.img_01_layout   = (RelativeLayout) convertView.findViewById(R.id.img_01_layout);
				holder.img_02_layout   = (RelativeLayout) convertView.findViewById(R.id.img_02_layout);
				holder.img_00          = (ImageView) convertView.findViewById(R.id.img_00);
				holder.img_01          = (ImageView) convertView.findViewById(R.id.img_01);
				holder.img_02          = (ImageView) convertView.findViewById(R.id.img_02);
				holder.img_media_00	   = (ImageView)convertView.findViewById(R.id.img_media_00);
				holder.img_media_01	   = (ImageView)convertView.findViewById(R.id.img_media_01);
				holder.img_media_02	   = (ImageView)convertView.findViewById(R.id.img_media_02);
				holder.bottom_thread   = (ImageView) convertView.findViewById(R.id.bottom_thread);
				holder.online_icon     = (ImageView) convertView.findViewById(R.id.online_icon);
				holder.lv_icon         = (ImageView) convertView.findViewById(R.id.lv_icon);
				holder.contactname_txt = (TextView) convertView.findViewById(R.id.myprofile_name_txt);
				holder.msg_txt         = (TextView) convertView.findViewById(R.id.msg_txt);
				holder.distance_txt    = (TextView) convertView.findViewById(R.id.distance_txt);
				holder.feed_layout     = (RelativeLayout) convertView.findViewById(R.id.menu_layout);
				holder.menu_img        = (ImageView) convertView.findViewById(R.id.menu_img);
				holder.front           = (LinearLayout) convertView.findViewById(R.id.front);
				holder.front_header    = convertView.findViewById(R.id.front_header);
				holder.img_layout      = convertView.findViewById(R.id.img_layout);
				holder.pro_layout      = convertView.findViewById(R.id.pro_layout);
				holder.img_bottom      = (ImageView) convertView.findViewById(R.id.img_bottom);
				
				convertView.setTag(holder);
				break;
			}
		} else {
			switch(res) {
			case TYPE_1:
				holder = (ViewHolder) convertView.getTag();
				break;
			case TYPE_2:
				holder = (ViewHolder) convertView.getTag();
				// Pending image loads are cancelled so a late bitmap for the previous row cannot
				// land in the recycled views.
				ImageLoader.getInstance().cancelDisplayTask(holder.ContactIcon);
				ImageLoader.getInstance().cancelDisplayTask(holder.img_00);
				ImageLoader.getInstance().cancelDisplayTask(holder.img_01);
				ImageLoader.getInstance().cancelDisplayTask(holder.img_02);
				break;
			}
		}
		// Binding runs on every call, for new and recycled views alike, so all state a row shows
		// must be reset here.
		switch(res) {
		case TYPE_1:
			getTopView(holder);
			break;
		case TYPE_2:
			getSecondView(position,holder);
			break;
		}
		return convertView;
	}
	
	/**
	 * Paints the header from userType, then reattaches every listener. Because a recycled header
	 * keeps its holder, the listeners close over that same holder.
	 */
	private void getTopView(final ViewHolder holder){
		// The selected tab gets the highlight colour and the plain icon; the others get grey
		// 0xffb1a7a7 and their "_on" icons.
		if(userType == 0){
			holder.tv_active.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
			holder.iv_active.setBackgroundResource(R.drawable.icon_active);
			holder.tv_nearby.setTextColor(0xffb1a7a7); 
			holder.iv_nearby.setBackgroundResource(R.drawable.icon_nearby_on);
			holder.tv_hotuser.setTextColor(0xffb1a7a7); 
			holder.iv_hotuser.setBackgroundResource(R.drawable.icon_hotuser_on);
			
		}else if(userType == 1){
			holder.tv_active.setTextColor(0xffb1a7a7);
			holder.iv_active.setBackgroundResource(R.drawable.icon_active_on);
			holder.tv_nearby.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color)); 
			holder.iv_nearby.setBackgroundResource(R.drawable.icon_nearby);
			holder.tv_hotuser.setTextColor(0xffb1a7a7); 
			holder.iv_hotuser.setBackgroundResource(R.drawable.icon_hotuser_on);
		}else{
			holder.tv_active.setTextColor(0xffb1a7a7);
			holder.iv_active.setBackgroundResource(R.drawable.icon_active_on);
			holder.tv_nearby.setTextColor(0xffb1a7a7); 
			holder.iv_nearby.setBackgroundResource(R.drawable.icon_nearby_on);
			holder.tv_hotuser.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color)); 
			holder.iv_hotuser.setBackgroundResource(R.drawable.icon_hotuser);
		}
		
		// The phone number is read once per bind, and the click listener below uses this snapshot,
		// not a fresh read.
		final String cellphone = SharedPreferencesUtils.getCellPhone(mcontext);
		
		// A bound phone with a zero new-friend count hides the badge and clears the label; a
		// missing or empty phone shows the binding prompt instead.
		if(cellphone != null && cellphone.length() > 0){
			int newfriendcount = SharedPreferencesUtils.getCellPhoneNewFriendCount(mcontext);
			if(newfriendcount == 0){
				holder.newfriend_icon.setVisibility(View.GONE);
				holder.lab_phone_address.setText("");
			}else{
				holder.newfriend_icon.setVisibility(View.VISIBLE);
				holder.lab_phone_address.setText("有新的好友加入");
			}
			
		}else{
			holder.newfriend_icon.setVisibility(View.GONE);
			holder.lab_phone_address.setText("绑定手机查找好友");
		}
		
		// Goes to the contacts screen when a phone was bound at bind time, otherwise to phone
		// verification.
		holder.phone_address_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(cellphone != null && cellphone.length() > 0){
					toPhoneAddress();
				}else{
					toBindingCellphone();
				}
	        
			}
			
		});
		
		holder.invite_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				MyApplication.getInstance().homeCallbackTo(10, null);
			}
			
		});
		
		holder.layout_active.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The instanceof test is also false when the fragment is null. When switchType
				// returns false, the tab and userType stay as they were.
				if(mfragment instanceof Fragment_NewFriends && mfragment.switchType(0)){
					userType = 0;
					holder.tv_active.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
					holder.iv_active.setBackgroundResource(R.drawable.icon_active);
					holder.tv_nearby.setTextColor(0xffb1a7a7); 
					holder.iv_nearby.setBackgroundResource(R.drawable.icon_nearby_on);
					holder.tv_hotuser.setTextColor(0xffb1a7a7); 
					holder.iv_hotuser.setBackgroundResource(R.drawable.icon_hotuser_on);
					
					// The header is repainted here, and a rebind repaints it again from the new
					// userType through the branches above.
					notifyDataSetChanged();
				};
			}
			
		});
		
		holder.layout_nearby.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mfragment instanceof Fragment_NewFriends && mfragment.switchType(1)){
					userType = 1;
					holder.tv_active.setTextColor(0xffb1a7a7);
					holder.iv_active.setBackgroundResource(R.drawable.icon_active_on);
					holder.tv_nearby.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color)); 
					holder.iv_nearby.setBackgroundResource(R.drawable.icon_nearby);
					holder.tv_hotuser.setTextColor(0xffb1a7a7); 
					holder.iv_hotuser.setBackgroundResource(R.drawable.icon_hotuser_on);
					
					notifyDataSetChanged();
				};
			}
			
		});
		
		holder.layout_hotuser.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mfragment instanceof Fragment_NewFriends && mfragment.switchType(2)){
					userType = 2;
					holder.tv_active.setTextColor(0xffb1a7a7);
					holder.iv_active.setBackgroundResource(R.drawable.icon_active_on);
					holder.tv_nearby.setTextColor(0xffb1a7a7); 
					holder.iv_nearby.setBackgroundResource(R.drawable.icon_nearby_on);
					holder.tv_hotuser.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color)); 
					holder.iv_hotuser.setBackgroundResource(R.drawable.icon_hotuser);
					
					notifyDataSetChanged();
				};
			}
			
		});
	}
	
	/**
	 * Opens the contacts screen with a slide-in animation; this needs mcontext to be an Activity.
	 */
	protected void toPhoneAddress() {
		mcontext.startActivity(new Intent(mcontext, Activity_SmsPhoneAddress.class));
		((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}

	protected void toBindingCellphone() {
		// Starts phone verification with title and type extras for the receiving activity to read.
		Intent intent = new Intent(mcontext, Activity_SmsVerification.class);
		intent.putExtra("TITLE", "绑定手机");
		intent.putExtra("TYPE", 1);
		mcontext.startActivity(intent);
		((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}

	/**
	 * Fills one entry row. Each entry must hold at least three DynamicsPhotos items and non-null
	 * title, signature and thumbUrl strings, otherwise get or equals throws.
	 */
	private void getSecondView(int position, ViewHolder holder){
		holder.img_00_layout.setLayoutParams(mImageViewLayoutParams);
		holder.img_01_layout.setLayoutParams(mImageViewLayoutParams);
		holder.img_02_layout.setLayoutParams(mImageViewLayoutParams);
		
		holder.contactname_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_username_color));
		holder.msg_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_text_color));
		holder.distance_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_text_color));
		
		// Position 0 is the header, so data rows start at index 0 of the list.
		final Explore mExplore = explores_list.get(position-1);
		// Shown only on the last data row: with 5 entries, rows 1 to 5 exist, and only row 5
		// equals size.
		holder.img_bottom.setVisibility(position == explores_list.size()? View.VISIBLE : View.GONE);
		holder.pro_layout.setVisibility(View.GONE);
		holder.menu_img.setVisibility(View.GONE);
		
		// Hides the follow button on the user's own entry. ResourceManager.mMyProfile must already
		// be set.
		if(mExplore.userId.equals(ResourceManager.mMyProfile.userId)){
			holder.feed_layout.setVisibility(View.GONE);
		}else{
			holder.feed_layout.setVisibility(View.VISIBLE);
			
			int feedIconPading = Util.dip2px(mcontext, 6);
			RelativeLayout.LayoutParams feedl = (RelativeLayout.LayoutParams) holder.feed_layout.getLayoutParams();
			feedl.height = Util.dip2px(mcontext, 24);
			// The button keeps a 170:76 aspect ratio; a 24 dp height of 48 px gives a width of 48
			// * 170 / 76 = 107 px in integer division.
			feedl.width = feedl.height * 170 / 76;
			feedl.setMargins(0, feedIconPading, feedIconPading, 0);
			holder.feed_layout.setLayoutParams(feedl);
			
			// isLike values 1 and 3 count as followed; onClick also uses them to block a repeat
			// follow.
			if(mExplore.isLike == 1 || mExplore.isLike == 3){
				holder.feed_layout.setBackgroundResource(R.drawable.attention_on);
			}else{
				holder.feed_layout.setBackgroundResource(R.drawable.attention);
			}
		}
		
		holder.online_icon.setVisibility(mExplore.status == 0? View.GONE :View.VISIBLE);
		UserUtils.setLvIcon(mExplore, holder.lv_icon);
		
		String usericon_Uri = mExplore.profileThumb;
		ImageLoader.getInstance().displayImage(usericon_Uri, holder.ContactIcon, ResourceManager.instance().options, null);
		
		// 昵称处理
		SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,
				holder.contactname_txt, mExplore.nickname);
		holder.contactname_txt.setText(nicknameString);
		
		// 签名处理
		String msg;
		// A non-empty title takes priority over the signature.
		if(mExplore.title.length() > 0){
			msg = mExplore.title;
		}else{
			msg = mExplore.signature;
		}
		
		// When both title and signature are empty, a fixed placeholder text is shown.
		if(msg.equals("")){
			holder.msg_txt.setText("这家伙很懒，什么都没写");
		}else{
			SpannableString msgString = FaceConversionUtil.getInstace().getExpressionString(mcontext,
					holder.msg_txt, msg);
			holder.msg_txt.setText(msgString);
		}
		
		// A movie badge shows on a thumbnail when its dynamicType is 1 and is hidden when it is 0.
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
		
		String imageUri00 = mExplore.DynamicsPhotos_list.get(0).thumbUrl;
		// The divider always shows on the last row. On other rows it is visible only when the
		// first thumbnail is empty, which keeps its space while the thumbnails show.
		if(position == explores_list.size()){
			holder.bottom_thread.setVisibility(View.VISIBLE);
		}else{
			holder.bottom_thread.setVisibility(imageUri00.length() >0 ? View.INVISIBLE : View.VISIBLE);
		}
		// The whole thumbnail strip is hidden when the first thumbnail URL is empty.
		holder.img_layout.setVisibility(imageUri00.length() >0 ? View.VISIBLE : View.GONE);
		
		// A placeholder background colour shows behind a real thumbnail while it loads; empty
		// slots use a different colour.
		if(!imageUri00.equals("")){
			holder.img_00.setBackgroundColor(mcontext.getResources().getColor(R.color.leftmenu_bg));
		}else{
			holder.img_00.setBackgroundColor(mcontext.getResources().getColor(R.color.nullcolor));
		}
		ImageLoader.getInstance().displayImage(imageUri00, holder.img_00, options, null);
		
		String imageUri01 = mExplore.DynamicsPhotos_list.get(1).thumbUrl;
		if(!imageUri01.equals("")){
			holder.img_01.setBackgroundColor(mcontext.getResources().getColor(R.color.leftmenu_bg));
		}else{
			holder.img_01.setBackgroundColor(mcontext.getResources().getColor(R.color.nullcolor));
		}
		ImageLoader.getInstance().displayImage(imageUri01, holder.img_01, options, null);
		
		String imageUri02 = mExplore.DynamicsPhotos_list.get(2).thumbUrl;
		if(!imageUri02.equals("")){
			holder.img_02.setBackgroundColor(mcontext.getResources().getColor(R.color.leftmenu_bg));
		}else{
			holder.img_02.setBackgroundColor(mcontext.getResources().getColor(R.color.nullcolor));
		}
		ImageLoader.getInstance().displayImage(imageUri02, holder.img_02, options, null);
		
		holder.online_icon.setVisibility(mExplore.status == 0? View.GONE :View.VISIBLE);
		
		// The row position is stored on each clickable view so the shared onClick can find its
		// entry.
		holder.img_00.setTag(position);
		holder.img_01.setTag(position);
		holder.img_02.setTag(position);
		holder.feed_layout.setTag(position);
		holder.front_header.setTag(position);
		holder.img_layout.setTag(position);
		
		// All six views share the adapter as listener, and onClick tells them apart by view id.
		holder.img_00.setOnClickListener(this);
		holder.img_01.setOnClickListener(this);
		holder.img_02.setOnClickListener(this);
		holder.feed_layout.setOnClickListener(this);
		holder.front_header.setOnClickListener(this);
		holder.img_layout.setOnClickListener(this);
		
	}
	
	/**
	 * Calls the follow service off the main thread. On success it increments isLike and posts the
	 * entry and the clicked view to the handler. A failure sends nothing, so the button stays as
	 * it was.
	 */
	private void followUser(final Explore mExplore,final View mView){
		new Thread(){

			@Override
			public void run() {
				boolean flag = CommonUtils.followUser(mcontext, ResourceManager.mMyProfile.userId, new UserProfile(mExplore));
				if (flag) {
					// isLike is changed on the worker thread before the message is posted; a
					// rebind in between reads the new value.
					mExplore.isLike ++;
					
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
	 * Mirror of followUser: it unfollows, decrements isLike on success and posts a message that
	 * restores the plain button and shows a toast.
	 */
	private void cancelAttentedUser(final Explore mExplore,final View mView){
		new Thread(){

			@Override
			public void run() {
				boolean flag = CommonUtils.cancelAttentedUser(ResourceManager.mMyProfile.userId, mExplore.userId);
				if (flag) {
					mExplore.isLike --;
					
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
	
	protected final int FOLLOWUSER_SUCC = 0;
	protected final int CANCELATTENTEDUSERUSER_SUCC = 1;
	/**
	 * A Handler made with no Looper argument binds to the Looper of the thread that builds the
	 * adapter, so the view updates below run there and not on the worker threads.
	 */
	protected Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mcontext!= null){
				ExploreBody mBody = (ExploreBody) msg.obj;
				switch (msg.what) {

				case FOLLOWUSER_SUCC:
					mBody.view.setBackgroundResource(R.drawable.attention_on);
					break;
				case CANCELATTENTEDUSERUSER_SUCC:
					mBody.view.setBackgroundResource(R.drawable.attention);
					Toast.makeText(mcontext,
							"取消关注 " + mBody.mExplore.nickname + " 成功", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// The tag is the adapter position set in getSecondView, so index position - 1 gives the
		// entry.
		final int position = (Integer) v.getTag();
		 Explore mExplore = explores_list.get( position -1);
		switch (v.getId()) {
		case R.id.img_layout:
			toUserInfo(mExplore);
			break;
		case R.id.front_header:
			toUserInfo(mExplore);
			break;
		case R.id.img_00:
			// A thumbnail with a nonzero dynamicId opens the photo browser at that slot; otherwise
			// the click opens the user's profile.
			if(mExplore.DynamicsPhotos_list.get(0).dynamicId != 0)
			SkipToBrowser(mExplore, 0);
			else
			toUserInfo(mExplore);
			break;
		case R.id.img_01:
			if(mExplore.DynamicsPhotos_list.get(1).dynamicId != 0)
			SkipToBrowser(mExplore, 1);
			else
			toUserInfo(mExplore);
			break;
		case R.id.img_02:
			if(mExplore.DynamicsPhotos_list.get(2).dynamicId != 0)
			SkipToBrowser(mExplore, 2);
			else
			toUserInfo(mExplore);
			break;
		case R.id.menu_layout:
			// Taps on an already-followed button (isLike 1 or 3) do nothing.
			if(mExplore.isLike != 1 && mExplore.isLike != 3){
				AnimationController.showFaveAnimation(mcontext, v);
				followUser(mExplore, v);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Passes the target user through the shared static ResourceManager.mUserProfile, set with only
	 * userId, before starting the profile screen, which reads it.
	 */
	private void toUserInfo(Explore mExplore){
		ResourceManager.mUserProfile = new UserProfile();
		ResourceManager.mUserProfile.userId = mExplore.userId;
		
		mcontext.startActivity(new Intent(mcontext, Activity_Userprofile.class));
		((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}
	
	private void SkipToBrowser(Explore mExplore,int position) {
		// The browser reads the static list on Activity_Dynamic_show, so it is cleared and
		// refilled before each launch.
		Activity_Dynamic_show.DynamicsPhotos_list.clear();
		int showPosition = position;
		
		// Entries whose URL has at most one character are skipped. For example, with position 2
		// and slot 0 empty, only slots 1 and 2 are copied, and showPosition drops to 1, which
		// points at slot 2.
		for(int i=0; i < mExplore.DynamicsPhotos_list.size();i++){
			String imageUri = mExplore.DynamicsPhotos_list.get(i).thumbUrl;
			if(imageUri.length() >1){
				Activity_Dynamic_show.DynamicsPhotos_list.add(mExplore.DynamicsPhotos_list.get(i));
			}else if(i < position){
				showPosition--;
			}
		}
		
		Intent mIntent = new Intent(mcontext, Activity_Dynamic_show.class);
		// The index passed here is the row's index, 0 to 2, less the entries skipped before it, so
		// it points into the copied list.
		mIntent.putExtra(Activity_Dynamic_show.POSITIONKEY, showPosition);	
		mcontext.startActivity(mIntent);
		((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}

	/**
	 * Carries the entry and the clicked view from a worker thread to the handler in a single
	 * Message.
	 */
	class ExploreBody {
		public Explore mExplore;
		public View view;
	}
	
	/**
	 * Caches the found views of one row; header rows fill only the tab and phone fields, and entry
	 * rows fill the rest.
	 */
	class ViewHolder {
		public TextView tv_active, tv_nearby, tv_hotuser;
		public ImageView iv_active, iv_nearby, iv_hotuser;
		public RelativeLayout layout_active, layout_nearby, layout_hotuser;
		public LinearLayout listtitle_layout;
		public RelativeLayout invite_layout;
		public RelativeLayout phone_address_layout;
		public TextView lab_phone_address, newfriend_icon;
		CircleImageView ContactIcon;
		public RelativeLayout img_00_layout;
		public RelativeLayout img_01_layout;
		public RelativeLayout img_02_layout;
		ImageView img_00, img_01, img_02, bottom_thread, online_icon;
		public ImageView img_media_00, img_media_01, img_media_02, lv_icon;
		TextView contactname_txt;
		public TextView distance_txt;
		public ImageView img_bottom;
		TextView msg_txt;
		RelativeLayout feed_layout;
		public ImageView menu_img;
		LinearLayout front;
		public View front_header;
		public View img_layout;
		public View pro_layout;
	}
	
	/**
	 * 同步上次选择状态
	 */
	public void notifyUserType(int userType){
		// Lets the fragment restore the tab selected earlier; the rebind repaints the header
		// through getTopView.
		this.userType = userType;
		notifyDataSetChanged();
	}
}

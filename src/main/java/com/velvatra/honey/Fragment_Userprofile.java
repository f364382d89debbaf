/*
 * Shows another user's profile: a header with avatar, name, id, score and signature, a three-page
 * pager for photos, channels and details driven by header tabs, and bottom buttons to message or
 * follow the user. The viewed user is the shared ResourceManager.mUserProfile. onCreateView raises
 * a loading overlay and starts a background fetch that fills it in. The details fetch, remark,
 * report, block and follow actions each run on their own thread, update that shared profile and
 * the local UserProfileDB, and report back to handler with a what code so the view work happens on
 * the handler's thread. mCurUser keeps a copy of the fetched profile so onResume can put it back
 * if another screen replaced the shared one.
 */
package com.velvatra.honey;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvatra.honey.chat.ChatMsgEntity;
import com.velvatra.honey.chat.ChatUtils;
import com.velvatra.honey.chat.PrivateChat;
import com.velvatra.honey.common.DialogUtils;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.UserUtils;
import com.velvatra.honey.customview.AnimationController;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.customview.CustomEditText;
import com.velvatra.honey.customview.MyTextClickSpan;
import com.velvatra.honey.db.ChatsDB;
import com.velvatra.honey.db.UserProfileDB;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

/**
 * Listens to its own header tabs, avatar and bottom buttons, restyles the tabs as pages change,
 * and receives the retry-link click from the span shown when the details fetch fails.
 */
public class Fragment_Userprofile extends Fragment_Common implements View.OnClickListener, ViewPager.OnPageChangeListener, MyTextClickSpan.MyTextClickSpanListener {

	private View rootView;
	private ViewPager mViewPage;
	private CircleImageView myprofile_Icon;
	private View myprofile_header;
	private TextView myprofile_name_txt, userid_txt,signature_txt,score_txt;;
	private ImageView online_icon, lv_icon;
	private RelativeLayout signature_layout;
	private RelativeLayout tab_photos, tab_channels, tab_details;
	private ImageView icon_photos,icon_channels,icon_details;
	private RelativeLayout like_layout,sendmsg_layout;
	private ImageView like_img;
	private TextView like_txt;

	// 当前用户信息
	private UserProfile mCurUser;
	/**
	 * Created before the layout is inflated because the pager, onBackPressed and UpdataUIforAll
	 * all reach into its fragment list.
	 */
	private MyprofilePagerAdapter mAdapter;
	
	private RelativeLayout loading_layout;
	private TextView loadingstate_txt;
	private ProgressBar loading_pro;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The pages belong to the activity's fragment manager (support-v4 r7 has no child one).
		mAdapter = new MyprofilePagerAdapter(getFragmentManager());
		
		rootView = inflater.inflate(R.layout.fragment_userprofile, null);
		loading_layout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
		loadingstate_txt = (TextView)rootView.findViewById(R.id.loadingstate_txt);
		loading_pro = (ProgressBar)rootView.findViewById(R.id.loading_pro);
		
		// The overlay stays up until UpdataUIforAll fades it after a successful fetch, or until
		// the failure branch in handler turns its text into a retry link.
		startLoading();
		
		initBottom();
		initHeader();

		mViewPage = (ViewPager) rootView.findViewById(R.id.myprofile_pager);
		mViewPage.setAdapter(mAdapter);
		mViewPage.setOnPageChangeListener(this);
		// FragmentStatePagerAdapter adds its page fragments into the container with the pager's
		// id, so the id is taken from the hash of a fixed literal and comes out the same each time
		// the view is built.
		mViewPage.setId("VP".hashCode());
		mViewPage.setCurrentItem(0);
		// With three pages, a limit of 2 keeps every page alive from any position, so
		// UpdataUIforAll can always call into the details page at index 2.
		mViewPage.setOffscreenPageLimit(2);

		// The shared profile is passed in and also read back after the fetch, so the fetch acts on
		// that object.
		userDetail(ResourceManager.mUserProfile);

		return rootView;
	}

	private void startLoading() {
		loading_layout.setVisibility(View.VISIBLE);
		loadingstate_txt.setVisibility(View.VISIBLE);
		loading_pro.setVisibility(View.VISIBLE);
		// Not clickable while loading; only the failure branch in handler makes it clickable again
		// so the retry span responds.
		loadingstate_txt.setClickable(false);
		loadingstate_txt.setText("正在获取详细资料,请稍候......");
	}

	// 初始化header
	private void initHeader() {
		myprofile_header = rootView.findViewById(R.id.myprofile_header);

		signature_layout = (RelativeLayout) myprofile_header.findViewById(R.id.signature_layout);
		
		tab_photos = (RelativeLayout)myprofile_header.findViewById(R.id.tab_photos);
		tab_channels = (RelativeLayout)myprofile_header.findViewById(R.id.tab_channels);
		tab_details = (RelativeLayout)myprofile_header.findViewById(R.id.tab_details);
		
		icon_photos = (ImageView) myprofile_header.findViewById(R.id.icon_photos);
		icon_channels = (ImageView) myprofile_header.findViewById(R.id.icon_channels);
		icon_details = (ImageView) myprofile_header.findViewById(R.id.icon_details);

		// Runs once the tab and icon fields are assigned and before any page change, because
		// onPageSelected dereferences all six. Moving it above the findViewById calls would throw.
		onPageSelected(0);
		
		signature_layout.setOnClickListener(this);
		tab_photos.setOnClickListener(this);
		tab_channels.setOnClickListener(this);
		tab_details.setOnClickListener(this);
		
		myprofile_name_txt = (TextView) myprofile_header.findViewById(R.id.myprofile_name_txt);
		userid_txt = (TextView) myprofile_header.findViewById(R.id.userid_txt);
		score_txt = (TextView) myprofile_header.findViewById(R.id.score_txt);
		signature_txt = (TextView) myprofile_header.findViewById(R.id.signature_txt);
		myprofile_Icon = (CircleImageView) myprofile_header.findViewById(R.id.myprofile_Icon);
		lv_icon = (ImageView) myprofile_header.findViewById(R.id.lv_icon);
		online_icon = (ImageView) myprofile_header.findViewById(R.id.online_icon);
		
		
		// Hidden until UpdataUIforAll sets it from the user's status.
		online_icon.setVisibility(View.INVISIBLE);
		signature_layout.setClickable(false);
		myprofile_Icon.setOnClickListener(this);
	}

	// 初始化底部 按钮
	private void initBottom() {
		like_img = (ImageView) rootView.findViewById(R.id.like_img);
		sendmsg_layout = (RelativeLayout) rootView.findViewById(R.id.sendmsg_layout);
		like_layout = (RelativeLayout) rootView.findViewById(R.id.like_layout);
		
		like_txt = (TextView) rootView.findViewById(R.id.like_txt);
		sendmsg_layout.setOnClickListener(this);
		// For the system account the follow button gets no listener and the fixed disabled look,
		// so it can never start a follow or unfollow.
		if (isAdded() && ResourceManager.mUserProfile != null) {
			like_layout.setOnClickListener( ResourceManager.mUserProfile.userId.equals(MainParameter.SYSTEM_ID_00)?  
					 null: this);
			if(ResourceManager.mUserProfile.userId.equals(MainParameter.SYSTEM_ID_00)){
				setLikeLayoutDisable();
			}
		}
		
	}
	
	/**
	 * Fetches details off the main thread. On success it signals handler, snapshots the shared
	 * profile into mCurUser, and upserts it into UserProfileDB: it updates when a row for the id
	 * exists and inserts otherwise. On failure it only signals, and mCurUser stays null.
	 */
	private void userDetail(final UserProfile mUserProfile){
		new Thread(){
			public void run() {
				boolean flag = QueryUtils.userDetail(mUserProfile);
				if(flag){
					handler.sendEmptyMessage(USERDETAIL_SUCC);
					mCurUser = new UserProfile(ResourceManager.mUserProfile);
					if(UserProfileDB.instance().isUserProfileExist(ResourceManager.mUserProfile.userId)){
						UserProfileDB.instance().updateUserProfile(ResourceManager.mUserProfile);
					}else{
						UserProfileDB.instance().addUserProfile(ResourceManager.mUserProfile);
					}
				}else{
					handler.sendEmptyMessage(USERDETAIL_FAILED);
				}
			};
		}.start();
	}
	
	//更新UI
	private void UpdataUI() {
		// Sets the title only when the nickname is non-empty, so an empty nickname leaves the
		// current title. It then refreshes every view and rebuilds the menu so the block or
		// unblock label matches isBlock.
		if (getActivity() != null)
			if ((Activity_Userprofile) getActivity() != null) {
				if (ResourceManager.mUserProfile.nickname.length() > 0) {
					((Activity_Userprofile) getActivity()).setTitle(ResourceManager.mUserProfile.nickname);
				}
				((Activity_Userprofile) getActivity()).setSubTitleWithStatus(ResourceManager.mUserProfile.status);
			}
		UpdataUIforAll();
		if (getActivity() != null)
			getActivity().supportInvalidateOptionsMenu();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the menu so its block label reflects the shared profile each time the page
		// comes back.
		getActivity().supportInvalidateOptionsMenu();
		// Example: profile A is fetched and copied into mCurUser, then a profile screen for B sets
		// the shared profile to B. On return the ids differ, so a fresh copy of A is put back.
		if(mCurUser!=null){
			if(!mCurUser.userId.equals(ResourceManager.mUserProfile.userId)){
				ResourceManager.mUserProfile = new UserProfile(mCurUser);
			}
		}
	}
	
	@Override
	public void onCreateOptionMenu(Menu menu) {
		// All items are in group 1 and overflow-only. Ids 326, 309 and 310 are matched in
		// topmenu_control, and the label for 310 is picked from isBlock: 0 offers block, any other
		// value offers unblock.
		if (isAdded()) {
			menu.clear();
			menu.add(1, 326, 0, getResources().getString(R.string.topmenu_remark)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.add(1, 309, 1, getResources().getString(R.string.activity_userprofile_topmenu_reportuser))
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			if (ResourceManager.mUserProfile.isBlock == 0)
				menu.add(1, 310, 2, getResources().getString(R.string.activity_userprofile_topmenu_blockuser))
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			else
				menu.add(1, 310, 2, getResources().getString(R.string.activity_userprofile_topmenu_unblockuser))
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
	}

	@Override
	protected void topmenu_control(int num) {
		switch (num) {
		case 309:
			ShowDialog("举报原因:");
			break;

		case 310:
			// The same id toggles: isBlock 0 asks to block, anything else asks to unblock. Either
			// path asks for confirmation before any network call.
			if (ResourceManager.mUserProfile.isBlock == 0) {
				DialogUtils.showNormalDialog(getActivity(), getResources().getString(R.string.activity_userprofile_topmenu_blockuser), String.format(
						getString(R.string.normal_dialog_msg), getString(R.string.activity_userprofile_topmenu_blockuser)), new DialogUtils.NormalDialogListener() {

					@Override
					public void onOK() {
						blockUser();
						Toast.makeText(getActivity(), "正在拉黑", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel() {

					}

				});

			} else {
				DialogUtils.showNormalDialog(getActivity(), getResources().getString(R.string.activity_userprofile_topmenu_unblockuser), String.format(
						getString(R.string.normal_dialog_msg), getString(R.string.activity_userprofile_topmenu_unblockuser)), new DialogUtils.NormalDialogListener() {

					@Override
					public void onOK() {
						cancelblockUser();
						Toast.makeText(getActivity(), "解除拉黑", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel() {
					}

				});

			}
			break;
		
			case 326:
				setRemark();
			break;
		}
	}

	protected void setRemark() {
		// mCurUser is only set after a successful details fetch, so the remark item does nothing
		// until then.
		if (mCurUser == null) {
			return;
		}
		String title = getResources().getString(R.string.topmenu_remark);
		View view = DialogUtils.customViewWithFace(getActivity(), title);
		final CustomEditText lab_dialog = (CustomEditText) view.findViewById(R.id.lab_dialog);
		// Caps the remark at 30 characters before it is sent.
		lab_dialog.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(30) 
			});
		lab_dialog.setHint("");
		// Shows the existing note with its face codes turned into images, so the user edits the
		// current remark.
		SpannableString userNote_str = FaceConversionUtil.getInstace().getExpressionString(getActivity(), lab_dialog, mCurUser.userNote);
		lab_dialog.setTexts(userNote_str);
		Dialog dialog = (new android.app.AlertDialog.Builder(getActivity())).
				setTitle(title).setView(view)
				.setPositiveButton(getResources().getString(R.string.normal_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String content = lab_dialog.getText().toString();
						setUserNote(content);
					}

				})
				.setNegativeButton(getResources().getString(R.string.normal_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		
	}
	
	/**
	 * On success it writes the note into both mCurUser and the shared profile, upserts mCurUser
	 * into UserProfileDB, and renames any existing chat with this user to the note. It sends the
	 * result to handler whether or not the call succeeded.
	 */
	private void setUserNote(final String userNote){
		new Thread(){
			public void run() {
				boolean flag = CommonUtils.setUserNote(getActivity(), mCurUser.userId, userNote);
				if(flag){
					mCurUser.userNote = userNote;
					ResourceManager.mUserProfile.userNote = userNote;
					if(UserProfileDB.instance().isUserProfileExist(mCurUser.userId)){
						UserProfileDB.instance().updateUserProfile(mCurUser);
					}else{
						UserProfileDB.instance().addUserProfile(mCurUser);
					}
					
					if(ChatsDB.instance().isExist(mCurUser.userId)){
						PrivateChat mChat = new PrivateChat();
						mChat.userId = mCurUser.userId;
						mChat.profileThumb = mCurUser.profileThumb;
						mChat.nickname = userNote;
						ChatsDB.instance().updateChatUserInfo(mChat);
					}
				}
					Message msg = new Message();
					msg.what = SETUSERNOTE_OVER;
					// Autoboxed to Boolean; handler unboxes it to pick the toast and to decide
					// whether to redraw.
					msg.obj = flag;
					handler.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * Builds the report dialog. The typed reason goes to reportUser as it is, with no length or
	 * emptiness check, and the toast appears before the result is known.
	 */
	private void ShowDialog(String title) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View layout = inflater.inflate(R.layout.normal_dialog_edit, null);
		final EditText content_lab = (EditText) layout.findViewById(R.id.lab_dialog);
		Dialog dialog = (new android.app.AlertDialog.Builder(getActivity())).
								setTitle(title).setView(layout)
								.setPositiveButton(getActivity().getResources().getString(R.string.normal_ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								String content = content_lab.getText().toString();
								reportUser(content);
								dialog.dismiss();
								Toast.makeText(getActivity(), "正在举报", Toast.LENGTH_SHORT).show();
							}

						})
						.setNegativeButton(getActivity().getResources().getString(R.string.normal_cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();

	}
	
	private void reportUser(final String content){
		new Thread(){
			public void run() {
				// Reports from the signed-in account (mMyProfile) against the viewed user
				// (mUserProfile).
				boolean flag = CommonUtils.reportUser(ResourceManager.mMyProfile.userId, ResourceManager.mUserProfile.userId,content) ;
				if(flag){
					handler.sendEmptyMessage(REPORTUSER_SUCC);
					UserProfileDB.instance().updateUserProfile(ResourceManager.mUserProfile);
				}else{
					handler.sendEmptyMessage(REPORTUSER_FAILED);
				}
			};
		}.start();
	} 
	
	
	/**
	 * On success isBlock becomes 1 and is saved to UserProfileDB. On failure it is forced to 0,
	 * the unblocked value this path started from. Both results rebuild the menu through handler,
	 * so the label follows isBlock.
	 */
	private void blockUser(){
		new Thread(){
			public void run() {
				boolean flag = CommonUtils.blockUser(ResourceManager.mMyProfile.userId,ResourceManager.mUserProfile.userId );
				if(flag){
					ResourceManager.mUserProfile.isBlock =1;
					handler.sendEmptyMessage(BLOCK_SUCC);
					UserProfileDB.instance().updateUserProfile(ResourceManager.mUserProfile);
				}else{
					ResourceManager.mUserProfile.isBlock =0;
					 handler.sendEmptyMessage(BLOCK_FAILED);
				}
			};
		}.start();
	}
	
	/**
	 * Mirror of blockUser: success sets isBlock to 0 and saves it, and failure restores 1. Both
	 * results use the same BLOCK codes.
	 */
	private void cancelblockUser(){
		new Thread(){
			public void run() {
				boolean flag = CommonUtils.cancleBlockUser(ResourceManager.mMyProfile.userId,ResourceManager.mUserProfile.userId );
				if(flag){
					ResourceManager.mUserProfile.isBlock =0;
					handler.sendEmptyMessage(BLOCK_SUCC);
					UserProfileDB.instance().updateUserProfile(ResourceManager.mUserProfile);
				}else{
					ResourceManager.mUserProfile.isBlock =1;
					 handler.sendEmptyMessage(BLOCK_FAILED);
				}
			};
		}.start();
	}

	@Override
	public boolean onBackPressed() {
		// Back is delegated to the page currently shown. The cast holds because all three pages
		// are Fragment_Common subclasses.
		Fragment_Common fragment = (Fragment_Common) mAdapter.mFragments.get(mViewPage.getCurrentItem());
		return fragment.onBackPressed();
	}

	/**
	 * Distinct what codes for handler. FOLLOWUSER_SUCC is sent after both a follow and an
	 * unfollow, because both only need the like button redrawn.
	 */
	protected final int FOLLOWUSER_SUCC = 0;
	protected final int BLOCK_SUCC = 1;
	protected final int BLOCK_FAILED = 2;
	protected final int REPORTUSER_SUCC = 3;
	protected final int REPORTUSER_FAILED = 4;
	protected final int USERDETAIL_SUCC = 5;
	protected final int USERDETAIL_FAILED = 6;
	protected final int SETUSERNOTE_OVER = 7;
	
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BLOCK_SUCC:
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "成功", Toast.LENGTH_SHORT).show();
					getActivity().supportInvalidateOptionsMenu(); 
				}
				break;
			case BLOCK_FAILED:
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "失败", Toast.LENGTH_SHORT).show();
					getActivity().supportInvalidateOptionsMenu(); 
				}
				break;
				
				
			case REPORTUSER_SUCC:
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "举报成功", Toast.LENGTH_SHORT).show();
				}
				break;
			case REPORTUSER_FAILED:
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "举报失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case FOLLOWUSER_SUCC:
				UpdataUIforLike();
				break;
				
			// Hides only the spinner and changes the text. The overlay itself is faded later by
			// UpdataUIforAll through UpdataUI.
			case USERDETAIL_SUCC:
				loading_pro.setVisibility(View.GONE);
				loadingstate_txt.setText("获取详细资料成功......");
				UpdataUI();
				break;
				
			case USERDETAIL_FAILED:
				// Fades the spinner and makes the text clickable. The span calls back into this
				// fragment's no-argument onTextClick, which restarts the fetch.
				AnimationController mController = new AnimationController();
				mController.fadeOut(loading_pro, 200, 200);
				loadingstate_txt.setClickable(true);
				String message = "获取用户详细资料失败，点击重新获取";  
				SpannableString spStr = new SpannableString(message);
				MyTextClickSpan clickSpan = new MyTextClickSpan(Fragment_Userprofile.this);  
				// the last four characters act as the retry link
				spStr.setSpan(clickSpan, message.length()-4, message.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				loadingstate_txt.setText(spStr);
				loadingstate_txt.setMovementMethod(LinkMovementMethod.getInstance());
				break;
				
			case SETUSERNOTE_OVER:
				if (getActivity() != null) {
					boolean flag = (Boolean) msg.obj;
					Toast.makeText(getActivity(), flag ? "设置备注名成功" : "设置备注名失败" , Toast.LENGTH_SHORT).show();
					if(flag){
						// Redraws so the header name switches to the new note.
						UpdataUIforAll();
					}
				}
				break;
			}
		}

	};
	
	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The chosen tab gets a transparent background and its highlighted icon, and the other two
		// get the selector background and plain icons. Positions other than 0 to 2 change nothing.
		switch(position){
		case 0:
			tab_photos.setBackgroundColor(Color.TRANSPARENT);
			tab_channels.setBackgroundResource(R.drawable.normal_selector);
			tab_details.setBackgroundResource(R.drawable.normal_selector);
			
			icon_photos.setBackgroundResource(R.drawable.profile_photo_select);
			icon_channels.setBackgroundResource(R.drawable.profile_channel);
			icon_details.setBackgroundResource(R.drawable.profile_profile);
			break;
		case 1:
			tab_channels.setBackgroundColor(Color.TRANSPARENT);
			tab_details.setBackgroundResource(R.drawable.normal_selector);
			tab_photos.setBackgroundResource(R.drawable.normal_selector);
			
			icon_photos.setBackgroundResource(R.drawable.profile_photo);
			icon_channels.setBackgroundResource(R.drawable.profile_channel_select);
			icon_details.setBackgroundResource(R.drawable.profile_profile);
			break;
		case 2:
			tab_details.setBackgroundColor(Color.TRANSPARENT);
			tab_photos.setBackgroundResource(R.drawable.normal_selector);
			tab_channels.setBackgroundResource(R.drawable.normal_selector);
			
			icon_photos.setBackgroundResource(R.drawable.profile_photo);
			icon_channels.setBackgroundResource(R.drawable.profile_channel);
			icon_details.setBackgroundResource(R.drawable.profile_profile_select);
			break;
		}


	}

	@Override
	public void onClick(View v) {
		Intent mIntent;
		switch (v.getId()) {
		// Opens the single-picture browser on this user's avatar, keyed by the user id.
		case R.id.myprofile_Icon:
			mIntent = new Intent(getActivity(), PictureBrowserforSingle.class);
			mIntent.putExtra(PictureBrowserforSingle.USERICONKEY, true);
			mIntent.putExtra(PictureBrowserforSingle.USERIDKEY, ResourceManager.mUserProfile.userId);
			startActivity(mIntent);
			break;
		case R.id.tab_photos:
			mViewPage.setCurrentItem(0, true);
			break;
		case R.id.tab_channels:
			mViewPage.setCurrentItem(1, true);
			break;
		case R.id.tab_details:
			mViewPage.setCurrentItem(2, true);
			break;
		case R.id.sendmsg_layout:
			// Opens a chat with the viewed user.
			ChatUtils.startChatWith(getActivity(),ResourceManager.mUserProfile);
			break;
		case R.id.like_layout:
			// isLike 0 or 2 starts a follow and any other value unfollows. Follow adds 1 and
			// unfollow subtracts 1, so 0 goes to 1 and back, and 2 goes to 3 and back.
			// UpdataUIforLike uses the same 0-or-2 test, so after a success the button shows the
			// opposite action.
			if (ResourceManager.mUserProfile.isLike == 0 || ResourceManager.mUserProfile.isLike == 2){
				followUser();
			}else{
				cancelAttentedUser();
			}
			break;
		}
	}
	
	private void followUser(){
		new Thread() {
			public void run() {
				// Only a successful call changes isLike and notifies handler. A failure leaves the
				// button as it is with no message.
				boolean flag = CommonUtils.followUser(getActivity(), ResourceManager.mMyProfile.userId, ResourceManager.mUserProfile);
				if(flag ){
					ResourceManager.mUserProfile.isLike ++;
					handler.sendEmptyMessage(FOLLOWUSER_SUCC);
					UserProfileDB.instance().updateUserProfile(ResourceManager.mUserProfile);
				}
			}
		}.start();
	}
	
	private void cancelAttentedUser(){
		new Thread() {
			public void run() {
				boolean flag = CommonUtils.cancelAttentedUser(ResourceManager.mMyProfile.userId, ResourceManager.mUserProfile.userId);
				if(flag){
					ResourceManager.mUserProfile.isLike --;
					handler.sendEmptyMessage(FOLLOWUSER_SUCC);
					UserProfileDB.instance().updateUserProfile(ResourceManager.mUserProfile);
				}
			}
		}.start();
	}

	/**
	 * Redraws everything from the shared profile and does nothing once the fragment is detached.
	 * It ends by fading out the loading overlay.
	 */
	protected void UpdataUIforAll() {
		if (isAdded()) {
			updataUSERICON();
			UpdataUIforLike();
			
			SpannableString nicknameString = FaceConversionUtil.getInstace().
					getExpressionStringForComments(getActivity(), myprofile_name_txt, 
							ResourceManager.mUserProfile.userNote.length() == 0 ?  ResourceManager.mUserProfile.nickname : ResourceManager.mUserProfile.userNote);
			myprofile_name_txt.setText(nicknameString);
			userid_txt.setText("逗逗号: " + ResourceManager.mUserProfile.userId);
			score_txt.setText(ResourceManager.mUserProfile.score+"");
			String signature_str="";
			if (ResourceManager.mUserProfile.signature.length() > 0) {
				// Line breaks are removed so the signature stays on one line, and an empty
				// signature is replaced by a placeholder text.
				signature_str = ResourceManager.mUserProfile.signature.replaceAll("\r|\n", "");
			}else{
				signature_str ="这家伙很懒,什么都没写";
			}
			SpannableString signatureString = FaceConversionUtil.getInstace().getExpressionString(getActivity(), signature_txt, signature_str,9);
			signature_txt.setText(signatureString);
			
			// Status 0 hides the online marker; any other status shows it.
			online_icon.setVisibility(ResourceManager.mUserProfile.status == 0 ? View.GONE : View.VISIBLE);
			UserUtils.setLvIcon(ResourceManager.mUserProfile, lv_icon);
			
			// Index 2 holds the details page. After instantiateItem this is the instance the pager
			// actually shows, so its base info is refreshed in place.
			Fragment_Userprofile_details ftagment = (Fragment_Userprofile_details) mAdapter.mFragments.get(2);
			ftagment.UpdataUIforBaseInfo();
			
			AnimationController mController = new AnimationController();
			mController.fadeOut(loading_layout, 200,0);
		}
	}

	/**
	 * 更新头像
	 */
	private void updataUSERICON() {
		String usericon_Uri = ResourceManager.mUserProfile.profileThumb;
		// Loads the avatar asynchronously with the shared display options from ResourceManager.
		ImageLoader.getInstance().displayImage(usericon_Uri, myprofile_Icon, ResourceManager.instance().options, null);
	}

	private void UpdataUIforLike() {
		if (isAdded()) {
			// The system account keeps the fixed disabled look whatever isLike holds.
			if(ResourceManager.mUserProfile.userId.equals(MainParameter.SYSTEM_ID_00)){
				setLikeLayoutDisable();
			}else{
				if (ResourceManager.mUserProfile.isLike == 0 || ResourceManager.mUserProfile.isLike == 2) {
					like_txt.setText(getString(R.string.fragment_contacts_feedto));
					like_txt.setTextColor(getResources().getColor(R.color.leftmenu_select_on_color));
					like_img.setBackgroundResource(R.drawable.normal_feedto);
					like_layout.setBackgroundResource(R.drawable.activity_userprofile_bottom_button_bg);
				} else {
					like_txt.setText(getString(R.string.fragment_contacts_cancelfeedto));
					like_txt.setTextColor(Color.WHITE);
					like_img.setBackgroundResource(R.drawable.normal_feedto_click);
					like_layout.setBackgroundResource(R.drawable.activity_userprofile_bottom_button_bg_click);
				}
			}
			
		}
	}
	
	/**
	 * Sets a fixed followed label, icon and grey background. Clicks are not blocked here;
	 * initBottom withholds the listener for the system account.
	 */
	private void setLikeLayoutDisable(){
		like_txt.setText("已关注");
		like_txt.setTextColor(getResources().getColor( R.color.leftmenu_text_color));
		like_img.setBackgroundResource(R.drawable.normal_feedto_click);
		like_layout.setBackgroundColor(getResources().getColor(R.color.profile_signature_bg_color));
		
	}

	/**
	 * Builds the three pages once, in the constructor, and the channel page receives the shared
	 * profile at that time. FragmentStatePagerAdapter can hand back a fragment restored by the
	 * manager rather than the one from getItem, so instantiateItem overwrites the list slot and
	 * later lookups reach the page actually shown.
	 */
	public class MyprofilePagerAdapter extends FragmentStatePagerAdapter {

		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyprofilePagerAdapter(FragmentManager fm) {
			super(fm);
			Fragment_Common photosFragment = new Fragment_Userprofile_photos();
			mFragments.add(photosFragment);

			Fragment_Common channelFragment = new Fragment_Channel_Profile();
			((Fragment_Channel_Profile) channelFragment).setData(ResourceManager.mUserProfile);
			mFragments.add(channelFragment);

			Fragment_Common detailsFragment = new Fragment_Userprofile_details();
			mFragments.add(detailsFragment);
		}

		@Override
		public int getCount() {
			// Always 3, because the list is filled in the constructor and only ever replaced slot
			// by slot.
			return mFragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mFragments.set(position, fragment);
			return fragment;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

	}

	@Override
	public void onTextClick(ChatMsgEntity mChatMsgEntity) {
	}

	@Override
	public void onTextClick() {
		startLoading();  
		userDetail(ResourceManager.mUserProfile); 
	}


}

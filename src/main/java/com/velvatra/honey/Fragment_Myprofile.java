/*
 * Shows the signed-in user's own profile: a header with nickname, id, score, signature, avatar,
 * online and level icons, a sign-in button and a task banner, above a four-page ViewPager of child
 * fragments. On creation it loads any cached profile from UserProfileDB into the shared
 * ResourceManager.mMyProfile, draws the header from it, then fetches fresh details on a background
 * thread. Background threads never touch views; they post message codes to handler, which redraws
 * on the UI thread only while the fragment still has an activity. Header tabs and the pager stay
 * in step: a tab click sets the page, and onPageSelected restyles the tabs. The adapter's fragment
 * list is read directly to forward back presses, refresh requests and base-info redraws to child
 * pages.
 */
package com.velvatra.honey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.common.DialogUtils;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.UserUtils;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.customview.CustomEditText;
import com.velvatra.honey.db.TasksDB;
import com.velvatra.honey.db.UserProfileDB;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.QueryUtils;
import com.velvatra.honey.httpUtils.UpdataUtils;

import java.util.ArrayList;

public class Fragment_Myprofile extends Fragment_Common implements View.OnClickListener, ViewPager.OnPageChangeListener{

	/**
	 * Name reported to analytics, paired as page start in onResume and page end in onPause.
	 */
	private String mPageName = "Fragment_Myprofile";

	private RelativeLayout tab_photos;
	private RelativeLayout tab_channels;
	private RelativeLayout tab_likes;
	private RelativeLayout tab_details;
	private ImageView icon_photos;
	private ImageView icon_channels;
	private ImageView icon_likes;
	private ImageView icon_details;

	private MyprofilePagerAdapter mAdapter;
	
	private ViewPager mViewPage;

	private View rootView;
	
	private TextView task_status_txt;
	/**
	 * Message codes sent from worker threads to handler; handler has cases for USERDETAIL_SUCC,
	 * SIGNIN_FAILED and SIGNIN_SUCC only.
	 */
	protected final int USERDETAIL_SUCC=1;
	protected final int USERDETAIL_FAILED=2;
	protected final int SIGNIN_FAILED=4;
	protected final int SIGNIN_SUCC=5;

	private View myprofile_header;//个人资料
	private TextView myprofile_name_txt;
	private TextView userid_txt;
	private TextView signature_txt;
	private RelativeLayout signature_layout;
	private RelativeLayout top_hide_layout;
	private CircleImageView myprofile_Icon;
	private ImageView online_icon,signin_icon,lv_icon;
	private TextView score_txt;
	private RelativeLayout task_layout;
	/**
	 * Kept as a field because the button listeners are created before the dialog exists and read
	 * it only when clicked.
	 */
	private Dialog mShareDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// Fills the shared profile from local storage before any view reads it, so the header can
		// show cached values at once; skipped when no row exists for this user id.
		boolean isExist=UserProfileDB.instance().isUserProfileExist(ResourceManager.mMyProfile.userId);
		if(isExist){
			UserProfileDB.instance().queryUserProfile(ResourceManager.mMyProfile.userId,ResourceManager.mMyProfile);
		}
		// Must be created before initHeader, because updataforDetails, reached from initHeader,
		// reads page 3 from this adapter.
		mAdapter = new MyprofilePagerAdapter(getFragmentManager());

		this.rootView = inflater.inflate(R.layout.fragment_myprofile, null);
		top_hide_layout=(RelativeLayout) rootView.findViewById(R.id.top_hide_layout);
		// When hosted by Activity_Userprofile the top layout is hidden.
		if(getActivity() instanceof Activity_Userprofile){
			top_hide_layout.setVisibility(View.GONE);
		}
		task_status_txt=(TextView) rootView.findViewById(R.id.task_status_txt);
		task_layout=(RelativeLayout) rootView.findViewById(R.id.task_layout);
		// Shown by default; updataTaskStatus hides it again when the stored task status is 2.
		task_layout.setVisibility(View.VISIBLE);
		task_layout.setOnClickListener(this);
		initHeader();

		mViewPage = (ViewPager) rootView.findViewById(R.id.myprofile_pager);
		mViewPage.setAdapter(mAdapter);
		mViewPage.setOnPageChangeListener(this);
		// FragmentStatePagerAdapter adds its page fragments into the container by the container's
		// id, so the pager is given a fixed id derived from a string hash.
		mViewPage.setId("VP".hashCode());
		mViewPage.setCurrentItem(0);
		// With four pages and a limit of 3, every page lies within the limit of any other, so once
		// created none is destroyed when switching tabs.
		mViewPage.setOffscreenPageLimit(3);

		// Started last, after every view exists, since its success message triggers a full header
		// redraw.
		userDetail();
		return rootView;
	}

	/**
	 * Finds the header views, routes their clicks to this fragment's onClick and draws the first
	 * state; onPageSelected(0) has to come after the tab and icon lookups because it dereferences
	 * them.
	 */
	private void initHeader() {
		myprofile_header=rootView.findViewById(R.id.myprofile_header);
		signature_layout=(RelativeLayout) myprofile_header.findViewById(R.id.signature_layout);
		tab_photos=(RelativeLayout) myprofile_header.findViewById(R.id.tab_photos);
		tab_channels=(RelativeLayout) myprofile_header.findViewById(R.id.tab_channels);
		tab_likes=(RelativeLayout) myprofile_header.findViewById(R.id.tab_likes);
		tab_details=(RelativeLayout) myprofile_header.findViewById(R.id.tab_details);
		icon_photos=(ImageView) myprofile_header.findViewById(R.id.icon_photos);
		icon_channels=(ImageView) myprofile_header.findViewById(R.id.icon_channels);
		icon_likes=(ImageView) myprofile_header.findViewById(R.id.icon_likes);
		icon_details=(ImageView) myprofile_header.findViewById(R.id.icon_details);
		onPageSelected(0);
		signature_layout.setOnClickListener(this);
		tab_photos.setOnClickListener(this);
		tab_channels.setOnClickListener(this);
		tab_likes.setOnClickListener(this);
		tab_details.setOnClickListener(this);

		//个资

		myprofile_name_txt=(TextView) myprofile_header.findViewById(R.id.myprofile_name_txt);
		userid_txt=(TextView) myprofile_header.findViewById(R.id.userid_txt);
		score_txt=(TextView) myprofile_header.findViewById(R.id.score_txt);
		signature_txt=(TextView) myprofile_header.findViewById(R.id.signature_txt);
		myprofile_Icon=(CircleImageView) myprofile_header.findViewById(R.id.myprofile_Icon);
		online_icon=(ImageView) myprofile_header.findViewById(R.id.online_icon);
		signin_icon=(ImageView) myprofile_header.findViewById(R.id.signin_icon);
		lv_icon=(ImageView) myprofile_header.findViewById(R.id.lv_icon);

		myprofile_Icon.setOnClickListener(this);
		signin_icon.setOnClickListener(this);
		// Draws at once from whatever mMyProfile holds now, cached or from an earlier fetch.
		UpdataUIforAll();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the action bar menu so this fragment's settings item replaces items left by
		// another screen.
		getActivity().supportInvalidateOptionsMenu();
		MobclickAgent.onPageStart(mPageName); //统计页面
		// Redraws on return, since other screens such as the avatar cropper can change the shared
		// profile while this one is paused.
		UpdataUIforAll();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); 
	}

	/**
	 * Clears the menu and adds a single always-shown settings item with id 323, the id
	 * topmenu_control matches; the isAdded guard is needed because getResources requires an
	 * attached fragment.
	 */
	@Override
	public void onCreateOptionMenu(Menu menu) {
		if (!isAdded())
			return;
		menu.clear();
		(menu.add(0, 323, 1,getResources().getString(R.string.topmenu_setting))).setIcon(R.drawable.topmenu_setting).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	protected void topmenu_control(int num) {
		switch(num){
		// 323 is the id given to the settings item in onCreateOptionMenu.
		case 323:
			getActivity().startActivity(new Intent(getActivity(),Activity_Setting.class));
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
			break;
		default:
			break;
		}
	}

	public void shareToOthers(){
		getActivity().startActivity(new Intent(getActivity(),Dialog_Share.class));
	}
	/**
	 * Builds a custom dialog that outside touches cannot close; its text is passed through
	 * FaceConversionUtil so bracketed emoticon codes in it render as images. OK launches
	 * Dialog_Share, Cancel only dismisses.
	 */
	public void startShareToOthers() {
		final  AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		View v=LayoutInflater.from(getActivity()).inflate(R.layout.normal_startshareto_dialog, null);
		TextView content_txt=(TextView) v.findViewById(R.id.content_txt);
		SpannableString mContentString=FaceConversionUtil.getInstace().getExpressionStringForComments(getActivity(),content_txt, "邀请你的小伙伴加入逗萌会更好玩,还有积分相送哦[开心],(邀请成功要选择返回逗萌)");
		content_txt.setText(mContentString);
		Button btn_ok=(Button)v.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToOthers();
				// The dialog stays up for 200 ms after the share screen is launched and is
				// dismissed afterwards by a Handler on the UI thread.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mShareDialog.dismiss();
					}
				}, 200);

			}
		});
		Button btn_cancel=(Button) v.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					mShareDialog.dismiss();
			}
		});

		builder.setView(v);
		// Assigned before show, so by the time either button can be clicked the field already
		// holds this dialog.
		mShareDialog=	builder.create();
		mShareDialog.setCanceledOnTouchOutside(false);
		mShareDialog.show();
	
	}


	/**
	 * Forwards the back press to the visible child page; its return value tells the caller whether
	 * the event was consumed.
	 */
	@Override
	public boolean onBackPressed() {
		Fragment_Common fragment = (Fragment_Common) mAdapter.mFragments.get(mViewPage.getCurrentItem());
		return fragment.onBackPressed();
	}

	/**
	 * Keeps its own list of the four page fragments, built up front in the order photos, channels,
	 * likes, details; these indexes are the page numbers 0 to 3 used by onClick, onPageSelected
	 * and updataforDetails.
	 */
	public class MyprofilePagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyprofilePagerAdapter(FragmentManager fm) {
			super(fm);
			Fragment fragment = new Fragment_Myprofile_photos();
			mFragments.add(fragment);
			Fragment fragment2 = new Fragment_Channel_Profile();
			((Fragment_Channel_Profile)fragment2).setData(ResourceManager.mMyProfile);
			mFragments.add(fragment2);
			Fragment fragment3 = new Fragment_Myprofile_likes();
			mFragments.add(fragment3);
			Fragment fragment4 = new Fragment_Myprofile_details();
			mFragments.add(fragment4);
		}
		@Override
		public int getCount() {
			return mFragments.size();
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a state restore the base class can return a fragment recreated by the
			// FragmentManager instead of the one built in the constructor; writing it back keeps
			// mFragments pointing at the live instance that the outer class casts and calls.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mFragments.set(position, fragment);
			return fragment;
		}
		@Override
		public Fragment getItem(int position) {
			// The base class calls this only when no fragment exists yet for the position, and it
			// hands over the pre-built one.
			return mFragments.get(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * The selected tab gets a transparent background and its "_select" icon, the other three get
	 * normal_selector and their plain icons; other positions change nothing. initHeader calls it
	 * with 0 to set the starting look.
	 */
	@Override
	public void onPageSelected(int arg0) {
		switch(arg0) {
		case 0:
			tab_photos.setBackgroundColor(0);
			tab_channels.setBackgroundResource(R.drawable.normal_selector);
			tab_likes.setBackgroundResource(R.drawable.normal_selector);
			tab_details.setBackgroundResource(R.drawable.normal_selector);
			icon_photos.setBackgroundResource(R.drawable.profile_photo_select);
			icon_channels.setBackgroundResource(R.drawable.profile_channel);
			icon_likes.setBackgroundResource(R.drawable.profile_like);
			icon_details.setBackgroundResource(R.drawable.profile_profile);
			break;
		case 1:
			tab_channels.setBackgroundColor(0);
			tab_photos.setBackgroundResource(R.drawable.normal_selector);
			tab_likes.setBackgroundResource(R.drawable.normal_selector);
			tab_details.setBackgroundResource(R.drawable.normal_selector);
			icon_photos.setBackgroundResource(R.drawable.profile_photo);
			icon_channels.setBackgroundResource(R.drawable.profile_channel_select);
			icon_likes.setBackgroundResource(R.drawable.profile_like);
			icon_details.setBackgroundResource(R.drawable.profile_profile);
			break;
		case 2:
			tab_likes.setBackgroundColor(0);
			tab_photos.setBackgroundResource(R.drawable.normal_selector);
			tab_channels.setBackgroundResource(R.drawable.normal_selector);
			tab_details.setBackgroundResource(R.drawable.normal_selector);
			icon_photos.setBackgroundResource(R.drawable.profile_photo);
			icon_channels.setBackgroundResource(R.drawable.profile_channel);
			icon_likes.setBackgroundResource(R.drawable.profile_like_select);
			icon_details.setBackgroundResource(R.drawable.profile_profile);
			break;
		case 3:
			tab_details.setBackgroundColor(0);
			tab_photos.setBackgroundResource(R.drawable.normal_selector);
			tab_channels.setBackgroundResource(R.drawable.normal_selector);
			tab_likes.setBackgroundResource(R.drawable.normal_selector);
			icon_photos.setBackgroundResource(R.drawable.profile_photo);
			icon_channels.setBackgroundResource(R.drawable.profile_channel);
			icon_likes.setBackgroundResource(R.drawable.profile_like);
			icon_details.setBackgroundResource(R.drawable.profile_profile_select);
			break;
		default:break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.myprofile_Icon:
			ResourceManager.isUserProfileUpdata=false;
			startActivity(new Intent(getActivity(),Activity_Usericon_cropper.class));	
			break;
		case R.id.tab_photos:
			mViewPage.setCurrentItem(0,true);
			break;
		case R.id.task_layout: 
			getActivity().startActivity(new Intent(getActivity(),Activity_Task.class));
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
			break;
		case R.id.signature_layout:
			setSignature(getResources().getString(R.string.fragment_myprofile_signature_note));
			break;
		case R.id.signin_icon:
			signin();
			break;
		case R.id.tab_channels:
			mViewPage.setCurrentItem(1,true);
			break;
		case R.id.tab_likes:
			mViewPage.setCurrentItem(2,true);
			break;
		case R.id.tab_details:
			mViewPage.setCurrentItem(3,true);
			break;
		default:break;
		}
	}

	/**
	 * Returns without action when preferences already record a sign-in. Otherwise the icon
	 * switches to the signed look before the server answers, and SIGNIN_FAILED restores the button
	 * selector. A result of 0 or more counts as success and travels in arg1 to handler, which
	 * forwards it as the SCORE extra.
	 */
	private void signin() {//签到
		boolean isSignined=SharedPreferencesUtils.isSignined(getActivity());
		if(!isSignined){
			signin_icon.setBackgroundResource(R.drawable.signined);
			// Captured on the UI thread so the worker can still save the status even if
			// getActivity returns null by the time the server replies.
			final FragmentActivity activity=getActivity();
			new Thread(){
				@Override
				public void run() {
					int flag=CommonUtils.sign(ResourceManager.mMyProfile.userId);
					if(flag<0){
						handler.sendEmptyMessage(SIGNIN_FAILED);
					}else{
						Message msg =new Message();
						msg.what=SIGNIN_SUCC;
						msg.arg1=flag;
						handler.sendMessage(msg);
						// Saved only after success; on failure preferences stay unchanged and the
						// sign-in button can be pressed again.
						SharedPreferencesUtils.saveSigninStatus(activity);
						//签到成功
					}
				}
			}.start();
		}
	}

	/**
	 * Opens an edit dialog prefilled with the current signature rendered with emoticons;
	 * LengthFilter caps input at 30 characters. OK hands the text to updateUserStatus, Cancel only
	 * dismisses.
	 */
	private void setSignature(String title) {//设置个人签名
		View view =DialogUtils.customViewWithFace(getActivity(), title);
		final CustomEditText lab_dialog=(CustomEditText) view.findViewById(R.id.lab_dialog);
		lab_dialog.setFilters(new InputFilter[] {
			new InputFilter.LengthFilter(30),  });
		SpannableString signatureString=	FaceConversionUtil.getInstace().getExpressionString(getActivity(), lab_dialog, ResourceManager.mMyProfile.signature);
		lab_dialog.setTexts(signatureString);
		Dialog dialog=	new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setView(view)
		.setPositiveButton(getResources().getString(R.string.normal_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String content=lab_dialog.getText().toString();
				updateUserStatus(content);
			}
		})
		.setNegativeButton(getResources().getString(R.string.normal_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Uploads on a worker thread; only on success does it change the shared signature, request a
	 * redraw and write the profile to the local database. On failure nothing changes and no
	 * message is sent, while the dialog has already closed.
	 */
	private void updateUserStatus(final String content) {
		new Thread(){
			@Override
			public void run() {
				boolean flag=UpdataUtils.updateUserStatus(getActivity(), content);
				if(flag){
				// Set before the message is sent so the redraw on the UI thread reads the new
				// value.
				ResourceManager.mMyProfile.signature=content;
				handler.sendEmptyMessage(USERDETAIL_SUCC);
				UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);
				}
			}
		}.start();
	}
    /**
     * Redraws the task banner, then the avatar, then the text fields; the last two read
     * mMyProfile.
     */
    protected void UpdataUIforAll() {//设置列表页面头部显示
    	updataTaskStatus();
        updataUSERICON();
        updataforDetails();//更新文字信息
    }	
	
	/**
	 * Created with the fragment on the UI thread, so messages posted from worker threads run
	 * there; the getActivity check drops messages that arrive after the fragment has left its
	 * activity.
	 */
	protected Handler handler = new Handler(){ 
		@Override 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(getActivity()==null)
				return;
			switch(msg.what){

			case USERDETAIL_SUCC:
				UpdataUIforAll();
				break;
			case SIGNIN_FAILED:
				signin_icon.setBackgroundResource(R.drawable.btn_signin_selector);
				break;
			case SIGNIN_SUCC:
				// Shows the score currently held in mMyProfile, then opens Dialog_Task_Win with
				// task id 10000 and the value the server returned for the sign-in.
				score_txt.setText(ResourceManager.mMyProfile.score+"");
				Intent intent=new Intent(getActivity(),Dialog_Task_Win.class);
				intent.putExtra("TASKID",10000);
				intent.putExtra("SCORE",msg.arg1);
				getActivity().startActivity(intent);
				break;

			}}}; 

	/**
	 * Line breaks are stripped from nickname and signature so each fits the header; an empty
	 * signature shows a prompt text in a different color instead. The online icon is hidden only
	 * when status is 0, and the sign-in icon follows the stored preference. Ends by asking the
	 * details page to redraw its base information.
	 */
	protected void updataforDetails() {
		SpannableString nicknameString=	FaceConversionUtil.getInstace().getExpressionStringForComments(getActivity(),myprofile_name_txt,ResourceManager.mMyProfile.nickname.replaceAll("\r|\n", ""));
		myprofile_name_txt.setText(nicknameString);
		userid_txt.setText("逗逗号: "+ResourceManager.mMyProfile.userId);
		score_txt.setText(ResourceManager.mMyProfile.score+"");
		if(ResourceManager.mMyProfile.signature.length()>0) {
			String signature_str=ResourceManager.mMyProfile.signature.replaceAll("\r|\n", "");
			SpannableString signatureString=	FaceConversionUtil.getInstace().getExpressionString(getActivity(),signature_txt,signature_str, 9);
			signature_txt.setText(signatureString);
			signature_txt.setTextColor(getActivity().getResources().getColor(R.color.leftmenu_text_color));
		}else{
			signature_txt.setText("点击编辑个性签名");
			signature_txt.setTextColor(getActivity().getResources().getColor(R.color.leftmenu_select_on_color));
		}
		online_icon.setVisibility(ResourceManager.mMyProfile.status==0?View.GONE:View.VISIBLE);
		boolean isSignined=SharedPreferencesUtils.isSignined(getActivity());
		signin_icon.setBackgroundResource(isSignined?R.drawable.signined:R.drawable.btn_signin_selector);
		UserUtils.setLvIcon(ResourceManager.mMyProfile,lv_icon);
		// Index 3 is the details page in the adapter's construction order; the cast depends on
		// that order.
		Fragment_Myprofile_details fragment = (Fragment_Myprofile_details)mAdapter.mFragments.get(3);
		fragment.UpdataUIforBaseInfo();
	}

	/**
	 * Loads the avatar thumbnail through ImageLoader with the shared display options; the call
	 * returns before the image arrives.
	 */
	private void updataUSERICON() {
		String usericon_Uri=ResourceManager.mMyProfile.profileThumb;
		ImageLoader.getInstance().displayImage(usericon_Uri, myprofile_Icon,ResourceManager.instance().options);
	}

	/**
	 * Status 0 and 1 show the banner with different colors and texts, 2 hides it, and any other
	 * value leaves the banner as it was; the isAdded guard is needed because getResources requires
	 * an attached fragment.
	 */
	private void updataTaskStatus() {
		if (!isAdded())
			return;
		int alltaskstatus=TasksDB.instance().queryAllTaskStatus();
		switch(alltaskstatus) {
		case 0:
			task_layout.setVisibility(View.VISIBLE);
			task_layout.setBackgroundColor(getResources().getColor(R.color.profile_top_task_layout_bg_color_01));
			task_status_txt.setText("你有新的任务,戳这里领取!");
			break;
		case 1:
			task_layout.setVisibility(View.VISIBLE);
			task_layout.setBackgroundColor(getResources().getColor(R.color.profile_top_task_layout_bg_color));
			task_status_txt.setText("任务圆满完成，快去领奖励吧!");
			break;
		case 2:
			task_layout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills mMyProfile from the server on a worker thread. On success the redraw message goes out
	 * before the database write, so the UI does not wait for storage; the profile is then updated
	 * if a row exists for this user id and inserted otherwise, so the stored profile is updated
	 * rather than added again.
	 */
	private void userDetail() {
		new Thread(){
			@Override
			public void run() {
				boolean flag=QueryUtils.userDetail(ResourceManager.mMyProfile);
				if(flag){
					handler.sendEmptyMessage(USERDETAIL_SUCC);
					boolean isExist=UserProfileDB.instance().isUserProfileExist(ResourceManager.mMyProfile.userId);//保存个人资料
					if(isExist){
						UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);
					}else{
						UserProfileDB.instance().addUserProfile(ResourceManager.mMyProfile);
					}
				}else{
					handler.sendEmptyMessage(USERDETAIL_FAILED);
				}
			}
		}.start();
	}

	/**
	 * Forwards a refresh to whichever child page is currently visible, through refreshFromTab.
	 */
	protected void refreshLoacal() {
		Fragment_Common fragment = (Fragment_Common) mAdapter.mFragments.get(mViewPage.getCurrentItem());
		fragment.refreshFromTab();
	}
}

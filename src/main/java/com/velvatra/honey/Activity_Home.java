/*
 * Hosts the app's main screen: four tab fragments (home feed, explore, chats, my profile) share
 * one content frame and are switched by hiding the current one and showing or adding the next,
 * each under a fixed tag. onCreate resets any old chat connection, registers a connection-creation
 * hook that attaches the connection and chat listeners, starts the network/online service, sets
 * the push alias, syncs the block list and checks for updates. Callbacks from other threads
 * (updataUI, connection events, broadcasts) are turned into messages for `handler`, which updates
 * XmppTool.connectStatus and the tab badges on the main thread. `currentFragment` is the shared
 * state that tab switching, the options menu and the back key all read.
 */
package com.velvatra.honey;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.velvatra.honey.chat.MyChatManagerListener;
import com.velvatra.honey.chat.XmppTool;
import com.velvatra.honey.common.ActivityChangeUtils;
import com.velvatra.honey.common.DialogUtils;
import com.velvatra.honey.common.HomeListenerCallBack;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.MenuInfo;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.CustomActionbarLayout;
import com.velvatra.honey.customview.TabMenuLayout;
import com.velvatra.honey.db.ChatsDB;
import com.velvatra.honey.db.ContactsDB;
import com.velvatra.honey.db.UserProfileDB;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.QueryUtils;
import com.velvatra.honey.task.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 主界面
 * 
 */

public class Activity_Home extends Activity_Base implements HomeListenerCallBack{

	/**
	 * Tags under which each fragment is added; the restore path and changeFragment look fragments
	 * up by these, so each tag must stay unique and unchanged.
	 */
	private String TAG_HOME = "home", TAG_CHATS = "chats", TAG_EXPLORES = "explore", TAG_MYPROFILES = "myprofile";
    
	private TabMenuLayout tabs_layout;
	private CustomActionbarLayout customActionBar_home,customActionBar_explore;
	/**
	 * The fragment now on screen. changeFragment hides it before showing the next one, and the
	 * menu, item clicks and back press are routed to it by identity.
	 */
	public  Fragment_Common currentFragment;
	public  Fragment_Home fragment_Home;
	public Fragment_Explores fragment_findusers;
	public  Fragment_Chats fragment_Chats;
	public  Fragment_Home_Feed fragment_Feed;
	public Fragment_Myprofile fragment_Myprofile;
	public ActionMode mMode;
	private ImageView top_thread;
	private CharSequence mTitle;
	public ArrayAdapter<CharSequence> mNavigationAdapter;
	private MyChatManagerReceiver receiver;
	private ScreenBroadcastReceiver mScreenReceiver;
	private SmackAndroid mSmackAndroid;
	/**
	 * `toast` and `curtime` drive the press-back-twice-to-leave logic in exit(); curtime stays 0
	 * until the first press.
	 */
	private Toast toast = null;
	private long curtime = 0;
	/**
	 * Keeps showlocked() to a single run when several ISSHIELD messages arrive.
	 */
	private boolean isAccountLocked = false;
	public boolean isFragment_KeyBook_CheckPassword = true;
	public boolean isList = true;
	public boolean isSettingMenu = false;
	public boolean isSlideMenuChange = false;
	/**
	 * Handler message codes. The first three values are also stored in XmppTool.connectStatus, and
	 * they match the status values of setSubTitleWithStatus: 0 connecting, 1 offline, anything
	 * else online.
	 */
	protected final int CONNECTTING = 0, CONNECT_ERROR = 1, CONNECT_SUCC = 2,
			ISSHIELD = 3, ISNEEDBEEANIM = 4, ISLASTCONTACT = 5,
			SHOWNEWFEEDSNOTICE = 6, SHOWEXPLORENOTICE = 7, PUBLICDYNAMIC = 8,UPDATAUIFORFRAGMENT_MYPROFILE = 9,
			UPDATAUIFORFRAGMENT_CHATS = 10,STARTSHARETOOTHERS = 11, SHOWTABNOTICE = 13,MSG_SET_ALIAS = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(9L);
		setContentView(R.layout.activity_main);
		MobclickAgent.updateOnlineConfig(Activity_Home.this);
		// The flag defaults to false. When set, the guide activity opens on top while this screen
		// is still built underneath it.
		boolean isNewUser = this.getIntent().getBooleanExtra("NEWUSER", false);
		if (isNewUser) {// 新用户 推荐引导
			startActivity(new Intent(this, Activity_Recommend_Guide.class));
			overridePendingTransition(R.anim.slide_in_from_right,
					android.R.anim.fade_out);
		}
		initMainView();
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		//清除旧连接并停止服务
		try{
			// Any failure here is ignored, so startup goes on when there is no previous connection
			// or service. Clearing happens before SmackAndroid.init and the creation listener are
			// set up.
			XmppTool.getInstance().clearCon();
			stopService(new Intent(this, Service_NetAndOnlineStatus.class));
		}catch(Exception e1){}
		mSmackAndroid = SmackAndroid.init(this);
		// Static registration: every XMPPConnection created after this gets mlistener and a fresh
		// chat listener. onDestroy removes it.
		XMPPConnection.addConnectionCreationListener(connectionCreationListener);
		
		//锁屏开屏广播接收
		mScreenReceiver = new ScreenBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// Only the unlock event is watched. ScreenBroadcastReceiver answers it with a chat
		// heartbeat check.
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mScreenReceiver, filter);
		ResourceManager.bitmapsList.clear();
		top_thread = (ImageView)findViewById(R.id.top_thread);
		RelativeLayout tabs_frame = (RelativeLayout) findViewById(R.id.tabs_frame);
		tabs_frame.setVisibility(View.VISIBLE);
		tabs_layout = (TabMenuLayout) findViewById(R.id.tabs_layout);
		// The tab bar starts on the home tab, which matches the home fragment added below.
		tabs_layout.updataViews(MenuInfo.TABMENU_HOME);
		tabs_layout.setOnTabMenuClickListener(new TabMenuLayout.OnTabMenuClickListener() {
					@Override
					public void onTabMenuLongClickListener(MenuInfo mInfo) {}
					
					@Override
					public void onTabMenuClick(MenuInfo mInfo) {
						// The create tab opens a separate activity, so no fragment switch happens
						// for it.
						if(mInfo.getId() == MenuInfo.TABMENU_DYNAMICCREATE){
							ActivityChangeUtils.startActivity_Dynamic_create(Activity_Home.this,
									null, 0);
						}else{
							changeFragment(mInfo.getId());
						}
					}

					@Override
					public void toTabMenu(MenuInfo mInfo,final int position,final int index) {
						changeFragment(mInfo.getId());
						switch(mInfo.getId()){
							case MenuInfo.TABMENU_EXPLORE:
								// The 200 ms delay lets the transaction that changeFragment
								// committed run before the sub-page is chosen. The null checks
								// cover a fragment that still does not exist.
								new Handler().postDelayed(
										new Runnable() {
											public void run() {
												if (fragment_findusers != null) {
													fragment_findusers.switchContent(position, true,index);
												}
											}
										}, 200);
								break;
							case MenuInfo.TABMENU_HOME:
								new Handler().postDelayed(
										new Runnable() {
											public void run() {
												if (fragment_Home != null&&fragment_Home.mViewPage != null) {
													fragment_Home.mViewPage.setCurrentItem(position, true);
												}
											}
										}, 200);
								break;
						}
					}

				});

		mTitle = tabs_layout.getTabMenuTitle();
		// Keeps currentFragment non-null. On a fresh start it is replaced by the home fragment
		// below. On a restore it is replaced by the restored home fragment.
		currentFragment = new Fragment_Common();
		// On a fresh start the action bar is set up here. On a restore it keeps whatever state the
		// framework brought back.
		if (null == savedInstanceState) {
			// 首次启动直接显示为首页，恢复时Fragment由系统自动保存
			showActionBarType();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragment_Home = new Fragment_Home();
			currentFragment = fragment_Home;
			fragment_Home.setActionBar(customActionBar_home);
			// Added under TAG_HOME so the restore branch and changeFragment can find it again.
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment_Home, TAG_HOME).commit();
			supportInvalidateOptionsMenu();
		} else {
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragment_Home = (Fragment_Home) fragmentManager.findFragmentByTag(TAG_HOME);
			fragment_findusers = (Fragment_Explores) fragmentManager.findFragmentByTag(TAG_EXPLORES);
			fragment_Chats = (Fragment_Chats) fragmentManager.findFragmentByTag(TAG_CHATS);
			fragment_Myprofile = (Fragment_Myprofile) fragmentManager.findFragmentByTag(TAG_MYPROFILES);
			Fragment_Common[] restored = {fragment_Home, fragment_findusers, fragment_Chats, fragment_Myprofile};
			// support-v4 r7 does not save hidden states, so every restored fragment comes back
			// shown. The tabs start at home again, so only the home fragment stays shown.
			if (fragment_Home != null) currentFragment = fragment_Home;
			FragmentTransaction ft = fragmentManager.beginTransaction();
			for (Fragment_Common f : restored) {
				// The home fragment is left visible. Any of the others that the fragment manager
				// brought back is hidden in one transaction.
				if (f != null && f != fragment_Home) ft.hide(f);
			}
			ft.commit();
		}
		//初始化表情
		if (!FaceConversionUtil.getInstace().isParseDataOver()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					FaceConversionUtil.getInstace().getFileText(getApplication());
				}
			}).start();
		}
		// Must run before setAlias(): it loads ResourceManager.mMyProfile when that is null, and
		// setAlias reads mMyProfile.userId.
		registerReceiver();
		//设置推送别名
		setAlias();
		// The user's task rows, which every TasksDB update needs, stand before the first post, like or share.
		Task.initTaskDB();
		queryBlockUsers();
		checkNewVersion();
		// Registers this activity as the HomeListenerCallBack that updataUI calls reach. onDestroy
		// unregisters it.
		MyApplication.getInstance().addHomeCallbackObject(this);
	}
	/**
	 * The alias is set through `handler` with the user id as payload. If mAliasCallback gets code
	 * 6002, it resends the same message 60 000 ms later, and keeps doing so until another result
	 * code comes back.
	 */
	private void setAlias(){
		JPushInterface.init(getApplicationContext());
		handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, ResourceManager.mMyProfile.userId));
	}
	private void registerReceiver(){
		// After a process restart the shared profile can be null. It is rebuilt from the logged-in
		// user id in preferences and filled from the local profile database.
		if(ResourceManager.mMyProfile == null){
			String userId = SharedPreferencesUtils.getLoginUserId(getApplicationContext());
			ResourceManager.mMyProfile = new UserProfile();
			UserProfileDB.instance().queryUserProfile(userId,ResourceManager.mMyProfile);
		}
		// The status is set to connecting before the service starts, and it stays so until
		// mlistener reports a result through the handler.
		XmppTool.connectStatus = CONNECTTING;
		receiver = new MyChatManagerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MainParameter.MYCHATMANAGER_ACTION);
		registerReceiver(receiver, filter);
		Intent serInt = new Intent(this, Service_NetAndOnlineStatus.class);
		startService(serInt);
    }
	private void checkNewVersion(){
		//友盟升级提示
		UmengUpdateAgent.update(this);
		// 关闭自动弹窗，由回调处理
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					boolean isNEVER_RATE = getSharedPreferences("NEVER_RATE",0).getBoolean("NEVER_RATE", false);
					if(!isNEVER_RATE){
						DialogUtils.showUpdateDialog(Activity_Home.this);
					}
					break;
				}
				UmengUpdateAgent.setUpdateListener(null);
			}
		});
	}
	/**
	 * Runs on a worker thread, asking for page 1 with up to 10000 entries. On success (flag >= 0)
	 * it replaces the stored type-3 contacts with the server list. On failure it falls back to the
	 * database only if the in-memory list is empty. Otherwise it returns and keeps the current
	 * list, so a list of 5 stays as it is.
	 */
	private void queryBlockUsers(){
		if(ResourceManager.mMyProfile != null){
			new Thread() {
				public void run() {
					ArrayList<UserProfile> blockUsers = new ArrayList<UserProfile>();
					int flag = QueryUtils.getBlockUsers(ResourceManager.mMyProfile.userId, 1, 10000, blockUsers);
					if(flag >= 0){
						ContactsDB.instance().deleteContact(3);
						for(int i = 0;i<blockUsers.size();i++){
							ContactsDB.instance().addContact(blockUsers.get(i), 3);
						}
					}else{
						if(ResourceManager.blockUsers.size() == 0){
							ContactsDB.instance().queryContacts(3, blockUsers);
						}else{
							return;
						}
					}
					// The shared in-memory block list is replaced only after a result was chosen,
					// and this runs on the worker thread.
					ResourceManager.blockUsers.clear();
					ResourceManager.blockUsers.addAll(blockUsers);
				}
			}.start();
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only the my-profile and chats tabs add menu items, and identity against currentFragment
		// picks which one.
		if(currentFragment == fragment_Myprofile){
			fragment_Myprofile.onCreateOptionMenu(menu);
		}else if(currentFragment == fragment_Chats){
			fragment_Chats.onCreateOptionMenu(menu);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			// The action bar's home button behaves like the back key. Every item counts as
			// handled, since true is returned.
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				if(currentFragment == fragment_Myprofile){
					fragment_Myprofile.topmenu_control(item.getItemId());
				}else if(currentFragment == fragment_Chats){
					fragment_Chats.topmenu_control(item.getItemId());
				}
			break;
		}
		return true;
	}
	/**
	 * 最新、最热、我的 设置ActionBar 不相同
	 */
	private void showActionBarType() {
		// The home and explore tabs use their own custom views. Every other
		// tab uses the standard title bar.
		if(tabs_layout.getTabMenuId() == MenuInfo.TABMENU_HOME){
        	setHomeCustomActionbar();
        }else if(tabs_layout.getTabMenuId() == MenuInfo.TABMENU_EXPLORE){
        	setExploreCustomActionbar();
        }else{
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setDisplayShowCustomEnabled(false);
			// The standard-title tabs show the top strip. changeFragment hides it again for the
			// home and explore tabs.
			top_thread.setVisibility(View.VISIBLE);
			mTitle = tabs_layout.getTabMenuTitle();
			if(tabs_layout.getTabMenuId() == MenuInfo.TABMENU_MYPROFILE)
			   setTitle(getString(R.string.userinfo_title));
			else
				setTitle(mTitle);
		}
	}
	private void setHomeCustomActionbar(){
	    // The custom bar is built once and reused. Its click listener is set again on every call.
	    if(customActionBar_home == null){
	    	customActionBar_home = new CustomActionbarLayout(Activity_Home.this);
	    	customActionBar_home.init(this,MenuInfo.TABMENU_HOME);
	    }
	    customActionBar_home.setOnCustomActionbarClickListener(new CustomActionbarLayout.OnCustomActionbarClickListener() {
			
			@Override
			public void onRightMenuClick() {
				startActivity(new Intent(Activity_Home.this,Activity_SearchUser.class));
				overridePendingTransition(R.anim.slide_in_from_right,android.R.anim.fade_out);
			}
			
			@Override
			public void onMenuPosition(int position) {
				// Position changes are forwarded only while the home tab is selected, so a stale
				// bar does not drive a hidden fragment.
				if(tabs_layout.getTabMenuId() == MenuInfo.TABMENU_HOME){
				  fragment_Home.switchContent(position);
				}
			}
			
			@Override
			public void onLeftMenuClick() {}
		});
	    
	    // The standard home icon and title are switched off before the custom view is shown in
	    // their place.
	    getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setCustomView(customActionBar_home);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}
	private void setExploreCustomActionbar(){
	    if(customActionBar_explore == null){
	    	customActionBar_explore = new CustomActionbarLayout(Activity_Home.this);
	    	customActionBar_explore.init(this,MenuInfo.TABMENU_EXPLORE);
	    }
	    // Brings the explore red mark into line with the stored preference as soon as the bar
	    // exists.
	    showExploreNotice();//显示热门的红色提示
	    customActionBar_explore.setOnCustomActionbarClickListener(new CustomActionbarLayout.OnCustomActionbarClickListener() {
			
			@Override
			public void onRightMenuClick() {}
			
			@Override
			public void onMenuPosition(int position) {
				if(tabs_layout.getTabMenuId() == MenuInfo.TABMENU_EXPLORE){
					// Passes -1 as the index, as publicDynamics does for its own switch.
					fragment_findusers.switchContent(position, true,-1);
				}
			}
			
			@Override
			public void onLeftMenuClick() {}
		});
	    getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setCustomView(customActionBar_explore);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}
	private void changeFragment(int MenuId){
		//切换tab选项 切换Fragment时候清理一次缓存图片
		ImageLoader.getInstance().clearMemoryCache();
		showActionBarType();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// The branch is chosen by the tab bar's current id, so the tab bar must already show the
		// target tab when this runs.
		switch (tabs_layout.getTabMenuId()) {
			case MenuInfo.TABMENU_EXPLORE: {// 最热
				top_thread.setVisibility(View.GONE);
				// Both the cached reference and the manager lookup must succeed. Otherwise a new
				// fragment is created and added under the tag. Tapping the tab that is already
				// current only refreshes it.
				if (fragment_findusers != null && fragmentManager.findFragmentByTag(TAG_EXPLORES) != null) {
					if (currentFragment != fragment_findusers) {
						ft.hide(currentFragment).show(fragment_findusers).commitAllowingStateLoss();
					}else {
						fragment_findusers.refreshLoacal();
					}
				} else {
					fragment_findusers = new Fragment_Explores();
					// The current fragment is hidden in the same transaction that adds the new
					// one, so only one tab is visible.
					ft.hide(currentFragment).add(R.id.content_frame,fragment_findusers, TAG_EXPLORES).commitAllowingStateLoss();
				}
				fragment_findusers.setActionBar(customActionBar_explore);
				currentFragment = fragment_findusers;
				break;
			}
			case MenuInfo.TABMENU_CHATS: {
				if (fragment_Chats != null&& fragmentManager.findFragmentByTag(TAG_CHATS) != null) {
					if (currentFragment != fragment_Chats) {
						ft.hide(currentFragment).show(fragment_Chats).commitAllowingStateLoss();
						// The chat list is refreshed each time it comes back into view. Tapping it
						// again while it is shown does nothing.
						fragment_Chats.UpdataUIforAll();
					}
				} else {
					fragment_Chats = new Fragment_Chats();
					ft.hide(currentFragment).add(R.id.content_frame,fragment_Chats, TAG_CHATS).commitAllowingStateLoss();
				}
				currentFragment = fragment_Chats;
				break;
			}
			case MenuInfo.TABMENU_MYPROFILE: {// 我的
				if (fragment_Myprofile != null&& fragmentManager.findFragmentByTag(TAG_MYPROFILES) != null) {
					if (currentFragment != fragment_Myprofile) {
						ft.hide(currentFragment).show(fragment_Myprofile).commitAllowingStateLoss();
					}else {
						fragment_Myprofile.refreshLoacal();
					}
				} else {
					fragment_Myprofile = new Fragment_Myprofile();
					ft.hide(currentFragment).add(R.id.content_frame,fragment_Myprofile, TAG_MYPROFILES).commitAllowingStateLoss();
				}
				currentFragment = fragment_Myprofile;
				break;
			}
			case MenuInfo.TABMENU_HOME: {// 主页
				top_thread.setVisibility(View.GONE);
				if (fragment_Home != null&& fragmentManager.findFragmentByTag(TAG_HOME) != null) {
					if (currentFragment != fragment_Home) {
						ft.hide(currentFragment).show(fragment_Home).commitAllowingStateLoss();
					}else{
						fragment_Home.refreshLoacal();
					}
				} else {
					fragment_Home = new Fragment_Home();
					ft.hide(currentFragment).add(R.id.content_frame,fragment_Home, TAG_HOME).commitAllowingStateLoss();
				}
				fragment_Home.setActionBar(customActionBar_home);
				currentFragment = fragment_Home;
				break;
			}
		}
		// Rebuilds the menu so onPrepareOptionsMenu picks up the new currentFragment.
		supportInvalidateOptionsMenu();
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		TextView textview = null;  
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
		   int titleId = getResources().getIdentifier("action_bar_title", "id", "android");  
		   textview = (TextView) findViewById(titleId);
		}else{
		   int titleId = android.R.id.title;
		   textview = (TextView)getWindow().findViewById(titleId);
	    }
		SpannableString mTitleString = FaceConversionUtil.getInstace()
				.getExpressionStringForComments(this,textview,mTitle.toString());
		getSupportActionBar().setTitle(mTitleString);
	}
	public void setSubTitleWithStatus(int status){
		TextView textview = null;  
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
		   int titleId = getResources().getIdentifier("action_bar_subtitle", "id", "android");  
		   textview = (TextView) findViewById(titleId);
		}
	    // Status 0 and 1 clear the online icon, and any other value shows it. The result is built
	    // by the same mapping as the connectStatus codes.
	    if(status == 0){
	    	if(textview != null)
			    textview.setCompoundDrawables(null, null, null, null);
			setSubTitle(" 正在连接中");
		}else if(status == 1){
			if(textview != null)
			    textview.setCompoundDrawables(null, null, null, null);
			setSubTitle(" 离线");
		}else{
			if(textview != null){
				Drawable online = getResources().getDrawable(R.drawable.normal_online);
		        // The icon is scaled to two thirds of its size. A 30×30 minimum gives bounds
		        // 20×20, because the integer division rounds down.
		        online.setBounds(0, 0,online.getMinimumWidth()*2/3,online.getMinimumHeight()*2/3);
			    textview.setCompoundDrawables(online, null, null, null);
			}
			setSubTitle(" 在线");
		}
		supportInvalidateOptionsMenu();//刷新菜单显示
	}
	public void setSubTitle(String subtitle){
		getSupportActionBar().setSubtitle(subtitle);
	}
	@Override
	public void onBackPressed() {
		// The fragment returns true when it handled the key itself, for example by closing an
		// inner view. Otherwise the double-press exit runs.
		if(currentFragment != null && currentFragment.onBackPressed()){
			//first consume
		}else{
			exit();
		}
	}
	/**
	 * The first press, or any press more than 2000 ms after the last recorded one, shows the toast
	 * and records the time. A press within 2000 ms leaves. For example, presses at 10000 and 11500
	 * differ by 1500 and leave, while 10000 and 12500 differ by 2500 and only show the toast
	 * again.
	 */
	private void exit() {
		if (toast == null) {
			toast = Toast.makeText(this, getString(R.string.exitapp),
					Toast.LENGTH_SHORT);
		}
		Date curDate = new Date(System.currentTimeMillis());
		long time = curDate.getTime();
		if (curtime == 0) {
			curtime = time;
			toast.show();
		} else if ((time - curtime) > 2000) {
			curtime = time;
			toast.show();
		} else {
			toast.cancel();
			// The task goes to the background rather than being finished, so this activity and its
			// receivers stay alive.
			moveTaskToBack(true);
			// In the background chat stays connected for a while, and messages show as notifications.
			XmppTool.getInstance().disConnectServer();
			clearLastCaches();
		}
	}
	private void clearLastCaches(){
		new Thread(){
			public void run() {
				Util.clearLastCaches();
			};
		}.start();
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes what onCreate set up: the share SDK, the creation listener, SmackAndroid, the
		// service, both receivers and the callback registration.
		ShareSDK.stopSDK(this);
		XMPPConnection.removeConnectionCreationListener(connectionCreationListener);
        if(mSmackAndroid != null){
        	mSmackAndroid.onDestroy();
        }
		stopService(new Intent(this, Service_NetAndOnlineStatus.class));
        if(receiver != null){
           unregisterReceiver(receiver);
        }
        if(mScreenReceiver != null){
           unregisterReceiver(mScreenReceiver);
        }
        MyApplication.getInstance().delHomeCallbackObject(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		clearAllNotification();
		// The login screen is shown only when the login flag is false and no user id is stored.
		// Then this activity finishes, so the badge and analytics updates are skipped.
		if (!SharedPreferencesUtils.getLoginState(getApplicationContext())&&
				SharedPreferencesUtils.getLoginUserId(getApplicationContext()).equals("")) {
			Intent intent = new Intent(Activity_Home.this,Activity_Login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清空堆栈
			startActivity(intent);
			finish();
		} else {
			/** 更新未读消息 **/
			showTabNotice();
			/** 重新绘制actionbar **/
			supportInvalidateOptionsMenu();
			MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void clearAllNotification() {
		NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		// Clears every notification this app posted, since the user is now looking at the app.
		nm.cancelAll();
	}

	// 我的动态列表 发表新状态后
	public void UpdataUIforFragment_Myprofile() {
		// Refreshes only when the my-profile tab is on screen. Otherwise the list is left as it
		// is.
		if (currentFragment instanceof Fragment_Myprofile) {
			((Fragment_Myprofile) currentFragment).UpdataUIforAll();//动态列表 发表新状态后
		}
	}
	public void publicDynamics(){
		// Goes through the tab bar, which calls back into toTabMenu, selecting sub-page 0 with
		// index -1.
		tabs_layout.switchTabMenu(MenuInfo.TABMENU_HOME, 0, -1);
	}
	public void startShareToOthers(){
		// The share action goes to the profile fragment when that tab is visible. Otherwise a
		// separate share dialog activity opens.
		if (currentFragment instanceof Fragment_Myprofile) {
			((Fragment_Myprofile) currentFragment).startShareToOthers();//分享app
		}else{
			startActivity(new Intent(Activity_Home.this,Dialog_Share.class));
		}
	}
	// 聊天列表 与好友沟通后
	public void UpdataUIforFragment_Chats() {
		// The badges are always updated, while the chat list is refreshed only when it is visible.
		showTabNotice();
		if (currentFragment instanceof Fragment_Chats) {
			((Fragment_Chats) currentFragment).UpdataUIforAll();//更新最后时间，未读消息
		}
	}
	
	private void getFirstResultByFeed(){
		new Thread(){
			@Override
			public void run() {
				QueryUtils.getFirstResultByFeed(Activity_Home.this, ResourceManager.mMyProfile.userId);
			}
		}.start();
	}
	/**
	 * Switches account state through Util.changeAccount, then opens the login screen with
	 * isLocked=true, clearing the activities above it, and finishes this one.
	 */
	private void showlocked(){
		Util.changeAccount(this);
		Intent intent = new Intent(this,Activity_Login.class);
		intent.putExtra("isLocked", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清空堆栈
		startActivity(intent);
		finish();
	}
	public class MyChatManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// The extras are handled independently. A shield flag acts only when the profile's
        	// isShield is 1, and it stops all further handling. isLastContact defaults to true,
        	// and false triggers a follow sync. A network-check broadcast while online refetches
        	// the feed, then either cancels the chat timer if the connection is alive or
        	// reconnects.
        	boolean isShield = intent.getBooleanExtra("isShield", false);
        	if(isShield&&ResourceManager.mMyProfile.isShield == 1){
        		handler.sendEmptyMessage(ISSHIELD);
            	return;
        	}
        	boolean isLastContact = intent.getBooleanExtra("isLastContact",true);
        	if(!isLastContact) handler.sendEmptyMessage(ISLASTCONTACT);
        	boolean isFromNetCheck = intent.getBooleanExtra("isFromNetCheck",false);
    		if(isFromNetCheck&&ResourceManager.isNetConnected){
    			getFirstResultByFeed();
    			if(XmppTool.getInstance().isAlived()){
    				Log.e(".........MyChatManagerReceiver", "........cancelTimer.........");
    				XmppTool.getInstance().cancelTimer();
    			}else{
    				XmppTool.getInstance().connServer();
    			}
    		}
        }
    }
	public class ScreenBroadcastReceiver extends BroadcastReceiver{
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        String action = intent.getAction();
		        // Only the unlock action is acted on, matching the filter set in onCreate.
		        if(Intent.ACTION_USER_PRESENT.equals(action)){
		        	//check the heart beat
		        	XmppTool.getInstance().checkAlive();
		        }
		    } 
	}
	/**
	 * Fetches every followed user in one page of size Integer.MAX_VALUE on a worker thread. On
	 * success the stored type-0 contacts are replaced, and on failure the database is left
	 * untouched.
	 */
	protected void getFollowUsers(){
		new Thread(){
			public void run() {
				ArrayList<UserProfile> arrayList_follows = new ArrayList<UserProfile>();
				int users_total = QueryUtils.getFollowUsers(Activity_Home.this,ResourceManager.mMyProfile.userId, 1, Integer.MAX_VALUE,
						arrayList_follows);
				if (users_total >= 0) {//查询成功
					ContactsDB.instance().deleteContact(0);
					for (int i = 0; i < arrayList_follows.size(); i++) {
						ContactsDB.instance().addContact(arrayList_follows.get(i),0);
					}
				}
			}
		}.start();
	}
	public void showTabNotice(){
		newMsgNotify();//未读消息提示
		showExploreNotice();//显示热门的红色提示
	}
	/**
	 * Codes 301 and 303 show the new-feed icon at slot 0 and slot 1, and 302 and 304 hide them.
	 * The tab dot is then worked out from both slots: after 301 then 302, slot 0 is hidden and
	 * slot 1 was never shown, so the dot goes off. The bar is created lazily so a notice can be
	 * recorded before the home tab sets it up.
	 */
	public void showNewFeedsNotice(int home_type){
		if(customActionBar_home == null){
			customActionBar_home = new CustomActionbarLayout(Activity_Home.this);
			customActionBar_home.init(this,MenuInfo.TABMENU_HOME);
		}
		switch(home_type){
			case 301:
				customActionBar_home.showNewIcon(0);
				tabs_layout.showNewFeedNotice(true);
				break;
			case 302:
				customActionBar_home.hideNewIcon(0);
				break;
			case 303:
				customActionBar_home.showNewIcon(1);
				tabs_layout.showNewFeedNotice(true);
				break;
			case 304:
				customActionBar_home.hideNewIcon(1);
				break;
		}
		if(customActionBar_home.isShown(0)||customActionBar_home.isShown(1)){
			tabs_layout.showNewFeedNotice(true);
		}else{
			tabs_layout.showNewFeedNotice(false);
		}
	}
	/**
	 * Posted to the UI thread so callers on any thread can use it. The unread count query also
	 * runs there.
	 */
	public void newMsgNotify(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int count = ChatsDB.instance().queryChatsNewMsgCount(getApplicationContext());
				tabs_layout.showNewChatNotice(count);
			}
		});
	}
	/**
	 * Either view may still be null here, for example when showTabNotice runs before the explore
	 * bar exists. The preference alone decides show or hide.
	 */
	public void showExploreNotice(){
		if(SharedPreferencesUtils.isHotdynamicNeedShown(this)){//显示热门的红色提示
			if(customActionBar_explore != null)
			customActionBar_explore.showNewIcon(1);
			if(tabs_layout != null)
			tabs_layout.showNewExploreNotice(true);
		}else{
			if(customActionBar_explore != null)
			customActionBar_explore.hideNewIcon(1);
			if(tabs_layout != null)
			tabs_layout.showNewExploreNotice(false);
		}
	}
	@Override
	public void switchTabMenu(final int menuId,final int position,final int index){//切换tab
		// The tab switch is posted to the UI thread, since callers may be on background threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tabs_layout.switchTabMenu(menuId, position, index);
			}
		});
	}
	/**
	 * Created while the activity is constructed on the main thread, so every message runs there.
	 * Listeners, receivers and updataUI on other threads route their UI and status changes through
	 * it.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			    case CONNECTTING:
				     XmppTool.connectStatus = CONNECTTING;
				     break;
			    case CONNECT_ERROR:
				     XmppTool.connectStatus = CONNECT_ERROR;
				     break;
			    case CONNECT_SUCC:
				     XmppTool.connectStatus = CONNECT_SUCC;
				     break;
			    case ISSHIELD:
			    	 // Only the first shield message locks the account. Later ones are ignored
			    	 // because the flag is never reset.
			    	 if(!isAccountLocked){
						 isAccountLocked = true;
						 showlocked();//你的帐号已经被锁定
			    	 }
			    	 break;
			    case ISNEEDBEEANIM:
			    	 tabs_layout.setBeeAnim(true);
			    	 break;
			    case ISLASTCONTACT:
			    	getFollowUsers();
			    	break;
			    case SHOWNEWFEEDSNOTICE:
			    	// arg1 carries the 301–304 code from updataUI.
			    	int home_type = msg.arg1;
			    	showNewFeedsNotice(home_type);
			    	break;
			    case SHOWEXPLORENOTICE://显示热门的红色提示
			    	showExploreNotice();
			    	break;
			    case PUBLICDYNAMIC:
			    	publicDynamics();
			    	break;
			    case UPDATAUIFORFRAGMENT_MYPROFILE:
			    	UpdataUIforFragment_Myprofile();
			    	break;
			    case UPDATAUIFORFRAGMENT_CHATS:
			    	UpdataUIforFragment_Chats();
			    	break;
			    case STARTSHARETOOTHERS:
			    	startShareToOthers();
			    	break;
			    case SHOWTABNOTICE:
			    	showTabNotice();
			    	break;
			    case MSG_SET_ALIAS:
					// obj is the alias string, which is the user id from setAlias or the alias
					// echoed back by the retry in mAliasCallback.
					JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
					break;
			}
		}
	};
	@Override
	public void updataUI(int type,org.jivesoftware.smack.packet.Message msg) {
		// A non-null message is a chat event. Type 0 while not yet connected only marks the
		// connection as up. Any other case refreshes the badges unless the sender's local part,
		// the text before '@' (from "123@host/res" it takes "123"), equals ADMIN_ID. So type 0
		// after connecting counts as a normal message.
		if(msg != null){
			if(type == 0&&XmppTool.connectStatus != CONNECT_SUCC){
				handler.sendEmptyMessage(CONNECT_SUCC);
			}else{
				String from = msg.getFrom().split("@")[0];
				if(!from.equals(MainParameter.ADMIN_ID)){
					handler.sendEmptyMessage(SHOWTABNOTICE);
				}
			}
		}else{
			// A null message is a UI event, and each type code maps to one handler message.
			switch(type){
			   case 0://主页“我动态” 
				       handler.sendEmptyMessage(UPDATAUIFORFRAGMENT_MYPROFILE);
				       break;
			   case 1://消息列表有变化
				       handler.sendEmptyMessage(UPDATAUIFORFRAGMENT_CHATS);
			           break;
			   case 2://发布自己的动态
				       handler.sendEmptyMessage(PUBLICDYNAMIC);
			           break;
			   case 9:
				       handler.sendEmptyMessage(ISNEEDBEEANIM);
				       break;
			   case 10://分享app给好友
				       handler.sendEmptyMessage(STARTSHARETOOTHERS);
				       break;
			   case 301://获取我关注的首页动态最新数据
			   case 302:
			   case 303://获取全站首页动态最新数据
			   case 304:
				       // The type code is copied into arg1 so one handler case serves all four
				       // codes.
				       Message msg_ = new Message();
				       msg_.what = SHOWNEWFEEDSNOTICE;
				       msg_.arg1 = type; 
				       handler.sendMessage(msg_);
				       break;
			   case 311://显示热门的红色提示
				       handler.sendEmptyMessage(SHOWEXPLORENOTICE);
				       break;
			   case 1007://完成分享照片任务（在主线程调用）
				       // Unlike the other cases, this shows the dialog directly instead of going
				       // through the handler.
				       DialogUtils.showTaskOverDialog(this, 1007, false);
				       break;
			}
		}
	}
	@Override
	public void updataContactCount(int num00, int num01, int num02, int num03) {}
    
	/**
	 * Only result 6002 is acted on, by scheduling a resend after 60 000 ms. Every other code ends
	 * the alias attempts.
	 */
	private  final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			    case 6002:
				    // 设置别名超时，60秒后重试
				    handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				    break;
			}
		}
	};
	/**
	 * Turns connection events into connectStatus updates through `handler`. A connect starts a
	 * login and authentication marks success. A reconnect sets presence online before marking
	 * success, and closes or failures mark an error.
	 */
	public ConnectionListener mlistener = new ConnectionListener() {
    	@Override
    	public void authenticated(XMPPConnection con) {
    		Log.e("...ConnectionListener", "授权成功");
    		handler.sendEmptyMessage(CONNECT_SUCC);
    	}
    	@Override
    	public void connected(XMPPConnection con) {
    		Log.e("...ConnectionListener", "连接上了");
    		// Login errors, including already-logged-in, are only printed, so the status stays at
    		// whatever it was last set to.
    		try {
    			XmppTool.getInstance().login();
    		} catch (SmackException.AlreadyLoggedInException e1) {
    			e1.printStackTrace();
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    	}
		
    	@Override
    	public void connectionClosed() {
    		Log.e("...ConnectionListener", "连接关闭");
    		handler.sendEmptyMessage(CONNECT_ERROR);
    	}
		
    	@Override
    	public void connectionClosedOnError(Exception e) {
    		Log.e("...ConnectionListener", "连接出错");
    		Log.e("...connectionClosedOnError.........", String.valueOf(e.getMessage()));
    		handler.sendEmptyMessage(CONNECT_ERROR);
    		// A timeout is only logged. The error status has already been sent above.
    		if(e.getMessage() != null && e.getMessage().contains("ETIMEDOUT")){
    			Log.e("...ETIMEDOUT.........", "连接超时");
    		}
    	}
		
    	@Override
    	public void reconnectingIn(int arg0) {
    		Log.e("...ConnectionListener", "重连中");
    		handler.sendEmptyMessage(CONNECTTING);
    	}
		
    	@Override
    	public void reconnectionFailed(Exception arg0) {
    		Log.e("...ConnectionListener", "重连失败");
    		handler.sendEmptyMessage(CONNECT_ERROR);
    	}
		
    	@Override
    	public void reconnectionSuccessful() {
    		Log.e("...ConnectionListener", "重连成功");
    		XmppTool.getInstance().goOnline();
    		handler.sendEmptyMessage(CONNECT_SUCC);
    	}
    };
	/**
	 * For each new connection it attaches mlistener, removes every chat listener already on its
	 * ChatManager, and installs a fresh MyChatManagerListener bound to this activity, also stored
	 * on the application. Errors while removing are ignored and the new listener is still added.
	 */
	private ConnectionCreationListener connectionCreationListener = new ConnectionCreationListener() {
		@Override
		public void connectionCreated(XMPPConnection conn) {
			conn.addConnectionListener(mlistener);
			final ChatManager chatmanager = ChatManager.getInstanceFor(conn);
			try{
				Collection<ChatManagerListener> listeners = chatmanager.getChatListeners();
				Iterator<ChatManagerListener> it = listeners.iterator();
				while (it.hasNext()) {
					ChatManagerListener lis = it.next();
					chatmanager.removeChatListener(lis);
				}
			}catch(Exception e){}
			MyApplication.getInstance().myChatManagerListener = new MyChatManagerListener(Activity_Home.this);
			chatmanager.addChatListener(MyApplication.getInstance().myChatManagerListener);
		}
	};
}

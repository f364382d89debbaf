/*
 * Base activity for screens that host one Fragment_Common in content_frame. Subclasses assign
 * currentFragment; menu preparation, menu clicks and back presses are forwarded to it. The
 * activity registers as a home callback with MyApplication on create and unregisters on destroy.
 * It closes itself on resume when no one is logged in and no user ID is stored.
 */
package com.velvatra.honey;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvatra.honey.common.HomeListenerCallBack;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.face.FaceConversionUtil;

import org.jivesoftware.smack.packet.Message;

public class Activity_Common  extends Activity_Base implements HomeListenerCallBack {
	/**
	 * Set by subclasses. While it is null, the menu gets no fragment items and back goes straight
	 * to the system.
	 */
	public Fragment_Common currentFragment;	
	public final int DEVICE_VERSION = android.os.Build.VERSION.SDK_INT;
	public final int DEVICE_HONEYCOMB = android.os.Build.VERSION_CODES.HONEYCOMB;
	public boolean isFragment_KeyBook_CheckPassword=true;
	
	public boolean isList = true;
	public boolean isSettingMenu = false;
	public boolean isSlideMenuChange = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
		initMainView();
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// 对HOME点击的事件监听
		MyApplication.getInstance().addHomeCallbackObject(this);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The fragment adds its items each time the menu is prepared, which
		// supportInvalidateOptionsMenu triggers.
		if( currentFragment != null ){
			currentFragment.onCreateOptionMenu(menu);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			// Any id other than home is forwarded. Such items come from the fragment in
			// onPrepareOptionsMenu, so currentFragment is set whenever one is chosen.
			currentFragment.topmenu_control(item.getItemId());
			break;
		}
		return true;
	}
	
	@Override
	public void setTitle(CharSequence title) {
		TextView mTitleTextView = null;
		if(android.os.Build.VERSION.SDK_INT >= 11 ){
			int ActionBarTitleId = getResources().getIdentifier("action_bar_title", "id", "android");
			mTitleTextView = (TextView)findViewById(ActionBarTitleId);
		} else {
			int android_R_id_title = android.R.id.title;
			mTitleTextView = (TextView)getWindow().findViewById(android_R_id_title);
		}
		// Unlike the photo picker, this uses the getExpressionStringForComments variant.
		SpannableString mTitleString = FaceConversionUtil.getInstace().getExpressionStringForComments(this, mTitleTextView, title.toString());
		getSupportActionBar().setTitle(mTitleString);
	}
	
	public void setSubTitle(String subtitle){
		getSupportActionBar().setSubtitle(subtitle);
	}
	
	/**
	 * Status 0 leaves the subtitle unchanged. Any other value shows the online icon and text.
	 */
	public void setSubTitleWithStatus(int mStatus){
		if( mStatus == 0 ){
			
		}else{
			// The subtitle view is found by resource name, and only on Honeycomb and later; below
			// that, only the text is set.
			if ( DEVICE_VERSION >= DEVICE_HONEYCOMB ){
				int ActionBarTitleId = getResources().getIdentifier("action_bar_subtitle", "id", "android");
				TextView mTitleTextView = (TextView)findViewById(ActionBarTitleId);
				if( mTitleTextView != null ){
					Drawable zhuangtai = getResources().getDrawable(R.drawable.normal_online);
		            // Scales the icon to two thirds of its minimum size; for example 30x30 becomes
		            // 20x20.
		            zhuangtai.setBounds(0, 0,zhuangtai.getMinimumWidth()*2/3, zhuangtai.getMinimumHeight()*2/3);
					mTitleTextView.setCompoundDrawables(zhuangtai, null, null, null);
				}
			}
			setSubTitle(" 在线");
		}
	}
	
	@Override
	public void onBackPressed() {
		// The fragment returns true when it handled back itself. Then the activity neither closes
		// nor animates.
		if( currentFragment == null || !currentFragment.onBackPressed() ){
			super.onBackPressed();
			overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right); 
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 如果未登录且没有保存的用户ID，则关闭当前页面
		if ( !SharedPreferencesUtils.getLoginState(getApplicationContext()) && SharedPreferencesUtils.getLoginUserId(getApplicationContext()).equals("")) {
			this.finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the addHomeCallbackObject call in onCreate.
		MyApplication.getInstance().delHomeCallbackObject(this);
	}
	
	/**
	 * for Fragment_Myprofile update
	 */
	public void UpdataUIforFragment_Myprofile(){
		if( currentFragment instanceof Fragment_Myprofile ){
			((Fragment_Myprofile)currentFragment).UpdataUIforAll();
		}
	}
	
	/**
	 * 更新界面，类型为0时刷新Fragment_Myprofile
	 */
	@Override
	public void updataUI(int mProcessType , Message msg) {
		// Only type 0 is handled; other types are ignored here.
		switch(mProcessType){
		case 0:
			UpdataUIforFragment_Myprofile();
			break;
		}
	}
	/**
	 * Left empty here; Activity_Contacts overrides it to update its labels.
	 */
	@Override
	public void updataContactCount(int num00, int num01, int num02, int num03) {
		
	}

	@Override
	public void switchTabMenu(int type, int position, int index) {
		
	}
	
}

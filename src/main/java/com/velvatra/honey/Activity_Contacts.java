/*
 * Shows the contacts screen with a drop-down navigation list of four categories: friends,
 * following, fans and blacklist. Picking an entry switches the Fragment_Contacts type.
 * updataContactCount rewrites the entries with counts, or asks the fragment to reload.
 */
package com.velvatra.honey;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.umeng.analytics.MobclickAgent;

public class Activity_Contacts extends Activity_Common implements ActionBar.OnNavigationListener {
	
	/**
	 * Built in showTitle over mNavigationLists, so changing the array entries and notifying the
	 * adapter updates the visible labels.
	 */
	public ArrayAdapter<CharSequence> mNavigationAdapter;
	
	private String[] mNavigationLists = new String[4];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.null_icon_small);
		getSupportActionBar().setLogo(R.drawable.null_icon_small);
		// The trailing spaces pad the labels; updataContactCount writes entries in the same padded
		// form.
		mNavigationLists = new String[]{ "好友         " , "关注 ", "粉丝 " , "黑名单 "};
		// On recreation currentFragment is taken back from the fragment manager, so the instanceof
		// checks below still apply.
		currentFragment = new Fragment_Common();
		// A fresh start builds the fragment. On recreation the restored one is picked up, and the
		// list navigation is rebuilt in both cases.
		if (savedInstanceState == null) {
			showTitle();
			FragmentManager fragmentManager = getSupportFragmentManager();
			currentFragment = new Fragment_Contacts();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, currentFragment).commit();
			supportInvalidateOptionsMenu();
		} else {
			Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (restored instanceof Fragment_Contacts) currentFragment = (Fragment_Contacts) restored;
			showTitle();
		}
		
	}

	/**
	 * Switches the action bar to list navigation with the four labels, using the action bar's
	 * themed context, and selects the first entry.
	 */
	private void showTitle(){
		getSupportActionBar().setTitle("");
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		Context context = getSupportActionBar().getThemedContext();
        mNavigationAdapter = new ArrayAdapter<CharSequence>(context,R.layout.custom_list_item,mNavigationLists);
        mNavigationAdapter.setDropDownViewResource(R.layout.custom_list_item);
        getSupportActionBar().setListNavigationCallbacks(mNavigationAdapter, this);
        getSupportActionBar().setSelectedNavigationItem(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		supportInvalidateOptionsMenu();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		if( currentFragment instanceof Fragment_Contacts ){
			((Fragment_Contacts)currentFragment).changeType(itemPosition,true);	
		}
		// Returns false, so the action bar does not treat the selection as consumed.
		return false;
	}

	@Override
	public void updataContactCount(int num00,int num01,int num02,int num03){
		// Four negative counts together mean "reload the fragment". Otherwise each count of zero
		// or more rewrites its label: 5 gives "好友 (5)     ", 0 gives "好友     ", and a negative
		// count leaves that label as it was.
		if ( num00 < 0 && num01 < 0 && num02 < 0 && num03 < 0 && currentFragment instanceof Fragment_Contacts ){
			((Fragment_Contacts)currentFragment).refresh();
		}else{
			if ( num00 >= 0 ) mNavigationLists[0] = "好友" + (num00>0?(" ("+num00+")     "):"     ");
			if ( num01 >= 0 ) mNavigationLists[1] = "关注" + (num01>0?(" ("+num01+")     "):"     ");
			if ( num02 >= 0 ) mNavigationLists[2] = "粉丝" + (num02>0?(" ("+num02+")     "):"     ");
			if ( num03 >= 0 ) mNavigationLists[3] = "黑名单" + (num03>0?(" ("+num03+")     "):"     ");
			// The adapter is null until showTitle has run.
			if( mNavigationAdapter != null ) mNavigationAdapter.notifyDataSetChanged();
		}
	}
	
}

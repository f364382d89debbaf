/*
 * Lets the user pick a target user from a three-entry list of friends, following and fans. It
 * shows a Fragment_Dynamic_Create_toUser and passes it the intent's FROM value. The list
 * navigation is built on every creation, and each selection switches the fragment's type.
 */
package com.velvatra.honey;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.umeng.analytics.MobclickAgent;

public class Activity_Dynamic_Create_toUser extends Activity_Common implements ActionBar.OnNavigationListener {
	
	public ArrayAdapter<CharSequence> mNavigationAdapter;
	private String[] mNavigationLists = new String[3];
	
	private String from = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Null when the caller sent no FROM extra; it is passed on as it is.
		from = getIntent().getStringExtra("FROM");
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.null_icon_small);
		getSupportActionBar().setLogo(R.drawable.null_icon_small);
		mNavigationLists = new String[]{ "好友        " , "关注","粉丝"};
		// Placeholder that keeps currentFragment non-null; it stays in place when recreation finds
		// no matching fragment.
		currentFragment = new Fragment_Common();
		// Unlike Activity_Contacts, the navigation list is built before the fragment check, on
		// fresh starts and recreations alike.
		showTitle();
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (savedInstanceState == null) {
			currentFragment = new Fragment_Dynamic_Create_toUser();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, currentFragment).commit();
			supportInvalidateOptionsMenu();
		} else if (fragmentManager.findFragmentById(R.id.content_frame) instanceof Fragment_Dynamic_Create_toUser) {
			currentFragment = (Fragment_Dynamic_Create_toUser) fragmentManager.findFragmentById(R.id.content_frame);
		}
		// On a fresh start commit() runs later, so setFrom reaches the fragment before it is
		// attached. On recreation the restored fragment gets the value again.
		if (currentFragment instanceof Fragment_Dynamic_Create_toUser) {
			((Fragment_Dynamic_Create_toUser) currentFragment).setFrom(from);
		}
		
	}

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
		if( currentFragment instanceof Fragment_Dynamic_Create_toUser ){
			((Fragment_Dynamic_Create_toUser)currentFragment).changeType(itemPosition,true);	
		}
		// Returns false, so the selection is not reported as consumed.
		return false;
	}
	
}

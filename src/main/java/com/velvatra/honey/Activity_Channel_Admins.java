/*
 * Lists a channel's administrators, passed in as the Serializable "channel" extra, in a
 * SwipeListView. The channel owner or the SYSTEM_ID_00 account can add more by typed user id.
 * Adding runs CommonUtils.addChannelAdmin on a worker thread and reports back through handler,
 * which updates mChannel.channelAdmins on the main thread. stopLoading then refreshes the empty
 * view and the options menu, whose add item appears only for those same users and only below three
 * admins.
 */
package com.velvatra.honey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvatra.honey.adapter.Activity_Channel_Admins_adapter;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.CustomEditText;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.swipelistview.BaseSwipeListViewListener;
import com.velvatra.honey.swipelistview.SwipeListView;

public class Activity_Channel_Admins extends SherlockActivity{
	
	public SwipeListView  mlistview;
	private Activity_Channel_Admins_adapter adapter;
	private View null_layout;
	private ProgressBar loading_pro;
	private Channel mChannel;
	private TextView info_txt;
	
	protected final int ADDADMIN_SUCC = 0;
    protected final int ADDADMIN_FAILED = 1;
	/**
	 * Created on the main thread during construction, so messages posted from the worker thread
	 * are handled there and can touch the list and views.
	 */
	protected Handler handler = new Handler(){
	    	
		 	public void handleMessage(android.os.Message msg) {
			 		super.handleMessage(msg);
			 		switch(msg.what){
			 			case ADDADMIN_SUCC:
			 				// The list changes only here, on the main thread, and the adapter
			 				// built from mChannel is notified right after.
			 				mChannel.channelAdmins.add((UserProfile)msg.obj);
			 				adapter.notifyDataSetChanged();
			 				stopLoading();
			 				break;
			 			case ADDADMIN_FAILED:
			 				Toast.makeText(Activity_Channel_Admins.this, "添加管理员失败", Toast.LENGTH_SHORT).show();
			 				stopLoading();
			 				break;
		 			}
		 	};
	 };
	 private void stopLoading() {
		// Shows the empty-state view only when there are no admins, then invalidates the menu so
		// onCreateOptionsMenu re-checks the three-admin limit.
		null_layout.setVisibility(mChannel.channelAdmins.size() == 0 ?View.VISIBLE:View.GONE);
		loading_pro.setVisibility(View.GONE);
		supportInvalidateOptionsMenu();
	 }    
	protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_admins);
        mChannel = (Channel) getIntent().getSerializableExtra("channel");
        if(mChannel == null){
        	// Without a channel the activity closes and initView is skipped, leaving the views
        	// unset.
        	finish();
        }else{
        	setTitle("管理员");
        	getSupportActionBar().setDisplayShowHomeEnabled(false);
    		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    		getSupportActionBar().setHomeButtonEnabled(true);
    		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
    		// Below API 14 the plain colour background is replaced with the top_actionbar
    		// drawable.
    		if(Build.VERSION.SDK_INT <14)
    		{
	    		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));
	        }
    		
        	initView();
        }
	}
	
	private void initView() {
		null_layout = findViewById(R.id.null_layout);
		loading_pro = (ProgressBar)findViewById(R.id.loading_pro);
		info_txt = (TextView)findViewById(R.id.info_txt);
		// Called as soon as the views are found, so an empty admin list shows its empty view from
		// the start.
		stopLoading();
	
		mlistview = (SwipeListView) findViewById(R.id.admins_listview);
        // Only the channel owner or the SYSTEM_ID_00 account gets swipe mode 3, with a left offset
        // of three quarters of the screen width (e.g. 1080 px gives 810). Everyone else gets mode
        // 0, and the hint text is hidden.
        if(mChannel.userId.equals(ResourceManager.mMyProfile.userId) || ResourceManager.mMyProfile.userId.equals(MainParameter.SYSTEM_ID_00)){
        	mlistview.setSwipeMode(3);  
            mlistview.setOffsetLeft(Util.getscreenwidth(this)*3/4);
            info_txt.setVisibility(View.VISIBLE);
        }else{
        	mlistview.setSwipeMode(0); 
        	info_txt.setVisibility(View.INVISIBLE); 
        }
        adapter =new Activity_Channel_Admins_adapter(this,mChannel);
        mlistview.setAdapter(adapter);
        		  
        mlistview.setAnimationTime(100);
        mlistview.setSwipeListViewListener(new TestBaseSwipeListViewListener());
        mlistview.setSwipeCloseAllItemsWhenMoveList(true);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// The menu is rebuilt from scratch each time. With 2 admins an owner sees the add item;
		// once a third is added, the next invalidation drops it.
		if(mChannel.channelAdmins.size()<3 && (mChannel.userId.equals(ResourceManager.mMyProfile.userId) || ResourceManager.mMyProfile.userId.equals(MainParameter.SYSTEM_ID_00))){
			menu.add(0, 304, 0, "添加")
	        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);  
		}
        return true;  
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 304:
			showAddDialog();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}
	
	private void showAddDialog(){
		View layout = LayoutInflater.from(this).inflate(R.layout.normal_dialog_edit, null);
		final CustomEditText signature_lab = (CustomEditText) layout.findViewById(R.id.lab_dialog);
		Dialog dialog  = new AlertDialog.Builder(this).setTitle("请输入逗逗号")
		.setView(layout).setPositiveButton(getResources().getString(R.string.normal_ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				String content = signature_lab.getText().toString();
				// The dialog's text is used as-is as the user id to add.
				addChannelAdmin(content);
				dialog.dismiss();
			}
		}).setNegativeButton(getResources().getString(R.string.normal_cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	private void addChannelAdmin(final String addUserId){
		boolean isExsit = false;
		// Linear scan for an existing admin with the same id; a duplicate makes the call return
		// without any message or loading indicator.
		for(int i=0; i<mChannel.channelAdmins.size(); i++){
			if(mChannel.channelAdmins.get(i).userId.equals(addUserId)){
				isExsit = true;
				break;
			}
		}
		if(!isExsit){
			loading_pro.setVisibility(View.VISIBLE);
			new Thread() {
			    public void run() {
			        UserProfile mUserProfile = CommonUtils.addChannelAdmin(Activity_Channel_Admins.this, addUserId, mChannel.channelId);
			        // Success is judged by a non-empty userId on the returned profile; an empty id
			        // becomes ADDADMIN_FAILED.
			        if(mUserProfile.userId.length()>0) {
			            Message msg = new Message();
			            msg.what = ADDADMIN_SUCC;
			            msg.obj = mUserProfile;
			            handler.sendMessage(msg);
			        } else {
			            handler.sendEmptyMessage(ADDADMIN_FAILED);
			        }
			    }
			}.start();
		}
	}
    
	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
	    @Override
	    public void onOpened(int position, boolean toRight) {
	    }

	    @Override
	    public void onClosed(int position, boolean fromRight) {
	    }

	    @Override
	    public void onClickBackView(int position) {
	    	mlistview.closeOpenedItems();
	    }

	    @Override
	    public void onClickFrontView(int position) {
	    	// A tap on an opened row only closes it, after a 100 ms delay. A tap on a closed row
	    	// within the admin count opens that admin's profile.
	    	if(mlistview.isOpened(position))
	    	{
	    		new Handler().postDelayed(new Runnable() {
	    		    @Override
	    		    public void run() {
	    		    	mlistview.closeOpenedItems();
	    		    }
	    		}, 100);
	    	}
	    	else if(position < mChannel.channelAdmins.size()){
	    		// The chosen admin is handed to Activity_Userprofile through the static
	    		// ResourceManager.mUserProfile, not through the intent.
	    		ResourceManager.mUserProfile = mChannel.channelAdmins.get(position);
	    		startActivity(new Intent(Activity_Channel_Admins.this,Activity_Userprofile.class));
	    		overridePendingTransition(R.anim.slide_in_from_right,
						android.R.anim.fade_out);
	    	}
	    }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}
}

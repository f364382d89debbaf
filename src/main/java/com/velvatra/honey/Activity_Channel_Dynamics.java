/*
 * Hosts Fragment_Channel_Dynamics for a Channel passed as the "channel" extra or, failing that,
 * for the separate userId, nickname and channelId extras. The title is the channel name or,
 * without a channel, the nickname.
 */
package com.velvatra.honey;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.common.Channel;

public class Activity_Channel_Dynamics extends Activity_Common {

	private int channelId = 0;
	private String nickname,userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Channel mChannel = (Channel) getIntent().getSerializableExtra("channel");
        if( mChannel == null){
        	userId = getIntent().getStringExtra("userId");
            nickname = getIntent().getStringExtra("nickname");
        	// A missing channelId extra leaves 0.
        	channelId = getIntent().getIntExtra("channelId", 0);
        }
		setTitle(mChannel == null ? nickname:mChannel.name);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
		currentFragment = new Fragment_Channel_Dynamics();
		// The fragment is added only on first creation; after recreation the FragmentManager
		// restores what was in content_frame.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			((Fragment_Channel_Dynamics) currentFragment).setData(mChannel, userId, channelId);
			fragmentManager.beginTransaction().replace(R.id.content_frame, currentFragment).commit();
			supportInvalidateOptionsMenu();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		supportInvalidateOptionsMenu();
		// Umeng session tracking needs onResume and onPause reported in pairs, matched by the call
		// in onPause below.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}

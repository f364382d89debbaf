/*
 * Shows the comment list of one feed entry by hosting a Fragment_Comments in content_frame. The
 * fragment is given ResourceManager.mFeed and the position taken from the intent, both on first
 * launch and after the activity is recreated. The options menu is rebuilt at creation and on every
 * resume, and MobclickAgent is told of each resume and pause.
 */
package com.velvatra.honey;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.common.ResourceManager;

/*----------------------------------------------------------------------------------------------
                评论界面：显示某条朋友圈、想法的评论列表，
                评论按时间顺序排列在这条朋友圈、想法下面，
                回复是对评论列表中某条评论的回复，实际上也是对这条朋友圈、想法的评论
----------------------------------------------------------------------------------------------------------------*/
public class Activity_Comments extends Activity_Common{
	/**
	 * Index of the entry inside ResourceManager.mFeed; 0 when the intent carries no "CURPOSITION"
	 * extra.
	 */
	private int position=0;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        
        position=getIntent().getIntExtra("CURPOSITION", 0);
        // Gives currentFragment a value before the branch, so it stays non-null even when the
        // restored fragment in content_frame is not a Fragment_Comments.
        currentFragment=new Fragment_Common();   
        
        // A fresh start builds and commits the fragment; on recreation the fragment manager has
        // already put one back into content_frame, so it is looked up instead of replaced.
        if (savedInstanceState == null) {
        	setTitle(getString(R.string.comments));
        	        	
         	FragmentManager fragmentManager = getSupportFragmentManager();
        	currentFragment = new Fragment_Comments();	
        	((Fragment_Comments)currentFragment).setData(ResourceManager.mFeed, position);
            fragmentManager.beginTransaction().replace(R.id.content_frame, currentFragment).commit();
            
            supportInvalidateOptionsMenu();
        } else {
        	setTitle(getString(R.string.comments));
        	android.support.v4.app.Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        	if (restored instanceof Fragment_Comments) {
        		currentFragment = (Fragment_Comments) restored;
        		// The restored fragment has lost its feed, which it needs before its view is built.
        		((Fragment_Comments) currentFragment).setData(ResourceManager.mFeed, position);
        	}
        	supportInvalidateOptionsMenu();
        }        
    }
	
	// 每次回到此界面时重新加载选项菜单（onCreateOptionsMenu会再次调用）
	@Override
	public void onResume(){
		super.onResume();
		supportInvalidateOptionsMenu();
		// Paired with MobclickAgent.onPause in onPause, so each visible period is reported as a
		// start and an end.
		MobclickAgent.onResume(this);
	}
	 
	@Override
	 public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

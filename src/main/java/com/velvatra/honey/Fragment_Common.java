/*
 * Base fragment with no-op hooks for tab refresh and top-menu control, an options-menu reset, and
 * a back-press handler that consumes nothing by default.
 */
package com.velvatra.honey;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;

public class Fragment_Common extends Fragment{
	
	public boolean isAllFeeds;
	
	public void refreshFromTab(){
		
	}
	
	protected void topmenu_control(int position){
    	
    }
	
	/** 
     * 清空当前menu，子类可覆盖此方法以根据fragment的不同显示不同的menu
     */  
    public void onCreateOptionMenu(Menu menu){  
         
        menu.clear();// 清理当前的ACTIONBAR items.  
    }   
	
	public boolean onBackPressed(){
		
		return false;
	}

}

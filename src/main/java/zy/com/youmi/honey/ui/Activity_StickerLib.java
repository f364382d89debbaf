/*
 * Shows the sticker library as one tab per sticker group in a ViewPager with a tab indicator. A
 * worker thread fills stickerTempGroups, from local data when the server version matches the saved
 * one and otherwise by download, saving the new version only after a successful download. The
 * handler then copies those groups into stickerGroups on the main thread and refreshes the pager
 * and tabs. Each tab page is a Fragment_StickerLib for one group.
 */
package zy.com.youmi.honey.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.viewpagerindicator.TabPageIndicator;
import com.velvatra.honey.Activity_Base;
import com.velvatra.honey.R;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.customview.AnimationController;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

import zy.com.youmi.honey.common.StickerGroup;

public class Activity_StickerLib extends Activity_Base {

	private RelativeLayout loading_layout;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	TabPageIndicatorAdapter fragmentPagerAdapter = null;
	TabPageIndicator indicator = null;
	
	/**
	 * stickerTempGroups is only written on the worker thread; stickerGroups, which the adapter
	 * reads, is only changed in the handler on the main thread.
	 */
	public ArrayList<StickerGroup> stickerGroups = new ArrayList<StickerGroup>();//主
	public ArrayList<StickerGroup> stickerTempGroups = new ArrayList<StickerGroup>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.stickerku_main);

		initMainView();

		// The bar is configured but hidden; the home case below handles its up button if it is
		// shown.
		getSupportActionBar().hide();
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.null_icon_small);
		getSupportActionBar().setLogo(R.drawable.null_icon_small);
		getSupportActionBar().setTitle("贴纸库");

		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);

		fragmentPagerAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(fragmentPagerAdapter);
		// Keeps up to four pages on each side of the current one alive instead of rebuilding them.
		pager.setOffscreenPageLimit(4);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		
		//获取贴纸
		getPasterData();
		

	}

	/**
	 * Shows the loading overlay, which stays up until the handler fades it out.
	 */
	private void getPasterData(){
		
		loading_layout.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				
				stickerTempGroups.clear();
				String newVersion = QueryUtils.pasterVersion();
				String curVersion = SharedPreferencesUtils.getStickerVersion(getApplicationContext());
				// Local data is used only for a non-empty server version that equals the stored
				// one; any other result downloads.
				if (newVersion.length()>0 && newVersion.equals(curVersion)) {
					//使用本地资源，无需下载
					QueryUtils.getPastersFromLocal(Activity_StickerLib.this,stickerTempGroups);
					Log.e("...."+newVersion, stickerTempGroups.size()+"");
				} else {
					//获取最新资源，即下载
					boolean flag = QueryUtils.getPasters(Activity_StickerLib.this,stickerTempGroups);
					// A failed download leaves the stored version unchanged, so the next visit
					// downloads again.
					if(flag){
						SharedPreferencesUtils.saveStickerVersion(getApplicationContext(), newVersion);
					}
				}
					
				// Sent whether loading worked or not; on failure the tabs show whatever groups
				// were filled.
				handler.sendEmptyMessage(GET_SUCC);
				
			}

		}.start();
		
	}
	
	
	protected final int GET_SUCC = 0x00;
	protected Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_SUCC:
				new AnimationController().fadeOut(loading_layout, 200, 0);
				// Replaces the whole list in one step on the main thread before the adapter is
				// told about it.
				stickerGroups.clear();
				stickerGroups.addAll(stickerTempGroups);
				
				if(fragmentPagerAdapter!=null){
					fragmentPagerAdapter.notifyDataSetChanged();
					indicator.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
		
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				break;
			}
		// Returns true for every item, so no menu item falls through to default handling.
		return true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in,
				cn.smssdk.R.anim.slide_out_to_right);
	}
	
	/**
	 * Page count and titles follow stickerGroups at call time; pages come from the cached
	 * fragments list.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter{
		public TabPageIndicatorAdapter(FragmentManager fm){
			super(fm);
		}
		
		@Override
        public Fragment getItem(int position) {
			// The page list is built once, on the first getItem call, for every group present
			// then, and indexed by position afterwards.
			if(fragments.isEmpty()){
				for(int i=0;i<stickerGroups.size();i++){
	    			Fragment_StickerLib fragment = new Fragment_StickerLib(stickerGroups.get(i));
	    			fragments.add(fragment);
				}
			}
            return fragments.get(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return stickerGroups.get(position % stickerGroups.size()).groupName;
		}
		 
		@Override
		public int getCount() {
			return stickerGroups.size();
		}
		 
	}

	
}

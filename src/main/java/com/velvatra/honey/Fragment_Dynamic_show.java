/*
 * Shows a swipeable pager of comment pages, starting at the given position. There is one
 * Fragment_Comments per Feed, built from the DynamicsPhotos list passed in through getData.
 * getData must run before onCreateView, because the feeds and the start page are set up there. The
 * options menu, the back key and topmenu_control all act on the page at mposition, which
 * onPageSelected keeps up to date. While its view exists the fragment is registered with
 * MyApplication for dynamics callbacks, and of those callbacks only toPictureBrowser does any
 * work.
 */
package com.velvatra.honey;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvatra.honey.common.DynamicsInfoChangedInterface;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.customview.HackyViewPager;

import java.util.ArrayList;

public class Fragment_Dynamic_show extends Fragment_Common implements DynamicsInfoChangedInterface{
	private PagerAdapter adapter;
	private ViewPager mViewPager;
	View rootView;
	
	/**
	 * Index of the page on screen. getData sets it first, and each page change updates it.
	 */
	private int mposition=0;
	
	private ArrayList<DynamicsPhotos> DynamicsPhotos_list = new ArrayList<DynamicsPhotos>();
	private ArrayList<Feed> feeds_list = new ArrayList<Feed>();
	
	protected final int GETFEED_SUCC=1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_dynamic_show, container, false);
		// This registration is undone by delCallbackObject in onDestroy.
		MyApplication.getInstance().addCallbackObject(Fragment_Dynamic_show.this);
		initialiseData();
		mViewPager=(HackyViewPager) rootView.findViewById(R.id.pager);
		adapter=new PagerAdapter(getFragmentManager());
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				mposition=arg0;
				// Rebuilds the menu so the cancel-reply item matches the newly selected page.
				getActivity().supportInvalidateOptionsMenu();
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		// Keeps one page on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setCurrentItem(mposition);
		return rootView;
	}

	/**
	 * Rebuilds feeds_list from the current photo list. An empty list gives a pager with no pages.
	 */
	private void initialiseData() {
		feeds_list.clear();
		for (int i = 0; i < DynamicsPhotos_list.size(); i++) {
			Feed mFeed = new Feed(DynamicsPhotos_list.get(i));
			feeds_list.add(mFeed);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().supportInvalidateOptionsMenu();
	}

	protected void getData(ArrayList<DynamicsPhotos> dynamicsPhotos_list, int mposition) {
		this.mposition = mposition;
		this.DynamicsPhotos_list=dynamicsPhotos_list;
	}

	/**
	 * The cancel-reply item appears only when the current page is in range and reports a reply in
	 * progress. The more item is always added. Ids 324 and 334 match the cases in topmenu_control.
	 */
	@Override
	public void onCreateOptionMenu(Menu menu) { 
		if(isAdded()){
			menu.clear();
			if (mposition < adapter.getCount()) {
				if (((Fragment_Comments) adapter.getItem(mposition)).getReplyState() == true) {
					MenuItem item1 = menu.add(Menu.NONE,
							324, 1,
							getString(R.string.topmenu_cancelreply));
					item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
			}
			MenuItem item3 = menu.add(Menu.NONE, 334, 2, "更多");
			item3.setIcon(R.drawable.overflow_button)
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	/**
	 * After acting on the current page, the menu is invalidated so that onCreateOptionMenu
	 * reflects the page's new reply state.
	 */
	protected void topmenu_control(int num) {
		switch (num) {
		case 324:
			((Fragment_Comments) adapter.getItem(mposition)).cancelReply();
			getActivity().supportInvalidateOptionsMenu();
			break;
		case 334:
			if (mposition < adapter.getCount()) {
				((Fragment_Comments) adapter.getItem(mposition)).showMoreDialog();
			}
			getActivity().supportInvalidateOptionsMenu();
			break;
		}
	}

	/**
	 * The constructor builds every page up front, and getItem returns those same instances by
	 * index.
	 */
	public class PagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<Fragment_Comments> mFragments = new ArrayList<Fragment_Comments>();
		
		public PagerAdapter(FragmentManager fm) {
			super(fm);
			for(int i = 0; i < feeds_list.size(); i++){
				Fragment_Comments fragment = new Fragment_Comments();
				// Each page receives its feed and its index in feeds_list.
				fragment.setData(feeds_list.get(i), i);
				mFragments.add(fragment);
			}
		}
		
		@Override
		public int getCount() {
			return mFragments.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delCallbackObject(Fragment_Dynamic_show.this);
	}

	@Override
	public void toComment(int dynamicId) {
		
	}

	@Override
	public boolean onBackPressed() {
		// Returns false when the pager has no page at mposition. Otherwise it returns whatever
		// that page's own back handling returns.
		return mposition < adapter.getCount() && ((Fragment_Comments) adapter.getItem(mposition)).onBackPressed();
	}

	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GETFEED_SUCC:
					
					break;
			}
		}
	};
	
	@Override
	public void onDynamicsInfoChanged(int curposition, DynamicsPhotos dynamicsPhotos, int changeType) {
		
	}
	
	@Override
	public void toFollow(String userId, int isLike) {

	}
	/**
	 * Acts only when the index is in range and the feed's userId is neither empty nor -1. It then
	 * rebuilds PictureBrowser's shared photo list from every feed, points it at the tapped feed
	 * and opens the browser.
	 */
	@Override
	public void toPictureBrowser(int curposition) {
		if(curposition < feeds_list.size()){
			Feed mFeed = feeds_list.get(curposition);
			if(!mFeed.userId.equals("") && !mFeed.userId.equals("-1")){
				PictureBrowser.DynamicsPhotos_list.clear();
				for (int i = 0; i < feeds_list.size(); i++) {
					Feed feed = feeds_list.get(i);
					DynamicsPhotos mDynamicsPhotos = new DynamicsPhotos(feed);
					PictureBrowser.DynamicsPhotos_list.add(mDynamicsPhotos);
				}
				PictureBrowser.mPosition=feeds_list.indexOf(mFeed);
				getActivity().startActivity(new Intent(getActivity(), PictureBrowser.class));
				getActivity().overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
			}
		}
	}
}

/*
 * Hosts three explore tabs in a ViewPager: new friends, hot dynamics and channels. It keeps a
 * custom action bar's tab menu in step with swiping, and the menu items cross-fade while a page is
 * dragged. Selecting tab 1 or 2 asks that tab to load its data. Back presses, top menu actions and
 * local refreshes are passed to whichever tab is current.
 */
package com.velvatra.honey;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.velvatra.honey.customview.CustomActionbarLayout;

import java.util.ArrayList;

public class Fragment_Explores extends Fragment_Common {
	private ContentPagerAdapter mAdapter;
	private Fragment_HotDynamics fragment_hotdynamics;
	private Fragment_Channel fragment_channel;
	private Fragment_NewFriends fragment_NewFriends;

	private ViewPager mViewPage;
	private View rootView;

	private CustomActionbarLayout actionbar = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_findusers, null);

		fragment_hotdynamics = new Fragment_HotDynamics();
		fragment_channel = new Fragment_Channel();
		fragment_NewFriends = new Fragment_NewFriends();
		mViewPage = (ViewPager) rootView.findViewById(R.id.pager);
		// The pages go through the activity's FragmentManager, which looks their container up in
		// the whole window; Fragment_Home's pager has the same layout id.
		mViewPage.setId(R.id.explores_pager);
		mAdapter = new ContentPagerAdapter(getFragmentManager());
		mViewPage.setAdapter(mAdapter);
		mViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				onMenuSelected(arg0);
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg2 is the pixel offset, so nothing changes while the pager is at rest.
				// Dragging from page 0 with offset 0.25 sets the alphas to 191, 63 and 0. When
				// dragging from page 1, the fade moves to the second and third items.
				if (arg2 != 0 && actionbar != null) {
					if (arg0 == 0) {
						actionbar.setMenuAlpha(
								(int) ((1.0f - arg1) * 255),
								(int) (255 * arg1), 0);
					} else {
						actionbar.setMenuAlpha(0,
								(int) ((1.0f - arg1) * 255),
								(int) (255 * arg1));
					}
				}
			}
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Keeps all three tabs alive, so swiping across never tears one down.
		mViewPage.setOffscreenPageLimit(mAdapter.getCount());
		mViewPage.setCurrentItem(0);
		onMenuSelected(0);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().supportInvalidateOptionsMenu();
	}
	
	public class ContentPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
		public ContentPagerAdapter(FragmentManager fm) {
			super(fm);
			mFragments.add(fragment_NewFriends);
			mFragments.add(fragment_hotdynamics);
			mFragments.add(fragment_channel);
		}

		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mFragments.set(position, fragment);
			if (fragment instanceof Fragment_NewFriends) fragment_NewFriends = (Fragment_NewFriends) fragment;
			if (fragment instanceof Fragment_HotDynamics) fragment_hotdynamics = (Fragment_HotDynamics) fragment;
			if (fragment instanceof Fragment_Channel) fragment_channel = (Fragment_Channel) fragment;
			return fragment;
		}

		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
	}

	/**
	 * Only the first action bar passed in is kept; later calls are ignored.
	 */
	public void setActionBar(CustomActionbarLayout bar) {
		if (actionbar == null) {
			actionbar = bar;
			actionbar.hideNewIcon(0);
		}
	}

	/**
	 * Moves the pager to postion, animating when switchContent is true. For tab 0 with a
	 * non-negative index, the new friends tab is switched to type 2.
	 */
	public void switchContent(int postion, boolean switchContent,int index) {
		if (mViewPage != null) {
			mViewPage.setCurrentItem(postion, switchContent);
		}
		if (postion == 0) {
			if (index >= 0) {
				if (fragment_NewFriends != null) {
					fragment_NewFriends.switchTabType(2);
				}
			}
		}
	}

	/**
	 * Tab 0 loads nothing here. Tabs 1 and 2 fetch their data every time they are selected.
	 */
	private void onMenuSelected(int arg0) {
		if (actionbar != null) {
			actionbar.switchMenu(arg0);
		}
		if (arg0 == 1) {
			fragment_hotdynamics.getData();
		}
		if (arg0 == 2) {
			fragment_channel.getData();
		}
	}

	@Override
	public void onCreateOptionMenu(Menu menu) {
		if(isAdded()){
			menu.clear();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Every page in mFragments is cast to Fragment_Common, and back handling is left to the
		// current tab.
		Fragment_Common fragment = (Fragment_Common) mAdapter.mFragments.get(mViewPage.getCurrentItem());
		return fragment.onBackPressed();
	}

	protected void topmenu_control(int num) {
		Fragment_Common fragment = (Fragment_Common) mAdapter.mFragments.get(mViewPage.getCurrentItem());
		fragment.topmenu_control(num);
	}

	protected void refreshLoacal() {
		Fragment_Common fragment = (Fragment_Common) mAdapter.mFragments.get(mViewPage.getCurrentItem());
		fragment.refreshFromTab();
	}
}

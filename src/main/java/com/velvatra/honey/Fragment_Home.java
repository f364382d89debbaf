/*
 * Hosts two child pages, a feed and a recommendation list, in a ViewPager. The pages are built in
 * onCreateView before the adapter, because the adapter constructor reads them. The pager keeps the
 * custom action bar in step, switching its menu on page selection and cross-fading menu alpha
 * during a swipe. Back presses, top-menu actions and tab refreshes are forwarded to the fragment
 * on the current page.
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

public class Fragment_Home extends Fragment_Common {

	private CustomActionbarLayout actionbar = null;
	private Fragment_Home_Feed fragment_feeds;
	private Fragment_Home_Recommend fragment_recommend;
	public ViewPager mViewPage;
	public ContentPagerAdapter mAdapter;
	private View rootView;

	public class ContentPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Starts with the two fragments created in onCreateView; instantiateItem keeps each slot
		 * updated.
		 */
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public ContentPagerAdapter(FragmentManager fm) {
			super(fm);
			mFragments.add(fragment_feeds);
			mFragments.add(fragment_recommend);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Stores the instance the fragment manager actually returns, which may be a restored
			// one, so that forwarded calls reach the attached fragment.
			mFragments.set(position, fragment);
			return fragment;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_findusers, null);
		fragment_feeds = new Fragment_Home_Feed();
		fragment_recommend = new Fragment_Home_Recommend();
		mViewPage = (ViewPager) rootView.findViewById(R.id.pager);
		// Must follow the two fragment constructions above, or the adapter would hold nulls.
		mAdapter = new ContentPagerAdapter(getFragmentManager());
		mViewPage.setAdapter(mAdapter);
		mViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				onMenuSelected(i);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg2 is the pixel offset, which is nonzero only while the pager is between
				// pages.
				if (arg2 != 0 && actionbar != null) {
					// cross-fade the menu items while swiping between pages
					int alpha1 = (int) (255 * (1 - arg1));
					int alpha2 = (int) (255 * arg1);
					actionbar.setMenuAlpha(alpha1, alpha2, 0);

				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The limit equals the page count, so both pages stay alive while off screen.
		mViewPage.setOffscreenPageLimit(mAdapter.getCount());
		mViewPage.setCurrentItem(0);
		// Sets the menu for the first page directly, without waiting for a page-change callback.
		onMenuSelected(0);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().supportInvalidateOptionsMenu();
	}

	/**
	 * Only the first action bar passed in is kept; later calls are ignored.
	 */
	public void setActionBar(CustomActionbarLayout actionbar) {
		if (this.actionbar == null)
			this.actionbar = actionbar;
	}

	public void switchContent(int postion) {
		if (null != mViewPage)
			mViewPage.setCurrentItem(postion, true);
	}

	private void onMenuSelected(int i) {
		if (null != actionbar)
			actionbar.switchMenu(i);
	}

	@Override
	public void onCreateOptionMenu(Menu menu) {
		if (isAdded()) {
			menu.clear();
		}
	}

	@Override
	public boolean onBackPressed() {
		// The current page's fragment decides whether the back press is consumed.
		Fragment_Common fragment = (Fragment_Common) mAdapter.mFragments
				.get(mViewPage.getCurrentItem());
		return fragment.onBackPressed();
	}

	@Override
	protected void topmenu_control(int num) {
		Fragment_Common fragment = (Fragment_Common) mAdapter.mFragments
				.get(mViewPage.getCurrentItem());
		fragment.topmenu_control(num);
	}

	protected void refreshLoacal() {
		Fragment_Common fragment = (Fragment_Common) mAdapter.mFragments
				.get(mViewPage.getCurrentItem());
		fragment.refreshFromTab();
	}

}

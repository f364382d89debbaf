/*
 * Pages through one Fragment_Dynamic_create per bitmap waiting in ResourceManager.bitmapsList,
 * with previous and next labels and an "n/total" counter. The adapter takes those bitmaps when it
 * is built and empties the list. onPageSelected keeps curpage, the counter and the visibility of
 * the labels in step with the page shown. publicDynamics collects one dynamic from each page into
 * ResourceManager.mDynamics, sets the shared home-screen flags and opens Activity_Home. It needs
 * onCreateView to have run first, because it reads mAdapter.
 */
package com.velvatra.honey;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvatra.honey.common.ResourceManager;

import java.util.ArrayList;

public class Fragment_Dynamic_MutiCreate extends Fragment_Common implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPage;
	private PagerAdapter mAdapter;
	private int curpage = 0;
	private TextView previous_txt;
	private TextView pager_txt;
	private TextView next_txt;
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate( R.layout.fragment_dynamic_muticreate, container, false);
		initView();
		return rootView;
	}

	private void initView() {
		previous_txt = (TextView) rootView.findViewById(R.id.previous_txt);
		pager_txt = (TextView) rootView.findViewById(R.id.pager_txt);
		next_txt = (TextView) rootView.findViewById(R.id.next_txt);
		mViewPage = (ViewPager) rootView.findViewById(R.id.dynamic_pager);
		// Built once: its constructor empties the shared bitmap list, so a rebuilt view keeps
		// the same pages.
		if (mAdapter == null)
			mAdapter = new PagerAdapter(getFragmentManager());
		mViewPage.setAdapter(mAdapter);
		mViewPage.setOnPageChangeListener(this);
		// Replaces the layout id with a fixed one. FragmentStatePagerAdapter adds its page
		// fragments to the container by this id.
		mViewPage.setId("VP".hashCode());
		curpage = 0;
		mViewPage.setCurrentItem(curpage );
		// Keeps up to three pages on each side alive, so their fragments and entered state stay in
		// memory while paging.
		mViewPage.setOffscreenPageLimit(3);
		// Set directly here; with no bitmaps the label reads "1/0".
		pager_txt.setText((1) + "/" + mAdapter.getCount());
		previous_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setprevious();
			}
		});
		next_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setnext();
			}
		});
	}

	private void setprevious() {
		// ViewPager clamps the requested index to the page range, and onPageSelected, when it
		// fires, writes back the page actually shown. At the ends the matching label is hidden
		// anyway.
		curpage--;
		mViewPage.setCurrentItem(curpage,  true);
	}

	private void setnext() {
		curpage++;
		mViewPage.setCurrentItem(curpage,  true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		curpage = arg0;
		pager_txt.setText((arg0 + 1) + "/" + mAdapter.getCount());
		// For 3 pages, index 0 hides previous, index 2 hides next and index 1 shows both. With a
		// single page the first branch wins, so next stays visible.
		if (arg0 == 0) {
			previous_txt.setVisibility(View.GONE);
			next_txt.setVisibility(View.VISIBLE);
		} else if (arg0 == mAdapter.getCount() - 1) {
			previous_txt.setVisibility(View.VISIBLE);
			next_txt.setVisibility(View.GONE);
		} else {
			previous_txt.setVisibility(View.VISIBLE);
			next_txt.setVisibility(View.VISIBLE);
		}
	}
	
	public void publicDynamics() {
		// Both shared lists are emptied first, so mDynamics holds exactly one entry per page, in
		// page order.
		ResourceManager.bitmapsList.clear();
		ResourceManager.mDynamics.clear();
		for(int i=0; i <mAdapter.getCount();i++){
			// getItem returns the instances built in the constructor, so this reads the same
			// fragments the pager displays.
			Fragment_Dynamic_create fragment = ((Fragment_Dynamic_create) mAdapter.getItem(i));
			ResourceManager.mDynamics.add(fragment.getDynamicForPublic());
		}
		ResourceManager.leftmenu_position = 0;
		ResourceManager.isStartDynamicPublicing =true;
		startActivity(new Intent(getActivity(), Activity_Home.class));
	}

	public class PagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<Fragment> mFragments;

		public PagerAdapter(FragmentManager fm) {
			// Takes ownership of the pending bitmaps: one page fragment per bitmap in list order,
			// each with setType(true), then the list is cleared so a later adapter starts empty.
			super(fm);		
			mFragments = new ArrayList<Fragment>();
			for (int i = 0; i < ResourceManager.bitmapsList.size(); i++) {
				Fragment_Dynamic_create fragment = new Fragment_Dynamic_create(); 
				fragment.setBitmap(ResourceManager.bitmapsList.get(i));
				fragment.setType(true);
				mFragments.add(fragment);
			}
			ResourceManager.bitmapsList.clear();
		}

		@Override
		public int getCount() {
			 
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the stored instance instead of creating a new one, keeping a fixed fragment
			// for each position.
			return mFragments.get(position);
		}

	}

}

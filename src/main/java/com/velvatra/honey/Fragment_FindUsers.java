/*
 * Hosts two swipeable pages, Fragment_Explores and Fragment_HotDynamics, under two hand-built tab
 * headers. Header taps and swipes both go through the ViewPager. onPageSelected records
 * curPosition, restyles the headers and rebuilds the options menu, and on the second page it loads
 * hot data and clears the new marker. Options menu building, back presses and top-menu actions are
 * passed on to the fragment of the current page. The adapter swaps in the fragment instances that
 * the FragmentManager actually shows, so these calls reach live fragments.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.velvatra.honey.common.ScrollerInterface;
import com.velvatra.honey.common.SharedPreferencesUtils;

import java.util.ArrayList;

public class Fragment_FindUsers extends Fragment_Common implements ScrollerInterface{

	private View rootView;
	public ContentPagerAdapter mAdapter;  
	public ViewPager mViewPage; 
	
	private RelativeLayout tab00;
	private RelativeLayout tab01;
	private TextView tab_txt00;
	private TextView tab_txt01;
	private ImageView tab_thread00;
	private ImageView tab_thread01;
	private ImageView new_icon;
	
	private Fragment_Explores fragment_Explores;
	private Fragment_HotDynamics fragment_hotdynamics;
	
	/**
	 * Titles used both for the tab headers and for the adapter's page titles.
	 */
	private String[] CONTENT = new String[2];
	/**
	 * Index of the selected page, which onCreateOptionMenu uses to choose the child whose menu is
	 * built.
	 */
	private int curPosition = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_findusers, null);
		
		new_icon = (ImageView) rootView.findViewById(R.id.new_icon);
		
		tab00 = (RelativeLayout) rootView.findViewById(R.id.tab00);
		tab01 = (RelativeLayout) rootView.findViewById(R.id.tab01);
		tab_txt00 = (TextView) rootView.findViewById(R.id.tab_txt00);
		tab_txt01 = (TextView) rootView.findViewById(R.id.tab_txt01);
		tab_thread00 = (ImageView) rootView.findViewById(R.id.tab_thread00);
		tab_thread01 = (ImageView) rootView.findViewById(R.id.tab_thread01);
		
		// The marker shows until the hot tab has been opened today, which is recorded in
		// onPageSelected.
		if(SharedPreferencesUtils.isHotdynamicNeedShown(getActivity())){
			new_icon.setVisibility(View.VISIBLE);
		}
		
		// Runs before mViewPage is set, so its tap listeners check mViewPage for null.
		initContent();
		
		// Created before the adapter, because the ContentPagerAdapter constructor reads these two
		// fields.
		fragment_Explores = new Fragment_Explores();
		fragment_hotdynamics = new Fragment_HotDynamics();
		
		mViewPage = (ViewPager) rootView.findViewById(R.id.pager);
		mAdapter = new ContentPagerAdapter(getFragmentManager());
		mViewPage.setAdapter(mAdapter);
		mViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				curPosition = position;
				// Rebuilds the menu so that onCreateOptionMenu passes it on to the newly selected
				// page.
				getActivity().supportInvalidateOptionsMenu();
				swithTabContent(position);
				if(position == 1){
					// Hot data is requested each time the second page is selected, and saving the
					// status hides the marker on later views.
					fragment_hotdynamics.getData();
					
					SharedPreferencesUtils.saveHotdynamicStatus(getActivity());
					new_icon.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The limit equals the page count, 2, so both pages stay alive and neither is destroyed on
		// a swipe.
		mViewPage.setOffscreenPageLimit(mAdapter.getCount());
		mViewPage.setCurrentItem(0);
		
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
			mFragments.add(fragment_Explores);
			mFragments.add(fragment_hotdynamics);
		}
		
		@Override 
        public int getCount() {   
            return mFragments.size();   
        }  
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super may return a fragment the FragmentManager restored instead of the one from
			// getItem. Storing it back keeps mFragments and both fields pointing at the fragment
			// on screen, which back and menu handling use.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mFragments.set(position, fragment);
			if (fragment instanceof Fragment_Explores) fragment_Explores = (Fragment_Explores) fragment;
			if (fragment instanceof Fragment_HotDynamics) fragment_hotdynamics = (Fragment_HotDynamics) fragment;
			return fragment;
		}

		@Override  
        public Fragment getItem(int position) {   
            return mFragments.get(position);
        }

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT for any position.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}
	}
	
	private void initContent(){
		CONTENT[0] = "小鲜肉";
		CONTENT[1] = "热门";
		
		tab_txt00.setText(CONTENT[0]);
		tab_txt01.setText(CONTENT[1]);
		
		swithTabContent(0);
		
		tab00.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mViewPage != null){
					mViewPage.setCurrentItem(0,true);
				}
			}
		});
		tab01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mViewPage != null){
					mViewPage.setCurrentItem(1,true);
				}
			}
		});
	}
	
	/**
	 * The selected tab gets the highlight text color and a 6 px underline, while the other gets
	 * the plain color and a 1 px line. LayoutParams heights are raw pixels.
	 */
	private void swithTabContent(int position){
		switch (position) {
			case 0:
				tab_txt00.setTextColor(getResources().getColor(R.color.leftmenu_select_on_color));
				tab_txt01.setTextColor(getResources().getColor(R.color.fragment_chats_listcell_textinfo_color));
				
				tab_thread00.setBackgroundColor(getResources().getColor(R.color.leftmenu_select_on_color));
				tab_thread01.setBackgroundColor(getResources().getColor(R.color.fragment_room_bottom_thread_color));
				
				ViewGroup.LayoutParams params = tab_thread00.getLayoutParams();
				params.height = 6;
				tab_thread00.setLayoutParams(params);
				
				ViewGroup.LayoutParams params01 = tab_thread01.getLayoutParams();
				params01.height = 1;
				tab_thread01.setLayoutParams(params01);
				break;
			case 1:
				tab_txt00.setTextColor(getResources().getColor(R.color.fragment_chats_listcell_textinfo_color));
				tab_txt01.setTextColor(getResources().getColor(R.color.leftmenu_select_on_color));
				
				tab_thread00.setBackgroundColor(getResources().getColor(R.color.fragment_room_bottom_thread_color));
				tab_thread01.setBackgroundColor(getResources().getColor(R.color.leftmenu_select_on_color));
				
				ViewGroup.LayoutParams params0 = tab_thread00.getLayoutParams();
				params0.height = 1;
				tab_thread00.setLayoutParams(params0);
				
				ViewGroup.LayoutParams params1 = tab_thread01.getLayoutParams();
				params1.height = 6;
				tab_thread01.setLayoutParams(params1);
				break;

			default:
				break;
		}
	}
	
	@Override
	public void onCreateOptionMenu(Menu menu) {
		if(!isAdded()) return;
		menu.clear();
		switch (curPosition) {
		// For example, with page 1 shown, the hot dynamics fragment fills the cleared menu.
		case 0:fragment_Explores.onCreateOptionMenu(menu);break;
		case 1:fragment_hotdynamics.onCreateOptionMenu(menu);break;
		}
	}
	
	@Override
	public boolean onBackPressed() {  
		// Every page must extend Fragment_Common, because of this cast.
		Fragment_Common fragment = (Fragment_Common)mAdapter.mFragments.get(mViewPage.getCurrentItem());
		return fragment.onBackPressed();
	}
	
	@Override
    protected void topmenu_control(int num) {  
		Fragment_Common fragment = (Fragment_Common)mAdapter.mFragments.get(mViewPage.getCurrentItem());
		fragment.topmenu_control(num);
	}

	@Override
	public void onScroll(int type) {
		switch (type) {
			default:
				break;
		}
	}
}

/*
 * Shows a two-page ViewPager whose tabs sit in a custom action bar view, with
 * Fragment_Channel_Recommend first and Fragment_Channel_Update second. Tab clicks move the pager.
 * Each page change recolours the labels and, on the second page, asks the update fragment to load
 * data. initActionBar must run before initContent, because initContent writes to the label views
 * that initActionBar looks up.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

public class Activity_Channel extends SherlockFragmentActivity{
	
	public ViewPager mViewPage;

	public ContentPagerAdapter mAdapter;
	
	private RelativeLayout tab_layout00,tab_layout01;
	
	private TextView tab_txt00,tab_txt01;
	
	private Fragment_Channel_Recommend fragment_Channel_Recommend;
	private Fragment_Channel_Update fragment_Channel_Update;
	
	private RelativeLayout home;
	
	private String[] CONTENT = new String[2];
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel);
		//设置actionbar
		initActionBar();
		//设置位置标题
		initContent();
		
		// Both fragments must exist before the adapter is built, since its constructor copies
		// these references into its page list.
		fragment_Channel_Recommend = new Fragment_Channel_Recommend();
		fragment_Channel_Update = new Fragment_Channel_Update();
		
	    mViewPage = (ViewPager) findViewById(R.id.pager);
		mAdapter = new ContentPagerAdapter(getSupportFragmentManager());
	    mViewPage.setAdapter(mAdapter);

	    mViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {    
	      @Override  
	      public void onPageScrolled(int arg0, float arg1, int arg2) {}    
	      @Override  
	      public void onPageSelected(int position) {
	    	// Runs for swipes and tab clicks alike, so the menu refresh and tab recolouring stay
	    	// in step with the visible page.
	    	supportInvalidateOptionsMenu();
			swithTabContent(position);
	      }    
	      @Override  
	      public void onPageScrollStateChanged(int arg0) {}  
	    });  
	    
	    // A limit equal to the page count, two here, keeps both pages attached rather than letting
	    // the pager destroy the one off screen.
	    mViewPage.setOffscreenPageLimit(mAdapter.getCount());  
	    // Page 0 is already current, so this fires no onPageSelected; initContent therefore sets
	    // the first tab's highlight itself.
	    mViewPage.setCurrentItem(0);

    }

	private void initContent() {
		CONTENT[0] = "推荐";
		CONTENT[1] = "更新";
		tab_txt00.setText(CONTENT[0]);
		tab_txt01.setText(CONTENT[1]);
		tab_txt00.setTextColor(getResources().getColor(R.color.leftmenu_select_on_color));
		tab_txt01.setTextColor(getResources().getColor(R.color.fragment_chats_listcell_textinfo_color));
		tab_layout00.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listeners are attached in initContent before mViewPage is looked up, so a
				// null check covers that window.
				if(mViewPage != null){
					mViewPage.setCurrentItem(0, true);
				}
			}
		});
		
		tab_layout01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mViewPage != null){
					mViewPage.setCurrentItem(1, true);
				}
			}
		});
	}
	
	public class ContentPagerAdapter extends FragmentStatePagerAdapter {
	    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	    public ContentPagerAdapter(FragmentManager fm) {
	      super(fm);
			mFragments.add(fragment_Channel_Recommend);
			mFragments.add(fragment_Channel_Update);
	    }

	    @Override
	    public int getCount() {
	      return mFragments.size();
	    }

	    @Override
	    public Fragment getItem(int position) {
	      return mFragments.get(position);
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	      Object item = super.instantiateItem(container, position);
	      // The pager can return a fragment other than the one getItem supplied, such as one
	      // restored from saved state. The field is repointed to the instance actually shown, so
	      // swithTabContent calls getData on that instance.
	      if (item instanceof Fragment_Channel_Update) {
	        fragment_Channel_Update = (Fragment_Channel_Update) item;
	      }
	      return item;
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	      // Wraps the position into CONTENT, e.g. 1 % 2 gives index 1.
	      return CONTENT[position % CONTENT.length].toUpperCase();
	    }

	  }

	/**
	 * 顶部菜单
	 */
	private void initActionBar() {
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));

		View mainActionBarView = LayoutInflater.from(this).inflate(R.layout.activity_task_custombar, null);
		tab_layout00 = (RelativeLayout)mainActionBarView.findViewById(R.id.tab_layout00);
		tab_layout01 = (RelativeLayout)mainActionBarView.findViewById(R.id.tab_layout01);
		tab_txt00 = (TextView)mainActionBarView.findViewById(R.id.tab_txt00);
		tab_txt01 = (TextView)mainActionBarView.findViewById(R.id.tab_txt01);
		
		home = (RelativeLayout) mainActionBarView.findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Activity_Channel.this.onBackPressed();
			}
		});

		/**
		 * 右侧按钮
		 */
		RelativeLayout hide_layout = (RelativeLayout) mainActionBarView.findViewById(R.id.hide_layout);
		// INVISIBLE rather than GONE keeps the text's space in the layout while showing nothing.
		hide_layout.setVisibility(View.VISIBLE);
		TextView hide_text = (TextView) mainActionBarView.findViewById(R.id.hide_text);
		hide_text.setVisibility(View.INVISIBLE);

		RelativeLayout search_layout = (RelativeLayout) mainActionBarView.findViewById(R.id.search_layout);
		search_layout.setVisibility(View.VISIBLE);
		search_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Activity_Channel.this.startActivity(new Intent (Activity_Channel.this,Activity_Channel_Search.class));
				Activity_Channel.this.overridePendingTransition(R.anim.slide_in_from_right,
						android.R.anim.fade_out);
				
			}
		});
		
		getSupportActionBar().setCustomView(mainActionBarView);
	}
	
	/**
	 * Position 1 reloads the update fragment's data on every visit, not only the first; positions
	 * other than 0 and 1 change nothing.
	 */
	private void swithTabContent(int position) {
		switch (position) {
		case 0:
			tab_txt00.setTextColor(getResources().getColor(R.color.leftmenu_select_on_color));
			tab_txt01.setTextColor(getResources().getColor(R.color.fragment_chats_listcell_textinfo_color));
			break;
		case 1:
			tab_txt00.setTextColor(getResources().getColor(R.color.fragment_chats_listcell_textinfo_color));
			tab_txt01.setTextColor(getResources().getColor(R.color.leftmenu_select_on_color));
			fragment_Channel_Update.getData();
			break;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after finishing so the previous screen fades in while this one slides out to the
		// right, mirroring the slide-in used when screens open.
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}
}

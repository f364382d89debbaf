/*
 * Builds the bottom bar of tab buttons from a fixed list of MenuInfo entries and tracks which
 * entry is selected. initMenus fills menuoptions at construction, but no buttons exist until
 * addAllViews or updataViews(int) inflates one view per entry, records it in tabMenuBodys and
 * keeps references to the tabs that can show notices. A click on a regular tab stores its id and
 * title, refreshes the selection flags in place through updataViews() and then reports the click.
 * The create entry only forwards clicks and long clicks. switchTabMenu selects a tab from code and
 * reports it through toTabMenu.
 */
package com.velvatra.honey.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velvatra.honey.R;
import com.velvatra.honey.common.MenuInfo;

import java.util.ArrayList;

/**
 * 底部主页面切页按钮布局
 * */
public class TabMenuLayout extends LinearLayout {

	/**
	 * Holds one entry per inflated button, in the order the buttons were added, and is what
	 * updataViews() walks to refresh selection.
	 */
	private ArrayList<tabMenuBody> tabMenuBodys = new ArrayList<tabMenuBody>();	//布局中子部件数组

	private Context mcontext;
	private LayoutInflater Inflater;
	
	/**
	 * The order of this list sets the left-to-right order of the buttons: home, explore, create,
	 * chats, profile.
	 */
	private ArrayList<MenuInfo> menuoptions = new ArrayList<MenuInfo>();
	
	/**
	 * Id of the selected tab. It starts at TABMENU_EXPLORE, so the explore entry is the one marked
	 * selected on the first addAllViews.
	 */
	private int mId = MenuInfo.TABMENU_EXPLORE;
	private OnTabMenuClickListener mListener;		//按钮点击事件接口监听
	
	private TabMenuforBee tabmenuforbee;
	/**
	 * These stay null until addView has built the matching tab, which is why every notice method
	 * checks for null first.
	 */
	private TabMenu tabmenu_chat,tabmenu_home,tabmenu_explore,tabmenu_profile;
	/**
	 * initMenus sets this to the home title; a tab click or switchTabMenu replaces it.
	 */
	private String curTabMenuTitle = "";
	
	public TabMenuLayout(Context context) {
		super(context);
		init(context);
	}
	
	public TabMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void setOnTabMenuClickListener(OnTabMenuClickListener listener){
		this.mListener = listener;
	}
	
	/**
	 * onTabMenuClick comes from taps on any button, toTabMenu only from switchTabMenu, and the
	 * long-click callback only from the create button.
	 */
	public interface OnTabMenuClickListener {
        void onTabMenuClick(MenuInfo mInfo); //不切页，只有点击事件
        void toTabMenu(MenuInfo mInfo, int position, int index); //切页
        void onTabMenuLongClickListener(MenuInfo mInfo);
    }
	
	/**
	 * 初始化布局
	 * */
	public void init(Context context){
		mcontext = context;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		
		// The inflater must exist before any addView call, and mcontext must be set before
		// initMenus, which reads string resources.
		Inflater = LayoutInflater.from(mcontext);		
		initMenus();
		
		tabMenuBodys.clear();
		setBackgroundColor(mcontext.getResources().getColor(R.color.leftmenu_bg_half));
		setClickable(true);
	}
	
	/**
	 * 初始化按钮布局
	 * */
	public void initMenus(){
		// Clearing first means a second call rebuilds the list instead of adding duplicate
		// entries.
		menuoptions.clear();
		curTabMenuTitle = mcontext.getResources().getString(R.string.tabmenu_home);

		menuoptions.add(new MenuInfo(MenuInfo.TABMENU_HOME, mcontext.getResources().getString(R.string.tabmenu_home),
				R.drawable.tabbar_home_selected,R.drawable.tabbar_home_selector));
		menuoptions.add(new MenuInfo(MenuInfo.TABMENU_EXPLORE, mcontext.getResources().getString(R.string.tabmenu_explore),
				R.drawable.tabbar_explore_selected, R.drawable.tabbar_explore_selector));
		// The create entry has no title or icons. addAllViews turns it into the center create button,
		// not a regular tab.
		menuoptions.add(new MenuInfo(MenuInfo.TABMENU_DYNAMICCREATE, ""));
		menuoptions.add(new MenuInfo(MenuInfo.TABMENU_CHATS, mcontext.getResources().getString(R.string.tabmenu_chats),
				R.drawable.tabbar_chats_selected, R.drawable.tabbar_chats_selector));
		menuoptions.add(new MenuInfo(MenuInfo.TABMENU_MYPROFILE, mcontext.getResources().getString(R.string.tabmenu_userinfo),
				R.drawable.tabbar_profile_selected,R.drawable.tabbar_profile_selector));
	}
	
	/**
	 * 为该布局添加所有按钮
	 * */
	public void addAllViews(){
		// Each flag is set on the MenuInfo before its view is built. For example, with mId at
		// TABMENU_EXPLORE, explore is flagged true and home, chats and profile are flagged false.
		for(int i=0;i<menuoptions.size();i++){
			// The create entry never takes part in selection. It always goes through addViewforDynamic.
			if(menuoptions.get(i).getId()!=MenuInfo.TABMENU_DYNAMICCREATE){
				if(mId==menuoptions.get(i).getId()){
					menuoptions.get(i).isSelected=true;
				}else{
					menuoptions.get(i).isSelected=false;
				}
				addView(menuoptions.get(i));
			}else{
				addViewforDynamic(menuoptions.get(i));
			}
		}
	}
	
	/**
	 * 为该布局添加按钮
	 * */
	public void addView(final MenuInfo mInfo){
		// The view is inflated without a parent, so its layout params are set by hand below.
		View view  = Inflater.inflate(R.layout.tabmenu_button, null);
		final TabMenu tabmenu = (TabMenu) view.findViewById(R.id.tabmenu);
		tabmenu.addView(mInfo);
		
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, 
                LayoutParams.MATCH_PARENT);
		// With weight 1 on every button, the bar's spare width is split equally among them.
		lp.weight=1;
		view.setLayoutParams(lp);//这里使用了LinearLayout的布局参数
		tabMenuBodys.add(new tabMenuBody(tabmenu, mInfo));

		//显示通知图标或提示的四个按钮赋值给相应的TabMenu，以便后期显示或不显示
		if(mInfo.getId()==MenuInfo.TABMENU_HOME){
			tabmenu_home = tabmenu;
		}else if(mInfo.getId()==MenuInfo.TABMENU_CHATS){
			tabmenu_chat = tabmenu;
		}else if(mInfo.getId()==MenuInfo.TABMENU_EXPLORE){
			tabmenu_explore = tabmenu;
		}else if(mInfo.getId()==MenuInfo.TABMENU_MYPROFILE){
			tabmenu_profile = tabmenu;
		}
		
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				// mId must change before updataViews() runs so that the refresh marks this tab.
				// The listener is still called when the tab was already selected.
				mId = mInfo.getId();
				curTabMenuTitle = mInfo.title;
				
				//显示选中键
				updataViews();
				if(mListener!=null){
					mListener.onTabMenuClick(mInfo);
				}
			}
		});
		// This calls LinearLayout's addView(View) overload, not the addView(MenuInfo) method it
		// sits in.
		this.addView(view);
	}
	
	/**
	 * Adds the create button. Its click never changes mId, and its long click returns true so the
	 * press is consumed.
	 */
	public void addViewforDynamic(final MenuInfo mInfo){
		View view  = Inflater.inflate(R.layout.tabmenu_buttonfordynamic, null);
		TabMenuforCreateDynamic mTabMenu = (TabMenuforCreateDynamic) view.findViewById(R.id.tabmenu);
		mTabMenu.addView(mInfo);
		
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, 
                LayoutParams.MATCH_PARENT);
		lp.weight=1;
		view.setLayoutParams(lp);//这里使用了LinearLayout的布局参数
		// This uses the TabMenuforCreateDynamic constructor, so the entry's tabmenu field stays
		// null.
		tabMenuBodys.add(new tabMenuBody(mTabMenu,mInfo));

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				if(mListener!=null){
					mListener.onTabMenuClick(mInfo);
				}
			}
		});
		view.setOnLongClickListener(new OnLongClickListener() {	//长按按钮
			@Override
			public boolean onLongClick(View v) {
				if(mListener!=null){
					mListener.onTabMenuLongClickListener(mInfo);
				}
				return true;
			}
		});
		this.addView(view);
		
	}
	
	/**
	 * Adds an animated button and keeps it in tabmenuforbee so that setBeeAnim can reach it.
	 */
	public void addViewforBee(final MenuInfo mInfo){
		View view  = Inflater.inflate(R.layout.tabmenu_buttonforbee, null);
		TabMenuforBee mTabMenuforBee = (TabMenuforBee) view.findViewById(R.id.tabmenu);
		mTabMenuforBee.addView(mInfo);
		
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, 
                LayoutParams.MATCH_PARENT);
		lp.weight=1;
		view.setLayoutParams(lp);//这里使用了LinearLayout的布局参数
		tabMenuBodys.add(new tabMenuBody(mTabMenuforBee,mInfo));
		
		tabmenuforbee = mTabMenuforBee;
		
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				if(mListener!=null){
					mListener.onTabMenuClick(mInfo);
				}
			}
		});
		this.addView(view);
	}
	
	/**
	 * Refreshes selection flags on the existing views without rebuilding them. Create entries are
	 * skipped.
	 */
	public void updataViews(){
		for(int i=0;i<tabMenuBodys.size();i++){
			// The null check on tabmenu also skips the create and animated entries, because only
			// addView sets that field.
			if(tabMenuBodys.get(i).mInfo.getId()!=MenuInfo.TABMENU_DYNAMICCREATE && tabMenuBodys.get(i).tabmenu!=null){
				if(mId==tabMenuBodys.get(i).mInfo.getId()){
					tabMenuBodys.get(i).mInfo.isSelected=true;
				}else{
					tabMenuBodys.get(i).mInfo.isSelected=false;
				}
				tabMenuBodys.get(i).tabmenu.showView();
			}
		}
	}
	
	/**
	 * A full rebuild: removing the child views and clearing tabMenuBodys together keeps the list
	 * matched to what is on screen. During the rebuild, addView reassigns the notice references to
	 * the new tabs.
	 */
	public void updataViews(int curId){
		removeAllViews();
		tabMenuBodys.clear();
		mId = curId;
		addAllViews();
	}
	
	public void switchTabMenu(int menuId,int position,int index){
		MenuInfo menuInfo=null;
		// A linear search in which the last match wins. menuId must be one of the ids from
		// initMenus; otherwise menuInfo stays null and the next line throws a
		// NullPointerException.
		for(int j=0;j<menuoptions.size();j++){
			if(menuoptions.get(j).getId()==menuId){
				menuInfo = menuoptions.get(j);
			}
		}
		
		mId = menuInfo.getId();
		curTabMenuTitle = menuInfo.title;
		updataViews();
		if(mListener!=null){
			// position and index are passed to the listener unchanged.
			mListener.toTabMenu(menuInfo,position,index);
		}
	}
		
	
    /**
     * Does nothing until the profile tab has been built.
     */
    public void setUploadAnim(boolean isShow){
        if(tabmenu_profile!=null) {
			tabmenu_profile.showUploadAnim(isShow);
		}
    }
	
	public void setBeeAnim(boolean isStartAnim){
		if(tabmenuforbee!=null){
			tabmenuforbee.setBeeAnim(isStartAnim);
		}
	}
    
    /**
     * The count goes to the chat tab unchanged.
     */
    public void showNewChatNotice(int count){
    	if(tabmenu_chat!=null){
    		tabmenu_chat.showNoticeText(count);
    	}
    }
    
    public void showNewFeedNotice(boolean isShow){
    	if(tabmenu_home!=null){
    		tabmenu_home.showNoticeIcon(isShow);
    	}
    }
    
    public void showNewExploreNotice(boolean isShow){
    	if(tabmenu_explore!=null){
    		tabmenu_explore.showNoticeIcon(isShow);
    	}
    }
    
    public String getTabMenuTitle(){
    	return curTabMenuTitle;
    }
    
    public int getTabMenuId(){
    	return mId;
    }
	

	/**
	 * 按钮组件组合
	 * */
	class tabMenuBody {

		public TabMenuforCreateDynamic tabmenufordynamic;
		public TabMenuforBee tabmenuforbee;
		public TabMenu tabmenu;
		public MenuInfo mInfo;

		public tabMenuBody(TabMenu tabmenu, MenuInfo mInfo) {
			this.tabmenu = tabmenu;
			this.mInfo = mInfo;
		}
		public tabMenuBody(TabMenuforBee tabmenuforbee, MenuInfo mInfo) {
			this.tabmenuforbee = tabmenuforbee;
			this.mInfo = mInfo;
		}
		public tabMenuBody(TabMenuforCreateDynamic tabmenufordynamic, MenuInfo mInfo) {
			this.tabmenufordynamic = tabmenufordynamic;
			this.mInfo = mInfo;
		}
	}
}

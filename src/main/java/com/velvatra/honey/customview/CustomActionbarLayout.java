/*
 * Builds a custom action bar with a left menu, a right menu and three tabs, each tab having a
 * text, an indicator bar and a "new" icon. Nothing is inflated by the constructors, so init must
 * run before any other method, since every view field is null until then. init inflates the
 * layout, picks tab texts and visibility from the menu type, and selects tab 0. After that,
 * switchMenu drives the selected-tab styling and, through updataRightMenu, the right menu, whose
 * look and click handling depend on both the menu type and the selected position. Clicks arrive at
 * onClick, which restyles the tabs first and then reports them to the optional listener.
 */
package com.velvatra.honey.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.honey.R;
import com.velvatra.honey.common.MenuInfo;

/**
 * ActionBar自定义布局
 * 
 */
public class CustomActionbarLayout extends RelativeLayout implements View.OnClickListener{
	
	/**
	 * Set only by init and used there to inflate the layout.
	 */
	private Context mContext;
	/**
	 * May stay null; every callback in onClick checks it first.
	 */
	private OnCustomActionbarClickListener mListener;
	
	/**左侧菜单布局*/
	private RelativeLayout leftmenu_layout;
	/**左侧菜单图片*/
	private ImageView leftmenu_img;
	/**右侧菜单布局*/
	private RelativeLayout rightmenu_layout;
	/**右侧菜单图片*/
	private ImageView rightmenu_img;
	/**右侧菜单文字*/
	private TextView rightmenu_txt;
	
	/**Tab00布局*/
	private RelativeLayout tab_layout00;
	/**Tab01布局*/
	private RelativeLayout tab_layout01;
	/**Tab02布局*/
	private RelativeLayout tab_layout02;
	
	/**Tab00文字*/
	private TextView tab_txt00;
	/**Tab01文字*/
	private TextView tab_txt01;
	/**Tab02文字*/
	private TextView tab_txt02;
	
	/**Tab00状态栏*/
	private ImageView tab_bar00;
	/**Tab01状态栏*/
	private ImageView tab_bar01;
	/**Tab02状态栏*/
	private ImageView tab_bar02;
	
	/**Tab00最新图标*/
	private ImageView new_icon00;
	/**Tab01最新图标*/
	private ImageView new_icon01;
	/**Tab02最新图标*/
	private ImageView new_icon02;
	
	
	
	
	public CustomActionbarLayout(Context context) {
		super(context);
	}
	
	public CustomActionbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public void setOnCustomActionbarClickListener(OnCustomActionbarClickListener l) {
		this.mListener = l;
	}
	
	/**
	 * 初始化自定义ActionBar
	 * @param context
	 * @param MenuType 菜单类型
	 */
	public void init(Context context, int MenuType) {
		this.mContext = context;
		this.MenuType = MenuType;
		
		// The views are looked up in the inflated tree before it is added to this layout.
		View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_custombar, null);
		leftmenu_layout = (RelativeLayout) view.findViewById(R.id.leftmenu_layout);
		rightmenu_layout = (RelativeLayout) view.findViewById(R.id.rightmenu_layout);
		leftmenu_img = (ImageView) view.findViewById(R.id.leftmenu_img);
		rightmenu_img = (ImageView) view.findViewById(R.id.rightmenu_img);
		rightmenu_txt = (TextView) view.findViewById(R.id.rightmenu_txt);
		
		tab_layout00 = (RelativeLayout) view.findViewById(R.id.tab_layout00);
		tab_layout01 = (RelativeLayout) view.findViewById(R.id.tab_layout01);
		tab_layout02 = (RelativeLayout) view.findViewById(R.id.tab_layout02);
		tab_txt00 = (TextView) view.findViewById(R.id.tab_txt00);
		tab_txt01 = (TextView) view.findViewById(R.id.tab_txt01);
		tab_txt02 = (TextView) view.findViewById(R.id.tab_txt02);
		tab_bar00 = (ImageView) view.findViewById(R.id.tab_bar00);
		tab_bar01 = (ImageView) view.findViewById(R.id.tab_bar01);
		tab_bar02 = (ImageView) view.findViewById(R.id.tab_bar02);
		new_icon00 = (ImageView) view.findViewById(R.id.new_icon00);
		new_icon01 = (ImageView) view.findViewById(R.id.new_icon01);
		new_icon02 = (ImageView) view.findViewById(R.id.new_icon02);
		
		
		// switchMenu and setMenuAlpha change the alpha of these backgrounds through
		// getBackground(), so these must be set before the switchMenu(0) call below.
		tab_bar00.setBackgroundResource(R.drawable.tabbar_select_bg);
		tab_bar01.setBackgroundResource(R.drawable.tabbar_select_bg);
		tab_bar02.setBackgroundResource(R.drawable.tabbar_select_bg);
		
		
		// 添加点击事件
		tab_layout00.setOnClickListener(this);
		tab_layout01.setOnClickListener(this);
		tab_layout02.setOnClickListener(this);
		
		
		// 默认不响应点击，按需设置
		leftmenu_layout.setOnClickListener(null);
		rightmenu_layout.setOnClickListener(null);
		
		// 设置透明背景
		leftmenu_layout.setBackgroundColor(0x00000000);
		rightmenu_layout.setBackgroundColor(0x00000000);
		
		// Runs before switchMenu(0) so the tab texts and the hidden third tab are in place when
		// the first tab is styled.
		switchMenuContent();
		
		// 默认选中第一个
		switchMenu(0);
		
		addView(view);
		
	}
	
	
	
	/**
	 * TABMENU_EXPLORE shows three tabs; TABMENU_HOME and TABMENU_CHATS show two and hide the
	 * third. Any other value keeps the layout's texts with all three tabs visible.
	 */
	private int MenuType = MenuInfo.TABMENU_HOME;
	/**
	 * 初始化菜单内容
	 */
	private void switchMenuContent() {
		
		updataRightMenu(0);
		
		// Tab默认显示
		tab_layout00.setVisibility(View.VISIBLE);
		tab_layout01.setVisibility(View.VISIBLE);
		tab_layout02.setVisibility(View.VISIBLE);
		// Example: TABMENU_HOME labels the first two tabs and sets tab_layout02 to GONE, so only
		// positions 0 and 1 can be clicked.
		switch (MenuType) {
		case MenuInfo.TABMENU_EXPLORE:
			tab_txt00.setText("新朋友");
			tab_txt01.setText("热门");
			tab_txt02.setText("频道");
			break;
		case MenuInfo.TABMENU_HOME:
			tab_txt00.setText("关注");
			tab_txt01.setText("推荐");
			tab_layout02.setVisibility(View.GONE);
			break;
		case MenuInfo.TABMENU_CHATS:
			tab_txt00.setText("私聊");
			tab_txt01.setText("通知");
			tab_layout02.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		
		
	}
	/**
	 * 更新右侧菜单状态
	 * @param position
	 */
	private void updataRightMenu(int position) {
		// Resets the right menu first so that nothing from the previous position remains when
		// TABMENU_CHATS switches between text and image.
		rightmenu_img.setVisibility(View.GONE);
		rightmenu_txt.setText("");
		// 按需设置右侧菜单
		switch (MenuType) {
		// The text was already cleared above, so in this mode the right menu shows only the search
		// image.
		case MenuInfo.TABMENU_HOME:
			rightmenu_img.setVisibility(View.VISIBLE);
			// Only in TABMENU_HOME is the right menu given this class as its listener, so
			// onRightMenuClick fires only in that mode.
			rightmenu_layout.setOnClickListener(this);
			rightmenu_layout.setBackgroundResource(R.drawable.smssdk_topmenu_selector);
			rightmenu_img.setBackgroundResource(R.drawable.topmenu_search);
			break;
		case MenuInfo.TABMENU_CHATS:
			// In TABMENU_CHATS, position 0 shows the text label and any other position shows the
			// refresh image; e.g. switchMenu(1) clears the text and shows the refresh icon.
			if (position == 0) {
				rightmenu_txt.setText("联系人");
				rightmenu_img.setVisibility(View.GONE);
			}else {
				rightmenu_txt.setText("");
				rightmenu_img.setVisibility(View.VISIBLE);
				rightmenu_img.setBackgroundResource(R.drawable.topmenu_refresh);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 按需切换菜单
	 * @param position
	 */
	public void switchMenu(int position) {
		// The right menu is updated even for positions outside 0..2, while the tab styling below
		// then does nothing; in TABMENU_CHATS such a position shows the refresh image.
		updataRightMenu(position);
		// Selecting a tab clears its "new" icon.
		hideNewIcon(position);
		switch (position) {
		case 0:// 第一个
			// The selected tab gets the "on" text colour and a fully opaque bar (255); the others
			// get the unselected colour and a fully transparent bar (0).
			tab_txt00.setTextColor(getResources().getColor(R.color.title_select_on_color));
			tab_txt01.setTextColor(getResources().getColor(R.color.title_unselect_color));
			tab_txt02.setTextColor(getResources().getColor(R.color.title_unselect_color));
			
			tab_bar00.getBackground().setAlpha(255);
			tab_bar01.getBackground().setAlpha(0);
			tab_bar02.getBackground().setAlpha(0);
			
			break;
			
		case 1:// 第二个
			tab_txt00.setTextColor(getResources().getColor(R.color.title_unselect_color));
			tab_txt01.setTextColor(getResources().getColor(R.color.title_select_on_color));
			tab_txt02.setTextColor(getResources().getColor(R.color.title_unselect_color));
			
			tab_bar00.getBackground().setAlpha(0);
			tab_bar01.getBackground().setAlpha(255);
			tab_bar02.getBackground().setAlpha(0);
			
			break;
			
		case 2:// 第三个
			tab_txt00.setTextColor(getResources().getColor(R.color.title_unselect_color));
			tab_txt01.setTextColor(getResources().getColor(R.color.title_unselect_color));
			tab_txt02.setTextColor(getResources().getColor(R.color.title_select_on_color));
			
			tab_bar00.getBackground().setAlpha(0);
			tab_bar01.getBackground().setAlpha(0);
			tab_bar02.getBackground().setAlpha(255);
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 设置btn bar透明度
	 * @param alpha00 第一个的透明度
	 * @param alpha01 第二个的透明度
	 * @param alpha02 第三个的透明度
	 */
	public void setMenuAlpha(int alpha00, int alpha01, int alpha02) {
		// Each value goes straight to Drawable.setAlpha, with 0 transparent and 255 opaque; e.g.
		// setMenuAlpha(128, 128, 0) shows the first two bars at half strength and hides the third.
		tab_bar00.getBackground().setAlpha(alpha00);
		tab_bar01.getBackground().setAlpha(alpha01);
		tab_bar02.getBackground().setAlpha(alpha02);
	}
	
	/**
	 * 根据版块隐藏自定义ActionBar
	 * @param position 隐藏哪个
	 */
	public void hideMenuLayout(int position) {
		// Only switchMenuContent, run from init, sets the tabs visible again, so a tab hidden here
		// stays hidden until init is called again.
		switch (position) {
		case 0://隐藏第一个
			tab_layout00.setVisibility(View.GONE);
			break;
			
		case 1:
			tab_layout01.setVisibility(View.GONE);
			break;
			
		case 2:
			tab_layout02.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	// ########显示最新状态########
	/**
	 * 检测最新
	 * @param position
	 * @return
	 */
	public boolean isShown(int position) {
		// Overloads View.isShown(), so an icon that is VISIBLE still reads false when this bar or
		// one of its ancestors is not visible; positions outside 0..2 give false.
		if (position == 0) {
			return new_icon00.isShown();
		}else if (position == 1) {
			return new_icon01.isShown();
		}else if (position == 2) {
			return new_icon02.isShown();
		}else {
			return false;
		}
	}
	
	/**
	 * 显示最新
	 * @param position
	 */
	public void showNewIcon(int position) {
		// Positions outside 0..2 are ignored; switchMenu hides the icon again when its tab is
		// selected.
		switch (position) {
		case 0:
			new_icon00.setVisibility(View.VISIBLE);
			break;
			
		case 1:
			new_icon01.setVisibility(View.VISIBLE);
			break;
			
		case 2:
			new_icon02.setVisibility(View.VISIBLE);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 隐藏
	 * @param position
	 */
	public void hideNewIcon(int position) {
		switch (position) {
		case 0:
			new_icon00.setVisibility(View.GONE);
			break;
			
		case 1:
			new_icon01.setVisibility(View.GONE);
			break;
			
		case 2:
			new_icon02.setVisibility(View.GONE);
			break;
			
		default:
			break;
		}
	}
	
	// customactionbar点击事件回调
	public interface OnCustomActionbarClickListener {
		/**
		 * Receives 0, 1 or 2, after switchMenu has already restyled the tabs.
		 */
		void onMenuPosition(int position);// Tab点击事件
		void onLeftMenuClick();// 左侧点击
		void onRightMenuClick();// 右侧点击
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left menu gets a null listener in init, so this case runs only if this class is set
		// as its click listener elsewhere.
		case R.id.leftmenu_layout://左侧点击事件
			if (mListener != null) {
				mListener.onLeftMenuClick();
			}
			break;
			
		// Reached only in TABMENU_HOME, the one mode in which updataRightMenu sets this class as
		// the right menu's click listener.
		case R.id.rightmenu_layout://右侧点击事件
			if (mListener != null) {
				mListener.onRightMenuClick();
			}
			break;
			
		// Restyling comes before the callback, so the listener sees the new tab already selected.
		case R.id.tab_layout00://点击第一个
			switchMenu(0);
			if (mListener != null) {
				mListener.onMenuPosition(0);
			}
			break;
		case R.id.tab_layout01://点击第二个
			switchMenu(1);
			if (mListener != null) {
				mListener.onMenuPosition(1);
			}
			break;
			
		case R.id.tab_layout02://点击第三个
			switchMenu(2);
			if (mListener != null) {
				mListener.onMenuPosition(2);
			}
			break;
		
		default:
			break;
		}
	}

	
	
}

/*
 * Builds the center create button. It inflates the center layout, gives the icon a selector
 * background and sets the icon's width so that icon_dynamic_create keeps its aspect ratio at the
 * bar's height.
 */
package com.velvatra.honey.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velvatra.honey.R;
import com.velvatra.honey.common.MenuInfo;

/**
 * 底部发布动态按钮布局
 * */
public class TabMenuforCreateDynamic extends RelativeLayout{

	private ImageView menu_icon;
	private Context mcontext;
	
	public TabMenuforCreateDynamic(Context context) {
		super(context);
		init(context);
	}

	public TabMenuforCreateDynamic(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * 初始化布局
	 * */
	public void init(Context context){
		mcontext = context;
		this.setBackgroundResource(R.drawable.normal_nulltonull_selector);
	}
	
	/**
	 * 为该布局添加按钮
	 * */
	public void addView(MenuInfo mInfo){
		View view = LayoutInflater.from(mcontext).inflate(R.layout.tabmenu_center, null);
		menu_icon = (ImageView)view.findViewById(R.id.menu_icon);
		menu_icon.setBackgroundResource(R.drawable.tabbar_dynamiccreate_selector);
		// The cast requires the icon's parent in tabmenu_center to be a LinearLayout. Only the
		// width is changed; the height comes from the layout.
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)menu_icon.getLayoutParams();
		lParams.width = getWidth(R.drawable.icon_dynamic_create);
		menu_icon.setLayoutParams(lParams);

	
		this.addView(view);
	}
	
	
	
	///////获取图片按比例缩放后的宽度（显示高度除以原始高度，得到缩放比例，乘以原始宽度，得到显示宽度）///////
    private int getWidth(int resourceId){
    	// The width is computed as bar height times image width divided by image height. For
    	// example, h = 150 with a 300 by 200 bitmap gives 150*300/200 = 225. Multiplying before
    	// dividing keeps the integer result from truncating early.
    	int h = mcontext.getResources().getDimensionPixelSize(R.dimen.tabmenu_layout_height);
    	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
    	return h*bitmap.getWidth()/bitmap.getHeight();
    }
}

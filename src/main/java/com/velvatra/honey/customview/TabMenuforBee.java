/*
 * Shows a single icon button that plays a frame animation. addView inflates the center layout,
 * loads the animation into the icon and leaves it stopped. setBeeAnim then starts or stops it
 * after a short delay, and does nothing before addView has stored the drawable.
 */
package com.velvatra.honey.customview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvatra.honey.R;
import com.velvatra.honey.common.MenuInfo;

/**
 * 底部蜂星按钮布局
 * */
public class TabMenuforBee extends RelativeLayout{

	private ImageView menu_icon;
	private AnimationDrawable mDrawable = null;
	private Context mcontext;
	
	public TabMenuforBee(Context context) {
		super(context);
		init(context);
	}

	public TabMenuforBee(Context context, AttributeSet attrs) {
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
		menu_icon.setImageResource(R.drawable.tab_bee_anim);
		// The cast requires tab_bee_anim to load as an AnimationDrawable; any other drawable type
		// throws ClassCastException.
		mDrawable = (AnimationDrawable) menu_icon.getDrawable();
		setBeeAnim(false);
	
		this.addView(view);
	}
	
	public void setBeeAnim(boolean isStartAnim){
		if(mDrawable!=null){
			// A Handler made with no arguments posts to the calling thread's Looper, so this must
			// be called on a thread that has one. The start or stop takes effect 100 ms later, and
			// calls posted in order run in that order.
			Handler mHandler = new Handler();
			final boolean isStart = isStartAnim;
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(isStart){
						mDrawable.start();
					}else{
						mDrawable.stop();
					}
				}
			}, 100);
			
		}
	}
}

/*
 * A tab-bar button built on RelativeLayout. The constructor only sets the background.
 * addView(MenuInfo) inflates the item layout, stores the MenuInfo and its child views, sets the
 * title and applies the selected state. After that, showView and the three notice methods update
 * those stored views in place. Before addView has run, the stored views are null, so each of those
 * methods returns without doing anything.
 */
package com.velvatra.honey.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.honey.R;
import com.velvatra.honey.common.MenuInfo;

/**
 * 底部普通切页按钮：图标加标题，选中时用选中图标；
 * 可显示新消息数、新内容红点和上传中的转圈。
 * */
public class TabMenu extends RelativeLayout {

	private Context mcontext;
	private MenuInfo mInfo;

	private ImageView menu_icon;
	private TextView title_txt;
	private ImageView notice_icon;
	private TextView notice_txt;
	private ProgressBar upload_pro;

	public TabMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化布局
	 * */
	private void init(Context context) {
		mcontext = context;
		this.setBackgroundResource(R.drawable.normal_nulltonull_selector);
	}

	/**
	 * 为该布局添加按钮
	 * */
	public void addView(MenuInfo mInfo) {
		// The MenuInfo is kept by reference. A caller that changes its isSelected flag later must
		// call showView again to redraw.
		this.mInfo = mInfo;
		// The item is inflated with attachToRoot false, so it takes layout params from this
		// layout, and is attached by the addView(View) call below.
		View view = LayoutInflater.from(mcontext).inflate(R.layout.tabmenu_item, this, false);
		menu_icon = (ImageView) view.findViewById(R.id.menu_icon);
		title_txt = (TextView) view.findViewById(R.id.tabmenu_title);
		notice_icon = (ImageView) view.findViewById(R.id.tabmenu_notice_icon);
		notice_txt = (TextView) view.findViewById(R.id.tabmenu_notice_txt);
		upload_pro = (ProgressBar) view.findViewById(R.id.tabmenu_upload_pro);
		title_txt.setText(mInfo.title);
		// The state is applied before the item is attached, so the first frame already shows the
		// right icon and colour.
		showView();
		// Passing a View resolves to RelativeLayout.addView, not this overload.
		this.addView(view);
	}

	/**
	 * 按 MenuInfo.isSelected 刷新图标和标题颜色
	 * */
	public void showView() {
		// This guards the case where showView runs before addView; at that point mInfo and the
		// child views are still null.
		if (mInfo == null) {
			return;
		}
		// A selected tab shows iconResId in the selected title colour. Any other tab shows
		// selectorId in the normal colour.
		if (mInfo.isSelected) {
			menu_icon.setImageResource(mInfo.iconResId);
			title_txt.setTextColor(getResources().getColor(R.color.tabmenu_title_selected));
		} else {
			menu_icon.setImageResource(mInfo.selectorId);
			title_txt.setTextColor(getResources().getColor(R.color.tabmenu_title_normal));
		}
	}

	/**
	 * 显示新消息数；count 小于等于 0 时隐藏，超过 99 显示 99+
	 * */
	public void showNoticeText(int count) {
		// Null until addView has inflated the item.
		if (notice_txt == null) {
			return;
		}
		if (count > 0) {
			// A count of 5 shows "5", 150 shows "99+", and 0 or a negative count hides the badge.
			notice_txt.setText(count > 99 ? "99+" : String.valueOf(count));
			notice_txt.setVisibility(View.VISIBLE);
		} else {
			notice_txt.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示或隐藏新内容红点
	 * */
	public void showNoticeIcon(boolean isShow) {
		if (notice_icon != null) {
			notice_icon.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 显示或隐藏上传中的转圈
	 * */
	public void showUploadAnim(boolean isShow) {
		if (upload_pro != null) {
			upload_pro.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}
}

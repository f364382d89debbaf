/*
 * Supplies the cells of a grid menu with two fixed entries, camera and album, each showing an icon
 * and a title read from resources. The constructor builds the list once, and getView inflates a
 * new cell for each position without reusing convertView. getItemId returns each entry's own id
 * (401 or 402) instead of its position.
 */
package com.velvatra.honey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.honey.R;
import com.velvatra.honey.common.MenuInfo;

import java.util.ArrayList;

public class Fragment_ChatRoom_Moremenu_dapter extends BaseAdapter
{
	private Context mcontext;
	
	private LayoutInflater mInflater;
	
	private ArrayList<MenuInfo> menuoptions = new ArrayList<MenuInfo>();
	
	public Fragment_ChatRoom_Moremenu_dapter(Context context)
	{
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		// init reads strings through mcontext, so it must run after mcontext is assigned.
		init();
	}
	
	@Override
	public int getCount()
	{
		return menuoptions.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return menuoptions.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// Position 1 yields 402 here, not 1.
		return menuoptions.get(position).getId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		// Passing a null parent means the cell root's layout parameters are not applied on
		// inflation.
		View view = mInflater.inflate(R.layout.fragment_chatroom_moremenu_gridcell, null);
		TextView menu_txt = (TextView) view.findViewById(R.id.menu_txt);
		ImageView menu_icon = (ImageView) view.findViewById(R.id.menu_icon);
		menu_icon.setImageResource(menuoptions.get(position).iconResId);
		menu_txt.setText(menuoptions.get(position).title);
		return view;
	}
	
	private void init()
	{
		// 401：相机，402：相册
		menuoptions.add(new MenuInfo(401, mcontext.getResources().getString(
				R.string.fragment_chatroom_moremenu_camera), R.drawable.fragment_chatroom_moremenu_camera));
		// The order of adding fixes positions: camera is 0, album is 1.
		menuoptions.add(new MenuInfo(402, mcontext.getResources().getString(
				R.string.fragment_chatroom_moremenu_album), R.drawable.fragment_chatroom_moremenu_album));
		
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		// Defers to BaseAdapter, which reports every item as enabled.
		return super.isEnabled(position);
	}
	
}

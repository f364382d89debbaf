/*
 * Builds the current user's medal list from the shared profile in ResourceManager and lets the
 * user pick which medal is displayed. initData turns profile fields into Medal rows, and
 * MedalAdapter binds those rows. A tap on a hidden medal calls setMedalType(int), which runs a
 * network call on a worker thread. The result comes back to handler as a message, and
 * setMedalType(boolean) then re-marks every row from the profile's medalType and rebinds the list.
 * The isRunning flag allows one request at a time and is cleared only on the main thread.
 */
package com.velvatra.honey;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.util.ArrayList;

public class Activity_MyMedalList extends SherlockActivity {

	private LinearLayout nullmedals_layout = null;
	private ListView mListView;
	private MedalAdapter adapter;
	/**
	 * Rows in display order. initData fills this list before the adapter is created, and the click
	 * path later changes the isShown flags in place.
	 */
	private ArrayList<Medal> medalList = new ArrayList<Medal>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymedallist);

		setTitle("我的勋章");
		getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
		// Below API level 14 a drawable background replaces the color set just above.
		if (Build.VERSION.SDK_INT < 14)
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));
		
		// This must run before the empty-state check below, because that check depends on the list
		// size.
		initData();

		nullmedals_layout = (LinearLayout) findViewById(R.id.nullmedals_layout);
		// Example: grade 3 with no medal flags set leaves the list empty, so the empty-state
		// layout is visible and the list has no rows.
		nullmedals_layout.setVisibility(medalList.size() > 0 ? View.GONE : View.VISIBLE);
		
		mListView = (ListView) findViewById(R.id.medal_listview);
		adapter = new MedalAdapter();
		mListView.setAdapter(adapter);
		
	}

	/**
	 * At most one level medal is added, and only for grades 4 to 8, always with type 1000. Each
	 * other medal is added when its profile field equals 1. Example: grade 6 with only photoMedal
	 * set to 1 gives two rows, the LV6 medal and then type 1001.
	 */
	private void initData() {
		medalList.clear();
		switch (ResourceManager.mMyProfile.grade) {
		case 4:
			medalList.add(new Medal(1000, "等级LV4", R.drawable.lv4_icon, isShown(1000)));
			break;

		case 5:
			medalList.add(new Medal(1000, "等级LV5", R.drawable.lv5_icon, isShown(1000)));
			break;

		case 6:
			medalList.add(new Medal(1000, "等级LV6", R.drawable.lv6_icon, isShown(1000)));
			break;

		case 7:
			medalList.add(new Medal(1000, "等级LV7", R.drawable.lv7_icon, isShown(1000)));
			break;

		case 8:
			medalList.add(new Medal(1000, "等级LV8", R.drawable.lv8_icon, isShown(1000)));
			break;

		default:
			break;
		}
		if(ResourceManager.mMyProfile.photoMedal==1)
			medalList.add(new Medal(1001, "逗萌达人", R.drawable.medal_icon_photo, isShown(1001)));
		if(ResourceManager.mMyProfile.fanMedal==1)
			medalList.add(new Medal(1002, "逗萌萌主", R.drawable.medal_icon_fans, isShown(1002)));
		if(ResourceManager.mMyProfile.medalLeader==1)
			medalList.add(new Medal(1003, "逗萌队长", R.drawable.medal_icon_leader, isShown(1003)));
		if(ResourceManager.mMyProfile.medalCavalier==1)
			medalList.add(new Medal(1004, "逗萌骑士", R.drawable.medal_icon_cavalier, isShown(1004)));
		if(ResourceManager.mMyProfile.medalHero==1)
			medalList.add(new Medal(1005, "超级英雄", R.drawable.medal_icon_hero, isShown(1005)));
	}
	
	private void testData() {
		medalList.clear();
		medalList.add(new Medal(1000, "等级LV8", R.drawable.lv8_icon, isShown(1000)));
		medalList.add(new Medal(1001, "逗萌达人", R.drawable.medal_icon_photo, isShown(1001)));
		medalList.add(new Medal(1002, "逗萌萌主", R.drawable.medal_icon_fans, isShown(1002)));
		medalList.add(new Medal(1003, "逗萌队长", R.drawable.medal_icon_leader, isShown(1003)));
		medalList.add(new Medal(1004, "逗萌骑士", R.drawable.medal_icon_cavalier, isShown(1004)));
		medalList.add(new Medal(1005, "超级英雄", R.drawable.medal_icon_hero, isShown(1005)));
	}
	
	/**
	 * True when the profile's selected medal type equals this one. The types in the list are
	 * distinct, so at most one row is marked shown.
	 */
	private boolean isShown(int medalType) {
		return ResourceManager.mMyProfile.medalType==medalType;
	}

	/**
	 * One row of the list: a type code, a label, an icon resource, and whether it is the selected
	 * medal.
	 */
	class Medal {
		/*
		 * medalType:	1000 等级
		 * 			1001 逗萌达人
		 * 			1002 逗萌萌主
		 * 			1003 逗萌队长
		 * 			1004 逗萌骑士
		 * 			1005 超级英雄
		 */
		public int medalType = 1000;
		/**
		 * These defaults are overwritten by the only constructor.
		 */
		public String medalName = "等级LV8";
		public int iconResId = 0;
		public boolean isShown = false;

		public Medal(int medalType, String medalName, int iconResId, boolean isShown) {
			this.medalType = medalType;
			this.medalName = medalName;
			this.iconResId = iconResId;
			this.isShown = isShown;
		}
	}

	/**
	 * Holds the cell's child views on the recycled row through setTag, so findViewById runs only
	 * when a cell is inflated.
	 */
	class ViewHolder {
		// 主界面视图
		public RelativeLayout main_layout;
		
		// 勋章显示状态
		public TextView medal_status;
		// 勋章图标icon
		public ImageView medal_icon;
		// 勋章名称
		public TextView medal_name;
		// 切换勋章时的进度条
		public ProgressBar pro_bar;
	}

	class MedalAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return medalList.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads medalList by position directly and does not use getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(Activity_MyMedalList.this).inflate(R.layout.activity_mymedallist_cell, null);
				
				holder = new ViewHolder();
				holder.main_layout = (RelativeLayout)convertView.findViewById(R.id.main_layout);
				holder.medal_status = (TextView)convertView.findViewById(R.id.medal_status);
				holder.medal_icon = (ImageView)convertView.findViewById(R.id.medal_icon);
				holder.medal_name = (TextView)convertView.findViewById(R.id.medal_name);
				holder.pro_bar = (ProgressBar)convertView.findViewById(R.id.pro_bar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// A recycled cell may still show the progress state from an earlier tap, so each bind
			// resets it to status visible and spinner hidden.
			holder.medal_status.setVisibility(View.VISIBLE);
			holder.pro_bar.setVisibility(View.GONE);
			final Medal medal = medalList.get(position);
			holder.medal_name.setText(medal.medalName);
			if (medal.isShown) {
				holder.medal_status.setText("显示中");
				holder.medal_status.setTextColor(0xffff8063);
			} else {
				holder.medal_status.setText("隐藏");
				holder.medal_status.setTextColor(0xffc9c9c9);
			}
			holder.main_layout.setBackgroundDrawable(Util.getDrawable(Activity_MyMedalList.this, R.drawable.medallist_cellbg));
			holder.medal_icon.setBackgroundDrawable(Util.getDrawable(Activity_MyMedalList.this, medal.iconResId));
			
			// The row's own views are stored as keyed tags, so the click listener can reach them
			// from the clicked view alone.
			holder.main_layout.setTag(R.id.pro_bar, holder.pro_bar);
			holder.main_layout.setTag(R.id.medal_status, holder.medal_status);
			// A new listener is set on each bind and captures the Medal for this position, so a
			// recycled cell acts on its current row.
			holder.main_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ProgressBar pro_bar = (ProgressBar) v.getTag(R.id.pro_bar);
					TextView medal_status = (TextView) v.getTag(R.id.medal_status);
					// Tapping the medal that is already shown does nothing. Otherwise the spinner
					// replaces the status text until the rebind that follows the request.
					if (!medal.isShown) {
						pro_bar.setVisibility(View.VISIBLE);
						medal_status.setVisibility(View.INVISIBLE);
						
						setMedalType(medal.medalType);
					}
				}
			});
			
			return convertView;
		}

	}

	// 当前是否为网络请求
	private boolean isRunning = false;
	/**
	 * Message codes passed from the worker thread to handler.
	 */
	protected final int SETMEDALTYPE_SUCC = 0, SETMEDALTYPE_FAILED = 1;
	/**
	 * 切换勋章
	 * 
	 * @param medalType
	 */
	private void setMedalType(final int medalType) {
		// A tap while a request is in flight starts no new request.
		if (!isRunning) {
			isRunning = true;
			new Thread() {
				public void run() {
					// This runs off the main thread, so the result is handed to handler instead of
					// touching views here.
					boolean flag = CommonUtils.setMedalType(Activity_MyMedalList.this, medalType);
					handler.sendEmptyMessage(flag ? SETMEDALTYPE_SUCC : SETMEDALTYPE_FAILED);
				}
			}.start();
		}
	}
	
	private void setMedalType(boolean isSucc) {
		if (isSucc) {
			// Each flag is recomputed from the profile, so the marks change only if the profile's
			// medalType now holds the chosen type.
			for (int i=0; i<medalList.size(); i++) {
				medalList.get(i).isShown = isShown( medalList.get(i).medalType );
			}
		} else {
			Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
		}
		// Rebinding clears the spinner after both success and failure, because getView resets it.
		adapter.notifyDataSetChanged();
		
		// Cleared after the list update so the next tap can start a request.
		isRunning = false;
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case SETMEDALTYPE_SUCC:
				setMedalType(true);
				break;

			case SETMEDALTYPE_FAILED:
				setMedalType(false);
				break;
			}
		};
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		// Every menu item is reported as handled, but only home acts, by going back.
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Called after super.onBackPressed so that the closing activity uses this fade and slide.
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}

}

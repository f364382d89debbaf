/*
 * Shows recommended channels that are fetched off the main thread. onCreate calls
 * SharedPreferencesUtils.saveFirstIntoChannels, binds the list in initView and then starts
 * getDatas. The worker thread fills channels_list and templist through QueryUtils and posts
 * SEARCH_SUCC. The handler then copies channels_list into arrayList, which the adapter is bound
 * to, and hides the progress bar. Both menu items simply go back, and touch or fling scrolling
 * closes the soft keyboard and turns off the adapter's edit state.
 */
package com.velvatra.honey;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velvatra.honey.adapter.Activity_Channel_Fave_adapter;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

public class Activity_Channel_Fave extends SherlockActivity implements OnScrollListener {

	private Activity_Channel_Fave_adapter adapter;
	private ListView listView;
	private ProgressBar pro_bar;

	/**
	 * templist and channels_list are written by the worker thread; arrayList is the adapter's
	 * backing list and is changed in this class only inside the handler on the main thread.
	 */
	private ArrayList<Channel> templist = new ArrayList<Channel>();
	private ArrayList<Channel> channels_list = new ArrayList<Channel>();
	private ArrayList<Channel> arrayList = new ArrayList<Channel>();

	protected final int SEARCH_SUCC = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView calls findViewById, or pro_bar and listView would
		// be null.
		setContentView(R.layout.activity_channel_select);

		SharedPreferencesUtils.saveFirstIntoChannels(getApplicationContext());
		

		setTitle("关注频道");
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));// 设置actionbar背景色
		// On these versions this second call replaces the background set just above.
		if (Build.VERSION.SDK_INT < 14) {// android 4.0以下系统手动设置actionbar背景时使用
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));
		}
		// initView must run before getDatas because the handler uses adapter and pro_bar.
		initView();
		getDatas();
	}

	private void initView() {
		pro_bar = (ProgressBar) findViewById(R.id.pro_bar);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new Activity_Channel_Fave_adapter(Activity_Channel_Fave.this, arrayList);
		listView.setAdapter(adapter);
		// With both pause flags false, image loading continues during scrolling, and scroll events
		// are still forwarded to this activity, so onScrollStateChanged keeps firing.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false, this));
		pro_bar.setVisibility(View.VISIBLE);

	}

	private void getDatas() {
		new Thread() {

			@Override
			public void run() {
				templist.clear();
				channels_list.clear();
				QueryUtils.getRecommendChannels(0, Integer.MAX_VALUE, channels_list, templist);
				// The message is sent whatever the query did, so the progress bar is hidden even
				// when nothing was loaded.
				handler.sendEmptyMessage(SEARCH_SUCC);
			}

		}.start();
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread, where views and the
	 * adapter's list can be touched.
	 */
	protected Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEARCH_SUCC:
				// The contents are replaced in place rather than the field being reassigned,
				// because the adapter holds a reference to this same list object.
				arrayList.clear();

				arrayList.addAll(channels_list);

				adapter.notifyDataSetChanged();

				pro_bar.setVisibility(View.GONE);

				break;

			default:
				break;
			}
		};
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// Item id 328 is matched in onOptionsItemSelected.
		menu.add(Menu.NONE, 328, Menu.NONE, "下一步").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case 328:
			onBackPressed();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 拖着列表
			Util.closeKeyboard(this);
			adapter.setEditState(false);
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			Util.closeKeyboard(this);
			adapter.setEditState(false);
			break;
		}
	}
}

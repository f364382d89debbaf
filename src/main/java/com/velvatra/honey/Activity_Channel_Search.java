/*
 * Lets the user search channels by keyword and shows the results, page by page, in a
 * pull-to-refresh list. A tap on the search area or a pull-down starts a fresh page-1 search.
 * Scrolling near the end asks for the next page. Each fetch runs on a background thread that fills
 * templist and posts SEARCH_SUCC. The handler then merges templist into searchList, which the
 * adapter displays. isRunning allows one fetch at a time, and searchPending holds a search tapped
 * during a fetch so it can run once that fetch ends.
 */
package com.velvatra.honey;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velvatra.honey.adapter.Activity_Channel_Search_adapter;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

public class Activity_Channel_Search extends SherlockActivity implements
		AbsListView.OnScrollListener {
	private EditText lab_search;
	private RelativeLayout search_layout;
	private RelativeLayout clear_layout;
	private TextView searchresult_txt;
	private TextView search_icon;
	private ProgressBar load_pro;
	private PullToRefreshListView searchview_list;
	private ListView mSearchview_list;
	private Activity_Channel_Search_adapter searchadapter;
	/**
	 * pageIndex is 1-based and goes back to 1 for every new search or pull-down. pageSize is the
	 * count asked for per request and also the threshold that sets isAllFeeds.
	 */
	private int pageIndex = 1, pageSize = 24;
	private ArrayList<Channel> searchList = new ArrayList<Channel>();
	/**
	 * Holds only the latest fetched page. It is filled by the worker thread and then read by the
	 * handler, so searchList itself changes only on the UI thread.
	 */
	private ArrayList<Channel> templist = new ArrayList<Channel>();
	public boolean isAllFeeds; // 是否到底
	/**
	 * Set in searchUsers before the thread starts and cleared only in the handler, so it covers
	 * the whole fetch.
	 */
	private boolean isRunning = false;
	/**
	 * True when the next result replaces searchList, false when it is appended as a further page.
	 */
	private boolean isRefresh = true;
	private boolean searchPending = false;
	private String keyword = "";

	protected final int SEARCH_SUCC = 0;
	protected Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEARCH_SUCC:
				isRunning = false;
				// A search was requested while this fetch ran, so the page just fetched is dropped
				// and page 1 is fetched for the latest keyword. isRunning was cleared above, so
				// searchUsers accepts the call.
				if (searchPending) {
					searchPending = false;
					isRefresh = true;
					pageIndex = 1;
					searchUsers(keyword);
					break;
				}
				if (isRefresh)
					searchList.clear();
				searchList.addAll(templist);
				// A short page marks the end: with 24 asked and 10 returned, paging stops. A full
				// page of exactly 24 leaves paging on, even if nothing more exists.
				isAllFeeds = templist.size() < pageSize;
				searchadapter.notifyDataSetChanged();
				load_pro.setVisibility(View.GONE);
				search_icon.setVisibility(View.VISIBLE);
				searchview_list.onRefreshComplete();
				searchresult_txt.setText(String.format(
						getString(R.string.fragment_contacts_searchresult),
						searchList.size()));
				// Later results are appended until a new search or pull-down sets this back to
				// true.
				isRefresh = false;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_search);
		setTitle("搜索频道");
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.leftmenu_bg));

		// On devices older than Ice Cream Sandwich, this drawable replaces the colour background
		// set just above.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getSupportActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.top_actionbar));
		initSearchView();
	}

	private void initSearchView() {
		lab_search = (EditText) findViewById(R.id.lab_key);
		search_layout = (RelativeLayout) findViewById(R.id.search_layout);
		clear_layout = (RelativeLayout) findViewById(R.id.clear_layout);
		searchresult_txt = (TextView) findViewById(R.id.searchresult_txt);
		searchresult_txt.setText(getString(R.string.fragment_contacts_search));
		load_pro = (ProgressBar) findViewById(R.id.load_pro);
		load_pro.setVisibility(View.GONE);
		search_icon = (TextView) findViewById(R.id.search_icon);
		searchview_list = (PullToRefreshListView) findViewById(R.id.searchview_list);

		searchview_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// If a fetch is already running, the pull is ended at once so the refresh
						// header does not keep spinning.
						if (!isRunning) {
							isRefresh = true;
							pageIndex = 1;
							searchUsers(keyword);
						} else {
							searchview_list.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});
		mSearchview_list = searchview_list.getRefreshableView();
		searchadapter = new Activity_Channel_Search_adapter(
				Activity_Channel_Search.this, searchList);
		mSearchview_list.setAdapter(searchadapter);
		searchview_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		// Neither flag pauses image loading. The activity is passed as the wrapped listener so its
		// onScroll and onScrollStateChanged still receive events.
		searchview_list.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), false, false, this));

		search_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword is read at tap time. When busy, only the pending flag is set, and
				// the handler starts the search with this keyword.
				keyword = lab_search.getText().toString();
				if (isRunning) {
					searchPending = true;
					return;
				}
				isRefresh = true;
				pageIndex = 1;
				searchUsers(keyword);
			}
		});

		clear_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lab_search.setText("");
			}
		});

	}

	/**
	 * Does nothing while a fetch runs. pageIndex is read inside the thread, so callers set it
	 * before calling.
	 */
	protected void searchUsers(final String key) {
		if (!isRunning) {
			load_pro.setVisibility(View.VISIBLE);
			search_icon.setVisibility(View.GONE);
			isRunning = true;
			new Thread() {
				public void run() {
					templist.clear();
					QueryUtils.searchChannels(key, pageIndex, pageSize,
							templist);
					handler.sendEmptyMessage(SEARCH_SUCC);
				}
			}.start();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(android.R.anim.fade_in,
				R.anim.slide_out_to_right);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastItem = firstVisibleItem + visibleItemCount;
		// Fires once the visible end is two or fewer short of the total. For example, with
		// 30 items, first 20 plus 8 visible gives 28.
		if (lastItem >= totalItemCount - 2 && ResourceManager.isNetConnected
				&& !isRunning) {
			// Paging needs a non-empty result that has not reached its end. The isRunning check
			// above stops the many scroll events from asking for the same page twice.
			if (searchList.size() > 0 && !isAllFeeds) {
				pageIndex += 1;
				searchUsers(keyword);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Pull-down is enabled only when the first visible child's top edge sits at 0. A list
			// with no children counts as offset 0, so pull-down stays enabled.
			View v = view.getChildAt(0);
			int offset = (v == null) ? 0 : v.getTop();
			if (offset == 0) {
				searchview_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				searchview_list.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			break;
		}

	}
}

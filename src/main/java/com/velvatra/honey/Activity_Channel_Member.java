/*
 * Pages through channel members, with pull-to-refresh at the top and automatic loading near the
 * bottom. refresh and getDataMore each start a single worker thread guarded by isRunning. The
 * worker fills templist through QueryUtils.getChannelFollowUsers and posts a result code. The
 * handler clears isRunning, merges templist into arrayList (the adapter's list) and sets isAllData
 * when a page comes back shorter than size. getDataMore passes the createTime of the last loaded
 * member as a cursor, so each page continues from the previous one. Pull-down is enabled only
 * while the list rests at its top.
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
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velvatra.honey.adapter.Activity_Channel_Member_adapter;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

public class Activity_Channel_Member extends SherlockActivity implements OnScrollListener {

	private Activity_Channel_Member_adapter adapter;
	private PullToRefreshListView channel_member_ListView;
	private ListView mListView;
	private ProgressBar loading_pro;

	/**
	 * Serves both as the page size requested and as the threshold for deciding that the last page
	 * has been reached.
	 */
	private int size = 18;

	private Channel mChannel;
	private ArrayList<UserProfile> arrayList = new ArrayList<UserProfile>();
	private ArrayList<UserProfile> templist = new ArrayList<UserProfile>();

	/**
	 * While true, onScroll requests no more pages; a refresh that returns a full page resets it to
	 * false.
	 */
	private boolean isAllData = false;

	protected final int REFRESH_SUCC = 0;
	protected final int REFRESH_FAILED = 1;
	protected final int GETDATA_SUCC = 2;
	protected final int GETDATA_FAILED = 3;
	/**
	 * Allows one request at a time. It is set on the main thread and cleared on the main thread
	 * when the result message is handled.
	 */
	private boolean isRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_member);
		setTitle("频道成员");
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));// 设置actionbar背景色
		if (Build.VERSION.SDK_INT < 14) {// android 4.0以下系统手动设置actionbar背景时使用
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));
		}
		mChannel = (Channel) getIntent().getSerializableExtra("channel");
		loading_pro = (ProgressBar) findViewById(R.id.loading_pro);
		channel_member_ListView = (PullToRefreshListView) findViewById(R.id.listView);
		channel_member_ListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		mListView = channel_member_ListView.getRefreshableView();
		adapter = new Activity_Channel_Member_adapter(this, arrayList, mChannel);
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false, this));
		// Initial load; loading_pro is hidden once the first result message is handled.
		refresh();

	}

	private void refresh() {
		if (!isRunning) {
			isRunning = true;
			new Thread() {

				@Override
				public void run() {
					templist = new ArrayList<UserProfile>();
					// A null cursor asks for the first page.
					boolean isSucc = QueryUtils.getChannelFollowUsers(mChannel.channelId, mChannel.userId, size, null, templist);

					handler.sendEmptyMessage(isSucc ? REFRESH_SUCC : REFRESH_FAILED);
				}

			}.start();
		}
	}

	private void getDataMore() {
		if (!isRunning) {
			isRunning = true;
			new Thread() {

				@Override
				public void run() {
					templist.clear();
					String create_time = null;
					// The cursor stays null when the list is empty, though onScroll only calls
					// this once arrayList has entries.
					if (arrayList.size() > 0) {
						create_time = arrayList.get(arrayList.size() - 1).createTime;
					}
					boolean isSucc = QueryUtils.getChannelFollowUsers(mChannel.channelId, mChannel.userId, size, create_time, templist);
					handler.sendEmptyMessage(isSucc ? GETDATA_SUCC : GETDATA_FAILED);

				}

			}.start();
		}
	}

	protected Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Cleared before the switch, so every result code, failures included, allows the next
			// request.
			isRunning = false;
			switch (msg.what) {
			case REFRESH_SUCC:

				// A successful but empty refresh keeps the rows already shown.
				if (templist.size() > 0) {
					arrayList.clear();
					arrayList.addAll(templist);
					adapter.notifyDataSetChanged();
				}
				// With size 18, a page of 18 rows means more may exist, while a page of 7 rows
				// sets isAllData to true.
				isAllData = templist.size() >= size ? false : true;
				loading_pro.setVisibility(View.GONE);
				channel_member_ListView.onRefreshComplete();
				break;

			case REFRESH_FAILED:
				loading_pro.setVisibility(View.GONE);
				channel_member_ListView.onRefreshComplete();
				Toast.makeText(Activity_Channel_Member.this, "获取数据失败", 0).show();
				break;

			case GETDATA_SUCC:

				if (templist.size() > 0) {
					// Appended after the existing rows, in the order that the cursor paging
					// returns them.
					arrayList.addAll(templist);
				}
				isAllData = templist.size() >= size ? false : true;
				adapter.notifyDataSetChanged();
				channel_member_ListView.onRefreshComplete();
				break;

			case GETDATA_FAILED:
				loading_pro.setVisibility(View.GONE);
				channel_member_ListView.onRefreshComplete();
				break;
			default:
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
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// Example: total 20, first 10, visible 8 gives lastItem 18, which reaches 20 - 2 and loads
		// more. A scroll that jumps past 18 triggers it too.
		int lastItem = firstVisibleItem + visibleItemCount;

		// A request also needs a network connection, no request already in flight and at least one
		// loaded row to take the cursor from.
		if (lastItem >= totalItemCount - 2 && ResourceManager.isNetConnected && !isRunning && arrayList.size() > 0) {
			if (!isAllData) {
				getDataMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			int scrollY = 0;
			// The top of the first visible child is checked. A value of 0, or no children at all,
			// enables pulling from the start; any other value disables pulling.
			View v = view.getChildAt(0);
			if (v != null) {
				scrollY = v.getTop();
			}
			if (scrollY == 0) {
				channel_member_ListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				channel_member_ListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}
	}
}

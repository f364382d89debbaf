/*
 * Shows a pull-to-refresh list of recommended feeds that loads page by page from a query helper.
 * Loads run on new threads into a list and are handed by message to the handler, which merges them
 * into the adapter's list and ends the loading state. refresh loads page 1 and replaces the list;
 * onScroll loads the next page near the bottom, while isRunning holds back overlapping loads. The
 * fragment registers with MyApplication for callbacks and unregisters in onDestroy; toFollow
 * updates the like state of feeds already shown.
 */
package com.velvatra.honey;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.adapter.Fragment_Home_Recommend_adapter;
import com.velvatra.honey.common.DynamicsInfoChangedInterface;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

public class Fragment_Home_Recommend extends Fragment_Common implements
		OnScrollListener, DynamicsInfoChangedInterface {
	private String mPageName = "Fragment_Home_Recommend";

	private ProgressBar loading_pro;
	private Button btn_totop;
	private View EmptyView;
	private ListView mListView;
	private PullToRefreshListView feeds_ListView;

	/**
	 * One-based page number sent with each query; refresh resets it to 1 and onScroll increments
	 * it before loading the next page.
	 */
	private int pageIndex = 1;
	private int pageSize = 12;

	/**
	 * In-flight guard that refresh and getRecommendDynamics check and set; stopLoading clears it.
	 */
	private boolean isRunning = false;
	/**
	 * Set once a load returns fewer than pageSize rows, or a paged query fails; onScroll then
	 * stops asking for more pages.
	 */
	public boolean isAllFeeds = false;

	private ArrayList<Feed> feedslist = new ArrayList<Feed>();
	/**
	 * Filled by the refresh thread and copied into feedslist only inside the handler, so the
	 * adapter's list changes on the handler's thread.
	 */
	private ArrayList<Feed> templist = new ArrayList<Feed>();

	private Fragment_Home_Recommend_adapter adapter;

	protected final int REFRESH_SUCC = 0;
	protected final int GETFEEDS_SUCC = 1;
	protected final int GETFEEDS_FAILED = 2;
	protected final int DATECHANGED = 3;
	/**
	 * Worker threads post results here, so the list and views are updated on the looper thread
	 * where the handler was created.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DATECHANGED:
				adapter.notifyDataSetChanged();
				break;
			case REFRESH_SUCC:
				feedslist.clear();
				feedslist.addAll(templist);
				// For example, 7 rows against a pageSize of 12 marks all feeds as loaded.
				isAllFeeds = (templist.size() < pageSize) ? true : false;
				adapter.notifyDataSetChanged();
				mListView.setSelection(0);
				stopLoading();
				// 304 is sent to the application only when the refresh produced at least one feed.
				if (feedslist.size() > 0) {
					MyApplication.getInstance()
							.homeCallbackTo(304, null);
				}
				break;
			case GETFEEDS_SUCC:
				ArrayList<Feed> page = (ArrayList<Feed>) msg.obj;
				isAllFeeds = (page.size() < pageSize) ? true : false;
				// An empty page still updates isAllFeeds but leaves the adapter untouched.
				if (page.size() != 0) {
					feedslist.addAll(page);
					adapter.notifyDataSetChanged();
				}
				stopLoading();
				break;

			case GETFEEDS_FAILED:
				stopLoading();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_feed, container,
				false);
		MyApplication.getInstance().addCallbackObject(this);

		EmptyView = rootView.findViewById(R.id.null_layout);
		btn_totop = (Button) rootView.findViewById(R.id.btn_totop);

		loading_pro = (ProgressBar) rootView.findViewById(R.id.loading_pro);

		feeds_ListView = (PullToRefreshListView) rootView
				.findViewById(R.id.feeds_ListView);
		feeds_ListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});

		mListView = feeds_ListView.getRefreshableView();

		adapter = new Fragment_Home_Recommend_adapter(getActivity(), feedslist,
				this);

		mListView.setAdapter(adapter);

		// Image loads pause while the user drags the list but not during a fling; scroll events
		// are forwarded to this fragment's onScroll and onScrollStateChanged.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, false, this));

		// Hidden until stopLoading decides from the list size whether to show it.
		EmptyView.setVisibility(View.GONE);

		btn_totop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mListView.setSelection(0);
						btn_totop.setVisibility(View.GONE);
					}
				}, 50);
			}
		});

		// Each time the view is created, the first page is loaded.
		refresh();

		return rootView;
	}

	/**
	 * With isRefreshing false, an empty page is reported as a failure, so the list only grows.
	 * With true, the list is cleared and the page is always posted.
	 */
	private void getRecommendDynamics(final boolean isRefreshing) {
		if (!isRunning) {
			isRunning = true;
			new Thread() {
				public void run() {
					ArrayList<Feed> page = new ArrayList<Feed>();
					boolean isConnected = QueryUtils.getRecommendDynamics(
							ResourceManager.mMyProfile.userId, pageIndex,
							pageSize, page);
					if (isConnected) {
						isAllFeeds = (page.size() < pageSize) ? true
								: false;
					} else {
						isAllFeeds = true;
					}
					if (!isRefreshing) {
						if (page.size() > 0) {
							handler.obtainMessage(GETFEEDS_SUCC, page).sendToTarget();
						} else {
							handler.sendEmptyMessage(GETFEEDS_FAILED);
						}
					} else {
						feedslist.clear();
						handler.obtainMessage(GETFEEDS_SUCC, page).sendToTarget();
					}

					// Cleared here as well, so the guard is released even when the handler message
					// comes later.
					isRunning = false;
				}
			}.start();
		}
	}

	// 刷新
	private void refresh() {
		if (!isRunning) {
			isRunning = true;
			pageIndex = 1;
			new Thread() {
				public void run() {
					templist.clear();
					// When offline, templist stays empty but REFRESH_SUCC is still sent, so the
					// list empties and the empty view shows.
					if (ResourceManager.isNetConnected) {
						QueryUtils.getRecommendDynamics(
								ResourceManager.mMyProfile.userId, pageIndex,
								pageSize, templist);
					}
					handler.sendEmptyMessage(REFRESH_SUCC);
				}
			}.start();
		}
	}

	// 停止刷新
	private void stopLoading() {
		// Ends the pull indicator, releases the load guard and switches the empty view by the
		// current list size.
		feeds_ListView.onRefreshComplete();
		isRunning = false;
		if (feedslist.size() == 0) {
			EmptyView.setVisibility(View.VISIBLE);
		} else {
			EmptyView.setVisibility(View.GONE);
		}
		loading_pro.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();

		getActivity().supportInvalidateOptionsMenu();
		MobclickAgent.onPageStart(mPageName);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		MyApplication.getInstance().delCallbackObject(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);

	}

	@Override
	public void onCreateOptionMenu(Menu menu) {
		if (isAdded()) {
			menu.clear();
		}
	}

	protected void topmenu_control(MenuItem item) {

	}

	@Override
	public boolean onBackPressed() {

		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastItemPosition = firstVisibleItem + visibleItemCount;

		// Loads the next page once the position just past the last visible row reaches
		// totalItemCount - 2. For example, 20 rows with the first at 10 and 8 visible gives 18. It
		// also needs a nonempty list, a network connection and no load in flight.
		if (lastItemPosition >= totalItemCount - 2
				&& ResourceManager.isNetConnected && !isRunning
				&& feedslist.size() > 0) {
			if (!isAllFeeds) {
				pageIndex++;
				getRecommendDynamics(false);
			}
		}

		btn_totop.setVisibility(lastItemPosition <= 5 ? View.GONE
				: View.VISIBLE);

		// The play position plus one is compared with the visible range; for example, position 3
		// becomes 4, which is outside when firstVisibleItem is 5, so playback stops.
		if (adapter.getMediaPlayPosition() > -1) {
			if ((adapter.getMediaPlayPosition() + 1 < firstVisibleItem)
					|| (adapter.getMediaPlayPosition() + 1 > lastItemPosition)) {
				adapter.stopMediaPlay();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Pull-to-refresh is left on only when the first child sits at the top edge; a top of -30,
		// for example, disables it until the list is scrolled back.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			View firstView = view.getChildAt(0);
			int offset = (firstView == null) ? 0 : firstView.getTop();
			if (offset == 0) {
				feeds_ListView.setMode(Mode.PULL_FROM_START);
			} else {
				feeds_ListView.setMode(Mode.DISABLED);
			}
		}
	}

	public void refreshFromTab() {
		// Re-enables pull mode, which scrolling may have disabled, then sets the refreshing state
		// and calls refresh after 50 ms.
		if (!isRunning) {
			mListView.setSelection(0);
			feeds_ListView.setMode(Mode.PULL_FROM_START);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					feeds_ListView.setRefreshing();
					refresh();
				}
			}, 50);
		}
	}

	@Override
	public void onDynamicsInfoChanged(int curposition,
			DynamicsPhotos dynamicsPhotos, int changeType) {

	}

	@Override
	public void toPictureBrowser(int curposition) {

	}

	@Override
	public void toComment(int dynamicId) {

	}

	@Override
	public void toFollow(String userId, int isLike) {
		// Every shown feed by this user gets the new value, then DATECHANGED redraws the list.
		for (int i = 0; i < feedslist.size(); i++) {
			if (feedslist.get(i).userId.equals(userId)) {
				feedslist.get(i).isLike = isLike;
			}
		}
		handler.sendEmptyMessage(DATECHANGED);

	}

}

/*
 * Shows the newest channels in a pull-to-refresh list that grows as the user scrolls. Nothing
 * loads when the view is built, and getData starts the first refresh once. refresh asks
 * QueryUtils.getNewChannels for a first page with no timestamp, and getDataMore passes the last
 * held row's updateTime. Both run on a worker thread that fills templist and then posts a message.
 * handler clears isRunning, replaces or appends rows, sets isAllFeeds and ends the indicators.
 */
package com.velvatra.honey;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velvatra.honey.adapter.Fragment_channel_update_adapter;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

public class Fragment_Channel_Update extends Fragment_Common implements
		OnScrollListener {

	private Fragment_channel_update_adapter adapter;
	private PullToRefreshListView channel_update_ListView;
	private ProgressBar loading_pro;
	private ListView mListView;

	/**
	 * Rows asked for per query. A reply shorter than this marks the end of the feed.
	 */
	private int size = 24;

	private ArrayList<Channel> arrayList = new ArrayList<Channel>();
	/**
	 * Written on a worker thread by refresh or getDataMore and read by handler when their message
	 * arrives.
	 */
	private ArrayList<Channel> templist = new ArrayList<Channel>();
	private boolean isFirstRefresh = true;
	private boolean isRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_channel_update,
				container, false);

		loading_pro = (ProgressBar) rootView.findViewById(R.id.loading_pro);

		channel_update_ListView = (PullToRefreshListView) rootView
				.findViewById(R.id.listView);
		channel_update_ListView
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

		mListView = channel_update_ListView.getRefreshableView();

		adapter = new Fragment_channel_update_adapter(getActivity(), arrayList);
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, false, this));

		return rootView;
	}

	protected final int REFRESH_SUCC = 0;
	protected final int REFRESH_FAILED = 1;

	protected final int GETDATA_SUCC = 2;
	protected final int GETDATA_FAILED = 3;

	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply, success or failure, frees the fetch guard here on the handler's thread
			// rather than on the worker.
			isRunning = false;

			switch (msg.what) {
			case REFRESH_SUCC:
				// An empty successful refresh keeps the rows already shown instead of blanking the
				// list.
				if (templist.size() > 0) {
					arrayList.clear();
					arrayList.addAll(templist);
				}
				// Example: 24 rows with size 24 leaves more to load, while 10 rows sets isAllFeeds
				// and stops onScroll from asking again.
				isAllFeeds = templist.size() >= size ? false : true;
				adapter.notifyDataSetChanged();
				loading_pro.setVisibility(View.GONE);
				channel_update_ListView.onRefreshComplete();
				break;
			case REFRESH_FAILED:
				loading_pro.setVisibility(View.GONE);
				channel_update_ListView.onRefreshComplete();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case GETDATA_SUCC:
				// A further page is appended to the end. A failed one, below, only ends the
				// indicators, without the toast a failed refresh shows.
				if (templist.size() > 0) {
					arrayList.addAll(templist);
				}
				isAllFeeds = templist.size() >= size ? false : true;
				adapter.notifyDataSetChanged();
				loading_pro.setVisibility(View.GONE);
				channel_update_ListView.onRefreshComplete();
				break;
			case GETDATA_FAILED:
				loading_pro.setVisibility(View.GONE);
				channel_update_ListView.onRefreshComplete();
				break;
			default:
				break;
			}

		}
	};

	public void getData() {

		// Only the first call loads and later calls do nothing. The progress bar is shown only if
		// the view already exists.
		if (isFirstRefresh) {

			if (loading_pro != null) {
				loading_pro.setVisibility(View.VISIBLE);
			}
			refresh();
			isFirstRefresh = false;
		}
	}

	private void refresh() {

		if (isRunning)
			return;

		isRunning = true;

		new Thread() {
			public void run() {

				templist.clear();
				boolean flag = QueryUtils.getNewChannels(null, size, templist);
				handler.sendEmptyMessage(flag ? REFRESH_SUCC : REFRESH_FAILED);
			};
		}.start();
	}

	private void getDataMore() {

		if (isRunning)
			return;
		isRunning = true;

		new Thread() {
			public void run() {
				templist.clear();
				String timestamp = null;
				// The last held row's updateTime is sent as the cursor. With no rows it stays
				// null, the same as a refresh.
				if (arrayList.size() > 0) {
					timestamp = arrayList.get(arrayList.size() - 1).updateTime;
				}

				boolean flag = QueryUtils.getNewChannels(timestamp, size,
						templist);
				handler.sendEmptyMessage(flag ? GETDATA_SUCC : GETDATA_FAILED);
			};
		}.start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastInScreen = firstVisibleItem + visibleItemCount;
		// Fires once the visible end is two or fewer short of the total. Example: first 12
		// plus 10 visible gives 22, which reaches a total of 24. It also requires a network
		// connection, held rows and isAllFeeds unset.
		if ((lastInScreen >= totalItemCount - 2) && ResourceManager.isNetConnected
				&& isRunning == false && arrayList.size() > 0 && !isAllFeeds) {
			getDataMore();
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {

			View v = view.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
			// Pull-to-refresh is enabled only while the first child sits at the very top, and an
			// empty list counts as the top.
			if (top == 0) {
				channel_update_ListView.setMode(Mode.PULL_FROM_START);
			} else {
				channel_update_ListView.setMode(Mode.DISABLED);
			}
		}
	}

}

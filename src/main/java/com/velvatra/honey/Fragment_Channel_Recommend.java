/*
 * Shows recommended channels in a pull-to-refresh list built from two inner lists, the first asked
 * for bigChannelCount rows and the second for listChannelCount. refresh runs
 * QueryUtils.getRecommendChannels on a worker thread with fresh lists and hands them to handler,
 * which copies them into tempList01 and tempList02 and notifies the adapter. The adapter's
 * schedule starts in onResume and when the list returns to its first row. It pauses in onStop and
 * once that row scrolls away, and the adapter is destroyed in onDestroy.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velvatra.honey.adapter.Fragment_channel_recommend_adapter;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

public class Fragment_Channel_Recommend extends Fragment_Common implements
		OnScrollListener {

	private Fragment_channel_recommend_adapter adapter;
	private PullToRefreshListView channel_recommend_ListView;
	private ProgressBar loading_pro;
	private ListView mListView;

	private int bigChannelCount = 4;
	private int listChannelCount = 24;

	private ArrayList<Channel> tempList01 = new ArrayList<Channel>();
	private ArrayList<Channel> tempList02 = new ArrayList<Channel>();
	/**
	 * The adapter reads this outer list, which holds tempList01 then tempList02. Both onCreateView
	 * and handler add them in that order.
	 */
	private ArrayList<ArrayList<Channel>> arrayList = new ArrayList<ArrayList<Channel>>();
	private boolean isRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_channel_recommend,
				container, false);

		loading_pro = (ProgressBar) rootView.findViewById(R.id.loading_pro);

		channel_recommend_ListView = (PullToRefreshListView) rootView
				.findViewById(R.id.listView);

		channel_recommend_ListView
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
		arrayList.add(tempList01);
		arrayList.add(tempList02);

		mListView = channel_recommend_ListView.getRefreshableView();
		adapter = new Fragment_channel_recommend_adapter(getActivity(),
				arrayList);
		mListView.setAdapter(adapter);
		// Both pause flags are false, so images keep loading during drag and fling, and the
		// listener only forwards scroll events to this fragment.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, false, this));
		loading_pro.setVisibility(View.VISIBLE);

		// The first load starts as soon as the view is built, and the centre progress bar stays
		// shown until handler answers.
		refresh();

		return rootView;

	}

	@Override
	public void onDestroy() {
		adapter.destory();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		adapter.pauseSchedule();
		super.onStop();
	}

	@Override
	public void onResume() {
		adapter.startSchedule();
		super.onResume();
	}

	protected final int REFRESH_SUCC = 0;
	protected final int REFRESH_FAILED = 1;

	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case REFRESH_SUCC:
				// The outer list is rebuilt with the same two inner lists in the same order. The
				// inner lists take the new rows here, on the adapter's thread.
				ArrayList<Channel>[] lists = (ArrayList<Channel>[]) msg.obj;
				tempList01.clear();
				tempList01.addAll(lists[0]);
				tempList02.clear();
				tempList02.addAll(lists[1]);
				arrayList.clear();
				arrayList.add(tempList01);
				arrayList.add(tempList02);
				adapter.notifyDataSetChanged();
				loading_pro.setVisibility(View.GONE);
				channel_recommend_ListView.onRefreshComplete();
				break;
			case REFRESH_FAILED:
				loading_pro.setVisibility(View.GONE);
				channel_recommend_ListView.onRefreshComplete();
				if (getActivity() != null)
					Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT)
							.show();
				break;
			default:
				break;
			}

		}
	};

	private void refresh() {
		// Only one query runs at a time, and the flag is cleared on the worker after the result is
		// queued. A pull during a running query starts nothing, and that query's message ends its
		// indicator.
		if (isRunning)
			return;

		isRunning = true;
		
		new Thread() {
			public void run() {
				// Fresh lists for each query keep the worker off the lists the adapter reads, and
				// only handler copies into those.
				ArrayList<Channel> list01 = new ArrayList<Channel>();
				ArrayList<Channel> list02 = new ArrayList<Channel>();

				boolean flag = QueryUtils.getRecommendChannels(bigChannelCount,
						listChannelCount, list01, list02);
				// Only success hands the rows to the adapter. Failure ends the indicators and
				// shows a toast.
				handler.obtainMessage(flag ? REFRESH_SUCC : REFRESH_FAILED,
						new ArrayList[] { list01, list02 }).sendToTarget();

				isRunning = false;
			};
		}.start();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Any first visible index above 0 pauses the schedule, and index 0 starts it again.
		if (firstVisibleItem > 0) {
			adapter.pauseSchedule();
		} else {
			adapter.startSchedule();
		}
	}

}

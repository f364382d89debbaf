/*
 * Shows the user's followed channels in a pull-to-refresh list and loads them page by page on
 * background threads. refresh() and getDataMore() fill templist on a worker thread, then post a
 * message to handler. On the main thread, handler copies templist into arrayList, the adapter's
 * backing list, and clears isRunning. The isRunning flag makes any new refresh or page request a
 * no-op until the current one reports back. When the list stays empty, an empty view appears, and
 * on first entry the favourite-channel screen opens.
 */
package com.velvatra.honey;

import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velvatra.honey.adapter.Fragment_Channel_adapter;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

public class Fragment_Channel extends Fragment_Common implements OnScrollListener {

	private PullToRefreshListView channel_ListView;
	private ListView mListView;
	private Fragment_Channel_adapter adapter;
	/**
	 * The adapter holds this same list, so it is only changed inside handler on the main thread;
	 * templist is written by worker threads and read by handler only after their message arrives.
	 */
	private ArrayList<Channel> arrayList = new ArrayList<Channel>();
	private ArrayList<Channel> templist = new ArrayList<Channel>();
	private ProgressBar loading_pro;
	private boolean isFirstRefresh = true;
	public static boolean isDataChanged = false;
	
	protected final int REFRESH_SUCC = 0;
	protected final int REFRESH_FAILED = 1;
	protected final int GETDATA_SUCC = 2;
	protected final int GETDATA_FAILED = 3;
	
	private boolean isRunning = false;
	private RelativeLayout null_layout;
	private String coverUrl = null;
	
	/**
	 * Pages count from 1: refresh resets to 1, while getDataMore increments before querying and
	 * GETDATA_FAILED decrements again, so a failed page is requested again next time.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;

	/**
	 * Created on the fragment's thread, so every case below runs on the main thread, where the
	 * views and the adapter's list may be touched.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A successful refresh replaces the whole list rather than appending, so a reload
			// never duplicates earlier pages.
			case REFRESH_SUCC: {
				arrayList.clear();
				arrayList.addAll(templist);
				stopLoading();
				isRunning = false;
			}
				break;
			case REFRESH_FAILED: {
				loading_pro.setVisibility(View.GONE);
				channel_ListView.onRefreshComplete();
				Toast.makeText(getActivity(), "获取数据失败!", Toast.LENGTH_SHORT).show();
				isRunning = false;
			}
				break;
			case GETDATA_SUCC: {
				if (templist.size() > 0) {
					arrayList.addAll(templist);
				}
				stopLoading();
				isRunning = false;
			}
				break;
			case GETDATA_FAILED: {
				// Undoes the increment made in getDataMore, so pageIndex again names the last page
				// that loaded.
				pageIndex--;
				loading_pro.setVisibility(View.GONE);
				channel_ListView.onRefreshComplete();
				isRunning = false;
			}
				break;

			}
		}
	};

	private void stopLoading() {
		
		// A page shorter than pageSize means nothing more follows; for example, 7 channels
		// returned for a size of 10 sets isAllFeeds, and onScroll then stops asking for pages.
		isAllFeeds = templist.size() < pageSize;
		
		if (adapter != null) {
			adapter.notify(coverUrl);
		}
		if (loading_pro != null) {
			loading_pro.setVisibility(View.GONE);
		}
		if (channel_ListView != null) {
			channel_ListView.onRefreshComplete();
		}

		// Runs after every successful load, so the empty view and the first-visit redirect follow
		// the final list size.
		showEmptyView();
	}

	public void showEmptyView() {
		if (null_layout != null) {
			null_layout.setVisibility(arrayList.size() == 0 ? View.VISIBLE : View.GONE);
		}
		// The favourite-channel screen opens by itself only when nothing is followed and the
		// preference still reports a first visit.
		if (getActivity() != null && arrayList.size() == 0 && SharedPreferencesUtils.isFirstIntoChannels(getActivity())) {
			Intent intent = new Intent(getActivity(), Activity_Channel_Fave.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_channel, container, false);
		
		loading_pro = (ProgressBar) rootView.findViewById(R.id.loading_pro);
		channel_ListView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
		channel_ListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		mListView = channel_ListView.getRefreshableView();
		adapter = new Fragment_Channel_adapter(getActivity(), arrayList);
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false,
				false, this));
		
		initEmptyView(rootView);
		return rootView;
	}
	
	private void initEmptyView(View rootView) {
		
		null_layout = (RelativeLayout) rootView.findViewById(R.id.null_layout);
		ImageView channel_top_img = (ImageView) rootView.findViewById(R.id.channel_top_img);
		LayoutParams mImageViewLayoutParams = (LayoutParams) channel_top_img.getLayoutParams();
		// The header image is made half as tall as the screen is wide.
		mImageViewLayoutParams.height = Util.getscreenwidth(getActivity())/2;
		channel_top_img.setLayoutParams(mImageViewLayoutParams);
		
		Button btn_fave = (Button) rootView.findViewById(R.id.btn_fave);
		btn_fave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Activity_Channel_Fave.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// If a fetch is already running, the flag is left set, so the reload happens on a later
		// resume instead of being lost.
		if(ResourceManager.isFollowNewChanneled && !isRunning)
		{
			refresh();
			ResourceManager.isFollowNewChanneled = false;
		}
	}
	
	public void getData() {
		// Only the first call loads and shows the spinner; later calls do nothing, because
		// pull-down, tab reselect and onResume handle reloads.
		if (isFirstRefresh) {
			if (loading_pro != null)
				loading_pro.setVisibility(View.VISIBLE);
			refresh();
			isFirstRefresh = false;
		}
	}
	
	@Override
	public void refreshFromTab() {
		if (!isRunning) {
			// Jumps to the top and re-enables pull mode first, then calls setRefreshing and
			// refresh 50 ms later, after these changes have been posted.
			mListView.setSelection(0);
			channel_ListView.setMode(Mode.PULL_FROM_START);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					channel_ListView.setRefreshing();
					refresh();
				}
			}, 50);
		}
	}

	public void refresh() {
		if (!isRunning) {
			// Set on the calling thread before the worker starts, so a second call made meanwhile
			// sees it and returns.
			isRunning = true;
			new Thread() {
				@Override
				public void run() {
					templist.clear();
					pageIndex = 1;
					// getFollowChannels fills templist and returns a cover URL, with null meaning
					// failure; newFirstChannel and the coverUrl update run only on success.
					String mCoverUrl = QueryUtils.getFollowChannels(ResourceManager.mMyProfile.userId, pageIndex, pageSize, templist, false);
					if(mCoverUrl != null)
					{
						QueryUtils.newFirstChannel(templist);
						coverUrl = mCoverUrl;
					}
					handler.sendEmptyMessage(mCoverUrl == null ? REFRESH_FAILED : REFRESH_SUCC);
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
					pageIndex++;
					// Queries the already-incremented page, so after a successful refresh the
					// first call here asks for page 2.
					String mCoverUrl = QueryUtils.getFollowChannels(ResourceManager.mMyProfile.userId, pageIndex, pageSize, templist, false);
					if(mCoverUrl != null)
					{
						QueryUtils.newFirstChannel(templist);
						coverUrl = mCoverUrl;
					}
					handler.sendEmptyMessage(mCoverUrl != null ? GETDATA_SUCC : GETDATA_FAILED);
				}
			}.start();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int lastItem = firstVisibleItem + visibleItemCount;
	
		// The next page is requested once the last visible position is two or fewer short of the
		// total. For example, 12 + 6 = 18 with 20 items loaded.
		if (lastItem >= totalItemCount - 2 && !isRunning && arrayList.size() > 0 && !isAllFeeds) {
			getDataMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			View v = view.getChildAt(0);
			// With no child row, the list counts as at the top.
			int scrollTop = v == null ? 0 : v.getTop();
			// 判断滚动到顶部
			if (scrollTop == 0) {
				// Pull-down stays enabled only while the first row sits at the top edge; any other
				// position disables it, so a downward drag scrolls the list.
				channel_ListView.setMode(Mode.PULL_FROM_START);
			} else {
				channel_ListView.setMode(Mode.DISABLED);
			}
		}
	}
}

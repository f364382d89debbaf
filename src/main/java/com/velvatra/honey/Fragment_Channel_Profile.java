/*
 * Lists one user profile's channel posts in a pull-to-refresh list that loads a further page as
 * the user scrolls. refresh goes back to page one and calls getUserChannels, whose worker thread
 * fills templist through QueryUtils and then posts to handler. handler moves those rows into
 * photos_url_list, which the adapter was given, and stopLoading ends the indicators. isRunning
 * keeps one query at a time. The fragment registers for feed publish callbacks in onCreateView,
 * drops them in onDestroy, and reloads when a publish completes with a nonzero showType.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velvatra.honey.adapter.Fragment_Channel_Profile_GridViewAdapter;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.FeedPublicListenerCallBack;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

public class Fragment_Channel_Profile extends Fragment_Common implements
		OnScrollListener, FeedPublicListenerCallBack {

	private Fragment_Channel_Profile_GridViewAdapter adapter;
	private PullToRefreshListView channel_ListView;
	private ImageView bottom_img;
	private ProgressBar loading_pro;
	private ListView mListView;

	private View EmptyView;

	private int pageIndex = 1;
	private int pageSize = 24;
	private int photoCount = 3;

	private ArrayList<Channel> photos_url_list = new ArrayList<Channel>();
	private ArrayList<Channel> templist = new ArrayList<Channel>();
	private UserProfile mUserProfile = new UserProfile();

	private boolean isRunning = false;
	/**
	 * True when the last query failed or returned fewer than pageSize rows, and onScroll then asks
	 * for no more pages. Example: a 10-row page with pageSize 24 ends paging.
	 */
	private boolean isQueryEnded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_channel_profile,
				container, false);

		MyApplication.getInstance().addFeedPublicCallbackObject(this);

		loading_pro = (ProgressBar) rootView.findViewById(R.id.loading_pro);

		channel_ListView = (PullToRefreshListView) rootView
				.findViewById(R.id.channel_list);
		mListView = channel_ListView.getRefreshableView();
		channel_ListView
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

		bottom_img = (ImageView) rootView.findViewById(R.id.bottom_img);
		if (!(getActivity() instanceof Activity_Home)) {
			bottom_img.setVisibility(View.GONE);
		}

		EmptyView = rootView.findViewById(R.id.null_layout);
		EmptyView.setVisibility(View.GONE);

		((Button) EmptyView.findViewById(R.id.btn_tocreate))
				.setVisibility(View.INVISIBLE);
		((TextView) EmptyView.findViewById(R.id.txt_tocreate))
				.setVisibility(View.VISIBLE);

		TextView view = (TextView) EmptyView.findViewById(R.id.txt_tocreate);
		if (mUserProfile.userId.equals(ResourceManager.mMyProfile.userId)) {
		}
		view.setText("还没有在频道里发过图哦");

		// The adapter is given photos_url_list, which handler fills later, along with whatever
		// profile setData stored before the view was built.
		adapter = new Fragment_Channel_Profile_GridViewAdapter(getActivity(),
				mUserProfile, photos_url_list, isQueryEnded);
		// 加上OnScrollListener
		mListView.setAdapter(adapter);
		// Image loading pauses while the list is dragged but not during a fling, and scroll events
		// are passed on to this fragment's own scroll methods.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, false, this));
		loading_pro.setVisibility(View.VISIBLE);

		refresh();

		return rootView;
	}

	/**
	 * When the adapter does not exist yet, the stored profile reaches it at construction in
	 * onCreateView instead.
	 */
	public void setData(UserProfile mUserProfile) {
		this.mUserProfile = mUserProfile;
		if (adapter != null)
			adapter.setUserProfile(mUserProfile);

	}

	protected final int REFRESH_SUCC = 0;
	protected final int GETPHOTOINFO_SUCC = 1;
	protected final int GETPHOTOINFO_FAILED = 2;

	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// REFRESH_SUCC appends templist before ending the loading state. GETPHOTOINFO_SUCC is
			// sent when a further page came back empty, so it only ends the loading state.
			switch (msg.what) {
			case REFRESH_SUCC:
				photos_url_list.addAll(templist);

				stopLoading();
				break;
			case GETPHOTOINFO_SUCC:
				stopLoading();
				break;
			default:
				break;
			}

		}
	};

	// 获取用户的频道
	private void getUserChannels(final boolean isRefreshing) {
		// A call during a running query is dropped, and an empty user id queries nothing.
		if (isRunning)
			return;

		if (mUserProfile.userId.length() == 0)
			return;

		isRunning = true;

		new Thread() {
			public void run() {
				templist.clear();
				boolean flag = QueryUtils.getUserChannels(mUserProfile.userId,
						pageIndex, pageSize, photoCount, templist);
				if (flag)
					isQueryEnded = templist.size() < pageSize;
				else
					isQueryEnded = true;
				if (isRefreshing == false) {
					if (templist.size() > 0) {
						handler.sendEmptyMessage(REFRESH_SUCC);
					} else {
						handler.sendEmptyMessage(GETPHOTOINFO_SUCC);
					}
				} else {
					// The clear is posted before REFRESH_SUCC on the same handler queue, so it
					// runs first and the new page replaces the list. An empty first page is still
					// sent as REFRESH_SUCC, so stopLoading then shows the empty view.
					handler.post(new Runnable() {
						@Override
						public void run() {
							photos_url_list.clear();
						}
					});
					handler.sendEmptyMessage(REFRESH_SUCC);
				}

				isRunning = false;
			};
		}.start();
	}

	private void stopLoading() {
		if (photos_url_list.size() == 0)
			EmptyView.setVisibility(View.VISIBLE);
		else
			EmptyView.setVisibility(View.GONE);

		adapter.notify(isQueryEnded);
		channel_ListView.onRefreshComplete();
		loading_pro.setVisibility(View.GONE);
	}

	@Override
	public void refreshFromTab() {
		if (!isRunning) {
			mListView.setSelection(0);
			channel_ListView.setMode(Mode.PULL_FROM_START);
			// setRefreshing is posted 50 ms after jumping to the top and enabling PULL_FROM_START.
			// refresh then does what the pull-down listener does.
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

		// A pull during a running query is ended at once rather than starting another.
		if (isRunning) {
			channel_ListView.onRefreshComplete();
			loading_pro.setVisibility(View.GONE);
			return;
		}

		pageIndex = 1;
		isRunning = false;
		getUserChannels(true);
		channel_ListView.setMode(Mode.PULL_FROM_START);
	}

	@Override
	public void onResume() {

		super.onResume();

		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		MyApplication.getInstance().delFeedPublicCallbackObject(this);
	}

	@Override
	public boolean onBackPressed() {

		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// 判断是否滚动到底部
		if (mUserProfile.userId.length() != 0 && mUserProfile.photoCount > 0
				&& photos_url_list.size() > 0
				&& photos_url_list.size() < mUserProfile.photoCount

				&& firstVisibleItem + visibleItemCount == totalItemCount
				&& isRunning == false && isQueryEnded == false) {

			// Reached only at the very bottom, when the profile reports more photos than are held,
			// no query is running and paging has not ended. Example: 24 held of a photoCount of
			// 40, with first item 16 plus 8 visible equal to the total of 24, so page 2 is fetched
			// and appended.
			pageIndex++;
			getUserChannels(false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Pull-to-refresh is allowed only while the list rests at its very top. A missing first
		// child, as in an empty list, counts as the top.
		if (scrollState == SCROLL_STATE_IDLE) {

			View v = view.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
			if (top == 0) {
				channel_ListView.setMode(Mode.PULL_FROM_START);
			} else {
				channel_ListView.setMode(Mode.DISABLED);
			}
		}
	}

	@Override
	public void publicStart(Feed feed) {

	}

	@Override
	public void publicProgress(Feed feed, int progress) {

	}

	@Override
	public void publicComplete(Feed feed) {
		if (feed.showType != 0)
			refresh();
	}

	@Override
	public void publicError(Feed feed) {

	}
}

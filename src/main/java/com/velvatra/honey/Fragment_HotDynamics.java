/*
 * Fills a pull-to-refresh grid with hot items mixed with candidate entries. A worker thread
 * fetches page 1 of both lists, shuffles them and inserts candidates at random slots near every
 * fourth position; the handler then swaps the merged list into the adapter. Loading is lazy:
 * nothing loads in onCreateView; getData loads once, and later loads come from a pull or
 * refreshFromTab. isRunning guards against overlapping loads and is cleared by the handler on
 * every result message.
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
import android.widget.GridView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velvatra.honey.adapter.Fragment_HotDynamics_GridViewAdapter;
import com.velvatra.honey.common.HotBodys;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;
import java.util.Collections;

public class Fragment_HotDynamics extends Fragment_Common implements
		OnScrollListener {
	private ProgressBar loading_pro;
	private Button btn_totop;
	private PullToRefreshGridView hotdynamics_GridView;
	private GridView mGridView;

	private Fragment_HotDynamics_GridViewAdapter adapter;

	/**
	 * Item counts requested from the hot and candidate queries, both always at page 1.
	 */
	private int dynamic_count = 60;
	private int candidate_count = 20;

	private ArrayList<HotBodys> hotbodys_list = new ArrayList<HotBodys>();
	private ArrayList<HotBodys> templist = new ArrayList<HotBodys>();

	/**
	 * Candidate results for the current load; they are consumed by the merge loop and never shown
	 * directly.
	 */
	private ArrayList<HotBodys> temp_candidate_list = new ArrayList<HotBodys>();

	private boolean isRunning = false;
	/**
	 * Lets getData start a load only on its first call.
	 */
	private boolean isFirstRefresh = true;

	protected final int REFRESH_SUCC = 0;
	protected final int REFRESH_FAILED = 1;

	protected Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The load guard is released for both outcomes before the message is handled.
			isRunning = false;
			switch (msg.what) {
			// The status is saved and the application notified before the new items are applied;
			// 311 makes home redraw the hot notice, which is now seen for today.
			case REFRESH_SUCC:
				SharedPreferencesUtils.saveHotdynamicStatus(getActivity());
				MyApplication.getInstance().homeCallbackTo(
						311, null);
				stopLoading(true);
				break;

			case REFRESH_FAILED:
				stopLoading(false);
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
		View rootView = inflater.inflate(R.layout.fragment_hotdynamics,
				container, false);
		btn_totop = (Button) rootView.findViewById(R.id.btn_totop);
		loading_pro = (ProgressBar) rootView.findViewById(R.id.loading_pro);

		hotdynamics_GridView = (PullToRefreshGridView) rootView
				.findViewById(R.id.hotdynamics_GridView);
		mGridView = hotdynamics_GridView.getRefreshableView();

		// Pull is enabled from the start; onScrollStateChanged later turns it on and off by scroll
		// position.
		hotdynamics_GridView.setMode(Mode.PULL_FROM_START);
		hotdynamics_GridView
				.setOnRefreshListener(new OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						refresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {

					}
				});

		adapter = new Fragment_HotDynamics_GridViewAdapter(getActivity(),
				hotbodys_list);
		mGridView.setAdapter(adapter);

		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, false, this));

		btn_totop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mGridView.setSelection(0);
						btn_totop.setVisibility(View.GONE);
					}
				}, 50);
			}
		});

		return rootView;
	}

	// 获取热门动态并混入候选用户
	private void getHotDynamicsAndCandidates(final boolean isRefreshing) {
		// Both temporary lists are filled and merged off the main thread; only the handler copies
		// the result into the adapter's list.
		if (!isRunning) {
			isRunning = true;
			new Thread() {
				public void run() {
					// Cleared on each run so results from an earlier load are not merged again.
					templist.clear();
					temp_candidate_list.clear();
					// 获取红人
					boolean flag00 = QueryUtils.getHotDynamics(
							ResourceManager.mMyProfile.userId, 1,
							dynamic_count, templist);
					// 获取候选
					boolean flag01 = QueryUtils.getCandidates(
							ResourceManager.mMyProfile.userId, 1,
							candidate_count, temp_candidate_list);

					// This counts as success if the hot request worked, so a result without
					// candidates is still shown. An empty combined list still counts as success.
					if (flag00) {
						// 洗牌
						Collections.shuffle(templist);
						Collections.shuffle(temp_candidate_list);

						// 将候选加入红人列表中
						int offset = 0;
						int pi = 0;
						for (int i = 0; i < temp_candidate_list.size(); i++) {
							offset = (int) (Math.random() * 3);
							// offset is 0 to 2, so candidate i lands at i*4 + offset; for example,
							// i = 2 with offset 1 gives slot 9. Slots are counted in the list
							// after earlier insertions, and a slot at or past the current end is
							// skipped.
							pi = (i * 4 + offset % 4);
							if (pi < templist.size()) {
								if (i < temp_candidate_list.size()) {
									templist.add(pi, temp_candidate_list.get(i));
								}
							}
						}
						handler.sendEmptyMessage(REFRESH_SUCC);
					} else {
						handler.sendEmptyMessage(REFRESH_FAILED);
					}
				}
			}.start();
		}
	}

	/**
	 * 
	 * @param isRefreshSucc
	 *            刷新是否成功
	 */
	private void stopLoading(boolean isRefreshSucc) {
		// On failure the grid keeps its current items and only the loading indicators are cleared.
		if (isRefreshSucc) {
			hotbodys_list.clear();
			hotbodys_list.addAll(templist);

			adapter.notifyDataSetChanged();

		}

		hotdynamics_GridView.onRefreshComplete();

		loading_pro.setVisibility(View.GONE);
	}

	public void getData() {
		// loading_pro is null-checked because this may run before onCreateView has built the
		// views.
		if (isFirstRefresh) {
			if (loading_pro != null) {
				loading_pro.setVisibility(View.VISIBLE);
			}
			refresh();

			isFirstRefresh = false;
		}
	}

	public void refreshFromTab() {
		// Scrolls to the top and turns pull mode back on, then starts the refreshing state and the
		// load after 50 ms.
		if (!isRunning) {
			mGridView.setSelection(0);
			hotdynamics_GridView.setMode(Mode.PULL_FROM_START);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					hotdynamics_GridView.setRefreshing();
					refresh();
				}
			}, 50);
		}
	}

	public void refresh() {
		// Does nothing until the fragment is attached and its views and adapter exist. While a
		// load is running, it only ends the indicators.
		if (isAdded() && hotdynamics_GridView != null && loading_pro != null
				&& adapter != null) {
			if (isRunning) {
				hotdynamics_GridView.onRefreshComplete();
				loading_pro.setVisibility(View.GONE);
			} else {
				isRunning = false;
				getHotDynamicsAndCandidates(true);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		getActivity().supportInvalidateOptionsMenu();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		int lastItemPosition = firstVisibleItem + visibleItemCount;

		// The to-top button shows once the row just past the last visible cell is beyond 10.
		btn_totop.setVisibility(lastItemPosition > 10 ? View.VISIBLE
				: View.GONE);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			View firstView = view.getChildAt(0);
			int offset = (firstView == null) ? 0 : firstView.getTop();

			// A first cell whose top is at 0 means the grid is at its top, so pull-to-refresh is
			// enabled; otherwise it is disabled.
			if (offset == 0) {
				hotdynamics_GridView.setMode(Mode.PULL_FROM_START);
			} else {
				hotdynamics_GridView.setMode(Mode.DISABLED);
			}
		}
	}

}

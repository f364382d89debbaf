/*
 * Shows a paged list of Explore entries with pull-to-refresh, a filter dialog, a retry button and
 * a back-to-top button. refresh() and getExplores() each start a thread that fills templist
 * through QueryUtils.getExplores and then posts to handler, which merges templist into arrayList
 * on the main thread. refresh() asks from the start with a null timestamp, while getExplores()
 * passes the activityTime of the last loaded entry to fetch the following page. isRunning is set
 * before each thread starts and cleared in stopLoading, so only one load is in flight at a time.
 * The filter values mCity, mSex and mPhotos are read by both loads.
 */
package com.velvatra.honey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.adapter.Fragment_Explores_adapter;
import com.velvatra.honey.common.DialogUtils;
import com.velvatra.honey.common.Explore;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.customview.CustomActionbarLayout;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Explores01 extends Fragment_Common implements
		AbsListView.OnScrollListener {

	private CustomActionbarLayout actionbar;
	public PullToRefreshListView explores_ListView;
	private Fragment_Explores_adapter adapter;

	private LinearLayout result_layout;
	private LinearLayout pro_layout;
	private ProgressBar loading_pro;
	private String mPageName = "Fragment_Explores";
	private Dialog dialog;

	private String timestamp = null;
	private ListView mListView;
	private Button btn_refresh;
	private Button btn_totop;

	/**
	 * Number of entries requested per page; a reply shorter than this sets isAllExplore.
	 */
	private int size = 24;
	private int mCity = 0;
	private int mSex = 0;
	private int mPhotos = 0;
	/**
	 * True when any filter value is nonzero, so that an empty refresh result still clears the
	 * list.
	 */
	private boolean isfiltered = false;
	private List<Explore> arrayList = new ArrayList<Explore>();
	private List<Explore> templist = new ArrayList<Explore>();

	/**
	 * While true, refresh(), getExplores() and scroll paging all return without starting a
	 * request.
	 */
	private boolean isRunning = false;

	public boolean isAllExplore = false;
	/**
	 * 获取成功
	 */
	protected final int GETNEARBY_SUCC = 0x01;
	/**
	 * 获取成功
	 */
	protected final int GETTOTALUSERONLINE_SUCC = 0x02;
	/**
	 * 获取成功
	 */
	protected final int REFRESH_SUCC = 0x03;

	/**
	 * Created on the main thread, so these cases run there. GETNEARBY_SUCC appends a page and
	 * REFRESH_SUCC replaces the list. An empty result leaves the current entries in place, unless
	 * a filter is applied: then none of them matched.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETNEARBY_SUCC:
				if (templist.size() > 0) {
					arrayList.addAll(templist);
					adapter.notifyCity(mCity);
				}
				stopLoading();
				break;
			case REFRESH_SUCC:
				if (templist.size() > 0 || isfiltered) {
					arrayList.clear();
					arrayList.addAll(templist);
					adapter.notifyCity(mCity);
				}
				if (arrayList.size() > 0) {
					mListView.setSelection(0);
				}

				loading_pro.setVisibility(View.GONE);
				stopLoading();
				break;
			}
		}

		private void stopLoading() {
			// For example, 24 requested and 10 returned gives 10 < 24, so isAllExplore becomes
			// true.
			isAllExplore = (templist.size() < size);
			if (pro_layout != null)
				pro_layout.setVisibility(View.GONE);
			if (arrayList.size() > 0) {
				result_layout.setVisibility(View.GONE);
			} else {
				result_layout.setVisibility(View.VISIBLE);
			}

			isRunning = false;
			// Called on every outcome so the pull-down indicator never stays open.
			explores_ListView.onRefreshComplete();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_explores, container,
				false);

		result_layout = (LinearLayout) rootView
				.findViewById(R.id.result_layout);
		result_layout.setVisibility(View.GONE);

		btn_refresh = (Button) result_layout.findViewById(R.id.btn_refresh);

		btn_totop = (Button) rootView.findViewById(R.id.btn_totop);
		pro_layout = (LinearLayout) rootView.findViewById(R.id.pro_layout);
		loading_pro = (ProgressBar) rootView.findViewById(R.id.loading_pro);
		explores_ListView = (PullToRefreshListView) rootView
				.findViewById(R.id.nearby_ListView);
		explores_ListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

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

		btn_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh(true);
			}
		});
		mListView = explores_ListView.getRefreshableView();
		// The adapter is built over arrayList itself, which handler then changes in place before
		// calling notifyCity(mCity).
		adapter = new Fragment_Explores_adapter(getActivity(), arrayList,
				this);
		mListView.setAdapter(adapter);
		// Pauses image loading while the list scrolls but not on fling, and forwards scroll events
		// to this fragment's onScroll and onScrollStateChanged.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, false, this));
		// Hidden by the first REFRESH_SUCC.
		loading_pro.setVisibility(View.VISIBLE);
		btn_totop.setOnClickListener(new View.OnClickListener() {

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

		// First load; the spinner is already visible, so refresh(false) is enough.
		refresh();

		return rootView;

	}

	public void setActionBar(CustomActionbarLayout actionbar) {
		this.actionbar = actionbar;
	}

	protected void getExplores() {
		if (!isRunning) {
			isRunning = true;
			new Thread() {
				public void run() {
					// The worker replaces templist with the query result, and handler reads it
					// after the message arrives.
					templist = new ArrayList<Explore>();

					templist = QueryUtils.getExplores(
							ResourceManager.mMyProfile.userId, mSex, mCity, timestamp, size,
							mPhotos);
					handler.sendEmptyMessage(GETNEARBY_SUCC);
				}
			}.start();
		}
	}

	private void refresh() {
		refresh(false);
	}

	/**
	 * The retry button passes true to hide the empty-result layout and show the spinner again.
	 */
	private void refresh(boolean isNeedLoadingPro) {
		if (!isRunning) {

			if (isNeedLoadingPro) {
				result_layout.setVisibility(View.GONE);
				loading_pro.setVisibility(View.VISIBLE);
			}
			isRunning = true;
			// A null timestamp asks for the first page rather than the page after the last loaded
			// entry.
			timestamp = null;
			new Thread() {
				public void run() {
					templist = new ArrayList<Explore>();

					templist = QueryUtils.getExplores(
							ResourceManager.mMyProfile.userId, mSex, mCity, timestamp, size,
							mPhotos);
					handler.sendEmptyMessage(REFRESH_SUCC);
				}
			}.start();
		}
	}

	/**
	 * Runs CommonUtils.createLimitScore(0) on a background thread on each resume, only while
	 * ResourceManager reports a connection.
	 */
	protected void createLimitScore() {
		if (ResourceManager.isNetConnected) {
			new Thread() {
				public void run() {
					CommonUtils.createLimitScore(0);
				}
			}.start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().supportInvalidateOptionsMenu();
		createLimitScore();
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	protected void topmenu_control(int id) {
		switch (id) {
		case R.id.topmenu_filter:
			showFilterDialog();
			break;
		default:
			break;
		}
	}

	private void showFilterDialog() {
		View layout = DialogUtils.customViewWithExplore(getActivity(), mCity,
				mSex, mPhotos, new DialogUtils.ExploreFilterListener() {
					@Override
					public void onCity(int mCity) {
						Fragment_Explores01.this.mCity = mCity;
					}

					@Override
					public void onSex(int mSex) {
						Fragment_Explores01.this.mSex = mSex;
					}

					@Override
					public void onPhotos(int mphotos) {
						mPhotos = mphotos;
					}

					@Override
					public void onOK() {

						if (pro_layout != null) {
							pro_layout.setVisibility(View.VISIBLE);
						}
						// All three values at zero means no filter is applied.
						if (mCity == 0 && mSex == 0 && mPhotos == 0)
							isfiltered = false;
						else
							isfiltered = true;

						// If a load is already running, this call does nothing, and the dialog
						// still closes.
						refresh();

						dialog.dismiss();

					}

					@Override
					public void onCancel() {
						dialog.dismiss();
					}
				});
		// The dialog cannot be cancelled with the back key or by touching outside, so only onOK or
		// onCancel closes it.
		dialog = new AlertDialog.Builder(getActivity()).setView(layout)
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 15 with 7 visible gives 22; with totalItemCount 24 that
		// equals 24 - 2, so the next page is requested.
		int lastVisiblePos = firstVisibleItem + visibleItemCount;
		// load the next page shortly before the end of the list
		if (lastVisiblePos == totalItemCount - 2 && ResourceManager.isNetConnected
				&& !isRunning) {

			if (arrayList.size() > 0) {
				// The last entry's activityTime serves as the cursor for the next page.
				timestamp = arrayList.get(arrayList.size() - 1).activityTime;
				getExplores();
			}
		}

		// The back-to-top button appears once the view has passed the tenth item.
		btn_totop
				.setVisibility(lastVisiblePos > 10 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			View v = view.getChildAt(0);
			// With no child present, top counts as 0, which leaves pull-to-refresh enabled.
			int top = (v == null) ? 0 : v.getTop();

			// pull-to-refresh only when the list is scrolled to the very top
			if (top == 0) {
				explores_ListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				explores_ListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}

		}
	}

}

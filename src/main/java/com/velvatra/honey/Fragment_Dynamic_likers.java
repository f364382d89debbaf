/*
 * Shows the users who liked one dynamic as a pull-to-refresh list that loads more pages as the
 * user nears the bottom. getData must supply the dynamic id and the total like count before the
 * view is built, because onCreateView starts the first fetch at once. Each fetch calls
 * QueryUtils.getDynamicPraiseUsers on a new thread, which fills templist, and then posts a
 * message. The handler copies templist into arrayList, which backs the adapter. The isRunning flag
 * allows one fetch at a time, and only the handler clears it.
 */
package com.velvatra.honey;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velvatra.honey.adapter.Fragment_Dynamic_Likers_adapter;
import com.velvatra.honey.chat.ChatMsgEntity;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.customview.AnimationController;
import com.velvatra.honey.customview.MyTextClickSpan;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

public class Fragment_Dynamic_likers extends Fragment_Common implements
		AdapterView.OnItemClickListener, MyTextClickSpan.MyTextClickSpanListener, AbsListView.OnScrollListener {
	private View rootView;

	private RelativeLayout loading_layout;
	private TextView loadingstate_txt;
	private ProgressBar loading_bar;

	private PullToRefreshListView mLikers_list;
	private ListView mListView;
	private Fragment_Dynamic_Likers_adapter adapter;
	/**
	 * These are the rows the adapter shows, and only the handler changes them.
	 */
	private ArrayList<UserProfile> arrayList = new ArrayList<UserProfile>();
	/**
	 * The worker thread fills this list and the handler reads it after the worker's message
	 * arrives. Each fetch clears it first.
	 */
	private ArrayList<UserProfile> templist = new ArrayList<UserProfile>();

	/**
	 * The 1-based page to request next. onScroll moves it forward before a paging fetch, and a
	 * failed paging fetch moves it back.
	 */
	private int pageIndex = 1;
	private int pageSize = 24;
	private int dynamicId = 0;
	private int likersTotalCount = 0;
	/**
	 * Stays true until a refresh succeeds. A failed first load therefore keeps the full-screen
	 * loading overlay instead of the pull animation.
	 */
	public boolean isFirstRefresh = true;
	public boolean isAllLikers = false;
	/**
	 * Set before a worker starts and cleared in every handler case, so neither scrolling nor
	 * pulling can start a second fetch.
	 */
	private boolean isRunning = false;

	protected final int REFRESH_SUCC = 0;
	protected final int REFRESH_FAILED = 1;
	protected final int GETLIKERS_SUCC = 2;
	protected final int GETLIKERS_FAILED = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_dynamic_likers,
				container, false);
		initView();
		refresh();
		return rootView;
	}

	private void initView() {
		loading_layout = (RelativeLayout) rootView
				.findViewById(R.id.loading_layout);
		loadingstate_txt = (TextView) rootView
				.findViewById(R.id.loadingstate_txt);
		loading_bar = (ProgressBar) rootView.findViewById(R.id.loading_bar);

		mLikers_list = (PullToRefreshListView) rootView
				.findViewById(R.id.likers_list);
		mLikers_list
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
		mListView = mLikers_list.getRefreshableView();
		adapter = new Fragment_Dynamic_Likers_adapter(getActivity(), arrayList,this);
		mListView.setAdapter(adapter);
		// The listener pauses image loading while the list scrolls, but not during a fling. It
		// also forwards scroll events to this fragment's onScroll and onScrollStateChanged.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false, this));
		mListView.setOnItemClickListener(this);
	}

	/**
	 * On the first load the overlay shows a progress bar and a message the user cannot click.
	 * Later refreshes use the pull header instead.
	 */
	private void refresh() {
		if (isFirstRefresh) {
			loading_layout.setVisibility(View.VISIBLE);
			loadingstate_txt.setVisibility(View.VISIBLE);
			loading_bar.setVisibility(View.VISIBLE);
			loadingstate_txt.setClickable(false);
			loadingstate_txt.setText("正在获取点赞列表,请稍候......");
		}
		getlikers_refresh();
	}

	/**
	 * The handler belongs to the thread that builds the fragment. Worker results therefore update
	 * the list and views on that thread, not on the worker.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_SUCC:
				// A refresh replaces the whole list, and templist holds only page 1 at this point.
				arrayList.clear();
				arrayList.addAll(templist);
				// Becomes true once the loaded count reaches likersTotalCount, for example 24 rows
				// out of 24 likes.
				isAllLikers = arrayList.size() < likersTotalCount ? false : true;
				adapter.notifyDataSetChanged();
				if (isFirstRefresh) {
					AnimationController mController = new AnimationController();
					mController.fadeOut(loading_layout, 200, 0);
				}else {
					mLikers_list.onRefreshComplete();
				}
				isFirstRefresh = false;
				isRunning = false;
				break;
			case REFRESH_FAILED:
				if (isFirstRefresh) {
					loading_layout.setVisibility(View.VISIBLE);
					loading_bar.setVisibility(View.GONE);
					loadingstate_txt.setClickable(true);
					String str = "获取点赞列表失败，点击重新获取";
					SpannableString spStr = new SpannableString(str);
					MyTextClickSpan clickSpan = new MyTextClickSpan(
							Fragment_Dynamic_likers.this);
					// Only the last four characters, the retry words, are clickable. The span
					// calls onTextClick(), which runs refresh() again with the overlay still in
					// first-load mode.
					spStr.setSpan(clickSpan, str.length() - 4, str.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					loadingstate_txt.setText(spStr);
					loadingstate_txt.setMovementMethod(LinkMovementMethod
							.getInstance());
				}else {
					mLikers_list.onRefreshComplete();
				}
				isRunning = false;
				break;
			case GETLIKERS_SUCC:
				arrayList.addAll(templist);
				isAllLikers = arrayList.size() < likersTotalCount ? false : true;
				adapter.notifyDataSetChanged();
				isRunning = false;
				break;
			case GETLIKERS_FAILED:
				// Undoes the pageIndex++ from onScroll, so the same page is requested next time.
				pageIndex--;
				isRunning = false;
				break;
			}
		}
	};

	/**
	 * The worker resets the page to 1. If a fetch is already running, no message will arrive for
	 * this pull, so the pull animation is ended at once.
	 */
	protected void getlikers_refresh() {
		if (!isRunning) {
			isRunning = true;
			new Thread() {
				@Override
				public void run() {
					templist.clear();
					pageIndex = 1;
					boolean flag = QueryUtils.getDynamicPraiseUsers(
							ResourceManager.mMyProfile.userId, dynamicId, pageIndex, pageSize,
							templist);
					handler.sendEmptyMessage(flag ? REFRESH_SUCC
							: REFRESH_FAILED);
				}
			}.start();
		}else {
			mLikers_list.onRefreshComplete();
		}
	}

	/**
	 * Fetches pageIndex, which onScroll has already moved forward. The handler appends the result
	 * to the rows already shown.
	 */
	protected void getlikers() {
		if (!isRunning) {
			isRunning = true;
			new Thread() {
				@Override
				public void run() {
					templist.clear();
					boolean flag = QueryUtils.getDynamicPraiseUsers(ResourceManager.mMyProfile.userId, dynamicId, pageIndex, pageSize, templist);
					handler.sendEmptyMessage(flag ? GETLIKERS_SUCC
							: GETLIKERS_FAILED);
				}
			}.start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The subtraction treats list row 0 as a header, so position 1 opens arrayList index 0.
		ResourceManager.mUserProfile = arrayList.get(position - 1);
		startActivity(new Intent(getActivity(), Activity_Userprofile.class));
	}

	/**
	 * Must be called before the view is created, because the first fetch reads dynamicId.
	 */
	public void getData(int likersTotalCount, int dynamicId) {
		this.likersTotalCount = likersTotalCount;
		this.dynamicId = dynamicId;
	}

	@Override
	public void onTextClick(ChatMsgEntity mChatMsgEntity) {
	}

	@Override
	public void onTextClick() {
		refresh();
	}

	/**
	 * The test is an exact equality, not a threshold. With 26 rows it fires when the first visible
	 * index plus the visible count is 24, two rows short of the end. It does not fire while a
	 * fetch runs, and it pages only after some likers have loaded.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount == totalItemCount -2 && !isRunning) {
			if(arrayList.size() > 0){
				pageIndex++;
				getlikers();
			}
		}
	}

	/**
	 * When scrolling stops, pull-down is enabled only if the first child sits at the top edge or
	 * there is no child. Otherwise pull-down is disabled so it cannot trigger in the middle of the
	 * list.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			int scrollTop = 0;
			View v = view.getChildAt(0);
			if (v != null) {
				scrollTop = v.getTop();
			}
			if (scrollTop == 0) {
				mLikers_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else {
				mLikers_list.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			break;
		}
	}
}

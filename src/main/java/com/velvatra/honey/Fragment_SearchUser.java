/*
 * Searches users on the server by keyword and shows the results in a pull-to-refresh list, 24 per
 * page, with tapping opening a profile. The search button and pull-down both start again from page
 * 1 with isRefresh set, while scrolling near the end asks for the next page. searchUsers fills
 * templist on a worker thread through QueryUtils and then sends SEARCH_SUCC. The handler merges
 * templist into searchList, updates the result count and clears isRunning. pageIndex, isRefresh,
 * keyword and templist are all set by callers before a request starts and read by the worker and
 * the handler.
 */
package com.velvatra.honey;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velvatra.honey.adapter.Fragment_Contacts_adapter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

public class Fragment_SearchUser extends Fragment_Common implements
		AbsListView.OnScrollListener, View.OnClickListener {

	private PullToRefreshListView searchview_list;
	private Fragment_Contacts_adapter searchadapter;
	private ListView mSearchview_list;
	/**
	 * 1-based page number. It is reset to 1 for a new search and incremented before each
	 * scroll-triggered load.
	 */
	private int pageIndex = 1;
	/**
	 * A page with fewer rows than this marks the last page.
	 */
	private int pageSize = 24;
	private ArrayList<UserProfile> searchList = new ArrayList<UserProfile>();
	/**
	 * Written only by the worker thread and read only by the handler. isRunning keeps the two from
	 * overlapping.
	 */
	private ArrayList<UserProfile> templist = new ArrayList<UserProfile>();
	/**
	 * Allows only one request at a time; cleared by the handler once the result has been applied.
	 */
	private boolean isRunning = false;
	private TextView search_icon;
	private ProgressBar load_pro;
	private RelativeLayout clear_layout, search_layout;
	/**
	 * When true, the next result replaces searchList. When false, the result is appended.
	 */
	private boolean isRefresh = true;
	private TextView searchresult_txt;
	/**
	 * The last submitted search text. Pull-down and paging reuse it rather than the current
	 * contents of the text box.
	 */
	private String keyword = "";
	private SoundPool sndPool;
	private EditText lab_search;
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_searchuser, container,
				false);

		// A one-stream sound pool is handed to the adapter and released in onDestroy.
		sndPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		initSearchView();

		return rootView;
	}

	private void initSearchView() {
		lab_search = (EditText) rootView.findViewById(R.id.lab_key);
		lab_search.setHint("请输入您要搜索的用户名或逗逗号");
		search_layout = (RelativeLayout) rootView
				.findViewById(R.id.search_layout);
		clear_layout = (RelativeLayout) rootView
				.findViewById(R.id.clear_layout);
		searchresult_txt = (TextView) rootView
				.findViewById(R.id.searchresult_txt);
		searchresult_txt.setText(getString(R.string.fragment_contacts_search));
		load_pro = (ProgressBar) rootView.findViewById(R.id.load_pro);
		load_pro.setVisibility(View.GONE);

		search_icon = (TextView) rootView.findViewById(R.id.search_icon);

		searchview_list = (PullToRefreshListView) rootView
				.findViewById(R.id.searchview_list);
		searchview_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull that arrives during a running request only ends the refresh
						// animation, so the spinner does not hang.
						if (isRunning) {
							searchview_list.onRefreshComplete();
						} else {
							isRefresh = true;
							pageIndex = 1;
							searchUsers(keyword);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

				});
		mSearchview_list = searchview_list.getRefreshableView();
		searchadapter = new Fragment_Contacts_adapter(
				(Activity_SearchUser) getActivity(), searchList, false, true,
				sndPool);
		mSearchview_list.setAdapter(searchadapter);
		searchview_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtract one to skip the header row at position 0.
				UserProfile profile = searchList
						.get(position - 1);
				toUserProfile(profile);
			}
		});
		mSearchview_list.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, false, this));

		search_layout.setOnClickListener(this);
		clear_layout.setOnClickListener(this);
	}

	/**
	 * Silently does nothing if a request is already running. The worker uses the pageIndex value
	 * that is current when it runs.
	 */
	protected void searchUsers(final String key) {
		if (!isRunning) {
			load_pro.setVisibility(View.VISIBLE);
			search_icon.setVisibility(View.GONE);
			isRunning = true;
			new Thread() {
				public void run() {
					templist.clear();
					QueryUtils.searchUsers(key, pageIndex, pageSize, templist);
					// The message is sent whatever the query left in templist, so the handler
					// always hides the progress bar and clears isRunning.
					handler.sendEmptyMessage(SEARCH_SUCC);
				}
			}.start();
		}
	}

	protected final int SEARCH_SUCC = 2;
	protected final int GETBLOCK_SUCC = 3;
	protected final int NEWSCORE = 4;
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEARCH_SUCC:
				if (isRefresh) {
					searchList.clear();
				}
				searchList.addAll(templist);
				// For example, a page of 24 rows leaves paging on. A page of 10 sets isAllFeeds,
				// which stops scroll loading until a later result recomputes it.
				isAllFeeds = (templist.size() < pageSize) ? true : false;
				searchadapter.notifyDataSetChanged();
				load_pro.setVisibility(View.GONE);
				search_icon.setVisibility(View.VISIBLE);
				searchview_list.onRefreshComplete();

				searchresult_txt.setText(String.format(
						searchresult_txt.getResources().getString(R.string.fragment_contacts_searchresult),
						searchList.size()));
				// Later pages append until a search or pull-down sets isRefresh again.
				isRefresh = false;
				isRunning = false;
				break;
			default:
				break;
			}
		}
	};

	private void toUserProfile(UserProfile mUserProfile) {
		ResourceManager.mUserProfile = mUserProfile;
		getActivity().startActivity(
				new Intent(getActivity(), Activity_Userprofile.class));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with firstVisibleItem 18, visibleItemCount 7 and totalItemCount 26, the sum
		// is 25. Since 25 ≥ 24, the next page is requested.
		int lastVisibleItem = firstVisibleItem + visibleItemCount;
		// onScroll fires many times during one scroll, and the isRunning check stops duplicate
		// page requests.
		if (lastVisibleItem >= totalItemCount - 2 && !(isRunning)) {
			if (ResourceManager.isNetConnected && !(isRunning)
					&& searchList.size() > 0 && !isAllFeeds) {
				pageIndex++;
				searchUsers(keyword);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Once scrolling stops, pull-down is allowed only when the first visible child's top is at
		// 0, or when there is no child at all.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			View v = view.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
			if (top == 0) {
				searchview_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				searchview_list.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_layout:
			lab_search.setText("");
			break;
		case R.id.search_layout:
			// Trimmed text must be non-empty, but the keyword is stored untrimmed.
			if (lab_search.getText().toString().trim().length() != 0 && !isRunning) {
				isRefresh = true;
				pageIndex = 1;
				keyword = lab_search.getText().toString();
				searchUsers(keyword);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Frees the sound pool created in onCreateView.
		super.onDestroy();
		sndPool.unload(R.raw.sound_yo);
		sndPool.release();
	}

}

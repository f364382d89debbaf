/*
 * Shows the signed-in user's profile in a pull-to-refresh list and reloads it on a pull or a tab
 * reselect. userDetail() fetches on a worker thread using the shared ResourceManager.mMyProfile
 * and saves it to UserProfileDB. It then posts the result to handler, which closes the refresh
 * header on success or failure. isRunning keeps at most one fetch going at a time. onResume()
 * re-renders the adapter so later profile changes appear.
 */
package com.velvatra.honey;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvatra.honey.adapter.Fragment_myprofile_details_adapter;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.db.UserProfileDB;
import com.velvatra.honey.httpUtils.QueryUtils;

public class Fragment_Myprofile_details extends Fragment_Common {
	Fragment_myprofile_details_adapter adapter;
	PullToRefreshListView fragment_myprofile_details_list;

	/**
	 * Set in userDetail() and cleared only by handler, so pulls or tab presses during a fetch
	 * start nothing new.
	 */
	private boolean isRunning = false;

	protected final int USERDETAIL_SUCC = 1;
	protected final int USERDETAIL_FAILED = 2;

	/**
	 * Takes the worker thread's result back to the thread that owns the list view. Both outcomes
	 * end the refresh and clear isRunning; only success calls homeCallbackTo(0, null).
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case USERDETAIL_SUCC:
				fragment_myprofile_details_list.onRefreshComplete();
				MyApplication.getInstance().homeCallbackTo(0, null);
				isRunning = false;
				break;
			case USERDETAIL_FAILED:
				fragment_myprofile_details_list.onRefreshComplete();
				isRunning = false;
				break;
			default:
				break;
			}
		}
	};

	public Fragment_Myprofile_details() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_myprofile_details, container, false);
		fragment_myprofile_details_list = (PullToRefreshListView) rootView
				.findViewById(R.id.fragment_myprofile_details_list);
		adapter = new Fragment_myprofile_details_adapter(getActivity());
		fragment_myprofile_details_list.setAdapter(adapter);

		fragment_myprofile_details_list
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						userDetail();
					}
				});
		fragment_myprofile_details_list.setMode(Mode.PULL_FROM_START);
		return rootView;
	}

	@Override
	public void refreshFromTab() {
		// While a fetch runs, a tab press neither scrolls nor shows the header.
		if (!isRunning) {
			fragment_myprofile_details_list.getRefreshableView().setSelection(0);
			fragment_myprofile_details_list.setMode(Mode.PULL_FROM_START);
			// Runs 50 ms later, after the scroll to the top and the mode change. setRefreshing()
			// only shows the header; userDetail() does what the refresh listener does.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					fragment_myprofile_details_list.setRefreshing();
					userDetail();
				}
			}, 50);
		}
	}

	private void userDetail() {
		if (!isRunning) {
			isRunning = true;
			new Thread() {
				@Override
				public void run() {
					// flag alone decides success; the shared profile object is what gets saved
					// afterwards.
					boolean flag = QueryUtils
								.userDetail(ResourceManager.mMyProfile);
					if (flag) {
						// Posted before the database write, so the handler may run, and a new
						// fetch start, while the write below is still in progress.
						handler.sendEmptyMessage(USERDETAIL_SUCC);
						// Updates the row keyed by userId when one exists, otherwise inserts it.
						if (UserProfileDB.instance().isUserProfileExist(ResourceManager.mMyProfile.userId)) {
							UserProfileDB.instance().updateUserProfile(
									ResourceManager.mMyProfile);
						} else {
							UserProfileDB.instance().addUserProfile(
									ResourceManager.mMyProfile);
						}
					} else {
						handler.sendEmptyMessage(USERDETAIL_FAILED);
					}
				}
			}.start();

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().supportInvalidateOptionsMenu();
		// Called on every resume, so edits to the profile made elsewhere are shown.
		UpdataUIforBaseInfo();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	public void UpdataUIforBaseInfo() {
		// adapter is null until onCreateView() has run.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

}

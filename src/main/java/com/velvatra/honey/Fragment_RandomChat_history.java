/*
 * Shows the random-chat history kept in the local contacts database as a tappable user list, and
 * offers a top-menu action that wipes that history. onCreateView builds the list and calls
 * getRandomChatUsers, which queries the database on a worker thread and posts the rows to the
 * handler. The handler then replaces arrayList on the main thread and notifies the adapter. The
 * same arrayList is also read by the item click handler and emptied by the clear action.
 */
package com.velvatra.honey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velvatra.honey.adapter.Fragment_Dynamic_Likers_adapter;
import com.velvatra.honey.common.DialogUtils;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.db.ContactsDB;

import java.util.ArrayList;

public class Fragment_RandomChat_history extends Fragment_Common implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private PullToRefreshListView historyListView;
	private ListView mUsers_list;
	/**
	 * This same list object is given to the adapter. The handler and the clear action change it in
	 * place and call notifyDataSetChanged after each change.
	 */
	private ArrayList<UserProfile> arrayList = new ArrayList<UserProfile>();
	private Fragment_Dynamic_Likers_adapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dynamic_likers,
				container, false);

		historyListView = (PullToRefreshListView) rootView
				.findViewById(R.id.likers_list);
		// The adapter and listeners go on the inner ListView that the pull-to-refresh wrapper
		// holds.
		mUsers_list = historyListView.getRefreshableView();
		adapter = new Fragment_Dynamic_Likers_adapter(getActivity(), arrayList,
				null);
		mUsers_list.setAdapter(adapter);
		mUsers_list.setOnItemClickListener(this);
		// Image loading pauses while the user drags the list, but not during a fling. Scroll
		// events are still forwarded to this fragment.
		mUsers_list.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, false, this));
		// Pulling is turned off because the history is loaded only once, when the view is created.
		historyListView.setMode(PullToRefreshBase.Mode.DISABLED);

		getRandomChatUsers();
		return rootView;
	}

	/**
	 * Runs the database query off the main thread and hands the result to the handler. A query
	 * that finds nothing sends no message, so the list keeps whatever it already shows.
	 */
	protected void getRandomChatUsers() {
		new Thread() {
			public void run() {
				ArrayList<UserProfile> result = new ArrayList<UserProfile>();
				ContactsDB.instance().queryRandomChatUsersTo(result);
				if (result.size() > 0) {
					handler.obtainMessage(GETUSERS_SUCC, result).sendToTarget();
				}
			}
		}.start();
	}

	protected final int GETUSERS_SUCC = 0;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * handleMessage runs there and can touch the adapter.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETUSERS_SUCC:
				arrayList.clear();
				// msg.obj is the fresh list built by the worker thread, which no longer uses it
				// after sending.
				arrayList.addAll((ArrayList<UserProfile>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreateOptionMenu(com.actionbarsherlock.view.Menu menu) {
		if (isAdded()) {
			menu.clear();
			// Item id 316 is the value topmenu_control switches on to show the clear dialog.
			menu.add(
					1,
					316,
					0,
					getResources().getString(
							R.string.normal_clear))
					.setShowAsAction(
							com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	protected void topmenu_control(int num) {

		switch (num) {
		case 316:
			DialogUtils.showNormalDialog(
					getActivity(),
					getResources().getString(
							R.string.normal_clear), String
							.format(getString(R.string.normal_dialog_msg),
									getString(R.string.normal_clear)),
					new DialogUtils.NormalDialogListener() {

						@Override
						public void onOK() {
							// The on-screen list is emptied before the database rows are deleted.
							arrayList.clear();
							adapter.notifyDataSetChanged();
							ContactsDB.instance().deleteRandomChatUsers();
						}

						@Override
						public void onCancel() {

						}
					});
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks the activity to rebuild its options menu whenever this fragment becomes visible.
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 belongs to the pull-to-refresh header row, so the first user is at position
		// 1, which maps to index 0.
		ResourceManager.mUserProfile = arrayList.get(position - 1);
		startActivity(new Intent(getActivity(), Activity_Userprofile.class));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}

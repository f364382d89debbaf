/*
 * Shows a paged list of Explore entries under three tabs, chosen by userType (0, 1, or any other
 * value), and fetches each page on a background thread through QueryUtils. Each fetch stores its
 * rows in templist and posts REFRESH_SUCC or GETMORE_SUCC to the handler field, tagged with the
 * tab it was made for. On the main thread the handler copies the rows into that tab's cache list
 * and, if the tab is still current, into arrayList, which the adapter shows. isRunning lets one
 * fetch run at a time and is cleared only by stopLoading. A separate SMS SDK callback saves the
 * new-friends count and triggers a redraw.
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
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.ui.SmssdkUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.adapter.Fragment_newFriends_adapter;
import com.velvatra.honey.common.DynamicsInfoChangedInterface;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.Explore;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

public class Fragment_NewFriends extends Fragment_Common implements
		OnScrollListener, Handler.Callback,DynamicsInfoChangedInterface {
	private String mPageName = "Fragment_NewFriends";
	/**
	 * One-based page numbers for tabs 1 and 2. refresh resets them to 1 and loadMoreData
	 * increments them before each request. Tab 0 pages by timestamp instead.
	 */
	private int pageIndex_nearby = 1;
	private int pageIndex_hotuser = 1;
	/**
	 * Rows asked for per request. A result shorter than this marks the tab as having no more
	 * pages, for example 5 rows when 8 were asked for.
	 */
	private int pageSize = 8;
	/**
	 * Cursor for tab 0. It is null on refresh and is the activityTime of the last shown entry when
	 * loading more.
	 */
	private String timestamp = null;
	private ProgressBar loading_pro;
	private Button btn_totop;
	public PullToRefreshListView newFriends_ListView;
	private ListView mListView;
	private Fragment_newFriends_adapter adapter;
	/**
	 * The list the adapter holds. It is only refilled in place with clear and addAll, so the
	 * adapter always sees the current rows.
	 */
	private ArrayList<Explore> arrayList = new ArrayList<Explore>();
	private ArrayList<Explore> activeList = new ArrayList<Explore>();
	private ArrayList<Explore> nearbyList = new ArrayList<Explore>();
	private ArrayList<Explore> hotuserList = new ArrayList<Explore>();
	/**
	 * Result of the most recent background fetch. It is replaced at the start of each fetch thread
	 * and read by the handler when the result message arrives.
	 */
	private ArrayList<Explore> templist = new ArrayList<Explore>();
	/**
	 * Set before a fetch thread starts and cleared in stopLoading. While it is set, refresh,
	 * loadMoreData, switchType and refreshFromTab do nothing.
	 */
	private boolean isRunning = false;
	private boolean isFirstRefresh = true;
	/**
	 * True when a tab has no further pages, so loadMoreData skips it. Tabs 0 and 2 start true, so
	 * they do not load more until a refresh has set their flag.
	 */
	private boolean isHotUserAll = true;
	private boolean isNearByAll = false;
	private boolean isActiveAll = true;
	/**
	 * Current tab: 0 uses activeList, 1 uses nearbyList, and any other value uses hotuserList.
	 */
	private int userType = 0;
	/**
	 * What codes for the handler field. The two result codes carry the requested tab in arg1.
	 */
	protected final int REFRESH_SUCC = 0;
	protected final int GETMORE_SUCC = 1;
	protected final int GETNEWFRIENDSCOUNT_SUCC = 2;
	protected final int NOTIFYDATASETCHANGED = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addCallbackObject(this);
		// The SMS handler is registered here, before onResume asks for the new-friends count.
		initSmsSDK();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_newfriends,
				container, false);
		loading_pro = (ProgressBar) rootView.findViewById(R.id.loading_pro);
		btn_totop = (Button) rootView.findViewById(R.id.btn_totop);
		newFriends_ListView = (PullToRefreshListView) rootView
				.findViewById(R.id.mListView);
		// Only pull-down is wired up. More rows are loaded from onScroll, not from pull-up.
		newFriends_ListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refresh(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

				});
		mListView = newFriends_ListView.getRefreshableView();
		adapter = new Fragment_newFriends_adapter(getActivity(), arrayList,this);
		mListView.setAdapter(adapter);
		// Pauses image loading while the list scrolls but not while it flings. It also forwards
		// scroll events to this fragment, so onScroll and onScrollStateChanged still run.
		mListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, false, this));
		btn_totop.setOnClickListener(new OnClickListener() {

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
		// The first view creation loads tab 0 with the centre spinner. Later recreations reuse the
		// rows already in arrayList.
		getData();
		return rootView;
	}

	private void initSmsSDK(){
		SmssdkUtils.initSDK(getActivity());
		// Routes SDK events to this fragment's handleMessage(Message) through Handler.Callback,
		// apart from the handler field. afterEvent packs the event into arg1, the result into arg2
		// and the payload into obj.
		final Handler handler = new Handler(this);
		EventHandler eventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};

		SMSSDK.registerEventHandler(eventHandler); // 注册短信回调
	}
	public void getData() {
		if (isFirstRefresh) {
			refresh(false);
			isFirstRefresh = false;
		}
	}

	@Override
	public void refreshFromTab() {
		if (!isRunning) {
			mListView.setSelection(0);
			newFriends_ListView.setMode(Mode.PULL_FROM_START);// 设置滑动模式只能下拉
			// setRefreshing only shows the header; refresh(true) does what onPullDownToRefresh does.
			// It is delayed 50 ms so the jump to position 0 happens first.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					newFriends_ListView.setRefreshing();// 显示正在刷新
					refresh(true);
				}
			}, 50);
		}
	}

	/**
	 * ispulldown is true when the pull header already shows progress, so the centre spinner stays
	 * hidden.
	 */
	public void refresh(final boolean ispulldown) {
		if (!isRunning) {
			isRunning = true;
			if (loading_pro != null && !ispulldown) {
				loading_pro.setVisibility(View.VISIBLE);
			}
			// Captures the tab at request time, so the result is filed under that tab even if
			// userType changes before it returns.
			final int type = userType;
			new Thread() {
				@Override
				public void run() {
					templist = new ArrayList<Explore>();
					// Tab 0 asks for the opposite sex: a profile sex of 2 gives 1, and any other
					// value gives 2. Tabs 1 and 2 pass the profile's own sex.
					int sex = 1;
					if (ResourceManager.mMyProfile.sex == 2) {
						sex = 1;
					} else {
						sex = 2;
					}
					if (type == 0) {
						timestamp = null;
						templist = QueryUtils.getExplores(
								ResourceManager.mMyProfile.userId, sex, 0,
								timestamp, pageSize, 0);
						isActiveAll = templist.size() >= pageSize ? false : true;
					} else if (type == 1) {
						pageIndex_nearby =1;
						boolean isSuccess = QueryUtils.getNearUsers(
								ResourceManager.mMyProfile.userId,
								ResourceManager.mMyProfile.sex,
								ResourceManager.mMyProfile.score, pageIndex_nearby,
								pageSize, templist);
						// A tab is marked exhausted only when the call succeeded and returned a
						// short page. A failed call leaves the flag false, so later load-more
						// attempts still run.
						isNearByAll = (isSuccess && templist.size() < pageSize)?true:false;
					} else {
						pageIndex_hotuser = 1;
						boolean isSuccess = QueryUtils.getHotUsers(
								ResourceManager.mMyProfile.userId,
								ResourceManager.mMyProfile.sex,
								ResourceManager.mMyProfile.score, pageIndex_hotuser,
								pageSize, templist);
						isHotUserAll = (isSuccess&& templist.size() < pageSize)?true:false;
					}
					handler.sendMessage(handler.obtainMessage(REFRESH_SUCC, type, 0));
				}
			}.start();
		}
	}

	public void loadMoreData() {
		if (!isRunning) {
			// Skips the request when the current tab has no more pages.
			if (!(userType == 0 && isActiveAll) && !(userType == 1 && isNearByAll)
					&& !(userType == 2 && isHotUserAll)) {
				isRunning = true;
				final int type = userType;
				new Thread() {
					@Override
					public void run() {
						templist = new ArrayList<Explore>();
						int sex = 1;
						if (ResourceManager.mMyProfile.sex == 2) {
							sex = 1;
						} else {
							sex = 2;
						}
						if (type == 0) {
							// Needs arrayList to be non-empty, which onScroll checks before it
							// calls this method.
							timestamp = arrayList.get(arrayList.size() - 1).activityTime;
							templist = QueryUtils.getExplores(
									ResourceManager.mMyProfile.userId, sex, 0,
									timestamp, pageSize, 0);
							isActiveAll = templist.size() < pageSize ? true : false;
						} else if (type == 1) {
							// The page number advances before the call, whether or not the call
							// succeeds.
							pageIndex_nearby = pageIndex_nearby + 1;
							boolean isSuccess = QueryUtils.getNearUsers(
									ResourceManager.mMyProfile.userId,
									ResourceManager.mMyProfile.sex,
									ResourceManager.mMyProfile.score, pageIndex_nearby,
									pageSize, templist);
							isNearByAll = (isSuccess && templist.size() < pageSize)?true:false;
						} else {
							pageIndex_hotuser = pageIndex_hotuser + 1;
							boolean isSuccess = QueryUtils.getHotUsers(
									ResourceManager.mMyProfile.userId,
									ResourceManager.mMyProfile.sex,
									ResourceManager.mMyProfile.score, pageIndex_hotuser,
									pageSize, templist);
							isHotUserAll = (isSuccess && templist.size() < pageSize)?true:false;
						}
						handler.sendMessage(handler.obtainMessage(GETMORE_SUCC, type, 0));
					}
				}.start();
			}
		}
	}
	/**
	 * Switches the tab even if it is the same one or a fetch is running. An empty cache calls
	 * refresh, which does nothing while isRunning is set. It also tells the adapter the new type.
	 */
	public void switchTabType(int type){
		userType = type;
		arrayList.clear();
		if (userType == 0) {
			arrayList.addAll(activeList);
		} else if (userType == 1) {
			arrayList.addAll(nearbyList);
		} else {
			arrayList.addAll(hotuserList);
		}
		if (arrayList.size() == 0) {
			refresh(false);
		}
		adapter.notifyUserType(userType);
	}
	/**
	 * Switches only to a different tab and only when no fetch is running, and returns whether it
	 * switched. Unlike switchTabType, it does not call notifyUserType or notifyDataSetChanged.
	 */
	public boolean switchType(int type) {
		boolean isSucc = false;
		if (userType != type && !isRunning) {
			isSucc = true;
			userType = type;
			arrayList.clear();
			if (userType == 0) {
				arrayList.addAll(activeList);
			} else if (userType == 1) {
				arrayList.addAll(nearbyList);
			} else {
				arrayList.addAll(hotuserList);
			}
			if (arrayList.size() == 0) {
				refresh(false);
			}
		}
		return isSucc;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		adapter.notifyDataSetChanged();
		getActivity().supportInvalidateOptionsMenu();
		// The count comes back through the SMS event handler and handleMessage(Message).
		SMSSDK.getNewFriendsCount();
	}

	/**
	 * Created on the main thread, so every change to the lists and the adapter from fetch results
	 * happens there.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_SUCC:
				// An empty result keeps the previous entries on screen. The cache list for the tab
				// is replaced either way.
				if (msg.arg1 == 0) {
					activeList.clear();
					activeList.addAll(templist);
				} else if (msg.arg1 == 1) {
					nearbyList.clear();
					nearbyList.addAll(templist);
				} else {
					hotuserList.clear();
					hotuserList.addAll(templist);
				}
				// Replaces the shown rows only if the result belongs to the tab still on screen.
				if (templist.size() > 0 && msg.arg1 == userType) {
					arrayList.clear();
					arrayList.addAll(templist);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				stopLoading();
				break;
			case GETMORE_SUCC:
				// Appends the page to the tab's cache. It also appends to the shown rows if that
				// tab is still current.
				if (templist.size() > 0) {
					if (msg.arg1 == 0) {
						activeList.addAll(templist);
					} else if (msg.arg1 == 1) {
						nearbyList.addAll(templist);
					} else {
						hotuserList.addAll(templist);
					}
					if (msg.arg1 == userType) {
						arrayList.addAll(templist);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				stopLoading();
				break;
			case GETNEWFRIENDSCOUNT_SUCC:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case NOTIFYDATASETCHANGED:
				// Posted by toFollow after follow states have changed.
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

		// Runs after every fetch result, even an empty one. It hides the spinner, ends the
		// pull-header animation and allows the next fetch.
		private void stopLoading() {
			if (loading_pro != null) {
				loading_pro.setVisibility(View.GONE);
			}
			isRunning = false;
			if(newFriends_ListView!=null){
				newFriends_ListView.onRefreshComplete();
			}
		}
	};

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delCallbackObject(this);
		// Unregisters every SMS SDK event handler, not only the one made in initSmsSDK.
		SMSSDK.unregisterAllEventHandler();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		final int lastItem = firstVisibleItem + visibleItemCount;
		// Fires when the last visible position is two or fewer short of the total. For example,
		// 10 + 6 = 16 with 18 items. The button appears once that position passes 10.
		if (lastItem >= totalItemCount - 2 && ResourceManager.isNetConnected
				&& !isRunning && arrayList.size()>0) {
			loadMoreData();
		}
		btn_totop.setVisibility(lastItem > 10 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Allows pull-down only when scrolling stops with the first visible child's top at 0. An
		// empty list also counts as top 0.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			int top = 0;
			View v = view.getChildAt(0);
			if (v != null) {
				top = view.getChildAt(0).getTop();
			}
			if (top == 0) {
				newFriends_ListView.setMode(Mode.PULL_FROM_START);// 设置滑动模式只能下拉
			} else {
				newFriends_ListView.setMode(Mode.DISABLED);// 设置滑动模式禁用
			}
		}
	}
	@Override
	public void onDynamicsInfoChanged(int curposition,DynamicsPhotos dynamicsPhotos, int changeType) {
		
	}

	@Override
	public void toPictureBrowser(int curposition) {
		
	}

	@Override
	public void toComment(int dynamicId) {
		
	}

	@Override
	public void toFollow(String userId,int isLike) {
		// Updates the shown rows and all three caches, so switching tabs keeps the new follow
		// state. The redraw then runs on the main thread.
		refreshFollowState(userId,isLike,arrayList);
		refreshFollowState(userId,isLike,activeList);
		refreshFollowState(userId,isLike,nearbyList);
		refreshFollowState(userId,isLike,hotuserList);
		handler.sendEmptyMessage(NOTIFYDATASETCHANGED);
	}
	private void refreshFollowState(String userId,int isLike,ArrayList<Explore> mList){
		for(int i=0;i<mList.size();i++){
			if(mList.get(i).userId.equals(userId)){
				mList.get(i).isLike = isLike;
			}
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		int event = msg.arg1;
		int result = msg.arg2;
		Object data = msg.obj;
		if (event == SMSSDK.EVENT_GET_NEW_FRIENDS_COUNT) {
			// 获取新好友数量回调
			if (result == SMSSDK.RESULT_COMPLETE) {
				int newFriendsCount = Integer.parseInt(String.valueOf(data));
				SharedPreferencesUtils.saveCellPhoneNewFriendCount(getActivity(), newFriendsCount);
				handler.sendEmptyMessage(GETNEWFRIENDSCOUNT_SUCC);
			} else {
				((Throwable) data).printStackTrace();
			}
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}

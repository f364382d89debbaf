/*
 * Shows one of three user lists, chosen by CurType (0 friends, 1 follows, 2 fans), in a
 * pull-to-refresh list, and a tap can hand the chosen user back to Fragment_Dynamic_create. For
 * each type, a fetch method starts a background thread. The thread loads users through QueryUtils
 * into that type's own list, rewrites the ContactsDB cache on success or falls back to it on
 * failure, and then messages the handler. The handler copies the current type's list into
 * arrayList, which the adapter shows, and then updates the empty view, pull indicator and spinner.
 * A fetch thread starts only while isRunning is false, and fetchEnded clears the flag and
 * refetches if the type changed meanwhile.
 */
package com.velvatra.honey;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.adapter.Fragment_Dynimic_Create_toUser_adapter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.db.ContactsDB;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

/**
 * Scroll events reach this class through the PauseOnScrollListener set in initContactView, which
 * forwards them here.
 */
public class Fragment_Dynamic_Create_toUser extends Fragment_Common implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener  {
	
	private View rootView;
	private ProgressBar loading_pro;

	private ListView mListView;

	private PullToRefreshListView mContactsListView;
	
	private String mPageName = "Fragment_Dynamic_Create_toUser";
	
	/**
	 * Used as the ContactsDB category key for followed users.
	 */
	public static int CONTACTS_FOLLOWS = 1;//联系人
	
	/**
	 * The category keys equal the CurType numbers, so type n is cached under key n.
	 */
	private int CONTACTS_FRIENDS = 0;
	private int CONTACTS_FANS = 2;
	private int pageIndex = 1;
	/**
	 * One request asks for up to 10000 users, so pageIndex rarely goes past 1.
	 */
	private int pageSize = 10000;
	
	private View EmptyView;
	private TextView nolikes_txt;
	private String from;
	/**
	 * The adapter's backing list; the handler refills it from whichever per-type list matches
	 * CurType.
	 */
	private ArrayList<UserProfile> arrayList = new ArrayList<UserProfile>();
	/**
	 * Fetch threads replace these lists, so the copy into arrayList and the cache reads lock on
	 * the list itself.
	 */
	private ArrayList<UserProfile> arrayList_follows = new ArrayList<UserProfile>();
	private ArrayList<UserProfile> arrayList_fans = new ArrayList<UserProfile>();
	private ArrayList<UserProfile> arrayList_friends = new ArrayList<UserProfile>();
	
	private Fragment_Dynimic_Create_toUser_adapter adapter;
	
	private boolean isRunning = false;
	private int CurType = 0;
	
	/**
	 * Each count takes QueryUtils' return value, and a negative value is treated as a failed call.
	 * After a failure on an empty first page, the count becomes the number of cached rows.
	 */
	private int users_total_count00 = 0;//好友总数
	private int users_total_count01 = 0;//联系人总数
	private int users_total_count02 = 0;//粉丝总数
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_dynamic_create_touser, container, false);
		
		loading_pro = ((ProgressBar)rootView.findViewById(R.id.loading_pro));
		
		initContactView(inflater);
		
		return rootView;
	}
	

	/**
	 *用于设置联系人列表
	 */
	private void initContactView(LayoutInflater inflater) {
		EmptyView  = rootView.findViewById(R.id.null_layout);
		nolikes_txt = (TextView) rootView.findViewById(R.id.nolikes_txt);
		EmptyView.setVisibility(View.GONE);
		
		mContactsListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		mContactsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						refresh();
					}
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						getMore();
					}
				});
		mListView = mContactsListView.getRefreshableView();
		// The adapter holds arrayList itself, so clearing or refilling it shows up after
		// notifyDataSetChanged.
		adapter =new Fragment_Dynimic_Create_toUser_adapter(getActivity(), arrayList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		// Image loading pauses while the user drags the list but not during a fling.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, false, this));

	}
	
	/**
	 * While a fetch runs, this only closes the pull indicator. Otherwise it fetches page 1 of the
	 * current type without the spinner.
	 */
	public void refresh(){
		if(isRunning)
			mContactsListView.onRefreshComplete();
		else{
			isTypeChanged = false;
			pageIndex = 1;
			getFavorites(false);
		}
	}
	
	/**
	 * Moves to the next page, for example from 1 to 2. Since each fetch replaces its list, page 2
	 * replaces page 1 rather than adding to it. A pull made while a fetch runs is ignored here and
	 * closed later by the handler.
	 */
	private void getMore() {
		if(isRunning)
			;
		else{
			isTypeChanged = false;
			pageIndex++;
			getFavorites(false);
		}
	}
	
	/**
	 * When true, the fetch thread resets pageIndex to 1. refresh and getMore clear it.
	 */
	private boolean isTypeChanged = false;
	// The type that the running fetch loads. When it ends, on the handler's thread, a type that
	// was switched to meanwhile (its fetch was dropped) is fetched.
	private int fetchedType = 0;
	private final Runnable fetchEnded = new Runnable() {
		public void run() {
			isRunning = false;
			// Example: the friends fetch is running (fetchedType 0) when changeType(2, true) is
			// called with the fans list empty. getFans returns at once because isRunning is true.
			// Here 0 != 2, so the fans fetch starts now.
			if (fetchedType != CurType)
				getFavorites(false);
		}
	};
	
	/**
	 * The shown list empties at once. With isTypeChanged false, nothing loads until the next
	 * refresh or fetch.
	 */
	public void changeType(int CurType , boolean isTypeChanged){
		this.CurType = CurType;
		this.isTypeChanged = isTypeChanged;
		arrayList.clear();	
		adapter.notifyDataSetChanged();
		if(isTypeChanged){
			switch (CurType) {
			case 0:
				// A non-empty list means an earlier fetch filled it, so the cached rows are shown
				// without a network call. An empty list triggers a network fetch with the spinner.
				if(arrayList_friends.size() > 0){
					synchronized (arrayList_friends) {
						arrayList_friends.clear();
						ContactsDB.instance().queryContacts(CONTACTS_FRIENDS, arrayList_friends);
						users_total_count00 = arrayList_friends.size();
					}
					adapter.notifyDataSetChanged();					
					handler.sendEmptyMessage(GETFAVOR_SUCC);	
				}
				else
					getFavorites(true);
				break;		
			case 1:
				{
					// Follows always read the cache first and go to the network through refresh,
					// without the spinner, only when the cache is empty.
					synchronized (arrayList_follows) {
						arrayList_follows.clear();
						ContactsDB.instance().queryContacts(CONTACTS_FOLLOWS, arrayList_follows);
					}
					if(arrayList_follows.size() > 0){
						users_total_count01 = arrayList_follows.size();
						adapter.notifyDataSetChanged();					
						handler.sendEmptyMessage(GETFAVOR_SUCC);	
					}else
						refresh();
				}
				break;
			case 2:
				if(arrayList_fans.size() > 0){
					synchronized (arrayList_fans) {
						arrayList_fans.clear();
						ContactsDB.instance().queryContacts(CONTACTS_FANS, arrayList_fans);
						users_total_count02 = arrayList_fans.size();
					}
					adapter.notifyDataSetChanged();					
					handler.sendEmptyMessage(GETFAVOR_SUCC);	
				}
				else
					getFavorites(true);
				break;	
			default:
				break;
			}
		}
	}
	
	protected void getFavorites(boolean isNeedLoading) {		
		// Only the handler hides the spinner, after the next GETFAVOR_SUCC message.
		if(isNeedLoading)
			loading_pro.setVisibility(View.VISIBLE);
		switch (CurType) {
		case 0:
			adapter.notifyDataSetChanged();
			getFriends();
			break;
		case 1:
			adapter.notifyDataSetChanged();
			getFollowUsers();
			break;
		case 2:
			adapter.notifyDataSetChanged();
			getFans();
			break;
		default:
			break;
		}
		
	}
	
	protected void getFollowUsers() {
		if(!isRunning){
			isRunning = true;
			// Set before the thread starts so that fetchEnded can compare it with CurType.
			fetchedType = 1;
			new Thread()
			{
				public void run()
				{
					if(isTypeChanged)
						pageIndex = 1;
					
					// The list is replaced after every fetch, so a later page replaces the shown
					// users instead of being appended.
					ArrayList<UserProfile> fetched = new ArrayList<UserProfile>();
					users_total_count01 = QueryUtils.getFollowUsers(getActivity(), ResourceManager.mMyProfile.userId, pageIndex, pageSize, fetched);
					synchronized (arrayList_follows) {
						arrayList_follows.clear();
						arrayList_follows.addAll(fetched);
					}
					// The message goes out before the cache rewrite, so the list appears without
					// waiting for the database writes.
					if(users_total_count01 >= 0)
					{
						handler.sendEmptyMessage(GETFAVOR_SUCC);
						
						// The cache for this category is emptied and refilled with exactly the
						// fetched users.
						ContactsDB.instance().deleteContact(CONTACTS_FOLLOWS);
						for(int i = 0; i < fetched.size(); i++){
							ContactsDB.instance().addContact(fetched.get(i),CONTACTS_FOLLOWS);
						}					
					}
					else{						//联网失败，取数据库数据
						synchronized (arrayList_follows) {
							// The cache is used only for the first page and only when the fetch
							// left the list empty, so cached rows never mix with fetched ones.
							if (pageIndex == 1 && arrayList_follows.size() == 0) {
								ContactsDB.instance().queryContacts(CONTACTS_FOLLOWS, arrayList_follows);
								users_total_count01 = arrayList_follows.size();
							}
						}
						handler.sendEmptyMessage(GETFAVOR_SUCC);
					}
					// Posted after the message, so the handler updates the views first and then
					// clears isRunning.
					handler.post(fetchEnded);
				}
			}.start();
		}
	}
	
	/**
	 * Same steps as getFollowUsers, using the fans list, count and cache key.
	 */
	protected void getFans(){
		if(!isRunning){
			isRunning = true;
			fetchedType = 2;
			new Thread()
			{
				public void run()
				{
					if(isTypeChanged)
						pageIndex = 1;
					
					ArrayList<UserProfile> fetched = new ArrayList<UserProfile>();
					users_total_count02 = QueryUtils.getFans(ResourceManager.mMyProfile.userId , pageIndex, pageSize, fetched);
					synchronized (arrayList_fans) {
						arrayList_fans.clear();
						arrayList_fans.addAll(fetched);
					}
					
					if(users_total_count02 >= 0)
					{
						handler.sendEmptyMessage(GETFAVOR_SUCC);
						
						ContactsDB.instance().deleteContact(CONTACTS_FANS);
						for(int i = 0; i < fetched.size(); i++){
							ContactsDB.instance().addContact(fetched.get(i),CONTACTS_FANS);
						}						
					}
					else{						//联网失败，取数据库数据
						synchronized (arrayList_fans) {
							if (pageIndex == 1 && arrayList_fans.size() == 0) {
								ContactsDB.instance().queryContacts(CONTACTS_FANS, arrayList_fans);
								users_total_count02 = arrayList_fans.size();
							}
						}
						handler.sendEmptyMessage(GETFAVOR_SUCC);
					}
					handler.post(fetchEnded);
				}
			}.start();
		}
	}
	
	/**
	 * Same steps as getFollowUsers, using the friends list, count and cache key.
	 */
	protected void getFriends() {
		if(!isRunning){
			isRunning = true;
			fetchedType = 0;
			new Thread()
			{
				public void run()
				{
					if(isTypeChanged)
						pageIndex = 1;
					
					ArrayList<UserProfile> fetched = new ArrayList<UserProfile>();
					users_total_count00 = QueryUtils.getFriends(ResourceManager.mMyProfile.userId, pageIndex, pageSize, fetched);
					synchronized (arrayList_friends) {
						arrayList_friends.clear();
						arrayList_friends.addAll(fetched);
					}
					
					if(users_total_count00 >= 0)
					{
						handler.sendEmptyMessage(GETFAVOR_SUCC);
						
						ContactsDB.instance().deleteContact(CONTACTS_FRIENDS);
						for(int i = 0; i < fetched.size(); i++){
							ContactsDB.instance().addContact(fetched.get(i),CONTACTS_FRIENDS);
						}						
					}
					else{						//联网失败，取数据库数据
						synchronized (arrayList_friends) {
							if (pageIndex == 1 && arrayList_friends.size() == 0) {
								ContactsDB.instance().queryContacts(CONTACTS_FRIENDS, arrayList_friends);
								users_total_count00 = arrayList_friends.size();
							}
						}
						handler.sendEmptyMessage(GETFAVOR_SUCC);
					}
					handler.post(fetchEnded);
				}
			}.start();
		}
	}

	
	/**
	 * GETFAVOR_SUCC is the only code handleMessage acts on.
	 */
	protected final int GETFAVOR_SUCC = 0x01;
	protected final int GETBLOCK_SUCC = 0x03;
	/**
	 * A Handler built with no looper argument uses the constructing thread's looper. All view
	 * updates made by the fetch threads go through handleMessage on that thread.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case GETFAVOR_SUCC:
				// The copy runs under the source list's lock, so a fetch thread cannot clear that
				// list halfway through.
				arrayList.clear();
				switch (CurType) {
				case 0:
					synchronized (arrayList_friends) {
						arrayList.addAll(arrayList_friends);
					}
					break;		
				case 1:
					synchronized (arrayList_follows) {
						arrayList.addAll(arrayList_follows);
					}
					break;
				case 2:
					synchronized (arrayList_fans) {
						arrayList.addAll(arrayList_fans);
					}
					break;	
				default:
					break;
				}
				
				adapter.notifyDataSetChanged();				

				if (arrayList.size() == 0) {
					EmptyView.setVisibility(View.VISIBLE);
					// getString needs the fragment to be attached. When it is detached, the empty
					// view shows with its previous text.
					if (isAdded()) {

						switch (CurType) {
						case 0:
							nolikes_txt.setText(getString(R.string.fragment_contacts_nofriends));
							break;
						case 1:
							nolikes_txt.setText(getString(R.string.fragment_contacts_nocontacts));
							break;
						case 2:
							nolikes_txt.setText(getString(R.string.fragment_contacts_nofans));
							break;
						default:
							break;
						}
					}
				} else {
					EmptyView.setVisibility(View.GONE);
				}
				// Closes the pull indicator for both refresh and getMore, even when the message
				// came from a cache read.
				mContactsListView.onRefreshComplete();

				loading_pro.setVisibility(View.GONE);
				
				break;

			default:
				break;
			}			
		}
	};
	

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the options menu, which onCreateOptionMenu empties. Analytics page timing
		// starts under mPageName here and ends in onPause.
		getActivity().supportInvalidateOptionsMenu();
		MobclickAgent.onPageStart(mPageName);

	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreateOptionMenu(Menu menu) {
		if (isAdded()) {
			menu.clear();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// setFrom must be called before any tap, since equals is called on from.
		if(from.equals("Fragment_Dynamic_create"))
		{
			// The code treats position as one past the arrayList index, so position 1 selects
			// arrayList index 0.
			Fragment_Dynamic_create.newUser = arrayList.get(position-1);

			getActivity().finish();
			getActivity().overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {	
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A scrollState of 0 means the list has stopped scrolling.
		if (scrollState == 0) {
				View v = view.getChildAt(0);
				int scrollTop = v == null ? 0 : v.getTop();
				// Pull-down refresh is allowed only when the first visible child's top edge is at
				// the list's top. Elsewhere, pulling is switched off.
				if (scrollTop == 0)
					mContactsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				else {
					mContactsListView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
		}
	}
	@Override
	public boolean onBackPressed() {
		// Returns false for every press.
		return false;
	}	
	public void setFrom(String from) {
		this.from = from;
	}

}

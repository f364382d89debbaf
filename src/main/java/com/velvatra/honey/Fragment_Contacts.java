package com.velvatra.honey;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.adapter.Fragment_Contacts_Blocks_adapter;
import com.velvatra.honey.adapter.Fragment_Contacts_adapter;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.db.ContactsDB;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

public class Fragment_Contacts extends Fragment_Common implements AdapterView.OnItemClickListener ,AbsListView.OnScrollListener{
	private String mPageName = "Fragment_Contacts";
	public static int CONTACTS_FOLLOWS = 1;
	private int CONTACTS_FRIENDS = 0;
	private int CONTACTS_FANS = 2;
	private int CONTACTS_BLOCKUSERS = 3;
	
	private View rootView;
	private ListView mListView,mBlocks_list;
	private PullToRefreshListView mContactsListView,blocks_list;
	private ProgressBar loading_pro;
	private View EmptyView;
	private TextView nolikes_txt;
	private LinearLayout blocks_layout;
	private LinearLayout contacts_layout;
	private int pageIndex = 1;
	/**
	 * This page size is large enough that one request normally returns the whole list.
	 */
	private int pageSize = 10000;
	
	private Fragment_Contacts_adapter adapter;
	private Fragment_Contacts_Blocks_adapter blockadapter;
	
	private ArrayList<UserProfile> arrayList = new ArrayList<UserProfile>();
	private ArrayList<UserProfile> arrayList_follows = new ArrayList<UserProfile>();
	private ArrayList<UserProfile> arrayList_fans = new ArrayList<UserProfile>();
	private ArrayList<UserProfile> arrayList_friends = new ArrayList<UserProfile>();
	private ArrayList<UserProfile> blockList = new ArrayList<UserProfile>();
	private ArrayList<UserProfile> templist = new ArrayList<UserProfile>();
	
	private boolean isType_Fans = false;
	private boolean isTypeChanged = false;
    /**
     * One flag guards all four loaders, so only one fetch runs at a time. A request made while it
     * is set is dropped, not queued. It is cleared on the handler's thread when a fetch ends.
     */
    private boolean isRunning = false;
    private int CurType = 0;
    // The type that the running fetch loads. When it ends, on the handler's thread, a type that
    // was switched to meanwhile (its fetch was dropped) is fetched.
    private int fetchedType = 0;
    private final Runnable fetchEnded = new Runnable() {
        public void run() {
            isRunning = false;
            if (fetchedType != CurType)
                getFavorites(false);
        }
    };
    private int users_total_count00 = 0;//Friends
    private int users_total_count01 = 0;//Follow
    private int users_total_count02 = 0;//Fans
    private int users_total_count03 = 0;//blocks
    
    private SoundPool sndPool;

	
	/**
	 * Message codes handled by the handler below. The two must stay different.
	 */
	protected final int GETFAVOR_SUCC = 1;
	protected final int GETBLOCK_SUCC = 3;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
		sndPool = new SoundPool(1, android.media.AudioManager.STREAM_MUSIC, 0);

		loading_pro = (ProgressBar) rootView.findViewById(R.id.loading_pro);
		initContactView(inflater);
		initBlockView();
		return rootView;
	}
	private void initContactView(LayoutInflater inflater) {
		EmptyView = rootView.findViewById(R.id.null_layout);//empty listview
		nolikes_txt = (TextView)rootView.findViewById(R.id.nolikes_txt);
		EmptyView.setVisibility(View.GONE);
		contacts_layout = (LinearLayout)rootView.findViewById(R.id.contacts_layout);
		mContactsListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		mContactsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMore();
			}
		});
		mListView = mContactsListView.getRefreshableView();
		adapter = new Fragment_Contacts_adapter((Activity_Contacts)getActivity(), arrayList,isType_Fans,false,sndPool);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false,this));
	}	
	public void refresh(){
        // A pull started during a load is closed at once so the refresh indicator does not hang.
        if (isRunning) {
        	mContactsListView.onRefreshComplete();
		}else{
	        isTypeChanged=false;
			pageIndex = 1;
			getFavorites(false);
		}
	}
	private void getMore(){
        if (isRunning) {
		}else{
	        isTypeChanged=false;
			pageIndex++;
			getFavorites(false);
        }
	}
	private void initBlockView(){
		blocks_layout = (LinearLayout)rootView.findViewById(R.id.blocks_layout);
		blocks_list = (PullToRefreshListView)rootView.findViewById(R.id.blocks_list);	  
		blocks_list.setMode(PullToRefreshBase.Mode.DISABLED);
	    mBlocks_list = blocks_list.getRefreshableView();
	    blockadapter = new Fragment_Contacts_Blocks_adapter(getActivity(), blockList);
	    mBlocks_list.setAdapter(blockadapter);
	    blocks_list.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false,this));
	    blocks_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isRunning) {
					blocks_list.onRefreshComplete();
				} else {
					getBlockUsers();
				}
			}
		});
	}

	public void changeType(int CurType,boolean isTypeChanged){
		this.CurType = CurType;
		this.isTypeChanged=isTypeChanged;
		// CurType uses the same numbers as the CONTACTS_ keys: 0 friends, 1 follows, 2 fans, 3
		// blocks. Anything outside 0 to 3 just shows the contacts layout with no load.
		if (CurType!=3) {
			blocks_layout.setVisibility(View.INVISIBLE);
			contacts_layout.setVisibility(View.VISIBLE);			
		}else{
			blocks_layout.setVisibility(View.VISIBLE);
			contacts_layout.setVisibility(View.INVISIBLE);
		}
		// The shared list is emptied at once so the previous type's rows never show under the new
		// tab while it loads.
		arrayList.clear();
		adapter.notifyDataSetChanged();
		if (isTypeChanged) {
			switch (CurType) {
			case 0:
		        // Friends and fans reread the cache only when this fragment has loaded them
		        // before. Otherwise they fetch from the server with the spinner.
		        if (arrayList_friends.size()>0) {
		        	arrayList_friends.clear();
		        	ContactsDB.instance().queryContacts(CONTACTS_FRIENDS, arrayList_friends);
		        	users_total_count00 = arrayList_friends.size();
					adapter.setType(false);
					handler.sendEmptyMessage(GETFAVOR_SUCC);
				}else {
					this.getFavorites(true);
				}
				break;
			case 1:
				// Follows reread the cache first unless a load is running. An empty cache falls
				// back to refresh(), which shows no spinner.
				if (isRunning) {
					break;
				}
				arrayList_follows.clear();
	        	ContactsDB.instance().queryContacts(CONTACTS_FOLLOWS, arrayList_follows);
		        if (arrayList_follows.size()>0) {
		        	users_total_count01 = arrayList_follows.size();
					adapter.setType(false);
					handler.sendEmptyMessage(GETFAVOR_SUCC);
				}else {
					this.refresh();
				}
				break;
			case 2:
		        if (arrayList_fans.size()>0) {
		        	arrayList_fans.clear();
		        	ContactsDB.instance().queryContacts(CONTACTS_FANS, arrayList_fans);
		        	users_total_count02 = arrayList_fans.size();
					adapter.setType(true);
					handler.sendEmptyMessage(GETFAVOR_SUCC);
				}else {
					this.getFavorites(true);
				}
				break;
			case 3:
				// Blocks are always fetched from the server.
				this.getFavorites(true);
				break;
			default:
				break;
			}
		}
	}
	protected void getFavorites(boolean isNeedLoading) {
		if (isNeedLoading) {
			loading_pro.setVisibility(View.VISIBLE);
		}
		switch (CurType) {
		case 0:
			adapter.setType(false);
			getFriends();
			break;
		case 1:
			adapter.setType(false);
			getFollowUsers();
			break;
		case 2:
			adapter.setType(true);
			getFans();
			break;
		case 3:
			getBlockUsers();
			break;
		default:
			break;
		}
	}
	protected void getFollowUsers() {
		if(!isRunning){
			isRunning=true;
			fetchedType = 1;
			new Thread() {
				public void run() {
					// After a type switch the load restarts from page 1, whatever page the
					// previous tab had reached.
					if (isTypeChanged) {
						pageIndex = 1;
					}
					arrayList_follows.clear();
					users_total_count01 = QueryUtils.getFollowUsers(getActivity(), ResourceManager.mMyProfile.userId, pageIndex, pageSize, arrayList_follows);
					// A negative count means the request failed. Any value of zero or more is
					// taken as success, and the fetched rows then replace the cached follows in
					// the database.
					if (users_total_count01>=0) {
						// The message is posted before the database rewrite because the list is
						// already complete. The UI thread copies it while the cache rows are being
						// replaced.
						handler.sendEmptyMessage(GETFAVOR_SUCC);
						ContactsDB.instance().deleteContact(CONTACTS_FOLLOWS);
		        		for(int i = 0; i < arrayList_follows.size(); i++)
					    {
		        		    ContactsDB.instance().addContact(arrayList_follows.get(i),CONTACTS_FOLLOWS);
					    }
					}else {
						// On failure, cached rows are loaded only for the first page when nothing
						// arrived. A later page that fails keeps whatever the worker collected.
						if (pageIndex == 1
								&& arrayList_follows.size() == 0) {
							ContactsDB.instance().queryContacts(CONTACTS_FOLLOWS, arrayList_follows);
							users_total_count01 = arrayList_follows.size();
						}
						handler.sendEmptyMessage(GETFAVOR_SUCC);
					}
					handler.post(fetchEnded);
				}
			}.start();
		}
	}
	protected void getFans() {
		if(!isRunning){
			isRunning=true;
			fetchedType = 2;
			new Thread() {
				public void run() {
					if (isTypeChanged) {
						pageIndex = 1;
					}
					arrayList_fans.clear();
					users_total_count02 = QueryUtils.getFans(ResourceManager.mMyProfile.userId, pageIndex, pageSize, arrayList_fans);
					if (users_total_count02>=0) {
						handler.sendEmptyMessage(GETFAVOR_SUCC);
						ContactsDB.instance().deleteContact(CONTACTS_FANS);
		        		for(int i = 0; i < arrayList_fans.size(); i++)
					    {
		        		    ContactsDB.instance().addContact(arrayList_fans.get(i),CONTACTS_FANS);
					    }
					}else {
						if (pageIndex == 1
								&& arrayList_fans.size() == 0) {
							ContactsDB.instance().queryContacts(CONTACTS_FANS, arrayList_fans);
							users_total_count02 = arrayList_fans.size();
						}
						handler.sendEmptyMessage(GETFAVOR_SUCC);
					}
					handler.post(fetchEnded);
				}
			}.start();
		}
	}
	protected void getFriends() {
		if(!isRunning){
			isRunning=true;
			fetchedType = 0;
			new Thread() {
				public void run() {
					if (isTypeChanged) {
						pageIndex = 1;
					}
					arrayList_friends.clear();
					users_total_count00 = QueryUtils.getFriends(ResourceManager.mMyProfile.userId, pageIndex, pageSize, arrayList_friends);
					if (users_total_count00>=0) {
						handler.sendEmptyMessage(GETFAVOR_SUCC);
						ContactsDB.instance().deleteContact(CONTACTS_FRIENDS);
		        		for(int i = 0; i < arrayList_friends.size(); i++)
					    {
		        		    ContactsDB.instance().addContact(arrayList_friends.get(i),CONTACTS_FRIENDS);
					    }
					}else {
						if (pageIndex == 1
								&& arrayList_friends.size() == 0) {
							ContactsDB.instance().queryContacts(CONTACTS_FRIENDS, arrayList_friends);
							users_total_count00 = arrayList_friends.size();
						}
						handler.sendEmptyMessage(GETFAVOR_SUCC);
					}
					handler.post(fetchEnded);	
				}
			}.start();
		}
	}
	protected void getBlockUsers(){
		
		if(!isRunning){
			isRunning=true;
			fetchedType = 3;
			new Thread() {
				public void run() {
					// Blocks always load as one page of up to Integer.MAX_VALUE rows, so paging
					// state is reset here.
					pageIndex =1;
					templist.clear();
					users_total_count03 = QueryUtils.getBlockUsers(ResourceManager.mMyProfile.userId,pageIndex,Integer.MAX_VALUE, templist);
					if(users_total_count03>=0){
					   handler.sendEmptyMessage(GETBLOCK_SUCC);
					   // The app-wide block list is replaced only on success. When the cache is
					   // used as a fallback it stays as it was.
					   ResourceManager.blockUsers.clear();
					   ResourceManager.blockUsers.addAll(templist);
					   ContactsDB.instance().deleteContact(CONTACTS_BLOCKUSERS);
		        		for(int i = 0; i < templist.size(); i++)
					    {
		        		    ContactsDB.instance().addContact(templist.get(i),CONTACTS_BLOCKUSERS);
					    }
					}else{
						templist.clear();
						ContactsDB.instance().queryContacts(CONTACTS_BLOCKUSERS, templist);
						users_total_count03 = templist.size();
						handler.sendEmptyMessage(GETBLOCK_SUCC);
					}
					handler.post(fetchEnded);
				}
			}.start();			
		}		
	}
	@Override
	public void onResume() {
		super.onResume();
	    MyApplication.getInstance().homeCallbackTo(5,null);
		getActivity().supportInvalidateOptionsMenu();
		MobclickAgent.onPageStart(mPageName);
		// The flag is consumed once, and the current type reloads from page 1 without the spinner.
		// If a load is already running the change is dropped.
		if (ResourceManager.isContactsDataChange) {
			ResourceManager.isContactsDataChange = false;
			if (!isRunning) {
		        isTypeChanged=false;
				pageIndex = 1;
				getFavorites(false);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The pool is created in onCreateView and shared with the adapter. It cannot be used after
		// this release.
		sndPool.unload(R.raw.sound_yo);
		sndPool.release();
	}
	@Override
	public void onCreateOptionMenu(Menu menu) {
		if(this.isAdded()){     
		menu.clear();
		// Item ids 303 and 304 must match the cases in topmenu_control.
		MenuItem item1 = menu.add(0,303,0,getString(R.string.topmenu_search));
        item1.setIcon(R.drawable.topmenu_search);
        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        MenuItem item2 = menu.add(0,304,1,getString(R.string.topmenu_addcontact));
		item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);		
		}
	}

	@Override
	protected void topmenu_control(int num) {
	switch (num) {
	case 303:
		startActivity(new Intent(getActivity(),Activity_SearchUser.class));
		getActivity().overridePendingTransition(R.anim.slide_in_from_right,android.R.anim.fade_out);
		break;
	case 304:
		shareToOthers();
		break;
	default:
		break;
		}
	}
	private void shareToOthers(){
		getActivity().startActivity(new Intent(getActivity(),Dialog_Share.class));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter position is one ahead of arrayList, so the first row (position 0) is taken
		// as a header and not a contact.
		ResourceManager.mUserProfile = arrayList.get(position-1);
		startActivity(new Intent(getActivity(), Activity_Userprofile.class));
		getActivity().overridePendingTransition(R.anim.slide_in_from_right,	android.R.anim.fade_out);
	}
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The UI list is refilled on the main thread from the current type's cache list. For
			// type 3 it stays empty, because blocks go through GETBLOCK_SUCC.
			case GETFAVOR_SUCC: 
				arrayList.clear();
				switch (CurType) {
				case 0:
					arrayList.addAll(arrayList_friends);
					break;
				case 1:
				    arrayList.addAll(arrayList_follows);
					break;
				case 2:
					arrayList.addAll(arrayList_fans);
					break;
				default:
					break;
				}
				adapter.notifyDataSetChanged();
				if (isTypeChanged) {
					isTypeChanged=false;
				}
				if (arrayList.size() == 0) {
					EmptyView.setVisibility(View.VISIBLE);
					if(isAdded()){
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
				mContactsListView.onRefreshComplete();
				loading_pro.setVisibility(View.GONE);	
				// Every result reports all four counts. On failure a count is the cached size, not
				// the server total.
				MyApplication.getInstance().homeCallbackToContactCount(users_total_count00,users_total_count01,users_total_count02,users_total_count03);
				break;
			case GETBLOCK_SUCC:
			    blockList.clear();
                blockList.addAll(templist);
				blockadapter.notifyDataSetChanged();
				blocks_list.onRefreshComplete();
				loading_pro.setVisibility(View.GONE);
				if (blockList.size()==0) {
					EmptyView.setVisibility(View.VISIBLE);
					if(isAdded()){
						nolikes_txt.setText(getString(R.string.fragment_contacts_noblocks));
					}
				}else{
				    EmptyView.setVisibility(View.GONE);
				}			    
			    MyApplication.getInstance().homeCallbackToContactCount(users_total_count00,users_total_count01,users_total_count02,users_total_count03);
				break;
				
			default:
	
				break;
			}
		}
	};
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Pull-down is enabled only when the first visible child sits at the top. An empty list
		// also counts as top. Both lists switch mode together, whichever one scrolled.
		if (scrollState == SCROLL_STATE_IDLE) {
			int scrollTop = 0;
			View v = view.getChildAt(0);
			if (v != null)
				scrollTop = v.getTop();
			if (scrollTop == 0) {
				// PULL_FROM_START turns pull-up off, so getMore cannot fire after this runs.
				mContactsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				blocks_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mContactsListView.setMode(PullToRefreshBase.Mode.DISABLED);
				blocks_list.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}
	}


	@Override
	public boolean onBackPressed() {
		return false;
	}
}

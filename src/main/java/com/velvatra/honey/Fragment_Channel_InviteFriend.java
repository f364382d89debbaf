/*
 * Shows the user's friends, follows or fans as a checkable list and sends the chosen users an XMPP
 * invitation to a channel. A background thread fills one of three per-type lists, from QueryUtils
 * or, when that fails, from the ContactsDB cache. It then signals the main handler, which copies
 * the current type's list into the adapter's list and re-checks earlier picks. The isRunning flag
 * allows one fetch at a time, and the clearRunning runnable clears it afterwards. Picks live in
 * selectlist across type switches, and next() messages each of them through XmppTool.
 */
package com.velvatra.honey;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.adapter.Activity_Channel_Invite_Friend_adapter;
import com.velvatra.honey.chat.ChatMessage;
import com.velvatra.honey.chat.ChatMessagetoXML;
import com.velvatra.honey.chat.XmppTool;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.db.ContactsDB;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;

/**
 * CurType picks which of the three per-type lists is shown; its values 0, 1 and 2 match the
 * CONTACTS_* category keys passed to ContactsDB.
 */
public class Fragment_Channel_InviteFriend extends Fragment_Common implements OnItemClickListener, OnScrollListener{
	private View rootView;
	private String mPageName = "Fragment_Channel_InviteFriend";
	private PullToRefreshListView mContactsListView;
	private ListView mListView;
	private int CONTACTS_FRIENDS = 0;
	public static int CONTACTS_FOLLOWS = 1;
	private int CONTACTS_FANS = 2;
	/**
	 * pageSize is 10000, so one request covers a whole list; every fetch clears its list before
	 * filling it, so a later page replaces the rows instead of appending to them.
	 */
	private int pageIndex = 1;
	private int pageSize = 10000;
	/**
	 * Backing list of the adapter, rebuilt only on the main thread; the three lists below are
	 * written by the fetch threads.
	 */
	private ArrayList<UserProfile> arrayList = new ArrayList<UserProfile>();
	private ArrayList<UserProfile> arrayList_follows = new ArrayList<UserProfile>();
	private ArrayList<UserProfile> arrayList_fans = new ArrayList<UserProfile>();
	private ArrayList<UserProfile> arrayList_friends = new ArrayList<UserProfile>();
	/**
	 * Kept across type switches so a pick made under one tab stays checked when the same userId
	 * shows up under another.
	 */
	private ArrayList<UserProfile> selectlist = new ArrayList<UserProfile>();
	private Activity_Channel_Invite_Friend_adapter adapter;
	/**
	 * One flag for all three types: set on the calling thread when a fetch starts and cleared on
	 * the handler thread by clearRunning.
	 */
	private boolean isRunning = false;
	// Posted to the handler after the result message, so the lists are copied there before a new
	// fetch may clear them. A type that was switched to meanwhile (its fetch was dropped) is
	// fetched then.
	private final Runnable clearRunning = new Runnable() {
		public void run() {
			isRunning = false;
			if (fetchedType != CurType)
				getFavorites(false);
		}
	};
	// The type that the running fetch loads.
	private int fetchedType = 0;
	private View EmptyView;
	private int CurType = 0;
	private ProgressBar loading_pro;
	private TextView nolikes_txt;
	/**
	 * Hold the return value of QueryUtils for friends, follows and fans; a negative value is
	 * treated as a failed request.
	 */
	private int users_total_count00 = 0;
	private int users_total_count01 = 0;
	private int users_total_count02 = 0;
	protected final int GETFAVOR_SUCC = 0x01;
	protected final int GETBLOCK_SUCC=0x03;
	private Channel mChannel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_dynamic_create_touser, container, false);
		loading_pro = (ProgressBar) rootView.findViewById(R.id.loading_pro);
		initContactView(inflater);
		return rootView;
	}
	private void initContactView(LayoutInflater inflater){
		EmptyView = rootView.findViewById(R.id.null_layout);
		nolikes_txt = (TextView) rootView.findViewById(R.id.nolikes_txt);
	
		EmptyView.setVisibility(View.GONE);
		mContactsListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		mContactsListView.setOnRefreshListener(new OnRefreshListener2<ListView>(){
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
		adapter = new Activity_Channel_Invite_Friend_adapter(getActivity(), arrayList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true,false,this));
	}
	
	
	
	
	/**
	 * While a fetch runs, only the pull animation is ended, because the running fetch will post
	 * its own result.
	 */
	public void refresh() {
		if(isRunning){
			mContactsListView.onRefreshComplete();
		}else{
			isTypeChanged = false;
			pageIndex = 1;
			getFavorites(false);
		}
	}
	
	/**
	 * Ignored while a fetch runs, so pageIndex is not advanced for a request that never starts.
	 */
	private void getMore(){
		if(!isRunning){
			isTypeChanged = false;
			pageIndex++;
			getFavorites(false);
		}
	}
	private boolean isTypeChanged = false;
	/**
	 * The shown list is emptied first. Friends and fans are reread from ContactsDB only if they
	 * were loaded before, otherwise fetched. Follows are read from ContactsDB unless a fetch is
	 * running, and fetched only when that returns nothing.
	 */
	public void changeType(int CurType, boolean isTypeChanged) {
		this.CurType = CurType;
		// Rebuilds the options menu, so the select-all item appears only on the friends type.
		getActivity().supportInvalidateOptionsMenu();
		this.isTypeChanged = isTypeChanged;
		// The shown rows are dropped at once; with isTypeChanged false nothing is reloaded and the
		// list stays empty.
		arrayList.clear();
		adapter.notifyDataSetChanged();
		if(isTypeChanged){
			switch (CurType) {
			case 0:
				// A non-empty list means the friends were loaded earlier, so the cache written by
				// that fetch is reread instead of going to the network.
				if(arrayList_friends.size() > 0){
					arrayList_friends.clear();
					ContactsDB.instance().queryContacts(CONTACTS_FRIENDS, arrayList_friends);
					users_total_count00 = arrayList_friends.size();
					adapter.notifyDataSetChanged();
					handler.sendEmptyMessage(GETFAVOR_SUCC);
				}else{
					// If another type's fetch is running, getFriends does nothing here;
					// clearRunning then sees fetchedType differ from CurType and fetches friends
					// afterwards.
					getFavorites(true);
				}
				break;
			case 1:
				// While any fetch runs, follows are not read here; a running follows fetch posts
				// them itself, and any other fetch leads to a follows fetch through clearRunning.
				if(isRunning)
					break;
				arrayList_follows.clear();
				ContactsDB.instance().queryContacts(CONTACTS_FOLLOWS, arrayList_follows);
				if(arrayList_follows.size() > 0){
					users_total_count01 = arrayList_follows.size();
					adapter.notifyDataSetChanged();
					handler.sendEmptyMessage(GETFAVOR_SUCC);
				}else{
					// The cache is empty, so refresh resets pageIndex to 1 and starts a network
					// fetch.
					refresh();
				}
				break;
			case 2:
				if(arrayList_fans.size() > 0){
					arrayList_fans.clear();
					ContactsDB.instance().queryContacts(CONTACTS_FANS, arrayList_fans);
					users_total_count02 = arrayList_fans.size();
					adapter.notifyDataSetChanged();
					handler.sendEmptyMessage(GETFAVOR_SUCC);
				}else{
					getFavorites(true);
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * The spinner is shown only for a first load; pull refreshes rely on the pull-to-refresh
	 * header instead.
	 */
	protected void getFavorites(boolean isNeedLoading) {
		if(isNeedLoading){
			loading_pro.setVisibility(View.VISIBLE);
		}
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
	
	/**
	 * Records fetchedType before the thread starts, so clearRunning can tell whether the user
	 * switched tabs while it ran.
	 */
	protected void getFollowUsers() {
		if(!isRunning){
		isRunning = true;
		fetchedType = 1;
			new Thread() {
				@Override
				public void run() {
					// isTypeChanged is read when the thread runs; refresh and getMore set it to
					// false first so their pageIndex is kept.
					if(isTypeChanged)
					pageIndex = 1;
					arrayList_follows.clear();
					users_total_count01 = QueryUtils.getFollowUsers(
							getActivity(), ResourceManager.mMyProfile.userId, pageIndex, pageSize,
							arrayList_follows);
					// The result message is queued before the cache is rewritten, so the list
					// shows without waiting for the ContactsDB writes.
					if (users_total_count01 >= 0) {
						handler.sendEmptyMessage(GETFAVOR_SUCC);
						// On success the cached follows for this category are deleted and then
						// replaced with the fetched rows.
						ContactsDB.instance().deleteContact(CONTACTS_FOLLOWS);
						for (int i = 0; i < arrayList_follows.size(); i++) {
							ContactsDB.instance().addContact(arrayList_follows.get(i), CONTACTS_FOLLOWS);
						}
					} else {
						// On failure, the cache is read only for a first page that returned
						// nothing, so an offline user still sees the last saved follows.
						if (pageIndex == 1 && arrayList_follows.size() == 0) {
							ContactsDB.instance().queryContacts(CONTACTS_FOLLOWS, arrayList_follows);
							users_total_count01 = arrayList_follows.size();
						}
						handler.sendEmptyMessage(GETFAVOR_SUCC);
					}
					// Posted after the result message; the handler runs them in order, so the copy
					// into arrayList happens first.
					handler.post(clearRunning);
				}
			}.start();
		}
	}
	
	/**
	 * Works like getFollowUsers, with QueryUtils.getFans, the CONTACTS_FANS cache and fetchedType
	 * 2.
	 */
	protected void getFans() {
		if(!isRunning){
		isRunning = true;
		fetchedType = 2;
			new Thread() {
				@Override
				public void run() {
					if(isTypeChanged)
					pageIndex = 1;
					arrayList_fans.clear();
					users_total_count02 = QueryUtils.getFans(
							ResourceManager.mMyProfile.userId, pageIndex, pageSize,
							arrayList_fans);
					if (users_total_count02 >= 0) {
						handler.sendEmptyMessage(GETFAVOR_SUCC);
						ContactsDB.instance().deleteContact(CONTACTS_FANS);
						for (int i = 0; i < arrayList_fans.size(); i++) {
							ContactsDB.instance().addContact(arrayList_fans.get(i),CONTACTS_FANS);
						}
					} else {
						if (pageIndex == 1 && arrayList_fans.size() == 0) {
							ContactsDB.instance().queryContacts(CONTACTS_FANS,arrayList_fans);
							users_total_count02 = arrayList_fans.size();
						}
						handler.sendEmptyMessage(GETFAVOR_SUCC);
					}
					handler.post(clearRunning);
				}
			}.start();
		}
	}
	
	/**
	 * Works like getFollowUsers, with QueryUtils.getFriends, the CONTACTS_FRIENDS cache and
	 * fetchedType 0.
	 */
	protected void getFriends(){
		if(!isRunning){
            isRunning = true;
		fetchedType = 0;
            new Thread(){
            	public void run(){
        				if(isTypeChanged)
        				pageIndex = 1;
        				arrayList_friends.clear();
        				users_total_count00 = QueryUtils.getFriends(
        						ResourceManager.mMyProfile.userId, pageIndex, pageSize,
        						arrayList_friends);
        				if (users_total_count00 >= 0) {
        					handler.sendEmptyMessage(GETFAVOR_SUCC);
        					ContactsDB.instance().deleteContact(CONTACTS_FRIENDS);
        					for (int i = 0; i < arrayList_friends.size(); i++) {
        						ContactsDB.instance().addContact(arrayList_friends.get(i),CONTACTS_FRIENDS);
        					}
        				} else {
        					if (pageIndex == 1 && arrayList_friends.size() == 0) {
        						ContactsDB.instance().queryContacts(CONTACTS_FRIENDS,arrayList_friends);
        						users_total_count00 = arrayList_friends.size();
        					}
        					handler.sendEmptyMessage(GETFAVOR_SUCC);
        				}
            			handler.post(clearRunning);
            	}
            }.start();
		}
	}
	
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the fragment, and
	 * all adapter and view updates run there.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETFAVOR_SUCC:
				// Copies whichever list matches CurType now, not the type that was fetched; a
				// result for an earlier tab therefore shows the current tab's list.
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
				}
				// keep earlier selections checked after the list is reloaded
				for(int i=0;i<arrayList.size();i++){
					for(int z=0;z<selectlist.size();z++){
						// Matching is by userId, not by object: if user 42 was picked under
						// friends, the separate fans row for user 42 is also checked.
						if(arrayList.get(i).userId.equals(selectlist.get(z).userId)){
							arrayList.get(i).ischeck = true;
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
				if(arrayList.size()==0){
					EmptyView.setVisibility(View.VISIBLE);
					// getString needs the fragment to be attached, so the empty-state text is set
					// only when isAdded is true.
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
					}
					}
				}else{
					EmptyView.setVisibility(View.GONE);
				}
				// Ends both the pull animation and the first-load spinner, whichever of them
				// started this load.
				mContactsListView.onRefreshComplete();
				loading_pro.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the menu on return, since it depends on CurType.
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
		// Item 335 is added only on the friends type; item 328 is added on every type, and
		// topmenu_control maps both ids.
		if(isAdded()){
			menu.clear();
			if(CurType == 0){
				menu.add(Menu.NONE, 335, 0,"全部好友").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			menu.add(Menu.NONE, 328, 0,"确定邀请").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); 
		}
	}
	@Override
	protected void topmenu_control(int item_id) {
		switch (item_id) {
		
		case 328:
			next();
			break;
		case 335:
			selectAllFriends();
			break;
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// position is offset by one for the pull-to-refresh header
		arrayList.get(position-1).ischeck = !arrayList.get(position-1).ischeck;
		// Tapping a row toggles its check and its entry in selectlist by userId, so a tap at
		// position 3 (arrayList index 2) adds that user, and a second tap removes them.
		boolean isExsit = false;
		for(int i=0;i<selectlist.size();i++){
			if(selectlist.get(i).userId.equals(arrayList.get(position-1).userId)){
				selectlist.remove(i);
				isExsit = true;
				break;
			}
		}
		if(!isExsit){
			selectlist.add(arrayList.get(position-1));
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Checks every shown row; it uses contains, which tests UserProfile equality rather than the
	 * userId match used by onItemClick and the handler.
	 */
	private void selectAllFriends(){
		for(int i =0;i<arrayList.size();i++){
			arrayList.get(i).ischeck = true;
			if(!selectlist.contains(arrayList.get(i))){
				selectlist.add(arrayList.get(i));
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void next() 
	{
		// The toast shows and the fragment is left at once, while the messages go out on a
		// background thread that reads selectlist.
		Toast.makeText(getActivity(), "已发出邀请!", Toast.LENGTH_SHORT).show();
		new Thread(){
			
			@Override
			public void run() {
				for(int i=0;i<selectlist.size();i++){
					UserProfile mUProfile = selectlist.get(i);
					sendmsg(mUProfile);

				}
			}
		}.start();
		getActivity().onBackPressed();
		getActivity().overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
		
	}
	
	private void sendmsg(UserProfile mUProfile){
		try {
			// Nothing is sent when the XMPP connection is down, and any exception is only printed,
			// so a failed invite is not reported to the user.
			if (XmppTool.getInstance().getCon().isConnected()) {
				XMPPConnection con = XmppTool.getInstance().getCon();
				ChatManager chatManager = ChatManager
						.getInstanceFor(con);
				// The recipient JID is the userId joined by "@" to MainParameter.SERVERNAME;
				// setChannel must have been called first, since the body is built from mChannel.
				Chat chat = chatManager.createChat(mUProfile.userId+"@"+MainParameter.SERVERNAME, null);

				ChatMessage msg = new ChatMessage();
			    msg.type = ChatMessagetoXML.TYPE_INVITE_CHANNEL;
			    msg.channel.name = mChannel.name;
			    msg.channel.channelId = mChannel.channelId;
			    msg.channel.thumbUrl = mChannel.iconUrl;
				
				org.jivesoftware.smack.packet.Message mMessage = new org.jivesoftware.smack.packet.Message();

				mMessage.setTo(mUProfile.userId+"@"+MainParameter.SERVERNAME);

				mMessage.setBody(ChatMessagetoXML.toXML(msg));
				chat.sendMessage(mMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops, pull-down is enabled only if the first child's top is at 0; an
		// empty list has no child, so scrollTop stays 0 and pull-down is enabled.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			View v = view.getChildAt(0);
			int scrollTop = 0;
			if (v != null)
				scrollTop = v.getTop();
			if (scrollTop == 0) {
				mContactsListView.setMode(Mode.PULL_FROM_START);
			} else {
				mContactsListView.setMode(Mode.DISABLED);
			}
		}
	}
	
	/**
	 * Sets the channel whose name, id and icon URL go into each invitation; call it before the
	 * user confirms.
	 */
	public void setChannel(Channel mChannel) {
		this.mChannel = mChannel;
	}
}

/*
 * Shows a paged list of Feed items in a pull-to-refresh list. The list is first filled from the
 * FeedsDB cache, then replaced by a network refresh. refresh() and getFeeds() run on background
 * threads that fill templist and write it to FeedsDB, then post a message to handler, which merges
 * templist into feedslist on the UI thread and calls stopLoading. isRunning lets only one load run
 * at a time: it is set when a load starts and cleared only in stopLoading. onDynamicsInfoChanged
 * patches the matching item in feedslist and posts DATECHANGED so the list is redrawn.
 */
package com.velvatra.honey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.adapter.Fragment_Feed_adapter;
import com.velvatra.honey.common.ActivityChangeUtils;
import com.velvatra.honey.common.DynamicsInfoChangedInterface;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.db.FeedsDB;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

/**
 * 动态消息界面
 */
public class Fragment_Feed extends Fragment_Common implements AbsListView.OnScrollListener,DynamicsInfoChangedInterface {
	
	private String mPageName = "Fragment_Feed";
	
	
	private View EmptyView;
	private Button btn_totop;
	private ProgressBar loading_pro;
	private PullToRefreshListView feeds_ListView;
	private ListView mListView;
	
	private Fragment_Feed_adapter adapter;
	
	/**
	 * Page to request next. onScroll raises it before a page load, and a failed load lowers it
	 * again.
	 */
	private int pageIndex = 1;
	private int pageSize = 24;
	/**
	 * True from the start of a load until stopLoading runs, so while it is set, refresh and
	 * getFeeds return without starting a thread.
	 */
	private boolean isRunning = false;
	
	public boolean isAllFeeds = false;//是否全部获取完成
	
	private ArrayList<Feed> feedslist = new ArrayList<Feed>();
	/**
	 * Filled by the loader threads and read by handler, then copied into feedslist, which the
	 * adapter shows.
	 */
	private ArrayList<Feed> templist = new ArrayList<Feed>();
	
	protected final int REFRESH_SUCC = 0;
	protected final int GETFEEDS_SUCC = 1;
	protected final int GETFEEDS_FAILED = 2;
	protected final int DATECHANGED = 3;//动态改变状态，刷新UI
	
	public Fragment_Feed() {
	}
	
	/**
	 * Bound to the looper of the thread that builds the fragment, so every change that the loader
	 * threads make to feedslist and to the adapter goes through these messages.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case REFRESH_SUCC:
					// A refresh replaces the whole list, because page 1 is the new head of the
					// feed.
					feedslist.clear();
					feedslist.addAll(templist);
					// A full page means more may exist. With pageSize 24, a page of 24 leaves
					// isAllFeeds false and a page of 10 sets it true.
					isAllFeeds = templist.size() >= pageSize ? false : true;
					adapter.notifyDataSetChanged();
					mListView.setSelection(0);
					
					stopLoading();
					
					if(feedslist.size() > 0){
						// The newest item's dynamicId is stored as the last one seen, then the
						// application gets homeCallbackTo with 3.
						SharedPreferencesUtils.saveLastFeedDynamicId(getActivity(), feedslist.get(0).dynamicId);
						MyApplication.getInstance().homeCallbackTo(3, null);
					}
					break;
				case GETFEEDS_SUCC:
					isAllFeeds = templist.size() >= pageSize ? false : true;
					// An empty page leaves the list as it is but still clears the loading state.
					if (templist.size() != 0) {
						feedslist.addAll(templist);
						adapter.notifyDataSetChanged();
					}
					
					stopLoading();
					break;
				case GETFEEDS_FAILED:
					// Undoes the increment made in onScroll, so the next scroll asks for the same
					// page again.
					pageIndex--;
					stopLoading();
					break;
				case DATECHANGED:
					// The items were already patched in place by onDynamicsInfoChanged, so only a
					// redraw is needed.
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_feed, container, false);
		
		// Registers this fragment for application callbacks; onDestroy removes it.
		MyApplication.getInstance().addCallbackObject(this);
		
		EmptyView = rootView.findViewById(R.id.null_layout);
		btn_totop = (Button) rootView.findViewById(R.id.btn_totop);
		loading_pro = (ProgressBar) rootView.findViewById(R.id.loading_pro);
		feeds_ListView = (PullToRefreshListView) rootView.findViewById(R.id.feeds_ListView);
		feeds_ListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		//先从数据库显示缓存的动态，网络断开时传入 true
		FeedsDB.instance().queryFeeds(feedslist, ResourceManager.isNetConnected == false);

		mListView = feeds_ListView.getRefreshableView();
		adapter = new Fragment_Feed_adapter(getActivity(), feedslist, this);
		mListView.setAdapter(adapter);
		
		// Pauses image loading while the user drags but not during a fling. It forwards scroll
		// events to this fragment, which is how onScroll and onScrollStateChanged get called.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false, this));
		
		EmptyView.setVisibility(View.GONE);
		
		btn_totop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The jump to the top and the hiding of the button run 50 ms after the tap, not at
				// once.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mListView.setSelection(0);
						btn_totop.setVisibility(View.GONE);
					}
				}, 50);
			}
		});
		
		// When offline, only the cached rows are shown, and stopLoading hides the spinner or shows
		// the empty view.
		if(ResourceManager.isNetConnected){
			refresh();
		}else{
			stopLoading();
		} 
		
		return rootView;
	}
	
	/**
	 * Fetches page pageIndex. Each item is updated in FeedsDB if it already exists, otherwise
	 * inserted, so the cache grows with every page read.
	 */
	private void getFeeds(){
		if(!isRunning){
			isRunning = true;
			
			new Thread(){
				@Override
				public void run() {
					// templist is reused, so it is cleared before the query fills it.
					templist.clear();
					boolean flag = QueryUtils.getFeeds(ResourceManager.mMyProfile.userId, 
							pageIndex, pageSize, templist);
					if(flag){
						for (int i = 0; i < templist.size(); i++) {
							if(FeedsDB.instance().isFeedExist(templist.get(i))){
								FeedsDB.instance().updateFeed(templist.get(i));
							}else{
								FeedsDB.instance().addFeed(templist.get(i));
							}
						}
						handler.sendEmptyMessage(GETFEEDS_SUCC);
					}else{
						handler.sendEmptyMessage(GETFEEDS_FAILED);
					}
				}
			}.start();
		}
	}
	
	/**
	 * Resets to page 1. On success it wipes the cache and stores the fresh page. On failure or
	 * when offline it reloads the cache into templist. It always posts REFRESH_SUCC, so the list
	 * is replaced even when the network fails.
	 */
	private void refresh(){
		if(!isRunning){
			isRunning = true;
			pageIndex = 1;
			
			new Thread(){
				@Override
				public void run() {
					templist.clear();
					if(ResourceManager.isNetConnected){
						boolean flag = QueryUtils.getFeeds(ResourceManager.mMyProfile.userId, 
								pageIndex, pageSize, templist);
						if(flag){
							// Deleting before inserting leaves the cache holding only the latest
							// first page.
							FeedsDB.instance().deleteAllFeeds();
							for (int i = 0; i < templist.size(); i++) {
								FeedsDB.instance().addFeed(templist.get(i));
							}
						}else{
							FeedsDB.instance().queryFeeds(templist, true);
						}
					}else{
						FeedsDB.instance().queryFeeds(templist, true); 
					}
					handler.sendEmptyMessage(REFRESH_SUCC);
				}
			}.start();
		}
	}
	
	/**
	 * Ends the pull animation, releases the isRunning lock and shows the empty view when there are
	 * no rows. It touches views, so it is called from handler and onCreateView on the UI thread.
	 */
	private void stopLoading() {
		feeds_ListView.onRefreshComplete();
		isRunning = false;
		
		if(feedslist.size()==0){
			EmptyView.setVisibility(View.VISIBLE);
		}else{
			EmptyView.setVisibility(View.GONE);
		}
		
		loading_pro.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().supportInvalidateOptionsMenu();
		MobclickAgent.onPageStart(mPageName); 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delCallbackObject(this);
	}
	
	@Override  
	public void onPause() {  
	    super.onPause();
		MobclickAgent.onPageEnd(mPageName); 
	}
	
	@Override
	public void onCreateOptionMenu(Menu menu) {
		if(!isAdded()) return;
		menu.clear();
		menu.add(1, 302, 0, getResources().getString(R.string.topmenu_camera)).setIcon(R.drawable.topmenu_camera).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	protected void topmenu_control(MenuItem item) {
        switch (item.getItemId()) {
	    	case 302:ActivityChangeUtils.startActivity_Dynamic_create(getActivity(), null, 0);
	             break;
	    }    
	}
	
	@Override
	public boolean onBackPressed() {  
        return false;  
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The next page loads when the visible end is exactly two short of the total. For example,
		// with 24 rows, first row 14 and 8 visible, 22 equals 22. It also needs rows to exist, a
		// connection and no running load.
		if(firstVisibleItem+visibleItemCount == totalItemCount-2 && ResourceManager.isNetConnected && !isRunning){
			if(feedslist.size() > 0){
				pageIndex++;
				getFeeds();
			}
		}
		// The back-to-top button shows once the visible end passes row 5.
		btn_totop.setVisibility(
				firstVisibleItem+visibleItemCount > 5? 
				View.VISIBLE : View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// At rest, pull-down is allowed only when the first visible child's top is 0, or no child
		// exists; otherwise pull-down is turned off.
		if(scrollState==0){
			View v = view.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
			if(top == 0){
				feeds_ListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{
				feeds_ListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}
	}
	
	/**
	 * The Feed is handed over through ResourceManager.mFeed, not the intent. The position goes in
	 * as CURPOSITION, which comes back as curposition in onDynamicsInfoChanged.
	 */
	public void startComment(int position, Feed mFeed){
		ResourceManager.mFeed = mFeed;
		Intent intent = new Intent(getActivity(), Activity_Comments.class);
		intent.putExtra("CURPOSITION", position);
		startActivity(intent);
	}

	@Override
	public void onDynamicsInfoChanged(int curposition, DynamicsPhotos dynamicsPhotos, int changeType) {
		Log.e("...onDynamicsInfoChanged...", curposition+"::::"+dynamicsPhotos.dynamicId+":::"+changeType);
		switch (changeType) {
			case 0:{
				if(curposition < feedslist.size()){
					Feed mFeed = feedslist.get(curposition);
					if(mFeed.dynamicId == dynamicsPhotos.dynamicId){
						mFeed.isPraise = dynamicsPhotos.isPraise; 
						mFeed.likeCount = dynamicsPhotos.likeCount; 
						
						handler.sendEmptyMessage(DATECHANGED);
					}
				}
			}
				break;
			case 1:{
				if(curposition < feedslist.size()){
					Feed mFeed = feedslist.get(curposition);
					if(mFeed.dynamicId == dynamicsPhotos.dynamicId){
						mFeed.commentCount = dynamicsPhotos.commentCount; 
						// The comment list is replaced as a whole by the one that was passed in.
						mFeed.comments.clear();
						mFeed.comments.addAll(dynamicsPhotos.comments);
						
						handler.sendEmptyMessage(DATECHANGED);
					}
				}
			}
				break;
			case 2:{
				if(curposition < feedslist.size()){
					Feed mFeed = feedslist.get(curposition);
					if(mFeed.dynamicId == dynamicsPhotos.dynamicId){
						mFeed.isReport = dynamicsPhotos.isReport; 
						
						handler.sendEmptyMessage(DATECHANGED);
					}
				}
			}
				break;
			case 4:{
				Feed mFeed = null;
				// Removal searches by id instead of trusting the position, and stops at the first
				// match.
				for(int i= 0;i<feedslist.size();i++){
					if(feedslist.get(i).dynamicId == dynamicsPhotos.dynamicId){
						mFeed = feedslist.get(i);
						break;
					}
				}
				if(mFeed != null){
					feedslist.remove(mFeed);
					
					handler.sendEmptyMessage(DATECHANGED);
				}
			}
				break;
			default:
				break;
		}
	}

	@Override
	public void toFollow(String userId, int isLike) {
	}

	@Override
	public void toComment(int dynamicId) {
	}

	@Override
	public void toPictureBrowser(int curposition) {
	}

	/**
	 * Called after a new post is published. Like any refresh, it does nothing while another load
	 * is running.
	 */
	public void publicDynamicSucc() {
		//发布了一个新的动态，刷新本地和服务器的动态列表。
		refresh();
	}
}

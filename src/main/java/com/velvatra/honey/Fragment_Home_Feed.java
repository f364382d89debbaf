/*
 * Shows the home feed in a pull-to-refresh list, which first fills from the local FeedsDB cache
 * and then reloads page one from the network. refresh and getFeeds run the network and database
 * work on a background thread and fill templist. They then post a message to handler, which copies
 * templist into feedslist, the list the adapter draws from, and calls stopLoading. isRunning
 * allows one load at a time: it is set before a thread starts and cleared only in stopLoading.
 * Publishing callbacks and dynamics-change callbacks are registered with MyApplication in
 * onCreateView and removed in onDestroy; they edit feedslist in place.
 */
package com.velvatra.honey;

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
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.adapter.Fragment_Home_Feed_adapter;
import com.velvatra.honey.common.DynamicsInfoChangedInterface;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.FeedPublicListenerCallBack;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.db.FeedsDB;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页头条页面
 */
public class Fragment_Home_Feed extends Fragment_Common implements
		AbsListView.OnScrollListener, DynamicsInfoChangedInterface,FeedPublicListenerCallBack {
	/**
	 * Made visible by stopLoading whenever feedslist is empty after a load.
	 */
	private View EmptyView;
	private Button btn_totop;
	private ProgressBar loading_pro;//加载圈圈
	private PullToRefreshListView feeds_ListView;
	private ListView mListView;
	private Fragment_Home_Feed_adapter adapter;
	private String mPageName ="Fragment_Feed";
	/**
	 * Page requested next: refresh resets it to 1 and onScroll increments it before calling
	 * getFeeds.
	 */
	private int pageIndex = 1;
	private int pageSize = 24;
	/**
	 * Set on the UI thread before a worker starts and cleared only by stopLoading, so a second
	 * refresh or page load is ignored until the handler finishes the first.
	 */
	private boolean isRunning = false;
	/**
	 * True once a page comes back shorter than pageSize or the request fails; onScroll then stops
	 * asking for more pages.
	 */
	public boolean isAllFeeds = false;
	/**
	 * Backing list of the adapter, so every change to it is followed by notifyDataSetChanged,
	 * directly or through a DATECHANGED message.
	 */
	private ArrayList<Feed> feedslist = new ArrayList<Feed>();
	/**
	 * Worker threads fill this list; handler reads it when the matching message arrives.
	 */
	private ArrayList<Feed> templist = new ArrayList<Feed>();
	/**
	 * Message codes sent to handler by the worker threads and by onDynamicsInfoChanged.
	 */
	protected final int REFRESH_SUCC = 0;
	protected final int GETFEEDS_SUCC = 1;
	protected final int GETFEEDS_FAILED = 2;
	protected final int DATECHANGED = 3;

	public Fragment_Home_Feed() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_feed, container,
				false);
		// Both registrations are undone in onDestroy.
		MyApplication.getInstance().addCallbackObject(this);//注册更新回调
		MyApplication.getInstance().addFeedPublicCallbackObject(this);
		EmptyView = rootView.findViewById(R.id.null_layout);
		btn_totop = (Button)rootView.findViewById(R.id.btn_totop);
		loading_pro = (ProgressBar)rootView.findViewById(R.id.loading_pro);
		feeds_ListView = (PullToRefreshListView) rootView
				.findViewById(R.id.feeds_ListView);
		feeds_ListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refresh();//刷新
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});
		// Shows cached feeds at once; the second argument passes whether the network is down.
		FeedsDB.instance().queryFeeds(feedslist, !ResourceManager.isNetConnected);//获取本地缓存的关注人的头条数据
		mListView = feeds_ListView
				.getRefreshableView();
		adapter = new Fragment_Home_Feed_adapter(getActivity(),feedslist,this,null,null);
		mListView.setAdapter(adapter);
		// Image loading pauses during touch scrolling but not during flings, and scroll events are
		// forwarded to this fragment, so onScroll and onScrollStateChanged are reached through
		// this listener.
		mListView
				.setOnScrollListener(new PauseOnScrollListener(ImageLoader
						.getInstance(), true, false, this));
		EmptyView.setVisibility(View.GONE);
		btn_totop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The jump runs 50 ms later on a new Handler, and then the button is hidden.
				new Handler()
				.postDelayed(
						new Runnable() {
							@Override
							public void run() {
						mListView.setSelection(mListView
								.getTop());//滑到首页
						btn_totop.setVisibility(View.GONE);
							}
						}, 50);
			}
		});
		// Starts a reload of page one, which replaces the cached rows shown above.
		refresh();//刷新
		return rootView;
	}

	/**
	 * @param isRefreshing 是否需要刷新
	 */
	private void getFeeds(final boolean isRefreshing) {
		// Ignored while another load runs. On success each returned feed is updated in FeedsDB if
		// present, else added, so paging never clears the cache.
		if (!isRunning) {
			isRunning = true;
			Thread thread = new Thread() {

				@Override
				public void run() {
					templist.clear();
					boolean flag = QueryUtils
							.getFeeds(ResourceManager.mMyProfile.userId,
									pageIndex, pageSize, templist);
					if (flag) {
						for(int i = 0 ; i < templist.size();i++){
							if (FeedsDB.instance().isFeedExist(templist.get(i))) {
								FeedsDB.instance().updateFeed(templist.get(i));
							}else{
								FeedsDB.instance().addFeed(templist.get(i));//存数据库
							}
						}
						// With pageSize 24, a page of 10 sets isAllFeeds, and later scrolling
						// stops loading pages.
						isAllFeeds = (templist.size() < pageSize);// 过滤分页
					} else {
						isAllFeeds = true;
					}

					// For a page load, an empty result sends GETFEEDS_FAILED, which only stops
					// loading. With isRefreshing set, feedslist is cleared and GETFEEDS_SUCC
					// appends the new page.
					if (!isRefreshing) {
					if (templist.size() > 0)
						handler.sendEmptyMessage(GETFEEDS_SUCC);
					else
						handler.sendEmptyMessage(GETFEEDS_FAILED);
					} else {
						feedslist.clear();
						handler.sendEmptyMessage(GETFEEDS_SUCC);
					}
				}
			};
			thread.start();
		}
	}
	
	@Override
	public void refreshFromTab() {
		// Skipped while a load runs. It scrolls to the top, enables pull-down, then 50 ms later
		// shows the refresh indicator and reloads.
		if (!isRunning) {
		mListView.setSelection(0);
		feeds_ListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				feeds_ListView.setRefreshing();
				refresh();
			}}, 50);
		}
	}

	/**
	 * 刷新 
	 */
	private void refresh() {
		// pageIndex returns to 1 because a refresh always replaces the list with the first page.
		if (!isRunning) {
			isRunning = true;
			pageIndex = 1;
			Thread thread = new Thread() {

				@Override
				public void run() {
					templist.clear();
					if (ResourceManager.isNetConnected) {
						boolean flag = QueryUtils.getFeeds(
								ResourceManager.mMyProfile.userId, pageIndex,
								pageSize, templist);
						if (flag) {
							// A successful fetch replaces the whole cache with page one, so the
							// database mirrors what the list will show.
							FeedsDB.instance().deleteAllFeeds();//删除以前的数据
							for(int i = 0 ; i < templist.size();i++){
								FeedsDB.instance().addFeed(templist.get(i));//添加得到的数据到本地缓存
							}
						} else {//读取本地数据库显示
							// A failed request or no network falls back to the cached rows, and
							// REFRESH_SUCC is still sent, so loading always ends.
							FeedsDB.instance().queryFeeds(templist,
									true);
						}
					} else {//读取本地数据库显示
						FeedsDB.instance().queryFeeds(templist, true);
					}
					handler.sendEmptyMessage(REFRESH_SUCC);
				}
			};
			thread.start();
		}
	}

	private void stopLoading() {
		// Ends the pull indicator, frees isRunning for the next load, and switches between the
		// list and the empty view.
		feeds_ListView.onRefreshComplete();
		isRunning = false;
		if (feedslist.size()==0) {
			EmptyView.setVisibility(View.VISIBLE);
		}else {
			EmptyView.setVisibility(View.GONE);
		}
		loading_pro.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().supportInvalidateOptionsMenu();
		// Paired with onPageEnd in onPause so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageStart(mPageName); // 统计页面
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delCallbackObject(this);// 注销更新回调
		MyApplication.getInstance().delFeedPublicCallbackObject(this);
		// Lets the adapter drop its own callbacks once the fragment is gone.
		adapter.removeCallBack();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); // 统计页面
	}

	@Override
	public void onCreateOptionMenu(Menu menu) {
		//首页的菜单
		if (isAdded()) {
			menu.clear();
		}
	}

	protected void topmenu_control(MenuItem item) {
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int top = firstVisibleItem + visibleItemCount;
		// Paging fires once two or fewer rows remain below the window; with 30 rows, 20
		// first visible and 8 visible, 28 reaches 30 - 2 and the next page loads.
		if (top>=totalItemCount-2) {
			// A page loads only when online, with no load running, a non-empty list and more pages
			// left; pageIndex is incremented before the request.
			if (ResourceManager.isNetConnected) {
				if (!isRunning) {
					if (feedslist.size()>0 && !isAllFeeds) {
						pageIndex++;
						getFeeds(false);
					}
				}
			}
		}
		//listView滚动过一定位置，显示回滚至顶部按钮
		int index = firstVisibleItem + visibleItemCount;
		// Example: first visible 3 and 4 visible gives 7, so the back-to-top button appears; at 5
		// or below it hides.
		btn_totop.setVisibility(index<=5?View.GONE:View.VISIBLE);
		// Stops audio when the playing row, shifted by one, leaves the range from firstVisibleItem
		// to top; playing 3 with first visible 6 gives 4 < 6, so playback stops.
		if (adapter.getMediaPlayPosition()>-1 && ((adapter.getMediaPlayPosition()+1)<firstVisibleItem ||(adapter.getMediaPlayPosition()+1)>top)) {
			Log.e(".............onScroll",adapter.getMediaPlayPosition()+":::"+firstVisibleItem+"::::::::::"+top);
			//滚动时停止音频播放
			adapter.stopMediaPlay();

		}
	}

	/**
	 * 停止滚动时，只有列表处于顶端才允许下拉刷新
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 停止滚动
			View v = view.getChildAt(0);// 获取列表中第一项
			// An empty list has no child and counts as being at the top.
			int scrollTop = v == null ? 0 : v.getTop();

			if (scrollTop == 0) { // 当列表移动到最顶端，向下拉刷新
				feeds_ListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				feeds_ListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}
	}

	@Override
	public void onDynamicsInfoChanged(int curposition, DynamicsPhotos dynamicsPhotos, int changeType) {
		Feed mFeed;
		// Cases 0 to 2 trust curposition only if the row there still has the same dynamicId. Case
		// 4 searches by id because positions may have shifted. Updates go through handler, so the
		// adapter refreshes on its thread.
		switch (changeType) {
		case 0://点赞
			if (curposition<feedslist.size()) {
				mFeed = feedslist.get(curposition);
				if (mFeed.dynamicId==dynamicsPhotos.dynamicId) {
				mFeed.isPraise = dynamicsPhotos.isPraise;
				mFeed.likeCount = dynamicsPhotos.likeCount;
				handler.sendEmptyMessage(DATECHANGED);
				}
			}
			break;
		case 1://评论
			if (curposition<feedslist.size()) {
				mFeed = feedslist.get(curposition);
				if (mFeed.dynamicId==dynamicsPhotos.dynamicId) {
					mFeed.commentCount = dynamicsPhotos.commentCount;
					mFeed.comments.clear();
					mFeed.comments.addAll(dynamicsPhotos.comments);
					handler.sendEmptyMessage(DATECHANGED);
				}
			}
			break;
		case 2://举报
			if (curposition<feedslist.size()) {
				mFeed = feedslist.get(curposition);
				if (mFeed.dynamicId==dynamicsPhotos.dynamicId) {
				mFeed.isReport = dynamicsPhotos.isReport;
				handler.sendEmptyMessage(DATECHANGED);
				}
			}
			break;
		case 4://删除
			Feed feed = null;
			for (int i = 0; i < feedslist.size(); i++) {
				if (feedslist.get(i).dynamicId==dynamicsPhotos.dynamicId) {
					feed = feedslist.get(i);
					break;
				}
			}
			if (feed!=null) {
				feedslist.remove(feed);
				handler.sendEmptyMessage(DATECHANGED);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @param feed 操作feed项
	 * 
	 * 分享操作 
	 */
	private void shareTo(Feed feed) {
		if (feed!=null) {
			int shareto_type = feed.shareto_type;
			int dynamicId = feed.dynamicId;
			String thumbUrl = feed.thumbUrl;
			// Nothing is shared when no target is chosen (0) or the feed has no server id yet (0).
			if (shareto_type==0 || dynamicId==0) {
			}else {
				ShareSDK.initSDK(getActivity());
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setShareType(4);
				sp.setText("快来看看我分享的\""+ResourceManager.mMyProfile.nickname+"\"的照片,超喜欢的!");
				sp.setImageUrl(thumbUrl);
				// Type 1 goes to WeChat Moments with the link set by setUrl; any other non-zero
				// type goes to QZone with the link set as the title URL.
				if (shareto_type!=1) {
					sp.setTitle("快来看看我分享的来自逗萌的照片!");//标题
					sp.setTitleUrl("http://www.share-host.example/share/shareDynamic.html?dynamicId="+dynamicId);
				}else {
					sp.setTitle("快来看看我分享的\""+ResourceManager.mMyProfile.nickname+"\"的照片,超喜欢的!");
					sp.setUrl("http://www.share-host.example/share/shareDynamic.html?dynamicId="+dynamicId);
				}
				Platform plat = ShareSDK.getPlatform(this.getActivity(),
						shareto_type==1?"WechatMoments":QZone.NAME);
				plat.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onError(Platform platform, int action,
							Throwable t) {
						// Platform callbacks may arrive off the UI thread, so toasts are posted to
						// it.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(Fragment_Home_Feed.this.getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
					@Override
					public void onComplete(Platform platform, int action, HashMap<String,Object> arg2) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(Fragment_Home_Feed.this.getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
							}
						});
					}
					@Override
					public void onCancel(Platform platform, int action) {
					}
				});// 设置分享事件回调
				// 执行图文分享
				plat.share(sp);
			}
		}
	}
	
	@Override
	public void toPictureBrowser(int curposition) {
		
	}

	@Override
	public void toComment(int dynamicId) {
		
	}

	@Override
	public void toFollow(String userId,int isLike) {
		
	}
	
	/**
	 * 开始发布时将feed插入列表顶部
	 */
	@Override
	public void publicStart(final Feed feed) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Pull-down is disabled while a publish is pending so a refresh cannot replace the
				// list and lose the pending row.
				feeds_ListView.setMode(PullToRefreshBase.Mode.DISABLED);
				feedslist.add(0, feed);
				adapter.notifyDataSetChanged();
				mListView.setSelection(0);
			}
		});
	}

	@Override
	public void publicProgress(final Feed feed,final int progress) {
	}

	@Override
	public void publicComplete(final Feed feed) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for(int i = 0 ;i < feedslist.size();i++){
					// Rows are matched by createTime because the pending row has no server
					// dynamicId yet.
					if (feedslist.get(i).createTime .equals(feed.createTime )) {
						int index = i + mListView.getHeaderViewsCount() - mListView.getFirstVisiblePosition();
						// getChildAt counts visible children only, so the list index is shifted by
						// the headers and the first visible position; a row out of view gives null
						// and the notify below redraws it.
						View childView = mListView.getChildAt(index);
						if (childView!=null) {
							TextView pro_txt = (TextView) childView.findViewById(R.id.pro_txt);//加载进度
							ProgressBar spinner = (ProgressBar) childView.findViewById(R.id.loading);//加载圈圈
							if (pro_txt!=null) {
								pro_txt.setVisibility(View.GONE);
							}
							if (spinner!=null) {
								spinner.setVisibility(View.GONE);
							}
						}
						// Copies the server-assigned id and URLs into the existing row and clears
						// ispublicing, so the adapter draws it as a normal feed.
						feedslist.get(i).dynamicId = feed.dynamicId ;
						feedslist.get(i).thumbUrl = feed.thumbUrl;
						feedslist.get(i).pictureUrl = feed.pictureUrl;
						feedslist.get(i).createTime = feed.createTime;
						feedslist.get(i).ispublicing = false;
						break;
					}
				}
				adapter.notifyDataSetChanged();
				// Shares right after publishing, using the feed's shareto_type.
				shareTo(feed);
				//查看数据中是否存在有没上传完毕的
				feeds_ListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				for(int i = 0 ;i < feedslist.size();i++){
					if (feedslist.get(i).ispublicing) {
						feeds_ListView.setMode(PullToRefreshBase.Mode.DISABLED);
						break;
					}
				}
			}
		});
	}

	@Override
	public void publicError(final Feed feed) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				for(int i = 0 ;i < feedslist.size();i++){
					if (feedslist.get(i).createTime .equals(feed.createTime )) {
						// remove(Object) drops the element that equals the passed feed, not the
						// index matched above.
						feedslist.remove(feed);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		});
	}

	/**
	 * handleMessage runs on the looper of the thread that created this Handler. The worker threads
	 * post here instead of touching the adapter themselves.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_SUCC:
				// Replaces the whole list with the refreshed page and scrolls back to the first
				// row.
				feedslist.clear();
				feedslist.addAll(templist);
				isAllFeeds = (templist.size() < pageSize);// 过滤分页
				adapter.notifyDataSetChanged();
				mListView.setSelection(0);
				stopLoading();
				if (feedslist.size()>0) {
					// Reported to the application only when the refresh produced rows.
					MyApplication.getInstance().homeCallbackTo(302, null);
				}
				break;

			case GETFEEDS_SUCC:
				// Appends the new page to the rows already shown; an empty page only updates
				// isAllFeeds.
				isAllFeeds = (templist.size() < pageSize);// 过滤分页
				if (templist.size() != 0) {
					feedslist.addAll(templist);
					adapter.notifyDataSetChanged();
				}
				stopLoading();
				break;

			case GETFEEDS_FAILED:
				stopLoading();
				break;
			case DATECHANGED://有数据变化就更新UI
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
}

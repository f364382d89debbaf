/*
 * Shows a pull-to-refresh list of posts for one channel, or, when no Channel object is set, for
 * one user within a channel, loaded eight at a time. refresh() and getFeeds() query on a
 * background thread into templist and post a message to the handler. The handler merges the result
 * into feedslist on the main thread and calls stopLoading(), which clears the isRunning guard.
 * onScroll drives paging, the to-top button, stopping audio in rows scrolled away and a
 * quick-return footer whose offset comes from row heights measured by computeScrollY().
 * Application-wide callbacks report changed posts and the progress of a post being published, and
 * setData() has to run before onCreateView because the view reads mChannel.
 */
package com.velvatra.honey;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.adapter.Fragment_Home_Feed_adapter;
import com.velvatra.honey.common.ActivityChangeUtils;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.DynamicsInfoChangedInterface;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.FeedPublicListenerCallBack;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.db.UserProfileDB;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

public class Fragment_Channel_Dynamics extends Fragment_Common implements
		AbsListView.OnScrollListener, DynamicsInfoChangedInterface, View.OnClickListener,
		View.OnLongClickListener, FeedPublicListenerCallBack {

	private String mPageName = "Fragment_Channel_Dynamics";

	/**
	 * Becomes true after the first computeScrollY() pass; until then onScroll takes the scroll
	 * offset as 0, so the footer does not move.
	 */
	private boolean scrollIsComputed = false;
	private int mHeight;
	/**
	 * Top offset in pixels of each adapter row from the start of the list; rows 120 and 200 px
	 * tall give offsets 0 and 120.
	 */
	private int[] mItemOffsetY;
	private int mScrollY;

	/**
	 * Page size for both queries; a reply with fewer rows than this sets isAllFeeds and ends
	 * paging.
	 */
	private int pageSize = 8;
	/**
	 * Set before a query thread starts and cleared in stopLoading() on the main thread, so at most
	 * one refresh or page load runs at a time.
	 */
	private boolean isRunning = false;
	public boolean isAllFeeds = false;
	/**
	 * Result of the channel-detail query; the follow menu item appears only when this is true and
	 * the channel is not yet followed.
	 */
	public boolean isLikeOn = false;

	private PullToRefreshListView feeds_ListView;
	private Fragment_Home_Feed_adapter adapter;
	private View EmptyView;
	private ProgressBar loading_pro;

	private ArrayList<Feed> feedslist = new ArrayList<Feed>();// 本地数据
	/**
	 * Filled by the worker thread and read by the handler once the message arrives; each query
	 * clears it first.
	 */
	private ArrayList<Feed> templist = new ArrayList<Feed>();// 下载数据
	/**
	 * Measured row heights by adapter position, valid only while no row is inserted or removed
	 * above a cached one.
	 */
	private ArrayList<Integer> height_list = new ArrayList<Integer>();

	private Channel mChannel;
	/**
	 * channelId and userId are used only when mChannel is null, to run the per-user query.
	 */
	private int channelId = 0;
	private String userId;

	private ListView mListView;

	private int mItemCount;

	private Button btn_totop;

	private RelativeLayout foot_layout;

	/**
	 * Footer states: shown, pushed off by scrolling down, or sliding back in after the user
	 * scrolls up.
	 */
	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;
	private int mState = STATE_ONSCREEN;
	/**
	 * Footer height in pixels, the distance it slides; mMinRawY is the scroll offset its return is
	 * measured from.
	 */
	private int mQuickReturnHeight;
	private int mMinRawY = 0;

	private TranslateAnimation anim;
	private Button tocreatedynamic;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_channel_dynamics,
				container, false);
		//注册动态数据变化监听
		MyApplication.getInstance().addCallbackObject(this);
		//注册空间btn的动态发布监听
		if (mChannel != null) {
			// Publish callbacks are registered only for a channel view, because publicStart
			// compares the new post's channel with mChannel; onDestroy unregisters under the same
			// condition.
			MyApplication.getInstance().addFeedPublicCallbackObject(this);
		}
		foot_layout = (RelativeLayout) rootView.findViewById(R.id.foot_layout);
		tocreatedynamic = (Button) rootView.findViewById(R.id.tocreatedynamic);
		EmptyView = rootView.findViewById(R.id.null_layout);
		btn_totop = (Button) rootView.findViewById(R.id.btn_totop);
		loading_pro = (ProgressBar) rootView.findViewById(R.id.loading_pro);
		feeds_ListView = (PullToRefreshListView) rootView
				.findViewById(R.id.feeds_ListView);
		feeds_ListView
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
		mListView = feeds_ListView.getRefreshableView();
		adapter = new Fragment_Home_Feed_adapter(getActivity(), feedslist,
				null, this,mChannel);
		mListView.setAdapter(adapter);
		// Image loading pauses while the finger drags but not during a fling, and scroll events
		// are passed on to this fragment's onScroll and onScrollStateChanged.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, false, this));
		// The empty view stays hidden until the first query finishes; from then on stopLoading()
		// decides its visibility, and its create button stays invisible here.
		EmptyView.setVisibility(View.GONE);
		((Button) EmptyView.findViewById(R.id.btn_tocreate))
				.setVisibility(View.INVISIBLE);
		// Only a channel view offers the create button: a click opens the post creator and a long
		// click opens the text editor.
		tocreatedynamic.setVisibility(mChannel!=null?View.VISIBLE:View.INVISIBLE);

		btn_totop.setOnClickListener(this);
		tocreatedynamic.setOnClickListener(this);
		tocreatedynamic.setOnLongClickListener(this);

		// Loads the first page and, on a separate thread, the channel details that decide the
		// follow menu item.
		refresh();
		channelDetail();
		return rootView;
	}

	public void computeScrollY() {
		// Measures 300 ms later on the calling thread's looper. Offsets accumulate row by row:
		// heights 100, 150 and 80 give offsets 0, 100 and 250 and a total mHeight of 330.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mHeight = 0;
				mItemCount = mListView.getAdapter().getCount();
				mItemOffsetY = new int[mItemCount];
				for (int i = 0; i < mItemCount; ++i) {
					// Heights already cached in height_list are reused, so only rows added since
					// the last pass are inflated and measured; refresh() and row insertions or
					// removals clear the cache.
					if (height_list.size()>i) {
						mItemOffsetY[i] = mHeight;
						mHeight += height_list.get(i);
					}else {
						// A null convertView makes the adapter build a fresh row, used only for
						// measuring and never attached to the list.
						View view = mListView.getAdapter().getView(i, null, mListView);
						view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
								View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						int vh = view.getMeasuredHeight();
						mItemOffsetY[i] = mHeight;
						mHeight += vh;
						height_list.add(vh);
					}
				}
				scrollIsComputed = true;
			}
		}, 300);
		
	}

	public boolean scrollYIsComputed() {
		return scrollIsComputed;
	}

	/**
	 * Offset of the first visible row minus its top edge; row 3 at offset 400 whose top sits at
	 * -30 gives 430. Needs at least one visible child and a built offset array.
	 */
	public int getComputedScrollY() {
		int pos, nScrollY, nItemY;
		View view = null;
		pos = mListView.getFirstVisiblePosition();
		view = mListView.getChildAt(0);
		nItemY = view.getTop();
		// If the list has more rows than were measured, the last known offset stands in until
		// computeScrollY runs again.
		if (pos < mItemOffsetY.length)
			nScrollY = mItemOffsetY[pos] - nItemY;
		else
			nScrollY = mItemOffsetY[mItemOffsetY.length - 1] - nItemY;

		return nScrollY;
	}

	/**
	 * mChannel selects the channel query; without it, userId and channelId select the per-user
	 * query.
	 */
	public void setData(Channel mChannel, String userId, int channelId) {
		this.mChannel = mChannel;
		this.userId = userId;
		this.channelId = channelId;
	}

	protected final int REFRESH_SUCC = 0;
	protected final int GETFEEDS_SUCC = 1;
	protected final int GETFEEDS_FAILED = 2;
	protected final int DATECHANGED = 3;
	protected final int FOWLLOWCHANNEL = 4;

	/**
	 * Created with the fragment on the main thread, so every change to feedslist made from query
	 * results happens there.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case GETFEEDS_SUCC:
				// A full page, for example 8 of 8, means more may follow; 5 rows means the end was
				// reached and onScroll stops paging.
				isAllFeeds = (templist.size() >= pageSize) ? false : true;
				if (templist.size() != 0) {
					feedslist.addAll(templist);
					adapter.notifyDataSetChanged();
				}
				stopLoading();
				// Re-measures only when there are rows, because getComputedScrollY reads the
				// offset array.
				if(feedslist.size()>0){
					onGlobalLayout();
				}
				break;
			case REFRESH_SUCC:
				// A refresh replaces the list instead of appending, then jumps back to the top.
				feedslist.clear();
				feedslist.addAll(templist);
				isAllFeeds = (templist.size() >= pageSize) ? false : true;
				adapter.notifyDataSetChanged();
				mListView.setSelection(0);
				stopLoading();
				if(feedslist.size()>0){
					onGlobalLayout();
				}
				break;
			case GETFEEDS_FAILED:
				stopLoading();
				break;
			case DATECHANGED:
				adapter.notifyDataSetChanged();
				break;
			// Rebuilds the options menu so the follow item matches isLikeOn and mChannel.isLike.
			case FOWLLOWCHANNEL:
				if (getActivity() != null) {
					getActivity().supportInvalidateOptionsMenu();
				}
				break;
			}
		}

	};

	private void channelDetail() {
		if (mChannel != null) {
			new Thread() {
				public void run() {
					// The query fills mChannel and returns the flag kept in isLikeOn.
					isLikeOn = QueryUtils.channelDetail(mChannel.channelId,
							mChannel);
					handler.sendEmptyMessage(FOWLLOWCHANNEL);
				};
			}.start();
		}
	}

	/**
	 * 获取数据
	 */
	private void getFeeds() {
		if (!isRunning) {
			isRunning = true;
			// Paging passes the createTime of the last loaded post as the cursor, while refresh()
			// passes an empty cursor.
			String lastCreateTime = "";
			if (feedslist.size() > 0) {
				lastCreateTime = feedslist.get(feedslist.size() - 1).createTime;
			}
			final String query_createTime = lastCreateTime;
			new Thread() {
				public void run() {
					boolean flag = false;
					templist.clear();
					if (mChannel != null) {
						flag = QueryUtils.getChannelDynamics(mChannel.channelId
								+ "", query_createTime, pageSize, templist);
					} else {
						flag = QueryUtils.getChannelUserDynamics(userId,
								channelId + "", query_createTime, pageSize,
								templist);
					}
					handler.sendEmptyMessage(flag ? GETFEEDS_SUCC
							: GETFEEDS_FAILED);
				};
			}.start();
		}
	}

	/**
	 * 刷新数据
	 */
	private void refresh() {
		if (!isRunning) {
			isRunning = true;
			// The whole list is about to be replaced, so every cached height is dropped.
			height_list.clear();
			new Thread() {
				public void run() {
					templist.clear();
					String query_createTime = "";
					boolean flag = false;
					if (mChannel != null) {
						flag = QueryUtils.getChannelDynamics(mChannel.channelId + "",
								query_createTime, pageSize, templist);
					} else {
						flag = QueryUtils.getChannelUserDynamics(userId, channelId
								+ "", query_createTime, pageSize, templist);
					}
					// Either message leads to stopLoading(), which releases isRunning; a failed
					// query keeps the loaded list.
					handler.sendEmptyMessage(flag ? REFRESH_SUCC : GETFEEDS_FAILED);
				};
			}.start();
		}
	}

	/**
	 * 停止更新
	 */
	private void stopLoading() {
		// Ends the pull animation, releases the isRunning guard, shows the empty view only when no
		// rows are loaded, and hides the first-load spinner.
		feeds_ListView.onRefreshComplete();
		isRunning = false;
		if (feedslist.size() == 0) {
			EmptyView.setVisibility(View.VISIBLE);
		} else {
			EmptyView.setVisibility(View.GONE);
		}
		loading_pro.setVisibility(View.GONE);
	}

	public void onResume() {
		super.onResume();
		// Rebuilds the menu on each resume so it shows the current follow state.
		getActivity().supportInvalidateOptionsMenu();
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delCallbackObject(this);
		if (mChannel != null) {
			MyApplication.getInstance().delFeedPublicCallbackObject(this);
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onCreateOptionMenu(Menu menu) {
		if (isAdded()) {
			menu.clear();
			if (mChannel != null) {
				// Item 329 toggles the follow state and item 330 opens the channel detail screen
				// in topmenu_control.
				if (isLikeOn && mChannel.isLike == 0) {
					menu.add(0, 329, 0, getString(R.string.topmenu_fave))
							.setIcon(R.drawable.topmenu_fave).setShowAsAction(
									MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
				menu.add(0, 330, 1, getString(R.string.topmenu_info))
						.setIcon(R.drawable.topmenu_info).setShowAsAction(
								MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
	}

	@Override
	protected void topmenu_control(int num) {
		switch (num) {
		case 329:
			if (mChannel.isLike == 0) {
				followChannel();
			} else {
				removeFollowChannel();
			}
			break;
		case 330:
			Intent i = new Intent(getActivity(), Activity_Channel_Detail.class);
			i.putExtra("ChannelId", mChannel.channelId);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right,
					android.R.anim.fade_out);
			break;
		}
	}

	// 关注频道
	private void followChannel() {
		if (getActivity() != null) {

			// With no profile in memory, or one with an empty userId, the logged-in user's profile
			// is loaded from the local database by the id kept in shared preferences, so the
			// request has a user id.
			if (ResourceManager.mMyProfile == null
					|| ResourceManager.mMyProfile.userId.length() == 0) {
				String userId = SharedPreferencesUtils
						.getLoginUserId(getActivity().getApplicationContext());
				ResourceManager.mMyProfile = new UserProfile();
				UserProfileDB.instance().queryUserProfile(userId,
						ResourceManager.mMyProfile);
			}

			new Thread() {
				public void run() {
					boolean success = CommonUtils.followChannel(getActivity(),
							ResourceManager.mMyProfile.userId, mChannel.channelId);
					// Success marks the channel followed (1) and failure leaves it at 0; the
					// rebuilt menu then drops or keeps the follow item.
					mChannel.isLike = success ? 1 : 0;
					handler.sendEmptyMessage(FOWLLOWCHANNEL);
				};
			}.start();
		}
	}

	// 取消关注频道
	private void removeFollowChannel() {
		new Thread() {
			public void run() {
				boolean success = CommonUtils.removeFollowChannel(
						getActivity(), ResourceManager.mMyProfile.userId,
						mChannel.channelId);
				// The reverse of followChannel: success gives 0 and failure keeps 1.
				mChannel.isLike = success ? 0 : 1;
				handler.sendEmptyMessage(FOWLLOWCHANNEL);
			};
		}.start();
	}

	public boolean onBackPressed() {
			return false;
	}

	public Fragment_Channel_Dynamics() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 滚动加载更多
		if (firstVisibleItem + visibleItemCount >= totalItemCount - 2
				&& ResourceManager.isNetConnected && !isRunning
				&& feedslist.size() > 0 && !isAllFeeds) {
			getFeeds();
		}

		// The to-top button appears once the bottom visible position passes 5.
		btn_totop.setVisibility((firstVisibleItem + visibleItemCount) > 5 ? View.VISIBLE
				: View.GONE);

		// 停止声音
		if (adapter.getMediaPlayPosition() > -1
				&& (adapter.getMediaPlayPosition() < firstVisibleItem - 1 || adapter
						.getMediaPlayPosition() > firstVisibleItem + 1)) {
			adapter.stopMediaPlay();
		}

		int rawY = 0;
		int translationY = 0;
		mScrollY = 0;

		if (scrollYIsComputed()) {
			mScrollY = getComputedScrollY();
		}
		rawY = mScrollY;

		// On screen, the footer moves with the offset until the offset passes its height. Off
		// screen, mMinRawY tracks the largest offset, and any upward scroll starts the return.
		switch (mState) {
		case STATE_OFFSCREEN:
			if (rawY >= mMinRawY) {
				mMinRawY = rawY;
			} else {
				mState = STATE_RETURNING;
			}
			translationY = rawY;
			break;
		case STATE_ONSCREEN:
			if (rawY > mQuickReturnHeight) {
				mState = STATE_OFFSCREEN;
				mMinRawY = rawY;
			}
			translationY = rawY;
			break;
		case STATE_RETURNING:
			// With height 100, largest offset 900 and current offset 850, the translation is 50
			// and half the footer shows. Below 0 it is clamped and mMinRawY rebased, at offset 0
			// the footer is fully shown again, and past its height it counts as off screen.
			translationY = (rawY - mMinRawY + mQuickReturnHeight);
			System.out.println(translationY);
			if (translationY < 0) {
				translationY = 0;
				mMinRawY = rawY + mQuickReturnHeight;
			}
			if (rawY == 0) {
				mState = STATE_ONSCREEN;
				translationY = 0;
			}
			if (translationY > mQuickReturnHeight) {
				mState = STATE_OFFSCREEN;
				mMinRawY = rawY;
			}
			break;
		}
		/** this can be used if the build is below honeycomb **/
		if (Build.VERSION.SDK_INT <= 11) {
			// A zero-length TranslateAnimation that fills after holds the footer at the offset;
			// newer versions set the translation directly.
			anim = new TranslateAnimation(0, 0, translationY, translationY);
			anim.setFillAfter(true);
			anim.setDuration(0);
			foot_layout.startAnimation(anim);
		} else {
			foot_layout.setTranslationY(translationY);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Pull-down refresh is enabled only when scrolling stops with the first child's top at 0,
		// or with no child.
		if (scrollState == SCROLL_STATE_IDLE) {
			View v = view.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
			if (top == 0) {
				feeds_ListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

			} else {
				feeds_ListView.setMode(PullToRefreshBase.Mode.DISABLED);

			}
		}
	}

	@Override
	public void toFollow(String userId, int isLike) {
		// Updates the follow flag on every post by that user, not just the row that was tapped.
		for (int i = 0; i < feedslist.size(); i++) {
			if (feedslist.get(i).userId.equals(userId)) {
				feedslist.get(i).isLike = isLike;
			}
		}
		handler.sendEmptyMessage(DATECHANGED);
	}

	@Override
	public void toComment(int dynamicId) {

	}

	@Override
	public void toPictureBrowser(int curposition) {

	}

	@Override
	public void onDynamicsInfoChanged(int curposition, DynamicsPhotos d,
			int changeType) {
		// Type 0 copies praise and like count, 1 replaces comments, 2 copies the report flag and 4
		// removes the post. Types 0 to 2 change the row at curposition only if its dynamicId still
		// matches, and other types are ignored.
		switch (changeType) {
		case 0:
			if (curposition < feedslist.size()) {
				Feed mFeed = feedslist.get(curposition);
				if (mFeed.dynamicId == d.dynamicId) {
					mFeed.isPraise = d.isPraise;
					mFeed.likeCount = d.likeCount;
					handler.sendEmptyMessage(DATECHANGED);
				}
			}
			break;
		case 1:
			if (curposition < feedslist.size()) {
				Feed mFeed = feedslist.get(curposition);
				if (mFeed.dynamicId == d.dynamicId) {
					mFeed.commentCount = d.commentCount;
					mFeed.comments.clear();
					mFeed.comments.addAll(d.comments);
					handler.sendEmptyMessage(DATECHANGED);
				}
			}
			break;
		case 2:
			if (curposition < feedslist.size()) {
				Feed mFeed = feedslist.get(curposition);
				if (mFeed.dynamicId == d.dynamicId) {
					mFeed.isReport = d.isReport;
					handler.sendEmptyMessage(DATECHANGED);
				}
			}
			break;
		case 4:
			Feed mFeed = null;
			for (int i = 0; i < feedslist.size(); i++) {
				if (feedslist.get(i).dynamicId == d.dynamicId) {
					mFeed = feedslist.get(i);
					break;
				}
			}
			if (mFeed!=null) {
				feedslist.remove(mFeed);
				// Later rows shift up, so cached heights no longer line up and are measured again.
				height_list.clear();
				handler.sendEmptyMessage(DATECHANGED);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_totop:
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Runs 50 ms after the tap, then hides the button until the list is scrolled
					// past row 5 again.
					mListView.setSelection(0);
					btn_totop.setVisibility(View.GONE);
				}
			}, 50);
			break;
		case R.id.tocreatedynamic:
			ActivityChangeUtils.startActivity_Dynamic_create(getActivity(),mChannel,1);
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.tocreatedynamic:
			Intent i = new Intent(getActivity(), Activity_Channel_TextEdit.class);
			i.putExtra("showType", 1);
			i.putExtra("channelId", mChannel.channelId);
			i.putExtra("channelName", mChannel.name);
			getActivity().startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right,
					android.R.anim.fade_out);
			break;
		}
		// Returning true consumes the long press, so onClick does not fire as well.
		return true;
	}

	@Override
	public void publicStart(final Feed feed) {
		// Only posts for this channel are added; mChannel is set here because this callback is
		// registered only when it is.
		if (feed.channel.channelId == mChannel.channelId) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Pull refresh is off while the pending row is in the list, so a refresh
					// cannot replace it; publicComplete turns it back on.
					feeds_ListView.setMode(PullToRefreshBase.Mode.DISABLED);
					feedslist.add(0, feed);
					height_list.clear();
					adapter.notifyDataSetChanged();
					mListView.setSelection(0);
					EmptyView.setVisibility(feedslist.size() != 0 ? View.GONE : View.VISIBLE);
				}
			});
			
		}
	}

	@Override
	public void publicProgress(final Feed feed, final int progress) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				for (int i = 0; i < feedslist.size(); i++) {
					if (feedslist.get(i).createTime.equals(feed.createTime)) {
						// Pending rows are matched by createTime. The adapter index becomes a
						// child index: row 5, one header and first visible 4 gives child 2; a null
						// child means the row is off screen.
						int index = i + mListView.getHeaderViewsCount() - mListView.getFirstVisiblePosition();
						View view = mListView.getChildAt(index);
						if (view != null) {
							final TextView pro_txt = (TextView) view
									.findViewById(R.id.pro_txt);
							if (pro_txt != null) {
								pro_txt.setText(progress + "%");
							}
						}
						break;
					}
				}
			}
		});
	}

	@Override
	public void publicComplete(final Feed feed) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < feedslist.size(); i++) {
					if (feedslist.get(i).createTime.equals(feed.createTime)) {
						int index = i + mListView.getHeaderViewsCount() - mListView.getFirstVisiblePosition();
						View view = mListView.getChildAt(index);
						if (view != null) {
							final TextView pro_txt = (TextView) view
									.findViewById(R.id.pro_txt);
							final ProgressBar spinner = (ProgressBar) view
									.findViewById(R.id.loading);
							if (pro_txt != null) {
								pro_txt.setVisibility(View.GONE);
							}
							if (spinner != null) {
								spinner.setVisibility(View.GONE);
							}
						}

						// Copies the server's id, URLs and createTime into the pending row and
						// marks it as published.
						feedslist.get(i).dynamicId = feed.dynamicId;
						feedslist.get(i).thumbUrl = feed.thumbUrl;
						feedslist.get(i).pictureUrl = feed.pictureUrl;
						feedslist.get(i).createTime = feed.createTime;
						feedslist.get(i).ispublicing = false;
						break;
					}
				}
				adapter.notifyDataSetChanged();
				feeds_ListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				EmptyView.setVisibility(feedslist.size() == 0 ? View.VISIBLE
						: View.GONE);
				// After the mode is reset to PULL_FROM_START, it is disabled again only if some
				// post is still publishing.
				for (int i=0;i<feedslist.size();i++) {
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
				for (int i = 0; i < feedslist.size(); i++) {
					if (feedslist.get(i).createTime.equals(feed.createTime)) {
						// The failed post is dropped and cached heights are cleared because the
						// rows below it shift.
						feedslist.remove(feed);
						height_list.clear();
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		});
	}

	public void onGlobalLayout() {
		// Take the footer's current height as the quick-return distance, then re-measure the list items
        mQuickReturnHeight = foot_layout.getHeight();
        computeScrollY();
	}
}

/*
 * Shows the signed-in user's own photo posts in a pull-to-refresh grid. It pages them from the
 * server as the grid scrolls to its end, and falls back to the local database cache for the first
 * page when the query fails. Worker threads fill templist and post messages to handler, which
 * copies templist into photos_url_list on the main thread and updates the views. isRunning keeps
 * to one fetch at a time and is cleared only after the result message. A long-press menu runs
 * share, like or unlike, detail, delete and re-date on background threads, and their results
 * return through handler to the MyApplication callbacks.
 */
package com.velvatra.honey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velvatra.honey.adapter.Fragment_myprofile_photos_GridViewAdapter;
import com.velvatra.honey.common.ActivityChangeUtils;
import com.velvatra.honey.common.DynamicsInfoChangedInterface;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.FeedPublicListenerCallBack;
import com.velvatra.honey.common.HandlerBody_DynamicPhotos;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.db.UserProfileDB;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.DownLoadPhoto;
import com.velvatra.honey.httpUtils.DownLoadProgressListener;
import com.velvatra.honey.httpUtils.QueryUtils;
import com.velvatra.honey.httpUtils.UpdataUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 说说——图片类型显示页面
 *
 */
public class Fragment_Myprofile_photos extends Fragment_Common implements
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, DynamicsInfoChangedInterface,
		FeedPublicListenerCallBack{
		
	/**
	 * One-based page number. refresh resets it to 1 and onScroll increments it before each
	 * next-page fetch. Page 1 is also the only page that may read from or be written to the
	 * database cache.
	 */
	private int pageIndex = 1;
	/**
	 * A page shorter than this ends paging. For example, with 30 photos page 1 returns 24 and page
	 * 2 returns 6; since 6 < 24, isQueryEnded becomes true.
	 */
	private int pageSize = 24;
	
	private ProgressBar loading_pro;
	/**
	 * Backs the adapter; rows are only added or removed inside handler, on the main thread.
	 */
	private ArrayList<DynamicsPhotos> photos_url_list = new ArrayList<DynamicsPhotos>();
	/**
	 * Filled by the worker thread in getUserDynamicsPhotos and read by handler on REFRESH_SUCC. It
	 * is cleared at the start of every fetch.
	 */
	private ArrayList<DynamicsPhotos> templist = new ArrayList<DynamicsPhotos>();
	private Fragment_myprofile_photos_GridViewAdapter adapter;
	private PullToRefreshGridView mMyprofile_photos_GridView;
	private GridView mGridView;
	private ImageView bottom_img;
	/**
	 * Set when a fetch starts and cleared by clearRunning on the main thread. While it is true,
	 * refresh, refreshFromTab and scroll paging start no new fetch.
	 */
	private boolean isRunning = false;
	// Posted to the handler after the result message, so templist is copied there before a new
	// fetch may clear it.
	private final Runnable clearRunning = new Runnable(){
		@Override
		public void run() {
			isRunning = false;
		}
	};
	/**
	 * Written by the worker thread. It becomes true when a page comes back short or the query
	 * fails, stops onScroll paging, and reaches the adapter through notify.
	 */
	private boolean isQueryEnded = false;
	
	private View EmptyView; //空视图
	private Button btn_tocreate; //创建说说
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_myprofile_photos, container,
				false);
		
		//注冊监听器
		MyApplication.getInstance().addCallbackObject(this);
		MyApplication.getInstance().addFeedPublicCallbackObject(this);
		
		loading_pro = (ProgressBar) rootView.findViewById(R.id.loading_pro);
		mMyprofile_photos_GridView = (PullToRefreshGridView)rootView.findViewById(R.id.mMyprofile_photos_GridView);
		mGridView = mMyprofile_photos_GridView.getRefreshableView();
		// Pull-up does nothing here; further pages are loaded by onScroll instead.
		mMyprofile_photos_GridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				
			}
        });
		
		bottom_img = (ImageView)rootView.findViewById(R.id.bottom_img);
		// The bottom image is shown only when the host activity is Activity_Home.
		if(!(getActivity() instanceof Activity_Home))
			bottom_img.setVisibility(View.GONE);
		
		//空视图
		EmptyView = rootView.findViewById(R.id.null_layout);
        EmptyView.setVisibility(View.GONE);
        btn_tocreate = (Button)EmptyView.findViewById(R.id.btn_tocreate);
        btn_tocreate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ActivityChangeUtils.startActivity_Dynamic_create(getActivity(), null, 0);
			}
        });
		

		// Receives isQueryEnded while it is still false; later values reach the adapter through
		// adapter.notify in stopLoading.
		adapter = new Fragment_myprofile_photos_GridViewAdapter(getActivity(), photos_url_list, isQueryEnded);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		// The PauseOnScrollListener pauses image loading while scrolling but not while flinging.
		// It also forwards scroll events to this fragment, which is how onScroll and
		// onScrollStateChanged get called.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false, this));
		
		refresh();
		
		return rootView;
	}
	

	//服务器获取用户的说说列表
	private void getUserDynamicsPhotos(final boolean isRefreshing){
		if(isRunning) return;
		isRunning = true;
		new Thread(){
			@Override
			public void run() {
				templist.clear();
				
				// Returns whether the server query succeeded and appends the fetched rows to
				// templist.
				boolean flag = QueryUtils.getUserDynamicsPhotos(ResourceManager.mMyProfile.userId, ResourceManager.mMyProfile.userId, 
						pageIndex, pageSize, templist);
				
				//缓存
				if(!flag && pageIndex == 1 && 
						UserProfileDB.instance().isUserProfileExist(ResourceManager.mMyProfile.userId)){
					UserProfileDB.instance().queryDynamics(ResourceManager.mMyProfile.userId, 0, templist);
				}
				
				// On failure isQueryEnded is set to true, even when cached rows were loaded, so a
				// cached first page never pages further.
				if(flag)
					isQueryEnded = templist.size() < pageSize;
				else 
					isQueryEnded = true;
				
				// A refresh marks REFRESH_SUCC so the handler clears the shown list before addAll,
				// replacing the contents instead of appending. When not refreshing, an empty page sends
				// GETPHOTOINFO_SUCC, which only ends the loading state.
				if(!isRefreshing){
					if(templist.size() > 0)
						handler.sendEmptyMessage(REFRESH_SUCC);
					else
						handler.sendEmptyMessage(GETPHOTOINFO_SUCC);
				}else{
					handler.obtainMessage(REFRESH_SUCC, 1, 0).sendToTarget();
				}
				
				//同步数据
				if(pageIndex == 1){
				UserProfileDB.instance().deleteAllDynamics(ResourceManager.mMyProfile.userId, 0);
				for(int i=0; i<templist.size(); i++){
					UserProfileDB.instance().addDynamics(ResourceManager.mMyProfile.userId, 
							0, templist.get(i));
				}
				}
				
				handler.post(clearRunning);
			}
		}.start();
	}

	/**
	 * Ends a load on the main thread. It shows the empty view only when the list is empty, passes
	 * the end flag to the adapter, closes the pull header and hides the spinner.
	 */
	private void stopLoading(){
		if(photos_url_list.size() == 0){
			EmptyView.setVisibility(View.VISIBLE);
		}else{
			EmptyView.setVisibility(View.GONE);
		}
		adapter.notify(isQueryEnded);
		mMyprofile_photos_GridView.onRefreshComplete();
		loading_pro.setVisibility(View.GONE);
	}
	
	
	@Override
	public void refreshFromTab() {
		// Does nothing while a fetch is running, so a tab tap during a load is ignored.
		if(!isRunning){
			mGridView.setSelection(0);
			mMyprofile_photos_GridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); //启动下拉刷新功能
			// Posted 50 ms later so it runs after setSelection and setMode have been handled.
			// setRefreshing only shows the header; refresh() does what onPullDownToRefresh does.
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					mMyprofile_photos_GridView.setRefreshing();
					refresh();
				}
				
			}, 50);
		}
	}
	
	/**
	 * If a fetch is already running, this only dismisses the indicators and leaves that fetch to
	 * deliver its own result. Otherwise it restarts at page 1 with isRefreshing true, so the
	 * handler replaces the list rather than appending to it.
	 */
	public void refresh(){
		if(isRunning){
			mMyprofile_photos_GridView.onRefreshComplete();
			loading_pro.setVisibility(View.GONE);
		}else{
			pageIndex = 1;
			isRunning = false;
			
			getUserDynamicsPhotos(true);
			mMyprofile_photos_GridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); //启动下拉刷新功能
		}
	}
	
	//消息类型
	protected final int REFRESH_SUCC = 0; //刷新成功
	protected final int GETPHOTOINFO_SUCC = 1; //获取信息成功
	protected final int GETPHOTOINFO_FAILED = 2; //获取信息失败
	protected final int DELETEDYNAMIC_SUCC = 3; //删除动态成功
	protected final int READYTOSHARE = 4;
	protected final int PRAISESUCC = 5;
	protected final int CANCELPRAISESUCC = 6;
	protected final int DATECHANGED = 7; //更新data数据
	protected final int UPDATADYNAMICCREATETIME_SUCC = 8;
	protected final int UPDATADYNAMICCREATETIME_FAILED = 9;
	/**
	 * Built without a Looper argument, so it binds to the thread that creates the fragment, which
	 * is the main thread.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case REFRESH_SUCC:
					// arg1 is 1 only on the refresh path, which sends it through obtainMessage.
					if(msg.arg1 == 1)
						photos_url_list.clear();
					photos_url_list.addAll(templist);
					stopLoading();
					break;
				case DELETEDYNAMIC_SUCC: {
					HandlerBody_DynamicPhotos dynamicPhotosBody = (HandlerBody_DynamicPhotos) msg.obj;
					// Removes the item by equals. The home and info-change callbacks are then told
					// about the deletion with changeType 4.
					photos_url_list.remove(dynamicPhotosBody.dynamicsPhotos);
					if(photos_url_list.size() == 0)
						EmptyView.setVisibility(View.VISIBLE);
					else
						EmptyView.setVisibility(View.GONE);
					
					adapter.notify(isQueryEnded);
					
					MyApplication.getInstance().homeCallbackTo(0, null);
					MyApplication.getInstance().CallbackTo(dynamicPhotosBody.curposition, 
							dynamicPhotosBody.dynamicsPhotos, dynamicPhotosBody.changeType);
				}
					break;
				case GETPHOTOINFO_SUCC:
					stopLoading();
					break;
				case READYTOSHARE:
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM, (Uri)msg.obj);
					startActivity(shareIntent);
					break;
				case PRAISESUCC: {
					HandlerBody_DynamicPhotos dynamicPhotosBody = (HandlerBody_DynamicPhotos) msg.obj;
					MyApplication.getInstance().homeCallbackTo(0, null);
					MyApplication.getInstance().CallbackTo(dynamicPhotosBody.curposition, 
							dynamicPhotosBody.dynamicsPhotos, dynamicPhotosBody.changeType);
				}
					break;
				case CANCELPRAISESUCC: {
					HandlerBody_DynamicPhotos dynamicPhotosBody = (HandlerBody_DynamicPhotos) msg.obj;
					MyApplication.getInstance().homeCallbackTo(0, null);
					MyApplication.getInstance().CallbackTo(dynamicPhotosBody.curposition, 
							dynamicPhotosBody.dynamicsPhotos, dynamicPhotosBody.changeType);
				}
					break;
				case DATECHANGED:
					adapter.notifyDataSetChanged();
					break;
				// A successful re-date reloads the list from page 1, and stopLoading then hides
				// the spinner shown in the menu.
				case UPDATADYNAMICCREATETIME_SUCC:
					refresh();
					break;
				case UPDATADYNAMICCREATETIME_FAILED:
					// On failure the spinner is hidden here, since no reload follows to hide it.
					loading_pro.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "\u5237\u65b0\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	
	@Override
	protected void topmenu_control(int num) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getActivity().supportInvalidateOptionsMenu();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		//注销监听器
		MyApplication.getInstance().delCallbackObject(this);
		MyApplication.getInstance().delFeedPublicCallbackObject(this);
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		ShowChoiceDialog(position);
		return true;
	}

	private void ShowChoiceDialog(final int position){
		final DynamicsPhotos mDynamicsPhotos = photos_url_list.get(position);
		
		// Items that are still being published get no menu.
		if(mDynamicsPhotos.ispublicing == true)
			return;
			
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The menu array depends on isPraise, but the switch maps indexes the same way for both: 0
		// share, 1 like or unlike, 2 detail, 3 delete, 4 re-date.
		builder.setItems(mDynamicsPhotos.isPraise == 0 ? R.array.mydynamic_menu : R.array.mydynamic_menu_unlike, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0: //分享
					shareDynamicsPhotos(mDynamicsPhotos);
					break;
				case 1: //赞/取消赞
					if(mDynamicsPhotos.isPraise == 0)
						praiseForDynamic(mDynamicsPhotos);
					else
						cancelPraiseForDynamic(mDynamicsPhotos);
					break;
				case 2: //互动
					toDynamic_show(position);
					break;
				case 3: //删除
					deleteDynamic(mDynamicsPhotos);
					break;
			
				case 4: //释为说说
					// The spinner is shown before the thread starts and is hidden by the success
					// or failure message.
					loading_pro.setVisibility(View.VISIBLE);
					updateDynamicCreateTime(mDynamicsPhotos);
					break;
				}
			}
		});
		
		Dialog ChoiceDialog = builder.create();
		ChoiceDialog.setCanceledOnTouchOutside(true);
		ChoiceDialog.show();
	}
	
	/**
	 * 更新说说时间 释为说说
	 */
	protected void updateDynamicCreateTime(final DynamicsPhotos mDynamicsPhotos) {
		// Calls the server off the main thread and reports only success or failure to handler.
		new Thread(){
			public void run() {
				boolean flag = UpdataUtils.updateDynamicCreateTime(mDynamicsPhotos.dynamicId);
				if(flag)
					handler.sendEmptyMessage(UPDATADYNAMICCREATETIME_SUCC);
				else
					handler.sendEmptyMessage(UPDATADYNAMICCREATETIME_FAILED);
			}
		}.start();
	}

	/**
	 * 分享图片
	 */
	private void shareDynamicsPhotos(final DynamicsPhotos mDynamicsPhotos){
		String path = mDynamicsPhotos.thumbUrl;
		// The cache file name is the md5 of the temp directory path plus "/" plus the thumbnail
		// URL, and the file sits in the temp directory. An image already downloaded is shared at
		// once without fetching it again.
		String name = Util.md5(ResourceManager.TEMP_PATH+"/"+path);
		final String cache_path = ResourceManager.TEMP_PATH+"/"+name;
		
		File imgFile = new File(cache_path);
		if(imgFile.exists()){
			Uri curUri = Uri.parse("file://"+cache_path);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        shareIntent.setType("image/*");
	        shareIntent.putExtra(Intent.EXTRA_STREAM, curUri);
	        startActivity(shareIntent);
		}else{
			DownLoadPhoto task = new DownLoadPhoto(getActivity(), path, null, null, new DownLoadProgressListener(){
				@Override
				public void onProgress(int progress) {
					
				}

				@Override
				public void onException() { 
					
				}

				@Override
				public void onComplete(Bitmap bmp) { 
					String localname = Util.md5(ResourceManager.TEMP_PATH+"/"+mDynamicsPhotos.thumbUrl);
					// The bitmap is saved under the same md5 name at quality 80. The existence
					// check that follows shares it only if the file actually landed at cache_path.
					Util.saveBitmap(bmp, localname, 80);
					
					File imgFile = new File(cache_path);
					if(imgFile.exists()){
						Message msg = new Message();
						msg.what = READYTOSHARE;
						msg.obj = Uri.parse("file://"+cache_path);
						// Sharing goes through handler because startActivity must run on the main
						// thread.
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onCancelled() { 
					
				}
			});
			if (task.getStatus() != AsyncTask.Status.RUNNING) {
				task.execute();
			}
		}
	}
	
	//赞
	private void praiseForDynamic(final DynamicsPhotos mDynamicsPhotos){
		new Thread(){
			public void run() {
				// On success the item's isPraise is set to 1 on this worker thread and changeType
				// 3 is broadcast. On failure nothing is reported to the user.
				boolean flag = CommonUtils.praiseForDynamic(getActivity(),ResourceManager.mMyProfile.userId, mDynamicsPhotos);
				if (flag) {

					// 改本地数据
					mDynamicsPhotos.isPraise = 1;
					HandlerBody_DynamicPhotos dynamicPhotosBody = new HandlerBody_DynamicPhotos();
					dynamicPhotosBody.changeType = 3;
					dynamicPhotosBody.curposition = -1;
					dynamicPhotosBody.dynamicsPhotos = mDynamicsPhotos;

					Message msg = new Message();
					msg.what = PRAISESUCC;
					msg.obj = dynamicPhotosBody;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	//取消赞
	private void cancelPraiseForDynamic(final DynamicsPhotos mDynamicsPhotos){
		new Thread(){
			public void run() {
				// Mirrors praiseForDynamic: on success isPraise becomes 0 and changeType 4 is
				// broadcast through CANCELPRAISESUCC.
				boolean flag = CommonUtils.cancelPraiseForDynamic(ResourceManager.mMyProfile.userId, mDynamicsPhotos.dynamicId);
				if (flag) {
					
					//取消本地数据
					mDynamicsPhotos.isPraise = 0;
					HandlerBody_DynamicPhotos dynamicPhotosBody = new HandlerBody_DynamicPhotos();
					dynamicPhotosBody.changeType = 4;
					dynamicPhotosBody.curposition = -1;
					dynamicPhotosBody.dynamicsPhotos = mDynamicsPhotos;

					Message msg = new Message();
					msg.what = CANCELPRAISESUCC;
					msg.obj = dynamicPhotosBody;
					handler.sendMessage(msg);
					
				}
			}
		}.start();
	}
	
	/**
	 * 删除说说
	 */
	private void deleteDynamic(final DynamicsPhotos mDynamicsPhotos){
		new Thread() {
			public void run() {
				boolean flag = CommonUtils.deleteDynamic(
						ResourceManager.mMyProfile.userId,
						mDynamicsPhotos.dynamicId,
						0);
				if (flag) {					
					//帐号本地更新
					ResourceManager.mMyProfile.photoCount = Math.max(0, ResourceManager.mMyProfile.photoCount - 1);
					HandlerBody_DynamicPhotos dynamicPhotosBody = new HandlerBody_DynamicPhotos();
					dynamicPhotosBody.changeType = 4;
					dynamicPhotosBody.curposition = -1;
					dynamicPhotosBody.dynamicsPhotos = mDynamicsPhotos;
					
					// The UI message is sent before the database writes, so the grid updates
					// without waiting for them.
					Message msg = new Message();
					msg.what = DELETEDYNAMIC_SUCC;
					msg.obj = dynamicPhotosBody;
					handler.sendMessage(msg);
					
					UserProfileDB.instance().updateUserProfile(
							ResourceManager.mMyProfile);
					UserProfileDB.instance().deleteDynamics(
							ResourceManager.mMyProfile.userId,
							mDynamicsPhotos);
					
				}
			}
		}.start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		toDynamic_show(position);
	}

	//查看详情
	private void toDynamic_show(int position){
		DynamicsPhotos mDynamicsPhotos = photos_url_list.get(position);
		if(mDynamicsPhotos.ispublicing == true)
			return;
		// The detail screen reads this static list, so the position passed in the intent indexes
		// into exactly the order shown in the grid.
		Activity_Dynamic_show.DynamicsPhotos_list.clear();
		Activity_Dynamic_show.DynamicsPhotos_list.addAll(photos_url_list);
		Intent mIntent = new Intent(getActivity(), Activity_Dynamic_show.class); 
		mIntent.putExtra(Activity_Dynamic_show.POSITIONKEY, position);
		startActivity(mIntent);
		getActivity().overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads the next page when the last row is visible, more photos exist than are loaded, and
		// no fetch is running or finished. For example, with photoCount 30 and 24 loaded,
		// pageIndex becomes 2 and the new rows are appended.
		if (ResourceManager.mMyProfile.photoCount > 0
				&& photos_url_list.size() > 0
				&& photos_url_list.size() < ResourceManager.mMyProfile.photoCount
				&& firstVisibleItem + visibleItemCount == totalItemCount
				&& !isRunning && !isQueryEnded) {   //最后一项执行
			pageIndex++;
			getUserDynamicsPhotos(false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Once scrolling stops, pull-down is enabled only when the first visible child's top is at
		// 0 or the grid has no children; otherwise it is disabled so a pull does not trigger a
		// refresh mid-list.
		if (scrollState == SCROLL_STATE_IDLE) {
			int scrollTop = 0;
			View v = view.getChildAt(0);
			if (v != null) {
				scrollTop = v.getTop();
			}
			if (scrollTop == 0) {
				mMyprofile_photos_GridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); //启动下拉刷新功能
			} else{
				mMyprofile_photos_GridView.setMode(PullToRefreshBase.Mode.DISABLED); //不启动下拉功能
			}
		}
	}

	@Override
	public void onDynamicsInfoChanged(int curposition, DynamicsPhotos dynamicsPhotos,
			int changeType) {
		// Items are matched by dynamicId. Type 0 copies isPraise and likeCount and redraws through
		// DATECHANGED. Type 5 clears isPraise without redrawing. Any other type, such as the 3 and
		// 4 this fragment sends, is ignored.
		switch (changeType) {
		case 0: //更新点赞数量
			for (int i = 0; i < photos_url_list.size(); i++) {
				DynamicsPhotos mDynamicsPhotos = photos_url_list.get(i);
				if (mDynamicsPhotos.dynamicId == dynamicsPhotos.dynamicId) {
					mDynamicsPhotos.isPraise = dynamicsPhotos.isPraise;
					mDynamicsPhotos.likeCount = dynamicsPhotos.likeCount;
					handler.sendEmptyMessage(DATECHANGED);
					break;
				}
			}
			break;
		case 5: //取消赞
			for (int i = 0; i < photos_url_list.size(); i++) {
				DynamicsPhotos mDynamicsPhotos = photos_url_list.get(i);
				if (mDynamicsPhotos.dynamicId == dynamicsPhotos.dynamicId) {
					mDynamicsPhotos.isPraise = 0;
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void publicStart(Feed feed) {
		
	}

	@Override
	public void publicProgress(Feed feed, int progress) {
		
	}

	@Override
	public void publicComplete(Feed feed) {
		// A finished publish reloads the list unless the feed's showType is 1.
		if (feed.showType != 1) {
			refresh();
		}
	}

	@Override
	public void publicError(Feed feed) {
		
	}

	@Override
	public void toPictureBrowser(int curposition) {
		
	}

	@Override
	public void toComment(int dynamicId) {
		
	}

	@Override
	public void toFollow(String userId, int isLike) {
		
	}
}

/*
 * Shows another user's photo posts in a pull-to-refresh grid, loaded 24 at a time by a background
 * thread. Each fetch fills templist, hands a copy to the handler and then stores the rows in
 * UserProfileDB; the handler merges them into photos_url_list, which the adapter shares. isRunning
 * and isQueryEnded are shared by the worker thread, refresh and onScroll, and decide whether
 * another page may be requested. Long press opens a menu to share, like or open a photo. Opening a
 * photo registers this fragment for change callbacks, which copy like data back into the list.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velvatra.honey.adapter.Fragment_myprofile_photos_GridViewAdapter;
import com.velvatra.honey.common.DynamicsInfoChangedInterface;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.db.UserProfileDB;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.DownLoadPhoto;
import com.velvatra.honey.httpUtils.DownLoadProgressListener;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.io.File;
import java.util.ArrayList;

public class Fragment_Userprofile_photos extends Fragment_Common implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener , AbsListView.OnScrollListener,
DynamicsInfoChangedInterface{
	
	private View EmptyView;
	private Fragment_myprofile_photos_GridViewAdapter adapter;
	private ProgressBar loading_pro;
	private GridView mGridView;
	private PullToRefreshGridView mMyprofile_photos_GridView;
	
	//我的图片信息
	private int pageIndex = 1;
	/**
	 * Rows asked for per page, also the end test: if 24 are asked and 10 come back, isQueryEnded
	 * becomes true.
	 */
	private int pageSize = 24;
	
	private ArrayList<DynamicsPhotos> photos_url_list = new ArrayList<DynamicsPhotos>();
	/**
	 * Filled by the worker thread on each query; a copy of it goes to the handler, which adds it
	 * to photos_url_list. It is cleared at the start of every query.
	 */
	private ArrayList<DynamicsPhotos> templist = new ArrayList<DynamicsPhotos>();////临时的，用于检查是否有动态内容
	
	/**
	 * Set on the calling thread before a fetch thread starts and cleared by that thread at its
	 * end; refresh and onScroll check it so a second fetch is not started.
	 */
	private boolean isRunning = false;
	/**
	 * True once a page comes back shorter than pageSize or the query fails; onScroll stops loading
	 * more, and the adapter gets it on every notify.
	 */
	private boolean isQueryEnded = false;//查询结束
	
	public Fragment_Userprofile_photos(){
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_myprofile_likers, container, false);
		EmptyView = rootView.findViewById(R.id.null_layout);
		// The empty message stays hidden until the handler finds the list still empty after a
		// query.
		EmptyView.setVisibility(View.GONE);
		Button btn_tocreate = (Button) EmptyView.findViewById(R.id.btn_tocreate);
		btn_tocreate.setVisibility(View.GONE);
		TextView txt_tocreate = (TextView) EmptyView.findViewById(R.id.txt_tocreate);
		txt_tocreate.setText("这家伙还没有发过图哦");
		loading_pro = (ProgressBar)rootView.findViewById(R.id.loading_pro);
		
		mMyprofile_photos_GridView = (PullToRefreshGridView) rootView.findViewById(R.id.mMyprofile_photos_GridView);
        mGridView = mMyprofile_photos_GridView.getRefreshableView();
        // Only pull-down does anything; more pages come from onScroll, not from pull-up.
        mMyprofile_photos_GridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				
			}
        });
		// The adapter is given photos_url_list itself, so rows the handler adds show on its next
		// notify.
		adapter = new Fragment_myprofile_photos_GridViewAdapter(getActivity(), photos_url_list, isQueryEnded);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		// Image loading pauses while the user drags but not on fling, and scroll events are passed
		// on to this fragment's onScroll and onScrollStateChanged.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false, this));
		
		// The spinner covers the first load; the handler hides it when the result arrives.
		loading_pro.setVisibility(View.VISIBLE);
		refresh();
        return rootView;
	}
	
	/**
	 * If a fetch is already running this only ends the pull animation and hides the spinner;
	 * otherwise it goes back to page 1 and starts a fetch that replaces the list.
	 */
	public void refresh(){
		if(isRunning){
			mMyprofile_photos_GridView.onRefreshComplete();
			loading_pro.setVisibility(View.GONE);
		}else{
			pageIndex = 1;
			isRunning = false;
			getUserDynamicsPhotos(true);
			mMyprofile_photos_GridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	/**
	 * Starts one worker thread unless one is marked running. isRefreshing true makes the handler
	 * replace the list; false appends the page, or only ends the UI state if the page is empty.
	 */
	private void getUserDynamicsPhotos(final boolean isRefreshing){
		if(!isRunning){
			isRunning = true;
			new Thread(){
				public void run(){
					// templist is reused across queries, so old rows must go before the new page
					// is written into it.
					templist.clear();
					boolean flag = QueryUtils.getUserDynamicsPhotos(ResourceManager.mMyProfile.userId, ResourceManager.mUserProfile.userId, pageIndex, pageSize,templist);
					// When the network query fails on the first page and the user is stored
					// locally, the stored rows are shown instead.
					if((!flag)&&(pageIndex == 1)&&(UserProfileDB.instance().isUserProfileExist(ResourceManager.mUserProfile.userId))){
						UserProfileDB.instance().queryDynamics(ResourceManager.mUserProfile.userId, 0, templist);
					}
					// A failed query also ends paging, so onScroll will not keep retrying the next
					// page.
					if(flag){
						isQueryEnded = templist.size()<pageSize;
					}else{
						isQueryEnded = true;
					}
					if(!isRefreshing){//加载更多
						if(templist.size() != 0){
							// A copy is sent because templist is cleared and refilled by the next
							// query while the handler may still be reading.
							handler.obtainMessage(REFRESH_SUCC, 0, 0, new ArrayList<DynamicsPhotos>(templist)).sendToTarget();
						}else {
							handler.sendEmptyMessage(GETPHOTOINFO_SUCC);
						}
					}else{//refresh
						// A refresh always sends REFRESH_SUCC, even with no rows, so the list is
						// cleared and the empty view can appear.
						handler.obtainMessage(REFRESH_SUCC, 1, 0, new ArrayList<DynamicsPhotos>(templist)).sendToTarget();
					}
					// Any non-empty page replaces the rows stored for this user under key 0, so
					// the store keeps the last page fetched.
					if(templist.size()>0){
						UserProfileDB.instance().deleteAllDynamics(ResourceManager.mUserProfile.userId, 0);
						for(int i=0; i<templist.size(); i++){
							UserProfileDB.instance().addDynamics(ResourceManager.mUserProfile.userId, 0, templist.get(i));
						}
					}
					isRunning = false;
				}
			}.start();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		ShowChoiceDialog(position);
		return true;
	}
	
	private void ShowChoiceDialog(final int position){
		final DynamicsPhotos mDynamicsPhotos = photos_url_list.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The menu shown depends on isPraise: 0 gives the like menu, anything else the unlike one;
		// item 1 follows the same test.
		builder.setItems(mDynamicsPhotos.isPraise == 0?R.array.userdynamic_menu:R.array.userdynamic_menu_unlike, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: //分享
							shareDynamicsPhotos(mDynamicsPhotos);
							break;
						case 1: //赞/取消赞
							if(mDynamicsPhotos.isPraise == 0){
								praiseForDynamic(mDynamicsPhotos);
							}else{
								cancelPraiseForDynamic(mDynamicsPhotos);
							}
							break;
						case 2:
							toDynamic_show(position);
							break;
						default:
							break;
						}
					}
				});
		Dialog ChoiceDialog = builder.create();
		ChoiceDialog.setCanceledOnTouchOutside(true);
		ChoiceDialog.show();
	}
	
	/**
	 * Shares the photo's thumbnail as a file URI. The cached file lives in TEMP_PATH under the md5
	 * of TEMP_PATH plus "/" plus the URL; if it is missing the image is downloaded first.
	 */
	private void shareDynamicsPhotos(final DynamicsPhotos mDynamicsPhotos){
		final String path = mDynamicsPhotos.thumbUrl;
		final String name = Util.md5(ResourceManager.TEMP_PATH + "/" + path);
		
		final String cache_path = ResourceManager.TEMP_PATH + "/" + name;
		// 缓存路径
				if (new File(cache_path).exists()) {
					Uri curUri = Uri.parse("file://" + cache_path);
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM, curUri);
					startActivity(shareIntent);
				} else {
					DownLoadPhoto task = new DownLoadPhoto(
							getActivity(),
							path, null,
							null,
							new DownLoadProgressListener() {

								@Override
								public void onProgress(int progress) {
								}

								@Override
								public void onException() {
								}

								@Override
								public void onComplete(Bitmap bmp) {
									String localname = Util
											.md5(ResourceManager.TEMP_PATH
													+ "/" + mDynamicsPhotos.thumbUrl);
									// The bitmap is saved under the same md5 name, and sharing
									// goes ahead only if the file then exists at cache_path.
									Util.saveBitmap(bmp, localname, 80);

									if (new File(cache_path).exists()) {
										Message msg = new Message();
										msg.what = READYTOSHARE;
										msg.obj = Uri.parse("file://" + cache_path);
										// Posted to the handler so startActivity runs on the
										// handler's thread rather than in the download callback.
										handler.sendMessage(msg);
									}
								}

								@Override
								public void onCancelled() {

								}
							});

					// A fresh task is never running, so this always executes it.
					if (task.getStatus() != AsyncTask.Status.RUNNING) {
						task.execute();
					}
				}
	}
	
	/**
	 * dynamic style
	 * 赞动态
	 */
	private void praiseForDynamic(final DynamicsPhotos mDynamicsPhotos) {
		// Sends the like on a worker thread and sets isPraise to 1 only if the call succeeds; the
		// row object in the list is changed in place.
		new Thread(){
			public void run(){
				boolean flag = CommonUtils.praiseForDynamic(getActivity(), ResourceManager.mMyProfile.userId, mDynamicsPhotos.dynamicId);
				if(flag){
					mDynamicsPhotos.isPraise = 1;
				}
			}
		}.start();
	}

	/**
	 * dynamic style
	 * 取消赞动态
	 */
	private void cancelPraiseForDynamic(final DynamicsPhotos mDynamicsPhotos) {
		// Same as praiseForDynamic but resets isPraise to 0 on success.
		new Thread(){
			public void run(){
				boolean flag = CommonUtils.cancelPraiseForDynamic(ResourceManager.mMyProfile.userId, mDynamicsPhotos.dynamicId);
				if(flag){
					mDynamicsPhotos.isPraise = 0;
				}
			}
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().supportInvalidateOptionsMenu();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in toDynamic_show so the application stops calling this
		// fragment.
		MyApplication.getInstance().delCallbackObject(this);
	}
	
	@Override
	public boolean onBackPressed() {
		// False means this fragment does not handle back, so normal handling goes on.
		return false;
	}
	
	//Handler
	protected final int REFRESH_SUCC = 0;
	protected final int GETPHOTOINFO_SUCC = 1;
	protected final int GETPHOTOINFO_FAILED = 2;
	protected final int READYTOSHARE = 4;
	protected final int DATECHANGED = 7;
	/**
	 * Receives worker and download results on the thread that built the fragment, where views and
	 * the shared list are touched.
	 */
	protected Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_SUCC:
				// The rows reach the adapter's list here, on its thread; arg1 1 replaces them.
				if(msg.arg1 == 1)
					photos_url_list.clear();
				photos_url_list.addAll((ArrayList<DynamicsPhotos>) msg.obj);
				// The empty view shows only when the merged list has no rows, so an empty refresh
				// shows it and an appended page hides it.
				if(photos_url_list.size()==0){
					EmptyView.setVisibility(View.VISIBLE);
				}else{
					EmptyView.setVisibility(View.GONE);
				}
				adapter.notify(isQueryEnded);
				mMyprofile_photos_GridView.onRefreshComplete();
				loading_pro.setVisibility(View.GONE);
				break;
			// Sent when a load-more page is empty: nothing is added, only the pull and spinner
			// state is ended.
			case GETPHOTOINFO_SUCC:
				mMyprofile_photos_GridView.onRefreshComplete();
				if(photos_url_list.size()==0){
					EmptyView.setVisibility(View.VISIBLE);
				}else{
					EmptyView.setVisibility(View.GONE);
				}
				loading_pro.setVisibility(View.GONE);
				break;
			case READYTOSHARE:
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, (Uri)(msg.obj));
				startActivity(shareIntent);
				break;
			// A like change from the detail screen was copied into a row; this redraws it.
			case DATECHANGED:
				adapter.notify(isQueryEnded);
				break;
			default:
				break;
			}
		}
	};
	////图片点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		toDynamic_show(position);
	}
	
	/**
	 * Registers for onDynamicsInfoChanged, then copies the whole list into the viewer's static
	 * list so the position passed in the intent indexes the same rows.
	 */
	private void toDynamic_show(int position){
		MyApplication.getInstance().addCallbackObject(this);
		Activity_Dynamic_show.DynamicsPhotos_list.clear();
		Activity_Dynamic_show.DynamicsPhotos_list.addAll(photos_url_list);
		Intent mIntent = new Intent(getActivity(), Activity_Dynamic_show.class);
		mIntent.putExtra(Activity_Dynamic_show.POSITIONKEY, position);
		startActivity(mIntent);
		getActivity().overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}

	/////////////加载更多
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads the next page when the last item is visible, some but fewer than photoCount photos
		// are loaded, and no fetch is running or finished. E.g. photoCount 30 with 24 loaded moves
		// to page 2.
		if (ResourceManager.mUserProfile.photoCount > 0
				&& photos_url_list.size() > 0
				&& photos_url_list.size() < ResourceManager.mUserProfile.photoCount
				&& firstVisibleItem + visibleItemCount == totalItemCount
				&& !isRunning 
				&& !isQueryEnded) {
			pageIndex += 1;
			getUserDynamicsPhotos(false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Pull-down is allowed only when the first visible child's top is 0 when scrolling stops;
		// with no children scrollTop stays 0.
		if (scrollState == SCROLL_STATE_IDLE) {
			View v = view.getChildAt(0);
			int scrollTop = 0;
			if (v != null) {
				scrollTop = v.getTop();
			}
			if (scrollTop == 0) {
				mMyprofile_photos_GridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mMyprofile_photos_GridView.setMode(PullToRefreshBase.Mode.DISABLED);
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
	public void toFollow(String userId, int isLike) {
		
	}

	@Override
	public void onDynamicsInfoChanged(int curposition, DynamicsPhotos dynamicsPhotos, int changeType) {
		// changeType 0 is the only case handled; the row is updated only when the position is in
		// range and its dynamicId matches.
		switch (changeType) {
		case 0:
			if(curposition<photos_url_list.size()){
				DynamicsPhotos mDynamicsPhotos = photos_url_list.get(curposition);
				if(mDynamicsPhotos.dynamicId == dynamicsPhotos.dynamicId){
					mDynamicsPhotos.isPraise = dynamicsPhotos.isPraise;
					mDynamicsPhotos.likeCount = dynamicsPhotos.likeCount;
					handler.sendEmptyMessage(DATECHANGED);
				}
			}
			break;
		default:
			break;
		}
	}
}

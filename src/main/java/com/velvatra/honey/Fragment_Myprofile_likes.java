/*
 * Shows the signed-in user's liked photos in a pull-to-refresh grid. Pages are fetched from the
 * server on background threads, and results reach the UI through the fragment's handler. A refresh
 * reloads page 1 and replaces the list. Scrolling to the end fetches the next page and appends it.
 * Each worker copies its page, posts a runnable that changes photos_url_list, then sends a message
 * that updates the empty view, adapter and spinner; both go through one handler queue in that
 * order, so the list changes before the UI reads it. Like changes made on other screens arrive
 * through onDynamicsInfoChanged and become handler messages that insert or remove items.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velvatra.honey.adapter.Fragment_myprofile_photos_GridViewAdapter;
import com.velvatra.honey.common.DynamicsInfoChangedInterface;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.HandlerBody_DynamicPhotos;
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

public class Fragment_Myprofile_likes extends Fragment_Common implements
		OnItemLongClickListener, OnItemClickListener, OnScrollListener,
		DynamicsInfoChangedInterface {

	private ImageView bottom_img;
	private View EmptyView;
	private PullToRefreshGridView mMyprofile_photos_GridView;
	private GridView mGridView;
	private ProgressBar loading_pro;
	/**
	 * pageIndex is 1-based: refresh resets it to 1 and onScroll increments it before each append
	 * fetch. pageSize is both the request size and the threshold for isQueryEnded.
	 */
	private int pageIndex = 1, pageSize = 24;
	private Fragment_myprofile_photos_GridViewAdapter adapter;
	/**
	 * Backing list shared with the adapter; items are added and removed only inside runnables and
	 * messages run by the handler.
	 */
	private ArrayList<DynamicsPhotos> photos_url_list = new ArrayList<DynamicsPhotos>();
	/**
	 * Scratch buffer reused by every fetch thread: it is cleared at the start of each fetch and
	 * copied before being handed to the handler.
	 */
	private ArrayList<DynamicsPhotos> templist = new ArrayList<DynamicsPhotos>();
	/**
	 * isRunning is set before a fetch thread starts and cleared when it finishes, so only one page
	 * fetch runs at a time. isQueryEnded becomes true after a short page or a failed query, which
	 * stops onScroll paging.
	 */
	private boolean isRunning = false, isQueryEnded = false;
	/**
	 * Message codes dispatched in handleMessage; GETPHOTOINFO_FAILED has no effect there.
	 */
	protected final int REFRESH_SUCC = 0;
	protected final int GETPHOTOINFO_SUCC = 1;
	protected final int GETPHOTOINFO_FAILED = 2;
	protected final int READYTOSHARE = 4;
	protected final int CANCELPRAISESUCC = 3;
	protected final int UPDATAUI = 5;
	protected final int CANCELPRAISESUCCFROMOTHER = 6;

	public Fragment_Myprofile_likes() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_myprofile_likers,
				container, false);

		// Registers for onDynamicsInfoChanged callbacks; onDestroy removes the registration.
		MyApplication.getInstance().addCallbackObject(this);

		bottom_img = (ImageView) rootView.findViewById(R.id.bottom_img);
		// The bottom image stays visible only when the host is Activity_Home.
		if (!(getActivity() instanceof Activity_Home))
			bottom_img.setVisibility(View.GONE);
		EmptyView = rootView.findViewById(R.id.null_layout);
		EmptyView.setVisibility(View.GONE);

		((Button) EmptyView.findViewById(R.id.btn_tocreate))
				.setVisibility(View.INVISIBLE);
		((TextView) EmptyView.findViewById(R.id.txt_tocreate))
				.setVisibility(View.VISIBLE);
		((TextView) EmptyView.findViewById(R.id.txt_tocreate)).setText("给你喜欢的图片点个赞");

		loading_pro = (ProgressBar) rootView.findViewById(R.id.loading_pro);
		mMyprofile_photos_GridView = (PullToRefreshGridView) rootView
				.findViewById(R.id.mMyprofile_photos_GridView);

		// Adapter and listeners attach to the inner GridView wrapped by the pull-to-refresh view.
		mGridView = mMyprofile_photos_GridView.getRefreshableView();

		mMyprofile_photos_GridView
				.setOnRefreshListener(new OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						refresh();
					}

					// Pull-up does nothing; further pages are loaded from onScroll instead.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {

					}
				});

		// isQueryEnded is still false at construction; later states reach the adapter through
		// notify.
		adapter = new Fragment_myprofile_photos_GridViewAdapter(getActivity(),
				photos_url_list, isQueryEnded);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		// The library listener pauses image loading during touch scrolling but not during flings,
		// and forwards every scroll event to this fragment's onScroll and onScrollStateChanged.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, false, this));
		// The spinner stays visible until the first REFRESH_SUCC or GETPHOTOINFO_SUCC message
		// hides it.
		loading_pro.setVisibility(View.VISIBLE);
		refresh();

		return rootView;
	}

	@Override
	public void refreshFromTab() {
		// Ignored while a fetch is running. Otherwise the grid jumps to the top, pulling is
		// enabled, and after 50 ms the refresh indicator is shown and refresh runs.
		if (!isRunning) {
			mGridView.setSelection(0);
			mMyprofile_photos_GridView.setMode(Mode.PULL_FROM_START);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mMyprofile_photos_GridView.setRefreshing();
					refresh();
				}
			}, 50);
		}
	}

	public void refresh() {
		// The like count is requested on every refresh, whether or not a fetch is running.
		getLikeCount();

		// If a fetch is already running, only the indicators are closed; the running fetch still
		// updates the list when it finishes.
		if (isRunning) {
			mMyprofile_photos_GridView.onRefreshComplete();
			loading_pro.setVisibility(View.GONE);
		} else {
			pageIndex = 1;
			isRunning = false;
			// true selects replace mode, so page 1 overwrites the whole list.
			getPraisePhotos(true);
			mMyprofile_photos_GridView.setMode(Mode.PULL_FROM_START);
		}
	}

	/**
	 * Runs on its own thread with no isRunning guard. The count is stored and persisted only when
	 * positive, so a 0 or a failed query keeps the old value. onScroll compares against this value
	 * to decide whether to page.
	 */
	public void getLikeCount() {
		new Thread() {
			public void run() {
				int flag = QueryUtils
						.getLikeCount(ResourceManager.mMyProfile.userId);

				if (flag > 0) {
					ResourceManager.mMyProfile.likeCount = flag;
					UserProfileDB.instance().updateUserProfile(
							ResourceManager.mMyProfile);
				}
			}
		}.start();
	}

	private void getPraisePhotos(final boolean isRefreshing) {
		// isRunning is set on the calling thread before the worker starts, so a second onScroll
		// call made before the worker runs is rejected.
		if (!isRunning) {
			isRunning = true;
			new Thread() {
				public void run() {
					templist.clear();
					boolean flag = QueryUtils.getPraisePhotos(
							ResourceManager.mMyProfile.userId, pageIndex,
							pageSize, templist);
					// When the server query fails for page 1 and a stored profile exists, the page
					// is filled from the local type 1 cache. Because the query failed,
					// isQueryEnded becomes true and no further pages are requested.
					if (!flag && pageIndex == 1&& UserProfileDB
							.instance().isUserProfileExist(ResourceManager.mMyProfile.userId)) {
						UserProfileDB.instance().queryDynamics(
								ResourceManager.mMyProfile.userId, 1, templist);
					}

					if (flag) {
						// Example: 24 results keep paging open, while 10 results end it. A final
						// page of exactly 24 needs one more fetch that returns 0 before paging
						// ends.
						isQueryEnded = templist.size() < pageSize;
					} else {
						isQueryEnded = true;
					}

					// The copy keeps the posted runnable's data intact even if a later fetch
					// clears templist before the runnable runs.
					final ArrayList<DynamicsPhotos> page = new ArrayList<DynamicsPhotos>(templist);
					if (!isRefreshing) {
						// In append mode an empty page, whether from the end of the data or a
						// failed query, sends GETPHOTOINFO_SUCC, which closes the indicators
						// without touching the adapter.
						if (templist.size() != 0) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									photos_url_list.addAll(page);
								}
							});
							handler.sendEmptyMessage(REFRESH_SUCC);
						} else {
							handler.sendEmptyMessage(GETPHOTOINFO_SUCC);
						}
					} else {
						// Refresh mode replaces the list even with an empty page, so REFRESH_SUCC
						// can then show the empty view.
						handler.post(new Runnable() {
							@Override
							public void run() {
								photos_url_list.clear();
								photos_url_list.addAll(page);
							}
						});
						handler.sendEmptyMessage(REFRESH_SUCC);
					}

					// The type 1 cache is overwritten with only the page just fetched. After a
					// scroll load it holds that page rather than the whole list. A failed query
					// leaves the cache as it is.
					if (flag) {
						UserProfileDB.instance().deleteAllDynamics(
								ResourceManager.mMyProfile.userId, 1);
						for (int i = 0; i < templist.size(); ++i) {
							UserProfileDB.instance().addDynamics(
									ResourceManager.mMyProfile.userId, 1,
									templist.get(i));
						}
					}
					// Cleared only after the cache writes finish, so no new fetch starts while
					// caching is in progress.
					isRunning = false;
				}
			}.start();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delCallbackObject(this);
	}

	@Override
	protected void topmenu_control(int I) {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			int position, long id) {

		ShowChoiceDialog(position);
		// Returning true consumes the long press so the click handler does not also open the
		// viewer.
		return true;
	}

	private void ShowChoiceDialog(final int position) {
		// The item is captured when the dialog opens. isPraise 0 selects the like menu, any other
		// value the unlike menu. The choices are 0 share, 1 like or unlike, 2 open in the viewer.
		final DynamicsPhotos mDynamicsPhotos = photos_url_list.get(position);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(
				mDynamicsPhotos.isPraise == 0 ? R.array.userdynamic_menu
						: R.array.userdynamic_menu_unlike,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							shareDynamicsPhotos(mDynamicsPhotos);
							break;
						case 1:
							if (mDynamicsPhotos.isPraise == 0) {
								praiseForDynamic(mDynamicsPhotos);
							} else {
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

	private void shareDynamicsPhotos(
			final DynamicsPhotos mDynamicsPhotos) {
		// The cache file name is the md5 of TEMP_PATH + "/" + thumbUrl, placed inside TEMP_PATH.
		// An existing file is shared at once; otherwise the thumbnail is downloaded first.
		String path = mDynamicsPhotos.thumbUrl;
		String name = Util
				.md5(ResourceManager.TEMP_PATH + "/" + path);
		String cache_path = ResourceManager.TEMP_PATH + "/" + name;
		if (new File(cache_path).exists()) {
			// 分享
			Uri curUri = Uri.parse("file://" + cache_path);
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, curUri);
			startActivity(shareIntent);
		} else {
			DownLoadPhoto task = new DownLoadPhoto(getActivity(), path, null,
					null, new DownLoadProgressListener() {

						@Override
						public void onProgress(int progress) {

						}

						@Override
						public void onException() {

						}

						@Override
						public void onComplete(Bitmap bmp) {
							String localname = Util
									.md5(ResourceManager.TEMP_PATH + "/"
											+ mDynamicsPhotos.thumbUrl);
							Util.saveBitmap(bmp, localname, 80);
							// Sharing continues only if the file exists at cache_path after the
							// save; if it does not, nothing is shown to the user.
							if (new File(cache_path).exists()) {
								// 分享
								Message msg = new Message();
								// READYTOSHARE makes the handler start the share intent.
								msg.what = READYTOSHARE;
								msg.obj = Uri.parse("file://" + cache_path);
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

	private void praiseForDynamic(final DynamicsPhotos mDynamicsPhotos) {
		// On success only the model's isPraise flag changes; no message is sent, so the grid is
		// not redrawn here.
		new Thread() {
			public void run() {
				boolean flag = CommonUtils.praiseForDynamic(getActivity(),
						ResourceManager.mMyProfile.userId,
						mDynamicsPhotos.dynamicId);

				if (flag) {
					mDynamicsPhotos.isPraise = 1;
				}
			}
		}.start();
	}

	private void cancelPraiseForDynamic(final DynamicsPhotos mDynamicsPhotos) {
		new Thread() {
			public void run() {
				boolean flag = CommonUtils.cancelPraiseForDynamic(
						ResourceManager.mMyProfile.userId,
						mDynamicsPhotos.dynamicId);
				// On success, changeType 5 with curposition -1 goes to the handler, which removes
				// the item and forwards the same change to the other registered callbacks.
				if (flag) {
					HandlerBody_DynamicPhotos dynamicPhotosBody = new HandlerBody_DynamicPhotos();
					dynamicPhotosBody.changeType = 5;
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		toDynamic_show(position);
	}

	private void toDynamic_show(int position) {
		// The viewer reads a static list, so it is refilled with the full current list. The
		// position then indexes the same order the grid shows, because the adapter is backed by
		// photos_url_list.
		Activity_Dynamic_show.DynamicsPhotos_list.clear();
		Activity_Dynamic_show.DynamicsPhotos_list.addAll(photos_url_list);
		Intent mIntent = new Intent(getActivity(), Activity_Dynamic_show.class);
		mIntent.putExtra(Activity_Dynamic_show.POSITIONKEY, position);
		startActivity(mIntent);
		getActivity().overridePendingTransition(R.anim.slide_in_from_right,
				android.R.anim.fade_out);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Paging runs only when a positive like count is known, the list is non-empty and the list
		// is shorter than that count. Example: likeCount 30, 24 loaded and the last item visible,
		// so page 2 is requested. An empty list never pages; only refresh fills page 1.
		if (ResourceManager.mMyProfile.likeCount > 0
				&& photos_url_list.size() > 0
				&& photos_url_list.size() < ResourceManager.mMyProfile.likeCount) {
			if ((firstVisibleItem + visibleItemCount) == totalItemCount
					&& !isRunning && !isQueryEnded) {
				pageIndex++;
				getPraisePhotos(false);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops, pulling is enabled only if the first visible child's top offset is
		// 0 or there are no children; otherwise pull-to-refresh is disabled.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			int scrollTop = 0;
			View v = view.getChildAt(0);
			scrollTop = (v == null) ? 0 : v.getTop();
			if (scrollTop == 0) {
				mMyprofile_photos_GridView.setMode(Mode.PULL_FROM_START);
			} else {
				mMyprofile_photos_GridView.setMode(Mode.DISABLED);
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment.
	 * Worker threads and callbacks use it to reach the views.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_SUCC:
				if (photos_url_list.size() == 0) {
					EmptyView.setVisibility(View.VISIBLE);
				} else {
					EmptyView.setVisibility(View.GONE);
				}
				// The adapter receives the current end flag together with the change notice.
				adapter.notify(isQueryEnded);
				mMyprofile_photos_GridView.onRefreshComplete();
				loading_pro.setVisibility(View.GONE);
				break;
			case GETPHOTOINFO_SUCC:
				mMyprofile_photos_GridView.onRefreshComplete();
				if (photos_url_list.size() == 0) {
					EmptyView.setVisibility(View.VISIBLE);
				} else {
					EmptyView.setVisibility(View.GONE);
				}
				loading_pro.setVisibility(View.GONE);
				break;
			case CANCELPRAISESUCC: {
				HandlerBody_DynamicPhotos dynamicPhotosBody = (HandlerBody_DynamicPhotos) msg.obj;
				// Removes the exact object captured from the list when the cancel was requested.
				photos_url_list.remove(dynamicPhotosBody.dynamicsPhotos);
				adapter.notify(isQueryEnded);
				if (photos_url_list.size() == 0) {
					EmptyView.setVisibility(View.VISIBLE);
				} else {
					EmptyView.setVisibility(View.GONE);
				}

				// Notifies the home screen, then broadcasts the change so other registered screens
				// can update their own lists.
				MyApplication.getInstance().homeCallbackTo(0, null);
				MyApplication
						.getInstance()
						.CallbackTo(
								dynamicPhotosBody.curposition,
								dynamicPhotosBody.dynamicsPhotos,
								dynamicPhotosBody.changeType);
				break;
			}
			case READYTOSHARE: {
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, (Uri) msg.obj);
				startActivity(shareIntent);
				break;
			}
			case GETPHOTOINFO_FAILED: {
				break;
			}
			case UPDATAUI: {
				// New likes from other screens are inserted at the top of the grid.
				photos_url_list.add(0, (DynamicsPhotos) msg.obj);
				adapter.notify(isQueryEnded);
				if (photos_url_list.size() == 0) {
					EmptyView.setVisibility(View.VISIBLE);
				} else {
					EmptyView.setVisibility(View.GONE);
				}
				MyApplication.getInstance().homeCallbackTo(0, null);
				break;
			}
			case CANCELPRAISESUCCFROMOTHER: {
				// msg.obj is the list's own matching object, found in onDynamicsInfoChanged, so
				// this remove finds it.
				photos_url_list.remove((DynamicsPhotos) msg.obj);
				adapter.notify(isQueryEnded);
				if (photos_url_list.size() == 0) {
					EmptyView.setVisibility(View.VISIBLE);
				} else {
					EmptyView.setVisibility(View.GONE);
				}
				MyApplication.getInstance().homeCallbackTo(0, null);
				break;
			}
			}
		}
	};

	@Override
	public void onDynamicsInfoChanged(int curposition,
			DynamicsPhotos dynamicsPhotos, int changeType) {
		// changeType 3 inserts an item, 4 removes the first item with the same dynamicId, and 0
		// either removes or inserts according to the new isPraise value. Other values are ignored.
		switch (changeType) {
		case 3: {
			Message msg = new Message();
			msg.what = UPDATAUI;
			msg.obj = dynamicsPhotos;
			handler.sendMessage(msg);
			break;
		}
		case 4:
			for (int i = 0; i < photos_url_list.size(); ++i) {
				DynamicsPhotos mDynamicsPhotos = photos_url_list.get(i);
				if (mDynamicsPhotos.dynamicId == dynamicsPhotos.dynamicId) {
					Message msg = new Message();
					msg.what = CANCELPRAISESUCCFROMOTHER;
					msg.obj = mDynamicsPhotos;
					handler.sendMessage(msg);
					break;
				}
			}
			break;
		case 0: {
			// Example: a photo unliked elsewhere arrives with isPraise 0; the list copy with the
			// same dynamicId gets that flag and is removed. A nonzero isPraise inserts the
			// incoming object at the top.
			if (dynamicsPhotos.isPraise == 0) {
				for (int i = 0; i < photos_url_list.size(); ++i) {
					DynamicsPhotos mDynamicsPhotos = photos_url_list.get(i);
					if (mDynamicsPhotos.dynamicId == dynamicsPhotos.dynamicId) {
						mDynamicsPhotos.isPraise = dynamicsPhotos.isPraise;
						Message msg = new Message();
						msg.what = CANCELPRAISESUCCFROMOTHER;
						msg.obj = mDynamicsPhotos;
						handler.sendMessage(msg);
						break;
					}
				}
			} else {
				Message msg = new Message();
				msg.what = UPDATAUI;
				msg.obj = dynamicsPhotos;
				handler.sendMessage(msg);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The comment, follow and browser callbacks do nothing in this fragment.
	 */
	@Override
	public void toComment(int dynamicId) {

	}

	@Override
	public void toFollow(String userId, int isLike) {

	}

	@Override
	public void toPictureBrowser(int curposition) {
	}
}

/*
 * Feeds a ListView whose first row is a search box above an auto-advancing image carousel, and
 * whose other rows each describe a channel; a long press on a channel row offers to follow or
 * unfollow it. The adapter takes a list of two lists: index 0 supplies the channel rows and index
 * 1 the carousel pictures. A single-thread scheduler, started by the constructor, posts a
 * page-advance message every five seconds to the handler, which moves the ViewPager captured when
 * the header row is inflated. Follow changes run on their own threads and report back through the
 * same handler, which either refreshes the list or shows a toast.
 */
package com.velvatra.honey.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvatra.honey.Activity_Channel_Dynamics;
import com.velvatra.honey.Activity_Channel_Search;
import com.velvatra.honey.R;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Fragment_channel_recommend_adapter extends BaseAdapter {
	/**
	 * Must hold at least two inner lists, because getCount and getChannelView read index 0 and the
	 * carousel reads index 1. The constructor replaces this default with the caller's own list, so
	 * the shuffling and isLike changes made here act on the caller's objects.
	 */
	private ArrayList<ArrayList<Channel>> arrayList=new ArrayList<ArrayList<Channel>>();
	
	private Context mContext;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private MyPagerAdapter pagerAdapter;
	
	private ViewPager viewPager;
	protected final int NEXT_PAGE = 1;
	private int currentItem = 0;// 当前页面
    private ScheduledExecutorService scheduledExecutorService;// 线程池，执行自动轮播
    /**
     * Starts true, so no page message is posted until start succeeds. PageTask reads it on the
     * scheduler thread each tick; pauseSchedule and startSchedule only flip it and leave the
     * executor running.
     */
    private boolean isScheduleStop=true;;
    private RelativeLayout.LayoutParams mLayoutParams;
    
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	
	/**
	 * Result codes for follow and unfollow. They differ from NEXT_PAGE (1), so one handler can
	 * tell carousel ticks from network replies.
	 */
	private final int REMOVE_SUCC=2;
	private final int REMOVE_FAILED=3;
	private final int ADD_SUCC=4;
	private final int ADD_FAILED=5;

	public Fragment_channel_recommend_adapter(Context context,
			ArrayList<ArrayList<Channel>> arrayList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.arrayList = arrayList;
		// Images are cached on disk only, scaled to the exact target size and decoded as RGB_565
		// (2 bytes per pixel), which keeps memory use low for a long list.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheInMemory(false).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The carousel is screen width by half that width, e.g. a screen 1080 wide gives 1080×540;
		// integer division drops the remainder for odd widths.
		mLayoutParams = new RelativeLayout.LayoutParams(
				Util.getscreenwidth(context), Util.getscreenwidth(context) / 2);
		start();
	}

	public void start() {
		  try {
	            // If creating or scheduling throws, the exception is swallowed and isScheduleStop
	            // keeps its previous value.
	            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
	            // 每间隔5秒显示一张
	            scheduledExecutorService.scheduleAtFixedRate(new PageTask(), 5, 5,
	                    TimeUnit.SECONDS);
	            isScheduleStop=false;
			} catch (Exception e) {
			}
	}
	/**
	 * Stops all further PageTask ticks but leaves the flag as it is; a later start creates a fresh
	 * executor.
	 */
	public void destory() {
		if (scheduledExecutorService != null)
			scheduledExecutorService.shutdown();
	}

	public void pauseSchedule() {
		isScheduleStop = true;
	}

	public void startSchedule(){
		isScheduleStop = false;
	}
	
	@Override
	public int getCount() {
		// One extra row for the header, e.g. 4 channels give 5 rows, with channel i shown at
		// position i+1.
		return arrayList.get(0).size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		return position == 0 ? TYPE_1 : TYPE_2;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int itemViewType = getItemViewType(position);
		if (convertView == null) {
			switch (itemViewType) {
			case TYPE_1:
				convertView = mInflater.inflate(
						R.layout.zy_fragment_channel_recommend_listcell_top,
						parent, false);
				holder = new ViewHolder();
				holder.editText1 = (EditText) convertView
						.findViewById(R.id.editText1);
				// The header's pager goes into a field rather than the holder so that PageTask,
				// the handler and getSearchView can all reach it; it stays null until the header
				// row is first inflated.
				viewPager = (ViewPager) convertView
						.findViewById(R.id.viewpager);
				convertView.setTag(holder);

				break;
			case TYPE_2:
				convertView = mInflater.inflate(
						R.layout.zy_fragment_channel_listcell, parent, false);
				holder = new ViewHolder();
				holder.main_layout = (RelativeLayout) convertView
						.findViewById(R.id.main_layout);
				// img
				holder.channel_icon = (ImageView) convertView
						.findViewById(R.id.channel_icon);
				holder.channel_dynamic_thumb = (ImageView) convertView
						.findViewById(R.id.channel_dynamic_thumb);

				// text
				holder.channel_name = (TextView) convertView
						.findViewById(R.id.channel_name);
				holder.channel_info = (TextView) convertView
						.findViewById(R.id.channel_info);
				holder.channel_info_photocount = (TextView) convertView
						.findViewById(R.id.channel_info_photocount);
				holder.channel_status = (TextView) convertView
						.findViewById(R.id.channel_status);

				// 其他
				holder.img_bottom = (ImageView) convertView
						.findViewById(R.id.img_bottom);
				holder.channel_oneself = (ImageView) convertView
						.findViewById(R.id.channel_oneself);
				holder.right_layout = (RelativeLayout) convertView
						.findViewById(R.id.right_layout);

				convertView.setTag(holder);

				break;
			}
		} else {
			switch (itemViewType) {
			case TYPE_1:
				holder = (ViewHolder) convertView.getTag();

				break;
			case TYPE_2:
				holder = (ViewHolder) convertView.getTag();

				// A recycled channel row may still have an image load pending for its old
				// position. Cancelling it keeps that late result from overwriting the new row's
				// icon or thumbnail.
				ImageLoader.getInstance().cancelDisplayTask(holder.channel_icon);
				ImageLoader.getInstance()
				.cancelDisplayTask(holder.channel_dynamic_thumb);
				break;
			}
		}

		switch (itemViewType) {
		case TYPE_1:
			getSearchView(holder);

			break;
		case TYPE_2:
			getChannelView(position, holder);
			break;
		}

		return convertView;
	}
	
	private void getChannelView(int position, ViewHolder holder) {
		holder.img_bottom.setVisibility(View.GONE);
		holder.right_layout.setVisibility(View.GONE);

		// Position 1 maps to channel 0, because position 0 is the header.
		final Channel mChannel = arrayList.get(0).get(position - 1);

		// 频道名称
		holder.channel_name.setText(mChannel.name);
		// 简介
		holder.channel_info.setText(mChannel.introduction);
		// 动态个数
		holder.channel_info_photocount.setText("已产生" + mChannel.photoCount
				+ "张图片");
		// 是否自己的
		holder.channel_oneself.setVisibility(mChannel.userId
				.equals(ResourceManager.mMyProfile.userId) ? View.VISIBLE
				: View.GONE);
		// 头像
		final String usericon_Uri = mChannel.iconUrl;
		ImageLoader.getInstance().displayImage(usericon_Uri,
				holder.channel_icon,options, null);

		// Passes the Channel itself as a Serializable extra under "channel". mContext must be an
		// Activity for the transition cast.
		holder.main_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						Activity_Channel_Dynamics.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("channel", mChannel);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.slide_in_from_right, android.R.anim.fade_out);

			}
		});

		// Passes the list position, not the channel index; the dialogs subtract 1 themselves.
		holder.main_layout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// isLike 0 offers to follow and 1 offers to unfollow; any other value shows no
				// dialog but still consumes the press.
				if(mChannel.isLike==0){
					addDialog(position);
				}else if(mChannel.isLike==1){
					deleteDialog(position);
				}

				// Returning true consumes the long press, so the click listener does not also open
				// the channel.
				return true;
			}
		});

	}

	private void getSearchView(ViewHolder holder) {

		holder.editText1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mContext.startActivity(new Intent(mContext,
							Activity_Channel_Search.class));
					((Activity) mContext).overridePendingTransition(
							R.anim.slide_in_from_right, android.R.anim.fade_out);
				}
				// Returning false lets the EditText still handle the touch after the search screen
				// is launched on finger-up.
				return false;
			}
		});

		viewPager.setLayoutParams(mLayoutParams);

		// With no banner channels, the pager gets no adapter and only takes up its space.
		if (arrayList.get(1).size() > 0) {

			// Each time the header row is bound, the banner list is reshuffled in place and a new
			// adapter is set, so the order changes and the carousel restarts at page 50.
			Collections.shuffle(arrayList.get(1)); // 随机打乱图片
			pagerAdapter = new MyPagerAdapter();
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(new MyPageChangeListener());

			// Starting at page 50 of an effectively endless count lets the user swipe backward as
			// well as forward.
			viewPager.setCurrentItem(50);// 设置ViewPager的初始页面

		}
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// 设置成最大，使用户看不到边界
			return Integer.MAX_VALUE;

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page object returned by instantiateItem is the ImageView itself, so an identity
			// check matches a page to its view.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			

			ImageView img = null;
			// Keeps the modulo below from dividing by zero when the banner list is empty. A blank
			// ImageView is still added so destroyItem has a view to remove.
			if (arrayList.get(1).size() == 0) {
				img = new ImageView(mContext);			
				container.addView(img);
			} else {
				// Wraps the page index onto the banner list, e.g. with 3 banners, page 50 shows
				// banner 2 and page 51 shows banner 0.
				int mposition = position % arrayList.get(1).size();

				img = new ImageView(mContext);

				final Channel mChannel = arrayList.get(1).get(mposition);
				ImageLoader.getInstance().displayImage(mChannel.pictureUrl,
						img, options);

				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								Activity_Channel_Dynamics.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("channel", mChannel);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
						((Activity) mContext)
								.overridePendingTransition(
										R.anim.slide_in_from_right,
										android.R.anim.fade_out);
					}
				});
				container.addView(img);
			}
			return img;
		}

	}
	/**
	 * Runs on the scheduler thread, so it never moves the pager directly; it only posts NEXT_PAGE
	 * for the handler to apply.
	 */
	private class PageTask implements Runnable {

        @Override
        public void run() {
        	// Locks on the header's pager object, which getView assigns when the header row is
        	// first inflated.
        	synchronized (viewPager) {
               if(!isScheduleStop)
                 //通知handler切换图片
                handler.sendEmptyMessage(NEXT_PAGE);
			}
         
        }

    }
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Tracks the page being shown, whether it came from a swipe or an automatic advance,
			// so the next NEXT_PAGE steps one past it.
			currentItem = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}
	
	
	 /**
	  * Created without an explicit Looper, so it binds to the thread that constructs the adapter.
	  * Paging, list refresh and toasts all run there, even when the message came from the
	  * scheduler or a network thread.
	  */
	 protected Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	                case NEXT_PAGE:
	                    // 切换到下一页
	                  viewPager.setCurrentItem(currentItem + 1);
	                  break;
	                case REMOVE_SUCC:
	    				// The worker thread has already changed isLike, so a redraw is enough to
	    				// show the new state.
	    				notifyDataSetChanged();
	    				break;
	    			case REMOVE_FAILED:
	    				Toast.makeText(mContext, "取消关注频道失败!", Toast.LENGTH_SHORT)
	    						.show();
	    				break;
	    			case ADD_SUCC:
	    				notifyDataSetChanged();
	    				break;
	    			case ADD_FAILED:
	    				Toast.makeText(mContext, "添加关注频道失败!", Toast.LENGTH_SHORT)
	    						.show();
	    				break;
	            }
        }
     };
	
     /**
 	 * 删除或添加时的提示
 	 */
 	protected void addDialog(final int position) {
 		// position counts the header row, so position-1 indexes the channel list.
 		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
 		builder.setTitle("添加关注");
 		builder.setMessage("是否要添加关注"+arrayList.get(0).get(position-1).name+"频道吗？");
 		
 		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 				// CommonUtils.followChannel runs on a new thread, and its boolean result goes to
 				// the handler as ADD_SUCC or ADD_FAILED.
 				new Thread() {
 					public void run() {
 						boolean flag = CommonUtils.followChannel(mContext,
 								ResourceManager.mMyProfile.userId,
 								arrayList.get(0).get(position-1).channelId);

 						if (flag) {
 							// Set only on success, so after a failed request the next long press
 							// still offers to follow.
 							arrayList.get(0).get(position-1).isLike=1;
 						}
 						Message msg = new Message();
 						msg.what = flag ? ADD_SUCC : ADD_FAILED;
 						handler.sendMessage(msg);
 					}
 				}.start();
 			}
 		});
 		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int which) {

 			}
 		});
 		
 		builder.create().show();
 	}

 	/**
 	 * Mirrors addDialog for unfollowing: the same position-1 indexing, removeFollowChannel on a
 	 * background thread, isLike reset to 0 on success, and REMOVE_SUCC or REMOVE_FAILED sent to
 	 * the handler.
 	 */
 	protected void deleteDialog(final int position) {
 		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
 		builder.setTitle("取消关注");
 		builder.setMessage("是否要取消关注"+arrayList.get(0).get(position-1).name+"频道吗？");
 		
 		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 				new Thread() {
 					public void run() {
 						boolean flag = CommonUtils.removeFollowChannel(mContext,
 								ResourceManager.mMyProfile.userId,
 								arrayList.get(0).get(position-1).channelId);

 						if (flag) {
 							arrayList.get(0).get(position-1).isLike=0;
 						}
 						Message msg = new Message();
 						msg.what = flag ? REMOVE_SUCC : REMOVE_FAILED;
 						handler.sendMessage(msg);
 					}
 				}.start();
 			}
 		});
 		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 			}
 		});
 		builder.create().show();
 	}

	/**
	 * One holder type serves both row layouts: the header fills only editText1, channel rows fill
	 * the rest, and the other layout's fields stay null.
	 */
	class ViewHolder {
		// 头部搜索框
		public EditText editText1;
		// 总布局
		public RelativeLayout main_layout;
		// 图片
		public ImageView channel_icon;
		public ImageView channel_dynamic_thumb;
		// 频道名
		public TextView channel_name;
		// 频道简介
		public TextView channel_info;
		// 图片数量
		public TextView channel_info_photocount;
		// 频道是否更新
		public TextView channel_status;
		// 是否自己创建的频道
		public ImageView channel_oneself;
		// 频道收藏+分享
		public RelativeLayout right_layout;
		// item底部图片
		public ImageView img_bottom;
	}
}

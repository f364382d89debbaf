package com.velvatra.honey.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import com.velvatra.honey.Activity_Channel;
import com.velvatra.honey.Activity_Channel_Create_Check;
import com.velvatra.honey.Activity_Channel_Dynamics;
import com.velvatra.honey.Activity_Channel_ExamineFailed;
import com.velvatra.honey.R;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.util.ArrayList;

public class Fragment_Channel_adapter extends BaseAdapter
{
	private Context mContext;
	
	private LayoutInflater mInflater;
	
	private final int TYPE_1 = 0;
	
	private final int TYPE_2 = 1;
	
	private ArrayList<Channel> channel_list;
	private DisplayImageOptions options;
	private String coverUrl = "";
	public Fragment_Channel_adapter(Context context, ArrayList<Channel> list)
	{
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		channel_list = list;
		
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(false).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	// 第一行为顶部封面，其余为频道
	@Override
	public int getCount()
	{
		return channel_list.size() + 1;
	}
	
	@Override
	public Object getItem(int position)
	{
		return position;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		
		return position == 0 ? TYPE_1 : TYPE_2;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		int itemViewType = getItemViewType(position);
		if (convertView == null)
		{
			switch (itemViewType)
			{
				case TYPE_1:
					convertView = mInflater.inflate(R.layout.zy_fragment_channel_listcell_top, parent, false);
					holder = new ViewHolder();
					holder.channel_top_img = (ImageView) convertView.findViewById(R.id.channel_top_img);
					holder.tocreate_txt = (TextView) convertView.findViewById(R.id.tocreate_txt);
					holder.editText1 = (EditText) convertView.findViewById(R.id.editText1);
					holder.search_layout = (RelativeLayout) convertView.findViewById(R.id.search_layout);
					convertView.setTag(holder);
					break;
				case TYPE_2:
					convertView = mInflater.inflate(R.layout.zy_fragment_channel_listcell, parent, false);
					holder = new ViewHolder();
					holder.main_layout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
					holder.channel_icon = (ImageView) convertView.findViewById(R.id.channel_icon);
					holder.channel_dynamic_thumb = (ImageView) convertView.findViewById(R.id.channel_dynamic_thumb);
					holder.channel_name = (TextView) convertView.findViewById(R.id.channel_name);
					holder.channel_info = (TextView) convertView.findViewById(R.id.channel_info);
					holder.channel_info_photocount = (TextView) convertView
							.findViewById(R.id.channel_info_photocount);
					holder.channel_status = (TextView) convertView.findViewById(R.id.channel_status);
					holder.img_bottom = (ImageView) convertView.findViewById(R.id.img_bottom);
					holder.channel_oneself = (ImageView) convertView.findViewById(R.id.channel_oneself);
					holder.red_dot = (ImageView) convertView.findViewById(R.id.red_dot);
					convertView.setTag(holder);
					break;
				default:
					break;
			}
		}
		else
		{
			// 减少findViewById的次数，提高效率
			switch (itemViewType)
			{
				case TYPE_1:
					holder = (ViewHolder) convertView.getTag();
					break;
				case TYPE_2:
					holder = (ViewHolder) convertView.getTag();
					ImageLoader.getInstance().cancelDisplayTask(holder.channel_icon);
					ImageLoader.getInstance().cancelDisplayTask(holder.channel_dynamic_thumb);
					break;
				default:
					break;
			}
			
		}
		
		// 填充数据
		switch (itemViewType)
		{
			case TYPE_1:
				getSearchView(holder);
				break;
			case TYPE_2:
				getChannelView(position, holder);
				break;
			default:
				break;
		}
		
		return convertView;
	}
	
	private void getChannelView(final int position, ViewHolder holder)
	{
		if (position == channel_list.size())
		{
			holder.img_bottom.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.img_bottom.setVisibility(View.GONE);
		}
		holder.channel_info.setVisibility(View.GONE);
		final Channel mChannel = channel_list.get(position - 1);
		String iconUrl = mChannel.iconUrl;
		ImageLoader.getInstance().displayImage(iconUrl, holder.channel_icon, options);
		holder.channel_name.setText(mChannel.name);
		holder.channel_info_photocount.setText("已产生" + mChannel.photoCount + "张图片");
		holder.channel_oneself.setVisibility(mChannel.userId.equals(ResourceManager.mMyProfile.userId) ? View.VISIBLE
				: View.GONE);
		if (mChannel.status == 0)
		{
			holder.channel_status.setVisibility(View.VISIBLE);
			holder.channel_status.setText("审核中");
			holder.channel_dynamic_thumb.setVisibility(View.GONE);
			
		}
		else if (mChannel.status == 1)
		{
			holder.channel_status.setVisibility(View.GONE);
			holder.channel_dynamic_thumb.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mChannel.thumbUrl, holder.channel_dynamic_thumb, options);
			
		}
		else if (mChannel.status == 2)
		{
			holder.channel_status.setVisibility(View.VISIBLE);
			holder.channel_status.setText("审核\n未通过");
			holder.channel_dynamic_thumb.setVisibility(View.GONE);
		}
		
		// 红点的计算
		SharedPreferences sp = mContext.getSharedPreferences("reddot", Context.MODE_PRIVATE);
		String updateTime = sp.getString(mChannel.channelId + "", "none");
		if (mChannel.photoCount == 0)
		{
			holder.red_dot.setVisibility(View.GONE);
			
		}
		else
		{
			if (!updateTime.equals("none") && updateTime.equals(mChannel.updateTime))
			{
				holder.red_dot.setVisibility(View.GONE);
			}
			else
			{
				holder.red_dot.setVisibility(View.VISIBLE);
			}
		}
		
		holder.main_layout.setTag(holder.red_dot);
		holder.main_layout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				ImageView red_dot = (ImageView) v.getTag();// 优化了的findviewbyId
				if (mChannel.status == 0)
				{
					return;
				}
				else
				{
					if (mChannel.status == 1)
					{
						red_dot.setVisibility(View.GONE);
						SharedPreferences sp = mContext.getSharedPreferences("reddot",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(mChannel.channelId + "", mChannel.updateTime);
						editor.commit();
						
						Intent intent = new Intent(mContext, Activity_Channel_Dynamics.class);
						
						Bundle bundle = new Bundle();
						bundle.putSerializable("channel", mChannel);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right,
								android.R.anim.fade_out);
						
					}
					else if (mChannel.status == 2)
					{
						Intent intent = new Intent(mContext, Activity_Channel_ExamineFailed.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("channel", mChannel);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right,
								android.R.anim.fade_out);
					}
					
				}
			}
		});
		holder.main_layout.setOnLongClickListener(new View.OnLongClickListener()
		{
			
			@Override
			public boolean onLongClick(View v)
			{
				if (mChannel.status == 1)
				{
					deleteDialog(position);
				}
				return false;
			}
		});
	}
	
	private void getSearchView(ViewHolder holder)
	{
		holder.search_layout.setVisibility(View.GONE);
		ViewGroup.LayoutParams mImageViewLayoutParams = holder.channel_top_img.getLayoutParams();
		mImageViewLayoutParams.height = Util.getscreenwidth(mContext) / 2;
		holder.channel_top_img.setLayoutParams(mImageViewLayoutParams);
		String url = coverUrl != null ? coverUrl : "";
		ImageLoader.getInstance().displayImage(url, holder.channel_top_img,
				options);
		holder.channel_top_img.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				mContext.startActivity(new Intent(mContext, Activity_Channel.class));
				((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
			}
		});
		
		holder.tocreate_txt.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				mContext.startActivity(new Intent(mContext, Activity_Channel_Create_Check.class));
				((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
			}
		});
		
	}
	
	public class ViewHolder
	{
		// item_top
		// item_search
		public ImageView channel_top_img;
		
		public EditText editText1;
		
		public RelativeLayout search_layout;
		
		public TextView tocreate_txt;
		
		// item_normal
		public RelativeLayout main_layout;// 主体
		
		public ImageView channel_icon;
		
		public ImageView channel_dynamic_thumb;
		
		public TextView channel_name;
		
		public TextView channel_info;
		
		public TextView channel_info_photocount;// 已产生张图片
		
		public TextView channel_status;
		
		public ImageView img_bottom;
		
		public ImageView channel_oneself;
		
		public ImageView red_dot;
		
	}
	
	protected void deleteDialog(final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("取消关注");
		builder.setMessage("是否要取消关注" + channel_list.get(position - 1).name + "频道吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				new Thread()
				{
					@Override
					public void run()
					{
						boolean flag = CommonUtils.removeFollowChannel(mContext,
								ResourceManager.mMyProfile.userId,
								channel_list.get(position - 1).channelId);
						
						Message msg = new Message();
						msg.what = flag ? REMOVE_SUCC : REMOVE_FAILED;
						msg.obj = channel_list.get(position - 1);
						handler.sendMessage(msg);
					}
					
				}.start();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		});
		builder.create().show();
		
	}
	
	protected Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case REMOVE_SUCC:
					Channel mChannel = (Channel) msg.obj;
					channel_list.remove(mChannel);
					notifyDataSetChanged();
					break;
				case REMOVE_FAILED:
					Toast.makeText(mContext, "取消关注频道失败!", 0).show();
					break;
				
				default:
					break;
			}
		}
	};
	
	private final int REMOVE_SUCC = 0;
	
	private final int REMOVE_FAILED = 1;
	
	public void notify(String url) {
		coverUrl = url == null ? "" : url;
		notifyDataSetChanged();
	}
	
}

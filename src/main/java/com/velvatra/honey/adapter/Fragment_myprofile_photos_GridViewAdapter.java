/*
 * Feeds a grid of photo thumbnails whose square cell size the constructor derives once from the
 * screen width and two thumbnail dimensions. While more photos may still arrive, getCount pads the
 * list with disabled placeholder cells so the grid always ends in a blank row, and getView runs a
 * loading animation in one cell of that row. Calling notify(true) drops the padding and redraws
 * the grid. Photo cells load through the shared ImageLoader, and inside Activity_Home the last
 * cell is taller and shows a bottom image.
 */
package com.velvatra.honey.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvatra.honey.Activity_Home;
import com.velvatra.honey.R;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.Util;

import java.util.ArrayList;

public class Fragment_myprofile_photos_GridViewAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private int columnWidth = 0;
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	private AbsListView.LayoutParams mImageViewLayoutParams;
	private AbsListView.LayoutParams mImageViewLayoutParams_01;
	private Context mcontext;
	/**
	 * -1 marks the action bar height as unresolved; getView reads it from the theme once and
	 * caches it, or stores 0 when the theme has none.
	 */
	private int mActionBarHeight = -1;
	
	private ArrayList<DynamicsPhotos> photos_url_list;
	
	private int screen_w;
	
	private int numColumns = 0;
	
	/**
	 * While this is false, getCount adds placeholder cells.
	 */
	private boolean isQueryEnded = false;
	
	private DisplayImageOptions options;
	
	public Fragment_myprofile_photos_GridViewAdapter(Context context,ArrayList<DynamicsPhotos> mlist,boolean isQueryEnded) {
		mInflater = LayoutInflater.from(context);
		photos_url_list = mlist;
		mcontext = context;
		this.isQueryEnded = isQueryEnded;
		screen_w = Util.getscreenwidth(mcontext);
		mImageThumbSize = mcontext.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mImageThumbSpacing = mcontext.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
		
		// Adding one spacing lets the last column go without a trailing gap: a 1080 px screen with
		// 100 px thumbnails and 4 px spacing gives screen_w 1084, numColumns 1084 / 104 = 10 and
		// columnWidth 108 - 4 = 104.
		screen_w+=mImageThumbSpacing;
		numColumns = (int) Math.floor(screen_w / (mImageThumbSize + mImageThumbSpacing));
        columnWidth = (screen_w / numColumns) - mImageThumbSpacing;
        
        mImageViewLayoutParams = new AbsListView.LayoutParams(columnWidth, columnWidth);
        // Taller variant used for cells that show img_bottom.
        mImageViewLayoutParams_01 = new AbsListView.LayoutParams(columnWidth, columnWidth+mcontext.getResources().getDimensionPixelSize(R.dimen.tabmenu_layout_height_topmargin));
        
        // RGB_565 decodes at two bytes per pixel instead of four; resetViewBeforeLoading blanks a
        // reused view before its new image arrives.
        options = new DisplayImageOptions.Builder()
      	.resetViewBeforeLoading(true)
      	.cacheInMemory(true) 
  		.cacheOnDisk(true)
  		.imageScaleType(ImageScaleType.EXACTLY)
  		.bitmapConfig(Bitmap.Config.RGB_565)
  		.build();
	}

	public int getCount() {
		int size = photos_url_list.size();
		// With 3 columns and 10 photos the last row holds 1 photo, so size is 10 + 6 - 1 = 15: two
		// cells fill that row and three form a blank row. 9 photos give 12, and an empty list
		// gives one blank row.
		if (!isQueryEnded) {
			int lastLineCount = photos_url_list.size() % numColumns;
			if (lastLineCount > 0) {
				 size = photos_url_list.size() + (numColumns*2) - lastLineCount;
			}else {
				 size = photos_url_list.size() + (numColumns);
			}
		}
		return  size;
	}
	
	public void notify(boolean isQueryEnded){
		this.isQueryEnded = isQueryEnded;
		notifyDataSetChanged();
	}

	public boolean isEnabled (int position){
		if (position  >= photos_url_list.size()) {
			return false;
		}else {
			return  super.isEnabled(position);
		}
	}
	
	/**
	 * Valid only for positions below the photo count.
	 */
	public Object getItem(int position) {
		return photos_url_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_myprofile_photos_gridcell, null);
			holder = new ViewHolder();
			holder.main_layout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
			holder.myprofile_photos_img = (ImageView) convertView.findViewById(R.id.myprofile_photos_img);
			holder.colorbg_img = (ImageView) convertView.findViewById(R.id.colorbg_img);
			holder.pro_txt = (TextView) convertView.findViewById(R.id.pro_txt);
			holder.loading_more_pro = (ImageView) convertView.findViewById(R.id.loading_more_pro);
			holder.img_bottom = (ImageView) convertView.findViewById(R.id.img_bottom);
			holder.img_media = (ImageView) convertView.findViewById(R.id.img_media);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Cancelling a recycled cell's pending load keeps its previous photo from landing
			// here.
			ImageLoader.getInstance().cancelDisplayTask(holder.myprofile_photos_img);
		}
		
		if (mActionBarHeight < 0) {
		    TypedValue tv = new TypedValue();
		    if (mcontext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
		        mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mcontext.getResources().getDisplayMetrics());
		    }
		    else {
		        // No actionbar style found
		        mActionBarHeight = 0;
		    }
		}
		
		holder.img_bottom.setVisibility(View.GONE);
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mActionBarHeight));
		convertView.setLayoutParams(mImageViewLayoutParams);
		
		
		ViewGroup.LayoutParams hp = holder.main_layout.getLayoutParams();
		hp.height = columnWidth;
		holder.main_layout.setLayoutParams(hp);
		
		if (position >=photos_url_list.size() ) {
			holder.myprofile_photos_img.setBackgroundColor(mcontext.getResources().getColor(R.color.nullcolor));
			holder.colorbg_img.setVisibility(View.GONE);
			holder.pro_txt.setVisibility(View.GONE);
			holder.img_media.setVisibility(View.GONE);
			holder.loading_more_pro.setVisibility(View.GONE);
			((AnimationDrawable) holder.loading_more_pro.getDrawable()).stop();
			ImageLoader.getInstance().displayImage("", holder.myprofile_photos_img);
			if (mcontext instanceof Activity_Home) {
				holder.img_bottom.setVisibility(View.VISIBLE);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mActionBarHeight));
				convertView.setLayoutParams(mImageViewLayoutParams_01);
			}
			
			// Chooses the spinner cell in the blank last row: its first cell for an even column
			// count, or its middle one for an odd count. For example, 3 columns and a count of 15
			// give 15 - 2 = 13, the middle of positions 12 to 14.
			if (numColumns%2==0) {
				 if (position == getCount()-numColumns) {
					holder.loading_more_pro.setVisibility(View.VISIBLE);
					((AnimationDrawable) holder.loading_more_pro.getDrawable()).start();
				 }
			}else {
				if (position == getCount()-(numColumns+1)/2) {
					holder.loading_more_pro.setVisibility(View.VISIBLE);
					((AnimationDrawable) holder.loading_more_pro.getDrawable()).start();
				}
			}
			
		}else  {
			holder.myprofile_photos_img.setBackgroundColor(mcontext.getResources().getColor(R.color.leftmenu_bg));
			if (mcontext instanceof Activity_Home) {
				// getCount equals the list size only after the query has ended, so this is the
				// final photo.
				if (getCount() == photos_url_list.size() && position == photos_url_list.size()-1) {
					holder.img_bottom.setVisibility(View.VISIBLE);
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mActionBarHeight));
					convertView.setLayoutParams(mImageViewLayoutParams_01);
				}
			}
			holder.loading_more_pro.setVisibility(View.GONE);
			((AnimationDrawable) holder.loading_more_pro.getDrawable()).stop();
			DynamicsPhotos mDynamicsPhotos = photos_url_list.get(position);
			holder.pro_txt.setVisibility(View.GONE);
			String str_ = "";
			// Prefers the thumbnail URL, falling back to the full picture when it is empty.
			if (mDynamicsPhotos.thumbUrl.length()>0) {
				str_ = mDynamicsPhotos.thumbUrl;
			}else {
				str_ = mDynamicsPhotos.pictureUrl;
			}
			ImageLoader.getInstance().displayImage(str_, holder.myprofile_photos_img,options,null);
			// Type 1 shows a movie badge and 0 hides it; any other value leaves the badge as the
			// reused cell had it.
			switch (mDynamicsPhotos.dynamicType) {
			case 0:
				holder.img_media.setVisibility(View.GONE);
				break;
			case 1:
				holder.img_media.setVisibility(View.VISIBLE);
				holder.img_media.setBackgroundResource(R.drawable.dynamictype_movie);
				break;

			default:
				break;
			}
		}
		return convertView;
	}
	
	/**
	 * Holds a cell's child views, looked up once per inflated view and reused through the view
	 * tag.
	 */
	class ViewHolder {
		public RelativeLayout main_layout;
		public ImageView myprofile_photos_img;
		public ImageView img_bottom;
		public ImageView img_media;
		public TextView pro_txt;
		public ImageView colorbg_img;
		public ImageView loading_more_pro;
	}
	
	class PostBody {
		public int position; // 位置
		public ProgressBar pro_bar;
		public TextView pro_txt;
		public DynamicsPhotos mDynamicsPhotos;
	}
}

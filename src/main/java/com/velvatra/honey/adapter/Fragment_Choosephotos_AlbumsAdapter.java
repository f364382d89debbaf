/*
 * Lists photo albums for the picker: each row shows an album's cover image, display name and
 * formatted picture count. The row at mCurposition is drawn with white text on the selected-menu
 * colour, and the other rows use selector-based colours and backgrounds. setCurposition moves that
 * highlight and redraws the list. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.velvatra.honey.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvatra.honey.R;
import com.velvatra.honey.imageview.LocalAlbumInfo;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Choosephotos_AlbumsAdapter extends BaseAdapter{

	private Context mcontext;
	private LayoutInflater mInflater;
    private List<LocalAlbumInfo> mList = new ArrayList<LocalAlbumInfo>();
	private DisplayImageOptions options;
	/**
	 * Index of the highlighted album, 0 by default. It is not bounds-checked; an index outside the
	 * list just leaves every row unhighlighted.
	 */
	private int mCurposition = 0;

	public Fragment_Choosephotos_AlbumsAdapter(Context mContext,
			List<LocalAlbumInfo> list) {
		mcontext = mContext;
		mInflater = LayoutInflater.from(mcontext);
		mList=list;
		options = new DisplayImageOptions.Builder()
        .resetViewBeforeLoading(true)
        .cacheInMemory(false)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
	}
	
	/**
	 * notifyDataSetChanged makes every visible row redraw, so the old highlight is cleared and the
	 * new one applied.
	 */
	public void setCurposition(int curposition) {
		mCurposition = curposition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class ViewHolder {
		public ImageView ablum_img;
		public TextView album_txt;
		public TextView count_txt;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its holder stored in the tag. A recycled row reuses its holder
		// and cancels any cover load still pending for that ImageView, so an old album's image
		// cannot land on the reused row.
		if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_choosephotos_albums_cell, null);
            holder = new ViewHolder();
            holder.ablum_img = (ImageView)convertView.findViewById(R.id.ablum_img);
            holder.album_txt = (TextView)convertView.findViewById(R.id.album_txt);
            holder.count_txt = (TextView)convertView.findViewById(R.id.count_txt);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
			ImageLoader.getInstance().cancelDisplayTask(holder.ablum_img);
		}
		
		// Both branches reset the text colours and the background, because a recycled row may
		// still carry the other style.
		if(position == mCurposition){
			holder.album_txt.setTextColor(mcontext.getResources().getColor(R.color.white));
			holder.count_txt.setTextColor(mcontext.getResources().getColor(R.color.white));
			convertView.setBackgroundColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
		}else{
			holder.album_txt.setTextColor(mcontext.getResources().getColorStateList(R.color.leftmenu_username_textcolor_selector));
			holder.count_txt.setTextColor(mcontext.getResources().getColorStateList(R.color.leftmenu_textcolor_selector));
			convertView.setBackgroundResource(R.drawable.listview_leftmenu_selector);
		}
		
		LocalAlbumInfo mLocalAlbumInfo = mList.get(position);
		// The cover is loaded from the album's icon_path as a file URI and scaled with
		// ImageScaleType.EXACTLY.
		ImageLoader.getInstance().displayImage(
				"file://" + mLocalAlbumInfo.icon_path, holder.ablum_img,
				options);
		holder.album_txt.setText(mLocalAlbumInfo.displayName);
		// The total_count string resource is used as a format pattern, with the album's
		// picturecount as its only argument.
		String picturecount=String.format(mcontext.getString(R.string.total_count), mLocalAlbumInfo.picturecount);
		holder.count_txt.setText(picturecount);
		return convertView;
	}

}

/*
 * Backs a photo-picking grid in which each cell shows one file from photoslist as a thumbnail.
 * Each cell has a check area that toggles the file in selectedList and a cover that opens the file
 * in PictureBrowserforSingle. A thumbnail is read from a per-file image in a local album cache
 * folder when one exists; otherwise the source file is loaded and a copy made by Util.decodeImage
 * is saved on a background thread. The hosting Activity_Choosephotos is told to start, retitle or
 * finish its action mode as the selection count changes. With showCamera set, position 0 is drawn
 * as a camera tile.
 */
package com.velvatra.honey.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velvatra.honey.Activity_Choosephotos;
import com.velvatra.honey.PictureBrowserforSingle;
import com.velvatra.honey.R;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;

import java.io.File;
import java.util.List;

public class Fragment_ChoosephotosAdapter extends BaseAdapter {

	private Context mcontext;
	private List<File> photoslist;
	private LayoutInflater mInflater;

	private DisplayImageOptions options;
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	private AbsListView.LayoutParams mImageViewLayoutParams;

	/**
	 * The caller's list is kept by reference, so the add and remove calls in the click handler
	 * change the caller's selection directly.
	 */
	private List<File> selectedList;
	/**
	 * Replaced in the constructor by maxlimit. When the selection holds this many files, a further
	 * pick shows a toast instead of adding.
	 */
	private int MAXSELECTSIZE = 8;
	/**
	 * -1 means the action bar height has not been resolved yet. getView resolves it once and then
	 * reuses it.
	 */
	private int mActionBarHeight = -1;
	/**
	 * When true, position 0 is the camera tile, and taps on it call startCamera instead of
	 * selecting or previewing.
	 */
	private boolean showCamera;

	public Fragment_ChoosephotosAdapter(Context context,
			List<File> photoslist, List<File> mselectedList,boolean showCamera,int maxlimit) {
		super();
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		this.photoslist = photoslist;
		this.selectedList = mselectedList;
		this.MAXSELECTSIZE=maxlimit;
		this.showCamera=showCamera;
		// 获取图片展示控件的宽高
		{
			mImageThumbSize = mcontext.getResources().getDimensionPixelSize(
					R.dimen.image_thumbnail_size);
			mImageThumbSpacing = mcontext.getResources()
					.getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
			// The column count is how many thumbnail-plus-spacing slots fit across the screen. For
			// example, a width of 1080 px with a 100 px thumbnail and 8 px spacing gives 1080 /
			// 108 = 10 columns. The column width is then 1080 / 10 - 8 = 100, and that becomes the
			// height of every cell.
			int numColumns = (int) Math.floor(Util.getscreenwidth(mcontext)
					/ (mImageThumbSize + mImageThumbSpacing));
			int columnWidth = (Util.getscreenwidth(mcontext) / numColumns)
					- mImageThumbSpacing;
			mImageViewLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, columnWidth);
		}
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheInMemory(false)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return photoslist.size();
	}

	@Override
	public Object getItem(int position) {
		return photoslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Holds the cell's views. A new holder is filled from the cell on every getView call, so it is
	 * not stored on the view.
	 */
	class ViewHolder {
		ImageView camera_img;
		ImageView imageView;
		ImageView imageItem_cover;
		RelativeLayout camera_layout;
		ImageView select_layout;
		public ImageView check_icon;
		public RelativeLayout check_layout;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.fragment_choosephotos_cell, null);
		}
		// Resolves the theme's actionBarSize into pixels only on the first call. If the theme does
		// not define that attribute, the height is 0.
		if (mActionBarHeight < 0) {
			TypedValue tv = new TypedValue();
			if (mcontext.getTheme().resolveAttribute(
					android.R.attr.actionBarSize, tv, true)) {
				mActionBarHeight = TypedValue.complexToDimensionPixelSize(
						tv.data, mcontext.getResources().getDisplayMetrics());
			} else {
				mActionBarHeight = 0;
			}

		}
		ViewHolder holder = new ViewHolder();
		holder.camera_img = (ImageView) convertView
				.findViewById(R.id.camera_img);
		holder.imageView = (ImageView) convertView.findViewById(R.id.imageItem);
		holder.camera_layout = (RelativeLayout) convertView
				.findViewById(R.id.camera_layout);
		holder.select_layout = (ImageView) convertView
				.findViewById(R.id.select_layout);
		holder.imageItem_cover = (ImageView) convertView
				.findViewById(R.id.imageItem_cover);
		holder.select_layout = (ImageView) convertView
				.findViewById(R.id.select_layout);
		holder.check_icon=(ImageView) convertView.findViewById(R.id.check_icon);
		holder.check_layout=(RelativeLayout) convertView.findViewById(R.id.check_layout);
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, mActionBarHeight));
		// Gives every cell the height computed in the constructor.
		convertView.setLayoutParams(mImageViewLayoutParams);
		// The camera tile hides the check area and the photo view. Every other cell shows them and
		// hides the camera layout.
		if (this.showCamera&&position == 0) {
			holder.check_layout.setVisibility(View.GONE);
			holder.camera_layout.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.GONE);
			holder.camera_img.setImageResource(R.drawable.fragment_choosephotos_camera);
		} else {
			holder.check_layout.setVisibility(View.VISIBLE);
			holder.camera_layout.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.VISIBLE);
		}

		// A null or missing file skips image loading. The selection styling and click handlers
		// below are still applied to it.
		final File file = photoslist.get(position);
		if (file != null && file.exists()) {
			final String albumCacheDir = ResourceManager.IMAGE_CACHE_DIR
					+ "/LocalAlbumCache";
			String path = file.getAbsolutePath();
			if(!new File(albumCacheDir).exists()){
				new File(albumCacheDir).mkdirs();
			}
			
			// The cache file name is the md5 of the cache folder plus "/" plus the source path.
			// The same key is used when the thumbnail is saved in onLoadingComplete, so later
			// calls find it here.
			final String thumbpath=albumCacheDir + "/" + Util.md5(albumCacheDir + "/"
					+ file.getAbsolutePath());
			//如果该图片有专门生成的专辑图
			if(new File(thumbpath).exists()){
				path=thumbpath;
			}
			ImageLoader.getInstance().displayImage("file://"+path, holder.imageView,
					options,
					new ImageLoadingListener() { // 监听图片加载的过程，主要使用到了其中的onLoadingComplete成功回调

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, final Bitmap loadedImage) {
							// Runs only when no cached thumbnail exists yet. The decode and save
							// run on a new thread, and the save uses the same md5 key as
							// thumbpath.
							if (!new File(thumbpath).exists()) {
								new Thread() {
									public void run() {
										Util.saveAlbumBitmap(
												Util.decodeImage(loadedImage,
														180), 
												Util.md5(albumCacheDir
														+ "/"
														+ file.getAbsolutePath()));
									}
								}.start();
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});

			
		}
		
		
		// Selection is decided by List.contains, which uses File.equals, so two File objects with
		// the same path count as the same photo. A selected cell gets a half-transparent white
		// cover and the selected check icon.
		if(!selectedList.contains(file)){
			holder.imageItem_cover.setBackgroundResource(0);
			holder.check_icon.setBackgroundResource(R.drawable.fragment_choosephotos_cell_noselected);
		}else{
			holder.imageItem_cover.setBackgroundResource(R.color.white_half_aphla);
			holder.check_icon.setBackgroundResource(R.drawable.fragment_choosephotos_cell_selected);
		}
		// The position and the two views are stored as tags, so the click handler updates this
		// cell's own views rather than views captured from another call.
		holder.check_layout.setTag(position);
		holder.check_layout.setTag(R.id.imageItem_cover, holder.imageItem_cover);
		holder.check_layout.setTag(R.id.check_icon, holder.check_icon);
		holder.check_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 ImageView imageItem_cover = (ImageView) v.getTag(R.id.imageItem_cover);
				 ImageView check_icon=(ImageView) v.getTag(R.id.check_icon);
				// Every branch below casts mcontext to Activity_Choosephotos, so the adapter must
				// be built with that activity as its context.
				int mposition = (Integer) v.getTag();
				if (showCamera&&mposition == 0) {
					((Activity_Choosephotos) mcontext).startCamera();
				} else {
					File file = photoslist.get(mposition);
					// Removing a file clears its cover and icon. When the count drops to 0 the
					// action mode is finished; otherwise its title is set to the new count.
					if (selectedList.contains(file)) {
						selectedList.remove(file);
						imageItem_cover
								.setBackgroundResource(0);
						check_icon.setBackgroundResource(R.drawable.fragment_choosephotos_cell_noselected);
						if (selectedList.size()==0) {
							((Activity_Choosephotos)mcontext).finishActionMode();
						}
						((Activity_Choosephotos)mcontext).setTitleforActionMode(selectedList.size()+"");
					} else {
						// With a limit of 8 and 8 files already selected, a ninth tap only shows
						// the toast and adds nothing.
						if(selectedList.size()==MAXSELECTSIZE){
							Toast.makeText(mcontext, mcontext.getResources().getString(R.string.maxtochoosephotos), Toast.LENGTH_SHORT).show();
						}else{
							selectedList.add(file);
							imageItem_cover
									.setBackgroundResource(R.color.white_half_aphla);
							check_icon.setBackgroundResource(R.drawable.fragment_choosephotos_cell_selected);
							// The first file selected starts the action mode, and every addition
							// updates its title to the current count.
							if (selectedList.size()==1) {
								((Activity_Choosephotos)mcontext).startActionMode();
							}
							((Activity_Choosephotos)mcontext).setTitleforActionMode(selectedList.size()+"");
						}
					}
				}
			}
		});
		holder.imageItem_cover.setTag(position);
		// Tapping the cover of a photo opens PictureBrowserforSingle with the file's absolute
		// path, marked as a local file. On the camera tile, the tap starts the camera instead.
		holder.imageItem_cover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int mposition = (Integer) v.getTag();
				if (showCamera&&mposition == 0) {
					((Activity_Choosephotos) mcontext).startCamera();
				} else {
					Intent intent = new Intent(mcontext,
							PictureBrowserforSingle.class);
					intent.putExtra(PictureBrowserforSingle.LOCALURIKEY, true);
					intent.putExtra(PictureBrowserforSingle.URLKEY, photoslist
							.get(mposition).getAbsolutePath());
					mcontext.startActivity(intent);

				}
			}
		});

		return convertView;
	}

}

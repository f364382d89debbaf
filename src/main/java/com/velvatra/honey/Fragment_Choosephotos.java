/*
 * Loads every device image from MediaStore on a background thread, groups the images into albums
 * by directory, and shows them in a grid with an album list that slides in from the right. Worker
 * threads fill staging lists (allList, albums_tempList, tempList) and post a message. The handler
 * then copies those lists into the adapter-backed arrayList and albumsList and refreshes the
 * views. Album 0 is a built "all photos" entry. When selection ends, the chosen files are added to
 * ResourceManager.bitmapsList and the host activity is finished. initView reads showCamera and
 * MAXSELECTSIZE, so setMaxSelectSize has to run before onCreateView.
 */
package com.velvatra.honey;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velvatra.honey.adapter.Fragment_ChoosephotosAdapter;
import com.velvatra.honey.adapter.Fragment_Choosephotos_AlbumsAdapter;
import com.velvatra.honey.common.FileComparator;
import com.velvatra.honey.common.LocalPhotoInfo;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.customview.AnimationController;
import com.velvatra.honey.imageview.ImageCommon;
import com.velvatra.honey.imageview.LocalAlbumInfo;
import com.velvatra.honey.imageview.PhotoFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 类描述：选择照片，获取本地图片，可以按相册浏览并复选，
 * 选择完成后把选中的文件放到ResourceManager.bitmapsList队列里。
 */
public class Fragment_Choosephotos extends Fragment_Common {

	private View rootView;
	/**
	 * Backs the grid adapter. Only the handler replaces its contents.
	 */
	public List<File> arrayList=new ArrayList<File>();
	/**
	 * Passed by reference to the grid adapter. selected_over reads it and clearSelected empties
	 * it.
	 */
	public List<File> selectedList=new ArrayList<File>();
	/**
	 * Filled by getAlbumPhotos and copied into arrayList on GETPHOTOS_SUCC.
	 */
	public List<File> tempList=new ArrayList<File>();//暂时存放相册中的文件
	
	public List<LocalAlbumInfo> albumsList=new ArrayList<LocalAlbumInfo>();
	/**
	 * Staging list for albums, built on the worker thread. Index 0 is the all-photos entry.
	 */
	public List<LocalAlbumInfo> albums_tempList=new ArrayList<LocalAlbumInfo>();
	
	private GridView photo_grideview;
	private Fragment_ChoosephotosAdapter adapter;
	private int MAXSELECTSIZE=1;
	
	private ListView albums_listview;
	/**
	 * 0 means the all-photos entry.
	 */
	private int mCurposition=0;//当前选中的相册,默认为0
	private Fragment_Choosephotos_AlbumsAdapter album_adapter;
	private AnimationController animationController;
	private ImageView masklayer_img;
	private int anim_duration=150;
	private boolean showCamera=true;//是否显示拍照
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_choosephotos, container, false);
		initView();
		getPhotos();
		return rootView;
	}

	public void setMaxSelectSize(boolean ShowCamera,int maxSelectSize) {
		this.showCamera=ShowCamera;
		this.MAXSELECTSIZE=maxSelectSize;
	}

	private void initView() {
		
		animationController=new AnimationController();
		
		photo_grideview=(GridView)rootView.findViewById(R.id.photo_grideview);
		
		adapter=new Fragment_ChoosephotosAdapter(getActivity(), arrayList, selectedList,showCamera,MAXSELECTSIZE);
		photo_grideview.setAdapter(adapter);
		
		//对gridview滑动时的优化
		photo_grideview.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, false));
		
		albums_listview=(ListView)rootView.findViewById(R.id.albums_listview);
		album_adapter=new Fragment_Choosephotos_AlbumsAdapter(getActivity(), albumsList);
		
		albums_listview.setAdapter(album_adapter);
		albums_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				// Tapping the album already shown does nothing, and the list stays open.
				if(position==mCurposition){
					return;
				}
				
				hideAlbums();
				
				mCurposition=position;
				album_adapter.setCurposition(mCurposition);
				// Index 0 reuses the already-loaded allList instead of scanning again.
				if(mCurposition==0){
					handler.sendEmptyMessage(GETALLPHOTOS_SUCC);
				}else{
					LocalAlbumInfo mLocalAlbumInfo=albumsList.get(position);
					// Runs on the main thread, so the directory listing happens synchronously
					// inside the click.
					getAlbumPhotos(mLocalAlbumInfo);
				}
				
			}
		});
		
		masklayer_img=(ImageView)rootView.findViewById(R.id.masklayer_img);
		masklayer_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideAlbums();
			}
		});
		
	}
	
	/**
	 * Rebuilds tempList from one directory. If listFiles returns null, for example when the path
	 * is not a readable directory, the grid shows only the optional camera cell.
	 */
	private void getAlbumPhotos(LocalAlbumInfo album) {
		tempList.clear();
		
		PhotoFilter filter = new PhotoFilter();
		
		File[] photos = null;
		photos=new File(album.path).listFiles(filter);
		
		if (photos != null) {
			for (int i = 0; i < photos.length; i++) {
				tempList.add(photos[i]);
			}
		}
		
		FileComparator.updateSort(tempList);
		// When showCamera is set, the null at index 0 fills the first grid cell; selected_over skips null entries.
		if(showCamera){
			tempList.add(0, null);
		}
		
		handler.sendEmptyMessage(GETPHOTOS_SUCC);
	}


	protected void selected_over() {
		
		//在新线程里把选中的图片加入队列
		new Thread() {

			public void run() {
				for (int i = 0; i < selectedList.size(); i++) {
					if (selectedList.get(i) != null) {
						String path = selectedList.get(i).getAbsolutePath();
						String uri = "file://" + path;
						LocalPhotoInfo mLocalPhotoInfo = new LocalPhotoInfo(path, uri,
								null);
						ResourceManager.bitmapsList.add(mLocalPhotoInfo);
					}
				}

				handler.sendEmptyMessage(DECODE_SUCC);

			};

		}.start();

	}
	
	/**
	 * 获取所有图片，按所在目录分成相册，第一个相册为所有图片
	 */
	public void getPhotos(){
		// The query has no projection or selection, so it returns all external images. If the
		// cursor is null, no message is posted and the grid stays empty.
		new Thread() {

			public void run() {

				ContentResolver cr = getActivity().getContentResolver();
				Cursor cur = cr.query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
		                null, 
		                null, null);
				
				if(cur!=null){
					albums_tempList.clear();
					// Placeholder for the all-photos entry. Its name, cover and count are filled
					// in after the loop.
					albums_tempList.add(new LocalAlbumInfo());
					allList.clear();
					
					int totalcount=0;
					
					try {
						// Only the map's directory keys are used. Each directory is listed again
						// with PhotoFilter, so album counts come from the file system and not from
						// the cursor.
						HashMap<String, LinkedList<String>> albumsMap=ImageCommon.getAlbumsInfo(1,cur);
						cur.close();
						for (Map.Entry<String, LinkedList<String>> entry : albumsMap.entrySet()) {
							
							LinkedList<String> paths=entry.getValue();
							if(paths!=null&&paths.size()>0){
								LocalAlbumInfo info=new LocalAlbumInfo();
								
								String albumpath=entry.getKey();
								
								if(albumpath!=null){
									
									PhotoFilter filter = new PhotoFilter();
									
									File[] photos=null;
									try {
										// Directories that fail to list or have no matching files
										// are skipped, and their exceptions are ignored.
										photos=new File(albumpath).listFiles(filter);
										if(photos!=null&&photos.length>0){
											info.displayName=new File(albumpath).getName();
											info.path=albumpath;
											info.picturecount=String.valueOf(photos.length);
											// The first listed file becomes the album cover.
											info.icon_path=photos[0].getAbsolutePath();
											albums_tempList.add(info);
											totalcount=totalcount+photos.length;
											for (int i = 0; i < photos.length; i++) {
												allList.add(photos[i]);
											}
										}
										
									} catch (Exception e) {
										
									}
								}
							}
						}
						
						if(cur!=null){
							cur.close();
						}
					} catch (Exception e) {
						if(cur!=null){
							cur.close();
						}
					}
					// The all-photos cover is the first real album's cover. With no real albums,
					// it stays unset.
					if(albums_tempList.size()>1){
						albums_tempList.get(0).icon_path=albums_tempList.get(1).icon_path;//相册第一张图为默认展现所有相册的提取图
					}
					// getString needs the fragment to be attached, so a fixed text is used
					// otherwise.
					if(isAdded()){
						albums_tempList.get(0).displayName=getString(R.string.allphotos);
					}else{
						albums_tempList.get(0).displayName="所有图片";
					}
					// Sum of the per-album counts. For example, albums of 3 and 5 photos give "8".
					albums_tempList.get(0).picturecount=String.valueOf(totalcount);
					FileComparator.updateSort(allList);
					// The null at index 0 is the camera cell in the grid.
					if(showCamera){
						allList.add(0, null);
					}
					handler.sendEmptyMessage(GETALLPHOTOS_SUCC);
				}
				

			}

		}.start();
		
		
	}
	

	 protected final int GETALLPHOTOS_SUCC=0;
	 protected final int GETPHOTOS_SUCC=1;
	 protected final int DECODE_SUCC=2;
	 /**
	  * Applies the results posted by the worker threads. arrayList and albumsList are changed only
	  * here.
	  */
	 protected Handler handler = new Handler() {

	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	 
	            switch (msg.what) {
	                case GETALLPHOTOS_SUCC:
	                	
	                	// Resets to all-photos, because this message follows both the initial load
	                	// and a tap on album 0.
	                	mCurposition=0;
	                	
	                	arrayList.clear();
						arrayList.addAll(allList);
						adapter.notifyDataSetChanged();
						
						// albumsList is refreshed only on this path, so the album list appears
						// after the first load finishes.
						albumsList.clear();
						albumsList.addAll(albums_tempList);
						album_adapter.setCurposition(mCurposition);
						break;
	                case GETPHOTOS_SUCC:
	                	
						arrayList.clear();
						arrayList.addAll(tempList);
						adapter.notifyDataSetChanged();
						
						// albumsList is unchanged here. This notify redraws the album list after
						// setCurposition.
						album_adapter.notifyDataSetChanged();
						break;
	                case DECODE_SUCC:
	                	
	                	// getActivity can be null if the fragment detached before the worker
	                	// thread finished.
	                	if(getActivity()!=null&&(Activity_Choosephotos)getActivity()!=null){
							((Activity_Choosephotos)getActivity()).finishthis();
						}
						break;
	            }
	        }
	    };
	    
	    /**
	     * Chooses show or hide from the album list's current visibility.
	     */
	    protected void topmenu_control(){
	    	if(albums_listview.isShown()){
	    		hideAlbums();
	    	}else{
	    		showAlbums();
	    	}
	    }
	    
	    private void showAlbums(){
	    	animationController.fadeIn(masklayer_img, anim_duration, 0);
	    	animationController.rightIn(albums_listview, anim_duration, 0);
	    }
	    
	    private void hideAlbums(){
	    	animationController.fadeOut(masklayer_img, anim_duration, 0);
	    	animationController.rightOut(albums_listview, anim_duration, 0);
	    }
	    
	    @Override
		public void onResume() {
			super.onResume();
			
		}

		/**
		 * Notifies the adapter only when something was actually removed.
		 */
		protected void clearSelected() {
			if(selectedList.size()>0){
				selectedList.clear();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public boolean onBackPressed() {
			if(albums_listview.isShown()){
				hideAlbums();
				return true;
			}
			return false;
		}
	    

	    /**
	     * Filled by the getPhotos thread and copied into arrayList on GETALLPHOTOS_SUCC.
	     */
	    public List<File> allList=new ArrayList<File>();

}

/*
 * Publishes a user post to the server as a multipart POST on a background thread: text fields from
 * the Feed, an encoded user id, and an optional channel, location and JPEG picture. Upload
 * progress from the entity flows through publishProgress to the listener and an optional
 * ProgressBar. On a reply with resp_code 0 it updates the stored profile and a one-time task,
 * copies the server's ids and URLs back into the same Feed, and moves the local video into the
 * cache under a hashed name. onPostExecute then passes that Feed to onComplete.
 */
package com.velvatra.honey.httpUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvatra.honey.common.AES;
import com.velvatra.honey.common.CustomMultipartEntity;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.MapUtils;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.db.TasksDB;
import com.velvatra.honey.db.UserProfileDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 发布动态
 */
public class HttpMultipartPost_createDynamic extends AsyncTask<String, Integer, String> {

	/**
	 * Byte length of the whole multipart body, set just before sending; the progress callback
	 * divides by it.
	 */
	private long totalSize;
	private TextView pro_txt;

	/** 当前用户ID */
	private String userId;
	
	private UploadFileProgressListener mListener;
	private Feed mFeed;
	private Context mcontext;
	
	/** 上传视频用于显示进度 */
	private ProgressBar mBar; 
	
	/**
	 * @param context 
	 * @param mFeed 动态
	 * @param _bmp 上传的图片
	 * @param mTextView 进度显示
	 * @param mBar 视频进度
	 * @param mListener 进度监听
	 */
	public HttpMultipartPost_createDynamic(Context context,Feed mFeed , Bitmap _bmp , TextView mTextView, ProgressBar mBar,UploadFileProgressListener mListener) {
		this.mcontext = context;
		// Read once here from the shared profile, so it belongs to the user logged in when the
		// task was built.
		userId = ResourceManager.mMyProfile.userId;
		
		this.bmp = _bmp ;
		this.mFeed = mFeed ;
		
		this.pro_txt = mTextView;
		this.mBar = mBar;
		
		this.mListener = mListener;
	}

	protected void onPreExecute() {
		
	}

	private Bitmap bmp;

	@Override
	protected String doInBackground(String... params) {
		String serverResponse = null;
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
				+ "HC_APPClient/createDynamic.action");
		try {
			// The callback runs on the worker thread while the body is written; the listener's
			// onProgress is called from onProgressUpdate on the UI thread.
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, null,
					Charset.forName("UTF-8"),
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							publishProgress((int) ((num / (float) totalSize) * 100));

						}
					});
			
			// tId is sent as AES.getTId returns it, while userId is encoded with this profile tId;
			// both read shared state at send time.
			String tId = ResourceManager.mMyProfile.tId;
			
			//tId
			multipartContent.addPart("tId",new StringBody(AES.getTId(),Charset.forName("UTF-8")));
			
			// 用户ID
			multipartContent.addPart("userId",new StringBody(AES.encode(tId, userId),Charset.forName("UTF-8")));
			
			// 内容
			multipartContent.addPart("introduction",new StringBody(mFeed.content,Charset.forName("UTF-8")));
			
			// 是否允许评论
			multipartContent.addPart("isComment",new StringBody(new StringBuilder().append(mFeed.isComment).toString(),Charset.forName("UTF-8")));
			
			//showType
			multipartContent.addPart("showType",new StringBody(new StringBuilder().append(mFeed.showType).toString(),Charset.forName("UTF-8")));
			
			//dynamicType
			multipartContent.addPart("dynamicType",new StringBody(new StringBuilder().append(mFeed.dynamicType).toString(),Charset.forName("UTF-8")));

			//视频地址
			multipartContent.addPart("mediaUrl",new StringBody(new StringBuilder().append(mFeed.mediaUrl).toString(),Charset.forName("UTF-8")));
			
			//水印
			multipartContent.addPart("watermark",new StringBody(new StringBuilder().append(mFeed.watermark).toString(),Charset.forName("UTF-8")));
			
			//频道ID
			if(mFeed.channel.channelId != 0) {
				// A channelId of 0 means none, so the part is left out.
				multipartContent.addPart("channelId",new StringBody(new StringBuilder().append(mFeed.channel.channelId).toString(),Charset.forName("UTF-8")));
			}
			
	        //经度
	        if(MapUtils.aMapLocation != null) {
	        	// Coordinates are sent only when a location fix is stored in the shared MapUtils
	        	// field; otherwise both parts are omitted.
	        	multipartContent
				.addPart(
						"longitude",
						new StringBody(new StringBuilder().append(MapUtils.aMapLocation.getLongitude()).toString(),
								Charset.forName("UTF-8")));
		        
	        	//纬度
	        	multipartContent
				.addPart(
						"latitude",
						new StringBody(new StringBuilder().append(MapUtils.aMapLocation.getLatitude()).toString(),
								Charset.forName("UTF-8")));
	        	Log.e(">>>>aMapLocation", new StringBuilder().append(MapUtils.aMapLocation.getLongitude()).append(">>>").append(MapUtils.aMapLocation.getLatitude()).toString());
	        }
			
			//picture
			try {
				// A picture that fails to compress is logged and skipped, so the post still goes
				// out without pictureData.
				if(this.bmp != null) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// JPEG at quality 80, named android.jpg in the part.
					this.bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					ByteArrayBody bab = new ByteArrayBody(bos.toByteArray(),"android.jpg");
					multipartContent.addPart("pictureData", bab);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			// Must be read after the last addPart and before execute, since transferred() divides
			// by it; for example, 30000 of 120000 bytes sent publishes 25.
			totalSize = multipartContent.getContentLength();
			
			// Send it
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000); 
			// Connects and socket reads each time out after 10 seconds.
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000); 
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			// Only a 200 with resp_code 0 is a success; onPostExecute reports anything else as a
			// failure.
			if(response.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(response.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				if(resultCode == 0) {
					//上传完成
					
					//检查任务1007是否已完成
					if(TasksDB.instance().queryTaskCompleteStatus(1007) == 0) {
						//更新任务状态
						TasksDB.instance().updateTaskCompleteStatus(1007, 1);
						// Task 1007 is completed only while its stored status is still 0, so the
						// dialog appears once; the home screen in front shows it, on the main thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								MyApplication.getInstance().homeCallbackTo(1007, null);
							}
						});
					}
					// Counts the new post: a zero or negative count becomes 1, otherwise it grows
					// by one, so 3 becomes 4; the profile is then saved.
					if(ResourceManager.mMyProfile.photoCount <= 0) {
						ResourceManager.mMyProfile.photoCount = 1;
					} else {
						ResourceManager.mMyProfile.photoCount = ResourceManager.mMyProfile.photoCount + 1;
					}
					UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);
					
					//动态ID
					mFeed.dynamicId = json.getInt("dynamicId");
					//小图地址
					mFeed.thumbUrl = json.getString("thumbUrl");
					//大图地址
					mFeed.pictureUrl = json.getString("pictureUrl");
					//视频地址
					mFeed.mediaUrl = json.getString("mediaUrl");
					// The server took the post: only this reply makes onPostExecute report it done.
					serverResponse = strResult;
					
					// 重命名本地视频
					File mediaLocalFile = new File(mFeed.moviePth);
					// mediaUrl was just replaced by the server's value, so the cached file name is
					// the md5 of that URL and can be found again from the feed. Any exception here
					// is caught after serverResponse was set, so the post still counts as done.
					if (mediaLocalFile.exists()) {
						// Creates the cache folder when it is absent, since renameTo does not make
						// parent directories.
						if (!new File(ResourceManager.VIDEO_CACHE_DIR).exists()) {
							new File(ResourceManager.VIDEO_CACHE_DIR).mkdirs();
						}
						File f = new File(ResourceManager.VIDEO_CACHE_DIR + "/"+ Util.md5(mFeed.mediaUrl));
						mediaLocalFile.renameTo(f);
						
						// 清理缓存
						cleanCaches();
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, releasing the client's connections whether the post succeeded or
			// threw.
			httpClient.getConnectionManager().shutdown();
		}
		
		// The server's reply after a success, else null; the results travel through mFeed.
		return serverResponse;
	}
	
	/**
	 * 清理缓存
	 */
	private void cleanCaches() {
		// Deletes the app's video folder on external storage on its own thread, so the task's
		// result does not wait for it.
		new Thread() {
			@Override
			public void run() {
				// 缓存目录
				File cacheFolder = new File(Environment.getExternalStorageDirectory()
						+ "/Android/data/" + mcontext.getPackageName()
						+ "/video");
				// 删除操作
				Util.deleteFileOrDirectory(cacheFolder);
			}
		}.start();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if(mListener != null) {
			// Runs on the UI thread with the percentage computed in transferred(); the same value
			// drives both the listener and the bar.
			mListener.onProgress(progress[0]);
		}
		
		if(this.mBar != null) {
			this.mBar.setProgress(progress[0]);
		}
	}

	/**
	 * onComplete is called after a success; a refusal, an error status or an exception calls
	 * onFailed.
	 */
	protected void onPostExecute(String result) {
		if(mListener!=null) {
			if(result != null)
				mListener.onComplete(mFeed);
			else
				mListener.onFailed();
		}
		if(pro_txt != null) {
			// The text view is hidden for every outcome, success or not.
			pro_txt.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onCancelled() {
		// Only the listener hears of a cancel; the text view and bar keep their state.
		if(mListener!=null) {
			mListener.onCancelled();
		}
	}

	
	/**
	 * onComplete receives the same Feed passed to the constructor, now filled with the server's
	 * ids and URLs.
	 */
	public interface UploadFileProgressListener{
		
		/** 进度变化 */
		void onProgress(int value);
		
		/** 完成 */
		void onComplete(Feed mFeed);
		
		/** 失败 */
		void onFailed();
		
		/** 取消成功 */
		void onCancelled();

	}
}

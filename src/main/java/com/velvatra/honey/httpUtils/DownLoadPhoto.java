/*
 * Downloads one image over HTTP GET on a background thread, decodes it to a Bitmap, and shows it
 * in an optional ImageView. The URL comes from the constructor, not from execute's arguments.
 * While bytes arrive, readStream turns the count loaded into a percentage that doInBackground
 * publishes, and onProgressUpdate writes it into the pro_txt label inside the optional progress
 * view. onPostExecute then hides that view, hands the bitmap, possibly null, to the listener, and
 * sets the image.
 */
package com.velvatra.honey.httpUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.honey.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadPhoto extends AsyncTask<String, Integer, Bitmap> {

	private ImageView mImageView;
	private DownLoadProgressListener mListener; 
	private View mpro_view;
	private TextView pro_txt;
	
	private String url = "";
	
	
	/**
	 * 下载图片，并显示在mImageView上
	 * @param photourl 图片路径
	 * @param mImageView 容器
	 * @param mView 进度栏板块
	 * @param mListener 进度监听
	 */
	public DownLoadPhoto(Context context, String photourl, ImageView mImageView, View mView, DownLoadProgressListener mListener) {
		this.url = photourl;
		this.mImageView = mImageView;
		if(mView != null) {
			this.mpro_view = mView;
			// The progress view must contain a TextView with id pro_txt; it shows a loading label
			// until the first percentage replaces it.
			pro_txt = (TextView) this.mpro_view.findViewById(R.id.pro_txt);
			pro_txt.setText("读取中");
		}
		this.mListener = mListener;
	}

	protected void onPreExecute() {
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bm =null;
		
		try {
			
			// Shows 0% before the connection opens.
			publishProgress(0);

	        byte[] data = getImage(url,new InputStreamProgressListener(){

				@Override
				public void onProgress(float progressValue, long bytesLoaded,long bytesTotal) {
					publishProgress((int)progressValue);
				}} );

	        // When the status is not HTTP_OK, getImage returns null, so reading length here throws
	        // and the outer catch leaves bm null.
	        int length = data.length;
	        BitmapFactory.Options opts = new BitmapFactory.Options();  
            try {
            	bm = BitmapFactory.decodeByteArray(data, 0, length, opts);  
            } catch(OutOfMemoryError err) {  
            	err.printStackTrace();
                bm = null;  
            }  
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bm;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		if(pro_txt != null) {
			pro_txt.setText(String.valueOf(progress[0]) + "%");
		}
	}

	protected void onPostExecute(Bitmap result) {
		if(mpro_view != null) {
			this.mpro_view.setVisibility(View.INVISIBLE);
		}
		if(mListener!=null) {
			// Called even when result is null, so listeners must handle a failed download.
			mListener.onComplete(result);
		}
		if(mImageView != null && result != null) {
			mImageView.setImageBitmap(result);
		}
	}
	
	@Override
	protected void onCancelled() {
		if(mListener!=null) {
			mListener.onCancelled();
		}
	}
	
	/**
	 *从url下载图片 
	 */
	public byte[] getImage(String path,InputStreamProgressListener mListener) throws Exception {
         URL url = new URL(path);
         HttpURLConnection httpURLconnection = (HttpURLConnection) url.openConnection();
         try {
         httpURLconnection.setRequestMethod("GET");
         httpURLconnection.setReadTimeout(6 * 1000);
         // -1 when the server sends no Content-Length, in which case no progress is reported.
         int totalLen = httpURLconnection.getContentLength();
         //通过输入流获取图片数据
         byte[] bytes = null;
         if(httpURLconnection.getResponseCode() == HttpURLConnection.HTTP_OK ){
         InputStream inputStream = httpURLconnection.getInputStream();
         try {
         bytes = readStream(inputStream,totalLen,mListener);//获得图片的二进制数据        
         } finally {
          inputStream.close();
         }
         }
         return bytes;
         } finally {
         httpURLconnection.disconnect();
         }
     }

	/**
	 * 将输入流转换成byte[]数组
	 */
	
	 public byte[] readStream(InputStream inputStream,int mTotalSize,InputStreamProgressListener mListener) throws Exception {
         long mBytesLoaded = 0;
         ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
         byte[] buffer = new byte[1024];
         int len = 0;
         while( (len=inputStream.read(buffer)) != -1 ){
             outputStream.write(buffer, 0, len);
             mBytesLoaded = mBytesLoaded + len ;
             
             // Example: 512 of 2048 bytes gives 0.25, reported as 25; with no Content-Length the
             // size is -1 and the check below suppresses the callback.
             float pro = mBytesLoaded * 1.0f/mTotalSize;
             if(mListener != null && mTotalSize > 0){
              mListener.onProgress((int)(pro * 100), mBytesLoaded, mTotalSize);
             }
         }
         outputStream.close();
         inputStream.close();

         return outputStream.toByteArray();
	 }
	 
	
	/**
	 * Receives progress from readStream as a whole percentage passed in the float parameter, with
	 * the bytes so far and the declared size.
	 */
	public interface InputStreamProgressListener{
		/**
		 * @param progressValue 进度值
		 * @param bytesLoaded 已下载值
		 * @param bytesTotal 文件大小
		 */
		void onProgress(float progressValue, long bytesLoaded, long bytesTotal);
	}
}

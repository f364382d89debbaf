/*
 * Uploads one bitmap as a JPEG in a multipart POST on a background thread and reports the server's
 * thumbnail and full-size URLs. The listener is called from doInBackground, so its onProgress,
 * onComplete and onException run on the worker thread. The percentage text in the optional
 * progress view is updated on the UI thread, and the view is hidden when the task ends.
 */
package com.velvatra.honey.httpUtils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.velvatra.honey.R;
import com.velvatra.honey.common.CustomMultipartEntity;
import com.velvatra.honey.common.MainParameter;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 上传文件
 */
public class HttpMultipartPost_uploadFile extends AsyncTask<String, Integer, String> {

	private long totalSize;
	private View mpro_view;
	private TextView pro_txt;

	private UploadFileProgressListener mListener;
	/**
	 * Filled by a successful reply: index 0 holds thumbUrl and index 1 pictureUrl.
	 */
	private String[] photoUrls;
	
	/**
	 * @param _bmp 上传的图片
	 * @param mView 显示进度的view 为 null 则不显示
	 * @param mListener 加载进度监听
	 */
	public HttpMultipartPost_uploadFile(Bitmap _bmp,View mView,UploadFileProgressListener mListener) {
		this.bmp = _bmp ;
		if(mView != null) {
			this.mpro_view = mView;
			pro_txt = (TextView) mView.findViewById(R.id.pro_txt);
		}
		photoUrls = new String[2];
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
				+ "HC_APPClient/uploadFile.action");
		try {
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// Each chunk is reported twice: directly to the listener on the worker
							// thread and through publishProgress to the text label.
							mListener.onProgress((int) ((num / (float) totalSize) * 100));
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					});

			//picture
			try {
				if(this.bmp != null) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					this.bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					
					ByteArrayBody bab = new ByteArrayBody(bos.toByteArray(),
							"android.jpg");
					multipartContent.addPart("pictureData", bab);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Unlike the post task, a compression failure stops the upload and ends in
				// onException.
				throw e;
			}

			// Set after the picture part is added and before execute, so transferred() divides by
			// the full body length.
			totalSize = multipartContent.getContentLength();
			
			// Send it
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000); 
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000); 
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			if(response.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(response.getEntity());
				System.out.println(strResult);
				JSONObject json = new JSONObject(strResult);
				int resultCode = json.getInt("resp_code");
				// Only a 200 reply with resp_code 0 calls onComplete; any other status or code
				// calls no listener method.
				if(resultCode == 0) {
					photoUrls[0] = json.getString("thumbUrl");
					photoUrls[1] = json.getString("pictureUrl");
					
					mListener.onComplete(photoUrls);
				}
		
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Covers network, JSON and missing-key errors alike.
			mListener.onException();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		// Never assigned, so onPostExecute always receives null; results reach the caller only
		// through the listener.
		return serverResponse;
	}
	

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if(pro_txt != null) {
			pro_txt.setText(String.valueOf(progress[0]) + "%");
		}
	}

	protected void onPostExecute(String result) {
		if(mpro_view != null) {
			// INVISIBLE keeps the progress view's space in the layout.
			this.mpro_view.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void onCancelled() {
		mListener.onCancelled();
	}


	
	public interface UploadFileProgressListener{
		
		/** 进度变化 */
		void onProgress(int value);
		
		/**
		 * 完成
		 * @param photoUrls [0]小图地址 ， [1]大图地址
		 */
		void onComplete(String[] photoUrls);
		
		/** 失败 */
		void onException();
		
		/** 取消成功 */
		void onCancelled();

	}
}

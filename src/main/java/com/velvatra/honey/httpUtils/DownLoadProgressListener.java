/*
 * Callbacks a caller supplies to DownLoadPhoto; it calls onComplete and onCancelled.
 */
package com.velvatra.honey.httpUtils;

import android.graphics.Bitmap;

public interface DownLoadProgressListener {
	
	/** 进度变化 */
	void onProgress(int value);

	/** 完成 */
	void onComplete(Bitmap bmp);

	/** 失败 */
	void onException();

	/** 取消成功 */
	void onCancelled();

}

/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent. The update service is not
 * rebuilt here: a check finds no update. Like the SDK's network check, the answer comes later on
 * the main thread, to the listener set at that time, with status 1 (no update).
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Checks for a newer version of the app.
 */
public class UmengUpdateAgent {
	/** Status of a check that found no update. */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	/**
	 * Starts a check; the listener set by then hears STATUS_NO_UPDATE.
	 */
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = updateListener;
				if (listener != null) {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	/** Whether the SDK shows its own dialog for an update; no update is ever found here. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}
}

/*
 * Runs as a started Android service that sends a heartbeat to the server about once a minute on a
 * background thread, but only while the network is flagged as up, and meanwhile listens for
 * connectivity changes. The receiver registered in onCreate keeps the shared
 * ResourceManager.isNetConnected flag in step with the active network and rebroadcasts each
 * change. The loop reads that flag before each heartbeat. onStartCommand starts the loop only when
 * isRunning is false, and onDestroy clears it so the loop ends.
 */
package com.velvatra.honey;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.db.UserProfileDB;
import com.velvatra.honey.httpUtils.CommonUtils;

/**
 * 定时发送心跳包给服务器,同时监测网络状态
 */
public class Service_NetAndOnlineStatus extends Service implements Runnable {

	private Thread mThread;
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registered in onCreate holds only this action, so connectivity changes
			// are the only broadcasts handled here.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.e("mark", "网络状态已经改变");
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				// A null active network means there is no connection at all, so it is treated the
				// same as an unavailable one.
				if (info != null && info.isAvailable()) {
					// 判断当前网络类型
					if (info.getType() == ConnectivityManager.TYPE_WIFI) {
						Log.e("....wifi....", "网络状态为WIFI");
					} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						Log.e("....MOBILE....", "网络状态为MOBILE");
					}
					ResourceManager.isNetConnected = true;

				} else {
					Log.e("mark", "没有可用网络");
					ResourceManager.isNetConnected = false;
				}
				// Sent on every change, whether connected or not, so listeners for
				// MYCHATMANAGER_ACTION can re-read isNetConnected; the extra marks the broadcast
				// as coming from this check.
				Intent mIntent = new Intent(MainParameter.MYCHATMANAGER_ACTION);
				mIntent.putExtra("isFromNetCheck", true);
				context.sendBroadcast(mIntent);
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		// Clearing the flag lets the worker loop exit, but only after its current sleep of up to a
		// minute has finished.
		isRunning = false;
	}

	private volatile boolean isRunning = false;

	@Override
	public void run() {
		while (isRunning) {
			try {
				if (ResourceManager.isNetConnected) {
					sendHeartbeatPackage();
					Log.e("Service_UpdateOnlineStatus", ".......................");
				}
				// 60,000 ms between checks; the sleep runs whether or not a heartbeat was sent,
				// and any exception is caught below, so the loop goes round again while isRunning
				// holds.
				Thread.sleep(1000 * 60);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The flag guard makes repeated start requests reuse the running loop instead of spawning
		// a second thread.
		if (!isRunning) {
			isRunning = true;
			mThread = new Thread(this);
			mThread.start();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void sendHeartbeatPackage() {
		try {
			// When no profile is cached, one is filled from the local database using the stored
			// login user id and cached for later heartbeats.
			if (ResourceManager.mMyProfile == null) {
				UserProfile profile = new UserProfile();
				String loginUserId = SharedPreferencesUtils.getLoginUserId(getApplicationContext());
				UserProfileDB.instance().queryUserProfile(loginUserId, profile);
				ResourceManager.mMyProfile = profile;
			}
			if (ResourceManager.mMyProfile != null) {
				CommonUtils.heartBeat(getApplicationContext(), ResourceManager.mMyProfile.userId);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

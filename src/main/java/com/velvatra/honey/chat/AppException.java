/*
 * Logs the full stack trace of any uncaught throwable and then kills the app's own process. A
 * single lazily created instance serves as the handler.
 */
package com.velvatra.honey.chat;

import android.util.Log;

 public class AppException implements Thread.UncaughtExceptionHandler {

	private static AppException instance;
	private String tag = "AppException";

	private AppException() {
	}

	public static AppException getInstance() {
		if (instance == null)
			instance = new AppException();
		return instance;
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(tag, Log.getStackTraceString(ex));
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

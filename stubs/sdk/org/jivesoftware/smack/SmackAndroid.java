/*
 * Stand-in for org.jivesoftware.smack.SmackAndroid of Smack's Android build, which the Smack 4.0.7
 * JVM jars used here do not contain. On Android it prepares Smack for the device (DNS resolver,
 * connectivity receiver, the debugger that writes to Android's log); the JVM jars need only the
 * debugger, so init names the stand-in de.measite.smack.AndroidDebugger as Smack's debugger class
 * (unless one is set already), hands out the one instance for the application, and onDestroy lets
 * it go.
 */
package org.jivesoftware.smack;

import android.content.Context;

/**
 * Android setup of Smack.
 */
public class SmackAndroid {
	private static SmackAndroid sSmackAndroid;

	private SmackAndroid() {
	}

	public static synchronized SmackAndroid init(Context context) {
		if (sSmackAndroid == null) {
			if (System.getProperty("smack.debuggerClass") == null)
				System.setProperty("smack.debuggerClass", "de.measite.smack.AndroidDebugger");
			sSmackAndroid = new SmackAndroid();
		}
		return sSmackAndroid;
	}

	public synchronized void onDestroy() {
		if (sSmackAndroid == this) {
			sSmackAndroid = null;
		}
	}
}

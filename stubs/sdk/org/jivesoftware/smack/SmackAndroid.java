/*
 * Stand-in for org.jivesoftware.smack.SmackAndroid of Smack's Android build, which the Smack 4.0.7
 * JVM jars used here do not contain. On Android it prepares Smack for the device (DNS resolver,
 * connectivity receiver); the JVM jars need none of that, so init only hands out the one instance
 * for the application and onDestroy lets it go.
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

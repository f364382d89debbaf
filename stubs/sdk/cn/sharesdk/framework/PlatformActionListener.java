/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener: the answer to a platform
 * action (share, sign-in user info, follow). Sign-in and share services are not rebuilt here; the
 * stand-in platforms answer onError.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Outcome of a platform action.
 */
public interface PlatformActionListener {
	public void onComplete(Platform platform, int action, HashMap<String, Object> res);

	public void onError(Platform platform, int action, Throwable t);

	public void onCancel(Platform platform, int action);
}

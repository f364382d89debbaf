/*
 * Stand-in for ShareSDK's SinaWeibo platform (Sina Weibo). Its service is not rebuilt here: share and
 * sign-in answer the listener with onError (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/**
 * The Sina Weibo platform.
 */
public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
	}

	@Override
	public String getName() {
		return NAME;
	}
}

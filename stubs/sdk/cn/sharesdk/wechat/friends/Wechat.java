/*
 * Stand-in for ShareSDK's Wechat platform (WeChat friends). Its service is not rebuilt here: share and
 * sign-in answer the listener with onError (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * The WeChat friends platform.
 */
public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat() {
	}

	@Override
	public String getName() {
		return NAME;
	}
}

/*
 * Stand-in for ShareSDK's WechatMoments platform (WeChat Moments). Its service is not rebuilt here: share and
 * sign-in answer the listener with onError (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/**
 * The WeChat Moments platform.
 */
public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	public WechatMoments() {
	}

	@Override
	public String getName() {
		return NAME;
	}
}

/*
 * Stand-in for ShareSDK's QQ platform (QQ). Its service is not rebuilt here: share and
 * sign-in answer the listener with onError (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

/**
 * The QQ platform.
 */
public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ() {
	}

	@Override
	public String getName() {
		return NAME;
	}
}

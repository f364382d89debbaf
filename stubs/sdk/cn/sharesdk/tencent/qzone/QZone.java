/*
 * Stand-in for ShareSDK's QZone platform (QQ Zone). Its service is not rebuilt here: share and
 * sign-in answer the listener with onError (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

/**
 * The QQ Zone platform.
 */
public class QZone extends Platform {
	public static final String NAME = "QZone";

	public QZone() {
	}

	@Override
	public String getName() {
		return NAME;
	}
}

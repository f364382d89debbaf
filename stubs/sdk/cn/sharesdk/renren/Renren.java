/*
 * Stand-in for ShareSDK's Renren platform (Renren). Its service is not rebuilt here: share and
 * sign-in answer the listener with onError (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.renren;

import cn.sharesdk.framework.Platform;

/**
 * The Renren platform.
 */
public class Renren extends Platform {
	public static final String NAME = "Renren";

	public Renren() {
	}

	@Override
	public String getName() {
		return NAME;
	}
}

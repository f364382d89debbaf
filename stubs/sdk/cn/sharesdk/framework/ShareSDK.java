/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK. Sign-in and share services are not
 * rebuilt here: initSDK/stopSDK have no configuration or session to load or end, and getPlatform
 * hands out the stand-in platform of that name, whose actions answer onError.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Entry point of the share SDK.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/**
	 * The platform named name (a platform class's NAME), or null for an unknown name.
	 */
	public static Platform getPlatform(Context context, String name) {
		if (name == null) {
			return null;
		}
		switch (name) {
		case Wechat.NAME:
			return new Wechat();
		case WechatMoments.NAME:
			return new WechatMoments();
		case QQ.NAME:
			return new QQ();
		case QZone.NAME:
			return new QZone();
		case SinaWeibo.NAME:
			return new SinaWeibo();
		case Renren.NAME:
			return new Renren();
		default:
			return null;
		}
	}
}

/*
 * Shares a sticker's picture through ShareSDK by building share parameters from the sticker and
 * the current user's profile, choosing the platform from shareToType, then attaching the caller's
 * listener and starting the share.
 */
package com.velvatra.honey.common;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import zy.com.youmi.honey.common.Sticker;

public class ShareUtils {
    /**
     * Sticker and ResourceManager.mMyProfile must be non-null, since both are dereferenced; the
     * caller learns the outcome only through listener.
     */
    public static void shareStickerTo(Context context,final Sticker sticker,int shareToType, PlatformActionListener listener){
        ShareSDK.initSDK(context);

        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(4);
        shareParams.setText("这个贴纸用在照片上真是美美哒，快进来看看吧！");
        shareParams.setImageUrl(sticker.pictureUrl);
        // 1 means WeChat Moments; any other type goes to QZone
        if(shareToType!=1) {
            shareParams.setTitle("逗萌贴纸分享!");
            // Types other than 1 put the link in titleUrl, while type 1 puts the same link in url.
            shareParams.setTitleUrl("http://www.stickershare.example/share/sharePaster.html?pasterId=" + sticker.pasterId + "&userId=" + ResourceManager.mMyProfile.userId);
        }else {
            shareParams.setTitle("这个贴纸用在照片上真是美美哒，快进来看看吧！");
            shareParams.setUrl("http://www.stickershare.example/share/sharePaster.html?pasterId=" + sticker.pasterId + "&userId=" + ResourceManager.mMyProfile.userId);
        }


        String platformName = "WechatMoments";
        // Repeats the earlier test so the parameters match the platform; for example, shareToType
        // 2 gets the QZone title, titleUrl and QZone.NAME.
        if(shareToType!=1) {
            platformName = QZone.NAME;
        }

        Platform platform = ShareSDK.getPlatform(context, platformName);

        platform.setPlatformActionListener(listener);
        platform.share(shareParams);
    }
}

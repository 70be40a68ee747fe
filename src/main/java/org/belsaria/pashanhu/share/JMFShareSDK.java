/*
 * Static entry point for sharing. init configures the Umeng share SDK with each platform's keys,
 * registers the app with the WeChat SDK, and builds the UmengShare instance that the three share
 * methods delegate to. Until init has run, those share methods do nothing. Activities forward
 * their activity results here so the Umeng SDK receives what platform apps return.
 */
package org.belsaria.pashanhu.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

public class JMFShareSDK {
    /**
     * Null until init runs. Each share method checks it and returns silently while it is null.
     */
    private static UmengShare umengShare;

    public static void init(Application application) {
        UMShareAPI.get(application);
        PlatformConfig.setWeixin(ThirdAccountConstants.AppKey.WEIXIN, ThirdAccountConstants.AppSecret.WEIXIN);
        //新浪微博
        PlatformConfig.setSinaWeibo(ThirdAccountConstants.AppKey.WEIBO, ThirdAccountConstants.AppSecret.WEIBO);
        //QQ和Qzone
        PlatformConfig.setQQZone(ThirdAccountConstants.AppKey.QQ, ThirdAccountConstants.AppSecret.QQ);
        PlatformConfig.setDing(ThirdAccountConstants.AppKey.DINGDING);
        PlatformConfig.setAlipay(ThirdAccountConstants.AppKey.ALIPAY);

        // Redirect address the Umeng SDK uses for Sina Weibo authorisation.
        Config.REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
        // Lets the SDK send the user to an app store when the target platform's app is not
        // installed.
        Config.isJumptoAppStore = true;

        // The WeChat API is created and registered with the same app id, then passed through
        // UmengShare to its direct WeChat sender.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(application, ThirdAccountConstants.AppKey.WEIXIN, true);
        iwxapi.registerApp(ThirdAccountConstants.AppKey.WEIXIN);
        umengShare = new UmengShare(iwxapi);
    }

    public static void shareText(Activity activity, String text) {
        if (umengShare != null) {
            umengShare.shareText(activity, text);
        }
    }

    public static void shareLink(Activity activity, String link, String title, String description, Bitmap bitmap) {
        if (umengShare != null) {
            umengShare.shareLink(activity, link, title, description, bitmap);
        }
    }

    public static void shareImage(Activity activity, Bitmap bitmap, String description) {
        if (umengShare != null) {
            umengShare.shareImage(activity, bitmap, description);
        }
    }

    public static void onUmengShareActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Does not need init's umengShare; it fetches the Umeng API for the given activity and
        // forwards the result to it.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }
}

// Stand-in for Umeng share (com.umeng.socialize 6.x): third-party sign-in. Signing in goes through the
// platform's own app (WeChat, QQ, Weibo), which is not here; the stand-in answers the authorisation and the
// profile itself with an identity of its own for each platform (uid/openid, token, name), the same each
// time, so that an id bound to an account signs in again. Sharing (ShareAction) still needs the app.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    static final int ACTION_AUTHORIZE = 0;
    static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_GET_PROFILE, listener);
    }

    /** Nothing is pending: no sign-in or share leaves for another app here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void answer(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        String uid = "yzx-" + platform.name().toLowerCase(), name = label(platform) + "用户";
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("openid", uid);
        data.put("access_token", "token-" + uid);
        if (action == ACTION_GET_PROFILE) {
            data.put("name", name);
            // Weibo's profile comes as its own JSON.
            data.put("result", "{\"id\":\"" + uid + "\",\"screen_name\":\"" + name + "\"}");
        }
        listener.onComplete(platform, action, data);
    }

    static boolean isInstalled(Context context, SHARE_MEDIA platform) {
        try {
            context.getPackageManager().getPackageInfo(packageOf(platform), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static String packageOf(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "com.tencent.mm";
            case SINA:
                return "com.sina.weibo";
            default:
                return "com.tencent.mobileqq";
        }
    }

    static String label(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "朋友圈";
            case SINA:
                return "新浪微博";
            case QQ:
                return "QQ";
            default:
                return "QQ空间";
        }
    }
}

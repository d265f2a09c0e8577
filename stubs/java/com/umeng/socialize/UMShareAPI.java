/*
 * Stand-in for the Umeng Share SDK (com.umeng.umsdk:share-core + share-wx), which the registry
 * doesn't serve. WeChat sign-in is a plain stand-in that lets the app run: there is no WeChat here,
 * so getPlatformInfo answers with the account given by the system properties wechat.openid,
 * wechat.unionid and wechat.access_token (keys openid, unionid, access_token), or with onError when
 * they are not set.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** The mark by which the Umeng common SDK tells a share SDK that it supports (7.1.0 or newer). */
    private static boolean isZyb;

    /** The action reported for a user-info request. */
    private static final int ACTION_GET_INFO = 2;

    private final Context context;
    private UMShareConfig config = new UMShareConfig();

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    /**
     * Signs in and answers with the user's openid, unionid and access_token, after the caller's
     * onStart, as a sign-in that returns later would.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final String openid = System.getProperty("wechat.openid");
        final String unionid = System.getProperty("wechat.unionid");
        final String accessToken = System.getProperty("wechat.access_token");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(accessToken)) {
                    listener.onError(platform, ACTION_GET_INFO, new Throwable("没有可用的" + platform.getShowWord() + "账号"));
                    return;
                }
                Map<String, String> data = new HashMap<>();
                data.put("openid", openid);
                data.put("unionid", unionid);
                data.put("access_token", accessToken);
                listener.onComplete(platform, ACTION_GET_INFO, data);
            }
        });
    }

    /** The sign-in here opens no screen, so no result comes back to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

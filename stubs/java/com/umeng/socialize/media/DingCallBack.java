/*
 * Stand-in for the Umeng Share SDK's DingTalk part (com.umeng.umsdk:share-dingding), which the
 * registry doesn't serve: the screen DingTalk starts after a share (the app's DDShareActivity
 * extends it). It reports the share's result to the listener of the share that is waiting, and
 * closes.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class DingCallBack extends Activity {
    private static UMShareListener waiting;

    /** Called by ShareAction when a DingTalk share has been handed on. */
    public static synchronized void expectResult(UMShareListener listener) {
        waiting = listener;
    }

    private static synchronized UMShareListener takeWaiting() {
        UMShareListener listener = waiting;
        waiting = null;
        return listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMShareListener listener = takeWaiting();
        if (listener != null) {
            listener.onResult(SHARE_MEDIA.DINGTALK);
        }
        finish();
    }
}

/*
 * Adds a receiver for the app's login broadcast to SetWebViewActivity. It is registered in
 * onCreate and removed in onDestroy. On login, loadUserInfo fetches the user info on the executor
 * and hands the response to WebUserInfoCallback on the UI thread.
 */
package net.prinelin.www.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.callback.WebUserInfoCallback;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.HttpClient;

/**
 * 应用内网页：读取 url 与 title，返回键先在网页历史中后退（同 SetWebViewActivity）；登录后刷新缓存的用户信息。
 */
public class FwWebViewActivity extends SetWebViewActivity {

    //登录后刷新缓存的用户信息
    public BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("login".equals(intent.getAction())) {
                loadUserInfo();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, loginReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver stops getting broadcasts once
        // the activity goes away.
        unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    public final void loadUserInfo() {
        AppExecutor.getInstance().execute(() -> {
            String response = HttpClient.get(ApiUrls.USER_INFO);
            // The request runs off the main thread. Handling of the response is posted back to the
            // UI thread, where the callback is given this activity.
            runOnUiThread(() -> ApiResponse.dispatchResult(response, new WebUserInfoCallback(this)));
        });
    }
}

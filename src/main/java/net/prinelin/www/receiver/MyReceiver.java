/*
 * Handles push SDK broadcasts by switching on the intent action. A new registration ID is saved
 * through AppPrefs. A tapped notification opens MainActivity and, when its JSON extra carries a
 * news_id other than "0", also logs an analytics event and opens the article in WebViewActivity.
 * When the push connection comes up, the stored device token is sent to the server on a background
 * executor. Any exception thrown while handling is caught and dropped, so a malformed extra ends
 * handling without crashing the receiver.
 */
package net.prinelin.www.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.receiver.ReceiverCallback;
import app.util.AnalyticsTracker;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.ClientFactory;
import app.util.HttpClient;

import okhttp3.FormBody;

import net.prinelin.www.activity.MainActivity;
import net.prinelin.www.activity.WebViewActivity;

import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "---------------";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                // The registration ID is saved so later CONNECTION broadcasts can check it and
                // pass it to registerDevice.
                String registrationId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                AppPrefs.setDeviceToken(registrationId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                handleMessage(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                int id = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                // MainActivity is started before the extras are parsed, so the app still opens if
                // the JSON parse below throws; NEW_TASK is required because a receiver's context
                // is not an Activity.
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);
                String extras = bundle.getString("cn.jpush.android.EXTRA");
                JSONObject jsonObject = new JSONObject(extras);
                // optString returns an empty string for a missing key, so an extra without news_id
                // still passes this check; only an explicit "0" skips the article.
                if (!jsonObject.optString("news_id").equals("0")) {
                    String msgId = intent.getStringExtra("cn.jpush.android.MSG_ID");
                    String news_title = jsonObject.optString("news_title");
                    // The suffix is appended with "&" and no check, so a link ending in ?id=5
                    // becomes ?id=5&from=1, and an empty news_link yields just &from=1.
                    String news_link = jsonObject.optString("news_link") + "&from=1";
                    String news_id = jsonObject.optString("news_id");
                    // Event code C01 is logged with the push message ID before the article
                    // activity starts.
                    AnalyticsTracker.logMessageEvent(msgId, news_id, news_title, "C01");
                    Intent articleIntent = new Intent(context, WebViewActivity.class);
                    articleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    articleIntent.putExtra("title", news_title);
                    articleIntent.putExtra("url", news_link);
                    articleIntent.putExtra("id", news_id);
                    context.startActivity(articleIntent);
                }
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                // rich push callbacks are ignored
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                // CONNECTION_CHANGE defaults to false when absent, and re-registration also needs
                // both a login token and a device token stored; any of these missing skips it.
                if (connected && !TextUtils.isEmpty(AppPrefs.getToken()) && !TextUtils.isEmpty(AppPrefs.getDeviceToken())) {
                    registerDevice(AppPrefs.getDeviceToken());
                }
                Log.e(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Log.e(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
        }
    }

    public final void handleMessage(final Context context, Bundle bundle) {
    }

    /**
     * 向服务器注册设备ID
     */
    public final void registerDevice(String deviceToken) {
        // The form request runs on AppExecutor instead of the broadcast thread, and its result
        // goes to ApiResponse.dispatchResult with a ReceiverCallback wrapping this receiver.
        AppExecutor.getInstance().execute(() -> {
            FormBody params = ClientFactory.newFormBuilder()
                    .add("registrationId", deviceToken)
                    .build();
            ApiResponse.dispatchResult(HttpClient.patch(ApiUrls.DEVICE_REGISTER, params), new ReceiverCallback(MyReceiver.this));
        });
    }
}

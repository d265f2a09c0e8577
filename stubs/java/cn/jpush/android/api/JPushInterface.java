/*
 * Stand-in for the JPush SDK (cn.jiguang.sdk:jpush), which the registry doesn't serve: a plain push
 * client that lets the app run. There is no push server here; init gives this install a stable
 * registration id and hands it to the app's receivers the way JPush does, as the broadcast
 * cn.jpush.android.intent.REGISTRATION in the app's package category; it starts the app's push
 * service and reports itself connected (cn.jpush.android.intent.CONNECTION).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static boolean debugMode;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String registrationId = registrationId(app);
        if (debugMode) {
            Log.d(TAG, "init, registration id " + registrationId);
        }
        Intent intent = new Intent("cn.jpush.android.intent.REGISTRATION");
        intent.addCategory(app.getPackageName());
        intent.setPackage(app.getPackageName());
        intent.putExtra("cn.jpush.android.REGISTRATION_ID", registrationId);
        app.sendBroadcast(intent);
        // JPush runs in the app's service declared with this action, then reports its connection.
        app.startService(new Intent("cn.jiguang.user.service.action").setPackage(app.getPackageName()));
        Intent connection = new Intent("cn.jpush.android.intent.CONNECTION");
        connection.addCategory(app.getPackageName());
        connection.setPackage(app.getPackageName());
        connection.putExtra("cn.jpush.android.CONNECTION_CHANGE", true);
        app.sendBroadcast(connection);
    }

    /** The id made on first use and kept for this install. */
    private static synchronized String registrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        return id;
    }
}

/*
 * Stand-in for the JCore SDK (cn.jiguang.sdk:jcore), which the registry doesn't serve: records
 * whether the user allowed the push SDK to collect device data. Nothing is collected here.
 */
package cn.jiguang.api.utils;

import android.content.Context;
import android.util.Log;

public class JCollectionAuth {
    private static boolean auth;

    public static void setAuth(Context context, boolean enable) {
        auth = enable;
        Log.d("JCollectionAuth", "collection " + (auth ? "allowed" : "refused"));
    }
}

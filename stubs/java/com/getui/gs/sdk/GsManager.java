/*
 * Stand-in for the Getui GS analytics SDK (com.getui:gssdk), which the registry doesn't serve: a
 * plain analytics client that lets the app run. There is no analytics server here; events, and
 * the time between a begin and an end event, are written to the log.
 */
package com.getui.gs.sdk;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.getui.gs.ias.core.GsConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GsManager {
    private static final String TAG = "GsManager";
    private static final GsManager INSTANCE = new GsManager();
    private final Map<String, Long> beginTimes = new HashMap<>();

    public static GsManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (GsConfig.isDebugEnable()) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    public void onEvent(String eventId, JSONObject properties) {
        Log.i(TAG, "event " + eventId + " " + properties);
    }

    public synchronized void onBeginEvent(String eventId) {
        beginTimes.put(eventId, SystemClock.elapsedRealtime());
        Log.i(TAG, "begin " + eventId);
    }

    public synchronized void onEndEvent(String eventId, JSONObject properties) {
        Long begin = beginTimes.remove(eventId);
        String duration = begin == null ? "no begin" : (SystemClock.elapsedRealtime() - begin) + " ms";
        Log.i(TAG, "end " + eventId + " (" + duration + ") " + properties);
    }
}

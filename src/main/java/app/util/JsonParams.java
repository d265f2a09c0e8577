/*
 * Builds small JSON strings with Gson from device, location, account, theme and list data. Each
 * method creates a fresh JsonObject and returns its toString(). Values come from DeviceUtils,
 * AppPrefs, the current Configuration or the arguments and are read at call time, so nothing is
 * cached between calls. The list, url, mobile and token methods write an empty or absent input as
 * a JSON null for its key, not as an omitted key or an empty array.
 */
package app.util;

import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import net.prinelin.www.app.App;

public class JsonParams {
    /**
     * Signs "deviceNo&&timestamp&&prinelin" with the same timestamp string sent in the payload, e.g.
     * "dev1&&123&&prinelin", so the time is read once and reused for both.
     */
    public static String deviceInfoJson() {
        JsonObject jo = new JsonObject();
        String deviceNo = DeviceUtils.getDeviceNo(App.getInstance());
        String timestamp = String.valueOf(System.currentTimeMillis());
        jo.addProperty("deviceNo", deviceNo);
        jo.addProperty("os", "android");
        jo.addProperty("osVer", android.os.Build.VERSION.RELEASE);
        jo.addProperty("deviceType", android.os.Build.MODEL);
        jo.addProperty("timestamp", timestamp);
        jo.addProperty("signature", RequestSigner.sign(deviceNo + "&&" + timestamp + "&&prinelin"));
        // Gson's JsonObject keeps insertion order, so networkType appears after signature in the
        // output.
        jo.addProperty("networkType",DeviceUtils.getNetworkType(App.getInstance()));

        return jo.toString();
    }

    public static String locationJson() {
        JsonObject jo = new JsonObject();
        jo.addProperty("lat", AppPrefs.getLatitude());
        jo.addProperty("lon", AppPrefs.getLongitude());

        return jo.toString();
    }

    public static String mobileJson() {
        JsonObject jo = new JsonObject();
        String mobile = AppPrefs.getMobile();
        // A null or empty mobile gives {"mobile":null}; otherwise AppPrefs.getMobile() is read a
        // second time for the value.
        jo.addProperty("mobile", TextUtils.isEmpty(mobile) ? null : AppPrefs.getMobile());

        return jo.toString();
    }

    public static String urlsJson(String[] urls) {
        JsonObject jo = new JsonObject();
        // A null or zero-length array gives "urls": null rather than []; otherwise the elements
        // keep their order.
        if (urls != null && urls.length > 0) {
            JsonArray urlsJa = new JsonArray();
            for (String url : urls) {
                urlsJa.add(url);
            }
            jo.add("urls", urlsJa);
        } else {
            jo.add("urls", null);
        }

        return jo.toString();
    }

    public static String urlJson(String[] urls) {
        JsonObject jo = new JsonObject();
        String url = null;
        if (urls != null && urls.length > 0) {
            // Only the first element is used, e.g. {"a","b"} gives {"url":"a"}, and a null or
            // empty array gives {"url":null}.
            url = urls[0];
        }
        jo.addProperty("url", url);

        return jo.toString();
    }

    public static String resultJson(String result) {
        JsonObject jo = new JsonObject();
        // A null result is written as "result": null.
        jo.addProperty("result", result);

        return jo.toString();
    }

    public static String tokenJson() {
        JsonObject jo = new JsonObject();
        String token = AppPrefs.getToken();
        // Same rule as mobileJson: a null or empty token becomes JSON null, otherwise the token is
        // read again.
        jo.addProperty("token", TextUtils.isEmpty(token) ? null : AppPrefs.getToken());

        return jo.toString();
    }

    public static String nightModeJson() {
        JsonObject jo = new JsonObject();
        // Masking uiMode keeps only the night bits; only UI_MODE_NIGHT_YES gives "night", so both
        // NO and UNDEFINED give "day".
        int nightModeFlags = App.getInstance().getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        String mode = Configuration.UI_MODE_NIGHT_YES == nightModeFlags ? "night" : "day";
        jo.addProperty("mode", mode);

        return jo.toString();
    }

    public static String viewedSavedJson(ArrayList<String> viewed, ArrayList<String> saved) {
        JsonObject jo = new JsonObject();
        // Each list is handled on its own: a null or empty list sets its key to null, e.g. viewed
        // ["1"] with an empty saved gives {"viewed":["1"],"saved":null}.
        if (viewed != null && viewed.size() > 0) {
            JsonArray urlsJa = new JsonArray();
            for (String id : viewed) {
                urlsJa.add(id);
            }
            jo.add("viewed", urlsJa);
        } else {
            jo.add("viewed", null);
        }
        if (saved != null && saved.size() > 0) {
            JsonArray urlsJa = new JsonArray();
            for (String id : saved) {
                urlsJa.add(id);
            }
            jo.add("saved", urlsJa);
        } else {
            jo.add("saved", null);
        }

        return jo.toString();
    }
}

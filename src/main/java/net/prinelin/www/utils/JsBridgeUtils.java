/*
 * Builds small JSON text payloads from device data, stored preferences and caller-supplied values.
 * Each method creates its own Gson JsonObject, fills it from app-wide sources (the App instance,
 * AppPrefs, Build) or from its arguments, and returns its text form. No state is kept between
 * calls.
 */
package net.prinelin.www.utils;

import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import net.prinelin.www.app.App;
import app.util.AppPrefs;
import app.util.DeviceUtils;
import app.util.RequestSigner;

public class JsBridgeUtils {

    public static String getDeviceInfo() {
        JsonObject jsonObject  = new JsonObject();
        String deviceNo = DeviceUtils.getDeviceNo(App.getInstance());

        // The millisecond timestamp is taken once, so the value sent and the value signed are the
        // same string.
        String timestamp = System.currentTimeMillis() + "";

        jsonObject.addProperty("deviceNo", deviceNo);
        jsonObject.addProperty("os", "android");
        jsonObject.addProperty("osVer", Build.VERSION.RELEASE);
        jsonObject.addProperty("deviceType", Build.MODEL);
        jsonObject.addProperty("timestamp", timestamp);
        // The signature is the SHA-256 of "deviceNo&&timestamp&&prinelin". A receiver can only
        // rebuild it from the deviceNo and timestamp sent in this same object.
        jsonObject.addProperty("signature", RequestSigner.sign(deviceNo + "&&" + timestamp + "&&" + "prinelin"));
        jsonObject.addProperty("networkType", DeviceUtils.getNetworkType(App.getInstance()));
        return jsonObject.toString();
    }

    public static String getLocationInfo() {
        JsonObject jsonObject  = new JsonObject();
        jsonObject.addProperty("lat", AppPrefs.getLatitude());
        jsonObject.addProperty("lon", AppPrefs.getLongitude());
        return jsonObject.toString();
    }

    public static String getUiMode() {
        Configuration configuration = App.getInstance().getResources().getConfiguration();
        // Masking keeps only the night bits. Only UI_MODE_NIGHT_YES yields "night", so both NO and
        // UNDEFINED report "day".
        int currentMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mode", (Configuration.UI_MODE_NIGHT_YES == currentMode) ? "night" : "day");
        return jsonObject.toString();
    }

    public static String getToken() {
        JsonObject jsonObject = new JsonObject();
        // A null or empty stored token is stored as JSON null rather than as an empty string,
        // giving {"token":null}.
        jsonObject.addProperty("token", (TextUtils.isEmpty(AppPrefs.getToken())) ? null : AppPrefs.getToken());
        return jsonObject.toString();
    }

    public static String getPhone() {
        JsonObject jsonObject = new JsonObject();
        // The same empty-to-null rule applies to the stored mobile number.
        jsonObject.addProperty("mobile", (TextUtils.isEmpty(AppPrefs.getMobile())) ? null : AppPrefs.getMobile());
        return jsonObject.toString();
    }

    public static String getShareStatus(String result) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("result", result);
        return jsonObject.toString();
    }

    public static String getSelectImage(String[] urls) {
        JsonObject jsonObject = new JsonObject();
        // A null or zero-length array gives "urls": null, not an empty list, so a reader must
        // handle both null and an array. Elements keep their order.
        if (urls != null && urls.length > 0) {
            JsonArray jsonArray = new JsonArray();
            for (int i = 0; i < urls.length; i++) {
                jsonArray.add(urls[i]);
            }
            jsonObject.add("urls", jsonArray);
        } else {
            jsonObject.add("urls", null);
        }
        return jsonObject.toString();
    }

    public static String getSelectVoice(String[] urls) {
        JsonObject jsonObject = new JsonObject();
        // Only the first URL is reported, and any further entries are ignored; a null or empty
        // array gives "url": null.
        jsonObject.addProperty("url", (urls == null || urls.length == 0) ? null : urls[0]);
        return jsonObject.toString();
    }

    public static String getViewedAndShowedJson(ArrayList<String> viewed, ArrayList<String> saved) {
        JsonObject jsonObject = new JsonObject();
        // viewed and saved are handled independently, and each becomes null when missing or empty.
        // For example, viewed=["a"] and saved=[] give {"viewed":["a"],"saved":null}.
        if (viewed != null && viewed.size() > 0) {
            JsonArray jsonArray = new JsonArray();
            for (String news : viewed) {
                jsonArray.add(news);
            }
            jsonObject.add("viewed", jsonArray);
        } else {
            jsonObject.add("viewed", null);
        }

        if (saved != null && saved.size() > 0) {
            JsonArray jsonArray = new JsonArray();
            for (String news : saved) {
                jsonArray.add(news);
            }
            jsonObject.add("saved", jsonArray);
        } else {
            jsonObject.add("saved", null);
        }
        return jsonObject.toString();
    }

}

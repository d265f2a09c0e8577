/*
 * Reads the device identifier and the kind of the active network through platform services.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class DeviceUtils {

    /**
     * 设备号：ANDROID_ID，同一设备同一应用签名下不变
     */
    public static String getDeviceNo(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 网络类型：wifi、4g(移动网络)，无网络为 none
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Having no active network and having one that is not yet connected both count as none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Every type other than Wi-Fi, including Ethernet, is reported as 4g.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "4g";
    }
}

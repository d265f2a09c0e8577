/*
 * Sorts a JSON server reply into one of three CheckDataListener callbacks: nul for an empty body,
 * success with the raw text and message when code is 0, and fail with the server's msg or a
 * default otherwise. checkData sends code 2 to MyOkhttp.startLogin with no callback, while
 * checkScoreData drops code 2 silently. getDoubleString is a separate formatting helper.
 */
package net.prinelin.www.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {
    public static void checkData(String response, CheckDataListener listener) {
        if (TextUtils.isEmpty(response)) {
            listener.nul();
        } else {
            try {
                JSONObject json = new JSONObject(response);
                // A missing or non-numeric code becomes -1 and so lands in the final fail branch.
                long code = json.optLong("code", -1);
                if (code == 0) {
                    listener.success(response, json.optString("msg", "获取成功"));
                } else if (code == 4000 || code == 4001) {
                    listener.fail(json.optString("msg", "获取信息失败"));
                } else if (code == 2) {//重新登录
                    // No listener method runs for this code, so a caller waiting on a callback
                    // gets none.
                    MyOkhttp.startLogin();
                } else {
                    listener.fail(json.optString("msg", "获取信息失败"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that is not a JSON object ends up here and fails with the fixed message.
                listener.fail("获取信息失败");
            }
        }
    }
    /**
     * Same checks as checkData except for how code 2 is handled.
     */
    public static void checkScoreData(String response, CheckDataListener listener) {
        if (TextUtils.isEmpty(response)) {
            listener.nul();
        } else {
            try {
                JSONObject json = new JSONObject(response);
                long code = json.optLong("code", -1);
                if (code == 0) {
                    listener.success(response, json.optString("msg", "获取成功"));
                } else if (code == 4000 || code == 4001) {
                    listener.fail(json.optString("msg", "获取信息失败"));
                }else if (code == 2) {
                    // code 2 is ignored here, no re-login and no callback
                } else {
                    listener.fail(json.optString("msg", "获取信息失败"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                listener.fail("获取信息失败");
            }
        }
    }
    /**
     * One method is called per check, except for code 2, where none is.
     */
    public interface CheckDataListener {
        void success(String result, String message);
        void fail(String message);
        void nul();
    }

    public static String getDoubleString(double d){
        // Always two decimals: 3.14159 gives "3.14" and 2 gives "2.00"; separators follow the
        // default locale.
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
         return df.format(d);
    }
}

/*
 * Routes a raw API reply to a ResponseCallback by its numeric "code" field. Both dispatch methods
 * call onEmpty for null or empty text, onSuccess with the whole raw string on code 0, and onError
 * with the reply's "msg" or a fallback otherwise. They differ only on code 2: dispatchResult calls
 * HttpClient.redirectToLogin, and the other does nothing.
 */
package app.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * API 返回统一处理
 *
 * 基本规则, 返回code是判断是否返回成功,
 * 返回msg是相关提示信息.
 */
public class ApiResponse {
    public static void dispatchResult(String result, ResponseCallback callback) {

        if (TextUtils.isEmpty(result)) {
            callback.onEmpty();
            return;
        }

        try {
            JSONObject object = new JSONObject(result);
            // A missing or non-numeric code becomes -1 and falls to the final error branch.
            long status = object.optLong("code", -1);
            if (status == 0) {
                callback.onSuccess(result, object.optString("msg", "获取成功"));
            } else if (status == 4000 || status == 4001) {
                callback.onError(object.optString("msg", "获取信息失败"));
            } else if (status == 2) {
                // No callback runs on this path, so the caller gets neither success nor error.
                HttpClient.redirectToLogin();
            } else {
                callback.onError(object.optString("msg", "获取信息失败"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Text that is not a JSON object, such as an HTML error page, ends up here.
            callback.onError("获取信息失败");
        }
    }


    public static void dispatchResultNoLoginRedirect(String result, ResponseCallback callback) {

        if (TextUtils.isEmpty(result)) {
            callback.onEmpty();
            return;
        }

        try {
            JSONObject object = new JSONObject(result);

            long status = object.optLong("code", -1);

            if (status == 0) {
                callback.onSuccess(result, object.optString("msg", "获取成功"));
            } else if (status == 4000 || status == 4001) {
                callback.onError(object.optString("msg", "获取信息失败"));
            } else if (status == 2) {
                // code 2 不做处理
            } else {
                callback.onError(object.optString("msg", "获取信息失败"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError("获取信息失败");
        }
    }

    public interface ResponseCallback {
        void onSuccess(String rawData, String message);

        void onError(String msg);

        void onEmpty();
    }
}

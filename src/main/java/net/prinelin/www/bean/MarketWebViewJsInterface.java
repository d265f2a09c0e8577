/*
 * Bridges JavaScript in a fragment's WebView to native code. Each @JavascriptInterface method
 * either answers at once by calling the page's named callback with a JSON string, or stores that
 * name in currentCallback and passes a numeric request code to marketWebFragment.requestData along
 * with nextListener. When the host reports a result, nextListener picks the JSON payload by that
 * code, and runJs evaluates it on the UI thread. Only one callback name is held, so a second
 * deferred request made before the first is answered replaces it, and the earlier reply goes to
 * the newer callback.
 */
package net.prinelin.www.bean;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.util.AppPrefs;
import app.util.JsonParams;
import app.util.ToastUtils;

import java.util.ArrayList;

import net.prinelin.www.activity.BaseWebViewActivity;
import net.prinelin.www.fragment.MarketWebFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketWebViewJsInterface {
    public final MarketWebFragment marketWebFragment;
    public final WebView webView;

    public MarketWebViewJsInterface(MarketWebFragment marketWebFragment, WebView webView) {
        this.marketWebFragment = marketWebFragment;
        this.webView = webView;
    }

    //JS callback
    private void runJs(String callback, String arg) {
        // From callback onInfo and arg {"a":1} this builds javascript:onInfo({"a":1}); arg is
        // spliced in as raw script text.
        final String script = "javascript:" + callback + "(" + arg + ")";
        // Bridge calls arrive off the main thread while the WebView must be used on the UI thread,
        // so the script is posted there; a detached fragment has no activity, and then the reply
        // is silently dropped.
        if (marketWebFragment.getActivity() != null)
            marketWebFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    webView.evaluateJavascript(script, value -> {
                    });
                }
            });

    }

    /**
     * Get device info.
     */
    @JavascriptInterface
    public void getDeviceInfo(String callback) {
        // Answers at once and leaves currentCallback untouched.
        runJs(callback, JsonParams.deviceInfoJson());
    }

    /**
     * Get location.
     */
    @JavascriptInterface
    public void getLocation(String callback) {
        currentCallback = callback;
        marketWebFragment.requestData(8, null,
                nextListener);
    }


    /**
     * Written before each deferred requestData call and read when the reply comes back through
     * nextListener or showListener.
     */
    public String currentCallback;
    public BaseWebViewActivity.StringListCallback showListener = new BaseWebViewActivity.StringListCallback() {
        @Override
        public void nextDo(ArrayList<String> videos, ArrayList<String> images) {
            runJs(currentCallback, JsonParams.viewedSavedJson(videos, images));
        }
    };
    public BaseWebViewActivity.StringArrayCallback nextListener = new BaseWebViewActivity.StringArrayCallback() {
        @Override
        public void nextDo(int action, String[] arg) {
            // action is the request code passed to requestData
            switch (action) {
                // Codes 6 and 5 answer inputVoice and selectImages by turning the returned strings
                // into JSON.
                case 6:
                    runJs(currentCallback, JsonParams.urlJson(arg));
                    break;
                case 5:
                    runJs(currentCallback, JsonParams.urlsJson(arg));
                    break;

                // Codes 1, 2 and 8 ignore arg; their payloads come from tokenJson, mobileJson and
                // locationJson alone.
                case 1:
                    runJs(currentCallback, JsonParams.tokenJson());
                    break;
                case 2:
                    runJs(currentCallback, JsonParams.mobileJson());
                    break;

                // Codes 3 and 4 read arg[0] without a check, so the host must return at least one
                // element.
                case 3:
                    runJs(currentCallback, JsonParams.resultJson(arg[0]));
                    break;

                case 4:
                    runJs(currentCallback, JsonParams.resultJson(arg[0]));
                    break;

                // There is no case for code 7 from addEventListener, so that report, like any
                // other unlisted code, sends nothing back.
                case 8:
                    runJs(currentCallback, JsonParams.locationJson());
                    break;
            }
        }
    };


    /**
     * Get UI mode.
     */
    @JavascriptInterface
    public void getUiMode(String callback) {
        runJs(callback, JsonParams.nightModeJson());
    }

    /**
     * Select images; the count is read from the args JSON.
     */
    @JavascriptInterface
    public void selectImages(String argsString, String callback) {
        currentCallback = callback;
        try {
            JSONObject argsJson = new JSONObject(argsString);
            int count = argsJson.optInt("count");
            // optInt yields 0 for a missing or non-numeric count, and the value travels as a
            // decimal string, so {"count":3} becomes "3".
            marketWebFragment.requestData(5, count + "",
                    nextListener);

        } catch (JSONException e) {
            // On malformed JSON no request is made and the page gets no reply.
            e.printStackTrace();
        }

    }

    /**
     * Voice input.
     */
    @JavascriptInterface
    public void inputVoice(String callback) {
        currentCallback = callback;
        marketWebFragment.requestData(
                6, null, nextListener);
    }

    /**
     * Get token.
     */
    @JavascriptInterface
    public void getUserToken(String callback) {
        runJs(callback, JsonParams.tokenJson());
    }

    /**
     * Asks to bind a mobile number if none is stored.
     */
    @JavascriptInterface
    public void showBindMobile(String callback) {
        currentCallback = callback;
        // Without a stored mobile number the host is asked to bind one with code 2; otherwise the
        // page gets the same mobileJson payload at once.
        if (TextUtils.isEmpty(AppPrefs.getMobile())) {
            marketWebFragment.requestData(2,
                    null, nextListener);
        } else {
           runJs(callback, JsonParams.mobileJson());
        }
    }

    /**
     * Shows the message from the args JSON as a toast.
     */
    @JavascriptInterface
    public void toast(final String argsString, String callback) {

        // Parsing happens inside the UI-thread task; a missing message key gives an empty string,
        // and callback is never called.
        if (marketWebFragment.getActivity() != null)
            marketWebFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        JSONObject argsJson = new JSONObject(argsString);
                        String message = argsJson.optString("message");
                        ToastUtils.showMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Asks to log in if no token is stored.
     */
    @JavascriptInterface
    public void showLogin(String callback) {
        currentCallback = callback;
        // Follows the showBindMobile pattern with code 1: both paths end in a tokenJson reply.
        if (TextUtils.isEmpty(AppPrefs.getToken())) {
            marketWebFragment.requestData(1,
                    null, nextListener);
        } else {
            runJs(callback, JsonParams.tokenJson());
        }
    }

    /**
     * Share.
     */
    @JavascriptInterface
    public void shareTo(String json, String callback) {
        currentCallback = callback;
        // json is forwarded unparsed.
        marketWebFragment.requestData(3, json,
                nextListener);
    }

    /**
     * Set share info.
     */
    @JavascriptInterface
    public void setShareInfo(String info, String callback) {
        currentCallback = callback;
        marketWebFragment.requestData(4, info,
                nextListener);
    }

    /**
     * Add event listener.
     */
    @JavascriptInterface
    public void addEventListener(String info, String callback) {
        currentCallback = callback;
        // info is not forwarded; only code 7 is sent.
        marketWebFragment.requestData(7,
                null, nextListener);
    }
}

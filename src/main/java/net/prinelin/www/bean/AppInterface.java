/*
 * Exposes methods to JavaScript in a WebView through @JavascriptInterface. getDeviceInfo is the
 * only method that returns data, and the login-success methods show a toast. getLocation, shareTo
 * and appLoginSuccess each come in overloads that differ only in argument count, so a page can
 * call either form.
 */
package net.prinelin.www.bean;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import app.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInterface {
    @JavascriptInterface
    public void getLocation(){
        System.out.println("");
    }

    @JavascriptInterface
    public String getDeviceInfo(){
        // Builds a JSON object with a single deviceNo key and returns it as text; if building
        // throws, the page receives null.
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("deviceNo", "ssss");
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    public void showLogin(String arg) {
        System.out.println("");
    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void downloadFile(String lnk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(lnk));
    }

    @JavascriptInterface
    public void shareTo(String args) {
        System.out.println("");
    }
    @JavascriptInterface
    public void getLocation(String args) {
        System.out.println("");
    }
    /**
     * 登录异常
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void appLoginFailed(String arg) {
    }

    @JavascriptInterface
    public void shareTo(String title,String content) {
        System.out.println("");
    }
    /**
     * 登录成功
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void appLoginSuccess(String arg) {
        // Both appLoginSuccess overloads show the same toast, and this one does not read its
        // argument.
        ToastUtils.showMessage("ddsddddd");
    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void download(String l) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(l));
    }

    /**
     * 登录成功
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void appLoginSuccess() {
        ToastUtils.showMessage("ddsddddd");
    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void throwError() {
    }
}

/*
 * Runnable that BindPhoneActivity.bindPhone runs on the app executor. It PUTs the mobile and code
 * to the bind endpoint off the UI thread. It then posts the raw response back to the activity's UI
 * thread, wrapped in a BindPhoneResultRunnable.
 */
package net.prinelin.www.activity;

import app.util.ApiUrls;
import app.util.ClientFactory;
import app.util.HttpClient;

import okhttp3.FormBody;

public class BindPhoneRequest implements Runnable {

    public final BindPhoneActivity activity;
    public final String mobile;
    public final String code;

    public BindPhoneRequest(BindPhoneActivity activity, String mobile, String code) {
        this.activity = activity;
        this.mobile = mobile;
        this.code = code;
    }

    @Override
    public void run() {
        FormBody.Builder params = ClientFactory.newFormBuilder();
        params.add("mobile", mobile);
        params.add("code", code);
        String response = HttpClient.putParams(ApiUrls.BIND_PHONE, params.build());
        // The response string is passed on unparsed; BindPhoneResultRunnable handles it on the UI
        // thread.
        activity.runOnUiThread(new BindPhoneResultRunnable(this, response));
    }
}

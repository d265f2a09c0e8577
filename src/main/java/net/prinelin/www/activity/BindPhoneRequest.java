package net.prinelin.www.activity;

import app.util.ApiUrls;
import app.util.ClientFactory;
import app.util.HttpClient;

import h.v;

/**
 * Runs the bind call off the UI thread, then hands the raw response to BindPhoneResultRunnable on
 * the activity's UI thread.
 */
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
        v.a client = ClientFactory.createClient();
        client.a("mobile", mobile);
        client.a("code", code);
        String response = HttpClient.putParams(ApiUrls.BIND_PHONE, client.b());
        activity.runOnUiThread(new BindPhoneResultRunnable(this, response));
    }
}

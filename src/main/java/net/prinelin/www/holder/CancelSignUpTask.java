/*
 * Background half of cancelling a sign-up: sends the activity id as a form field through
 * HttpClient.putParams, which returns the response as a string. It then posts a
 * CancelResultRunnable to the activity's UI thread, carrying itself and that string.
 * MyActivityListViewHolder submits this task to AppExecutor, so it runs off the main thread.
 */
package net.prinelin.www.holder;

import android.app.ProgressDialog;

import app.util.ApiUrls;
import app.util.ClientFactory;
import app.util.HttpClient;

import okhttp3.FormBody;

import net.prinelin.www.activity.MyActivityActivity;

public class CancelSignUpTask implements Runnable {
    public final int activityId;
    public final MyActivityActivity activity;
    public final ProgressDialog dialog;

    public CancelSignUpTask(MyActivityListViewHolder holder, int activityId, MyActivityActivity activity,
                     ProgressDialog dialog) {
        this.activityId = activityId;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        FormBody.Builder paramsBuilder = ClientFactory.newFormBuilder();
        paramsBuilder.add("activity_id", ""+activityId);
        // The call hands back the response body directly, so it waits on the network; that is why
        // the result is posted back with runOnUiThread, where the dialog and views may be touched.
        String result = HttpClient.putParams(ApiUrls.CANCEL_SIGN_UP, paramsBuilder.build());
        activity.runOnUiThread(new CancelResultRunnable(this, result));
    }
}

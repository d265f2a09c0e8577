/*
 * Runs on the UI thread after BindPhoneRequest finishes. It dismisses the activity's progress
 * dialog, then dispatches the response to a BindPhoneResultCallback holding this runnable.
 */
package net.prinelin.www.activity;

import app.util.ApiResponse;

public class BindPhoneResultRunnable implements Runnable {

    public final BindPhoneRequest request;
    public final String response;

    public BindPhoneResultRunnable(BindPhoneRequest request, String response) {
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        if (request.activity.progressDialog != null){
            request.activity.progressDialog.dismiss();
        }
        ApiResponse.dispatchResult(response, new BindPhoneResultCallback(this));
    }
}

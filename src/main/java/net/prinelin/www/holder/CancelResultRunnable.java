/*
 * Runs on the UI thread once the cancel request has returned: it dismisses the progress dialog,
 * then hands the raw response string to ApiResponse.dispatchResult with a CancelCallback built
 * from this runnable.
 */
package net.prinelin.www.holder;

import android.app.ProgressDialog;

import app.util.ApiResponse;

public class CancelResultRunnable implements Runnable {
    public final CancelSignUpTask task;
    public final String result;

    public CancelResultRunnable(CancelSignUpTask task, String result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        ProgressDialog dialog = this.task.dialog;
        if(dialog != null) {
            // Dismissing before dispatch keeps the dialog from staying up behind the toast that
            // the callback shows.
            dialog.dismiss();
        }
        ApiResponse.dispatchResult(result, new CancelCallback(this));
    }
}

/*
 * Handles the bind endpoint's result for BindPhoneActivity, reaching the activity and mobile
 * through the runnable's request. On success it shows a toast, saves the mobile, sets result code
 * 105 and finishes. An error shows its message as a toast, and an empty result does nothing.
 */
package net.prinelin.www.activity;

import app.util.ApiResponse;
import app.util.AppPrefs;
import app.util.ToastUtils;

public class BindPhoneResultCallback implements ApiResponse.ResponseCallback {

    public final BindPhoneResultRunnable runnable;

    public BindPhoneResultCallback(BindPhoneResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSuccess(String data, String message) {
        ToastUtils.showMessage("绑定成功");
        runnable.request.activity.resultCode = 105;
        AppPrefs.setMobile(runnable.request.mobile);
        runnable.request.activity.finish();
    }

    @Override
    public void onError(String message) {
        ToastUtils.showMessage(message);
    }

    @Override
    public void onEmpty() {

    }
}

/*
 * Reacts to the server's reply to a cancel-sign-up request with a toast for each outcome; on
 * success it also calls onRefresh on the MyActivityActivity reached through the runnable's task.
 */
package net.prinelin.www.holder;

import app.util.ApiResponse;
import app.util.ToastUtils;

public class CancelCallback implements ApiResponse.ResponseCallback {
    public final CancelResultRunnable runnable;

    public CancelCallback(CancelResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSuccess(String code, String message) {
        ToastUtils.showMessage("取消报名成功");
        // The activity is reached through runnable, then task, then activity, so the task must
        // keep the activity it was built with.
        runnable.task.activity.onRefresh();
    }

    @Override
    public void onError(String message) {
        ToastUtils.showMessage(message);
    }

    @Override
    public void onEmpty() {
        ToastUtils.showMessage("取消报名失败");
    }
}

/*
 * After a report is accepted, shows a confirmation toast and closes the report screen. An error
 * shows its message and keeps the screen open, and an empty reply does nothing.
 */
package app.callback;

import app.util.ApiResponse;
import app.util.ToastUtils;

import net.prinelin.www.activity.ReportActivity;

/**
 * 举报提交回调
 */
public class ReportCallback implements ApiResponse.ResponseCallback {
    private final ReportActivity activity;

    public ReportCallback(ReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response, String message) {
        ToastUtils.showMessage("已举报");
        activity.finish();
    }

    @Override
    public void onError(String error) {
        ToastUtils.showMessage(error);
    }

    @Override
    public void onEmpty() {
    }
}

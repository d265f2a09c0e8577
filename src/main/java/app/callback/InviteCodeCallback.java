/*
 * Reports the outcome of an invite-code request by toast: a fixed message on success, the server's
 * error text on failure, and nothing on an empty reply. The activity argument is not kept.
 */
package app.callback;

import app.util.ApiResponse;
import app.util.ToastUtils;

import net.prinelin.www.activity.MyInviteCodeActivity;

public class InviteCodeCallback implements ApiResponse.ResponseCallback {
    public InviteCodeCallback(MyInviteCodeActivity activity) {
    }

    @Override
    public void onSuccess(String responseBody, String message) {
        ToastUtils.showMessage("操作成功");
    }

    @Override
    public void onError(String errorMessage) {
        ToastUtils.showMessage(errorMessage);
    }

    @Override
    public void onEmpty() {
    }
}

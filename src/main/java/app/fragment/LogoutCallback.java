/*
 * Acts on a logout request: success logs out through App and restarts, an error is shown as a
 * toast, and an empty reply does nothing.
 */
package app.fragment;

import app.util.ApiResponse;
import app.util.ToastUtils;

import net.prinelin.www.app.App;
import net.prinelin.www.fragment.MinePage;

public class LogoutCallback implements ApiResponse.ResponseCallback {
    public LogoutCallback(MinePage minePage) {
    }

    @Override
    public void onSuccess(String result, String msg) {
        App.logoutAndRestart();
    }

    @Override
    public void onError(String error) {
        ToastUtils.showMessage(error);
    }

    @Override
    public void onEmpty() {
    }
}

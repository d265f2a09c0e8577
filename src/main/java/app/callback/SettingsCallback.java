/*
 * Calls App.logoutAndRestart when the settings screen's logout request succeeds. An error shows
 * its message as a toast, and an empty reply does nothing.
 */
package app.callback;

import app.util.ApiResponse;
import app.util.ToastUtils;

import net.prinelin.www.activity.SetActivity;
import net.prinelin.www.app.App;

/**
 * 设置页退出登录回调
 */
public class SettingsCallback implements ApiResponse.ResponseCallback {

    public SettingsCallback(SetActivity activity) {
    }

    @Override
    public void onSuccess(String response, String message) {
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

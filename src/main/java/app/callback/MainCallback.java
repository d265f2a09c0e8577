/*
 * Writes an empty string over the stored invite code in app preferences when the main screen's
 * request succeeds. Errors and empty replies keep the stored code.
 */
package app.callback;

import app.util.ApiResponse;
import app.util.AppPrefs;

import net.prinelin.www.activity.MainActivity;

/**
 * 主页回调，成功后清空邀请码
 */
public class MainCallback implements ApiResponse.ResponseCallback {

    public MainCallback(MainActivity activity) {
    }

    @Override
    public void onSuccess(String response, String message) {
        AppPrefs.setInviteCode("");
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onEmpty() {
    }
}

/*
 * Handles the reply to a phone-binding request from the bind screen. On success it shows a toast,
 * stores the new number in app preferences, sets result code 105 and closes the screen. On error
 * it only shows the error text, and an empty reply changes nothing.
 */
package app.callback;

import app.util.ApiResponse;
import app.util.AppPrefs;
import app.util.ToastUtils;

import net.prinelin.www.activity.BindPhoneActivity2;

/**
 * 绑定手机号回调
 */
public class BindPhoneCallback implements ApiResponse.ResponseCallback {
    private final BindPhoneActivity2 activity;
    private final String phone;

    public BindPhoneCallback(BindPhoneActivity2 activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onSuccess(String response, String message) {
        ToastUtils.showMessage("操作成功");
        activity.setResult(105);
        AppPrefs.setMobile(phone);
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

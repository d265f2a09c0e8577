/*
 * Parses a user-info reply and copies nickname, sex, mobile, avatar, real name and id into
 * AppPrefs without touching any view. Errors are shown as a toast and empty replies are ignored.
 */
package app.callback;

import com.google.gson.Gson;

import app.util.AppPrefs;
import app.util.ApiResponse;
import app.util.ToastUtils;

import net.prinelin.www.activity.MainActivity;
import net.prinelin.www.bean.UserInfoBean;

public class MainActivityUserInfoCallback implements ApiResponse.ResponseCallback {

    public MainActivityUserInfoCallback(MainActivity activity) {
    }

    @Override
    public void onSuccess(String responseBody, String message) {
        UserInfoBean bean = new Gson().fromJson(responseBody, UserInfoBean.class);
        // When data is null the stored profile keeps all its earlier values; nothing is cleared.
        if (bean.data != null) {
            AppPrefs.setMemberName(bean.data.nickName);
            AppPrefs.setSex(bean.data.sex);
            AppPrefs.setMobile(bean.data.mobile);
            AppPrefs.setAvatar(bean.data.avatar);
            AppPrefs.setRealName(bean.data.realName);
            // Concatenating with an empty string stores the id in its string form, so an id of 42
            // is saved as "42".
            AppPrefs.setUserId(bean.data.id + "");
        }
    }

    @Override
    public void onError(String errorMessage) {
        ToastUtils.showMessage(errorMessage);
    }

    @Override
    public void onEmpty() {
    }
}

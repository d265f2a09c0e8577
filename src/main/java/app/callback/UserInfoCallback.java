/*
 * Copies profile fields from a user info reply into app preferences. The reply is parsed with
 * Gson, and when data exists, nickname, sex, mobile, avatar and real name are stored. Unlike the
 * other profile callbacks, the user id is not written here, so the stored id keeps its earlier
 * value. Errors show the message as a toast, and empty replies do nothing.
 */
package app.callback;

import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.AppPrefs;
import app.util.ToastUtils;

import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.bean.UserInfoBean;

/**
 * 用户信息回调
 */
public class UserInfoCallback implements ApiResponse.ResponseCallback {

    public UserInfoCallback(WebViewActivity activity) {
    }

    @Override
    public void onSuccess(String response, String message) {
        Gson gson = new Gson();
        UserInfoBean userInfoBean = gson.fromJson(response, UserInfoBean.class);

        if (userInfoBean.data != null) {
            AppPrefs.setMemberName(userInfoBean.data.nickName);
            AppPrefs.setSex(userInfoBean.data.sex);
            AppPrefs.setMobile(userInfoBean.data.mobile);
            AppPrefs.setAvatar(userInfoBean.data.avatar);
            AppPrefs.setRealName(userInfoBean.data.realName);
        }
    }

    @Override
    public void onError(String error) {
        ToastUtils.showMessage(error);
    }

    @Override
    public void onEmpty() {
    }
}

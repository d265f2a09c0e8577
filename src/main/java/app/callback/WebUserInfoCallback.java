/*
 * Refreshes the cached profile from a user info reply received by the service web view screen. The
 * JSON is parsed with Gson, and when its data block exists, nickname, sex, mobile, avatar, real
 * name and user id are each stored in app preferences. Errors are shown as a toast, and an empty
 * reply leaves the stored profile as it was.
 */
package app.callback;

import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.AppPrefs;
import app.util.ToastUtils;

import net.prinelin.www.activity.FwWebViewActivity;
import net.prinelin.www.bean.UserInfoBean;

public class WebUserInfoCallback implements ApiResponse.ResponseCallback {

    public WebUserInfoCallback(FwWebViewActivity activity) {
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
            // The id is stored as text, so 42 becomes "42". The like callbacks read it back and
            // convert it with Integer.parseInt.
            AppPrefs.setUserId(userInfoBean.data.id + "");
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

/*
 * Fills the personal page from a user-info reply: the profile fields are saved to AppPrefs, the
 * nickname and points go into the title and subtitle views, and the avatar is loaded into its
 * image view. Errors appear as a toast; empty replies do nothing.
 */
package app.callback;

import com.google.gson.Gson;

import app.glide.ImageLoadUtils;
import app.util.AppPrefs;
import app.util.ApiResponse;
import app.util.ToastUtils;

import net.prinelin.www.activity.PersonalActivity;
import net.prinelin.www.bean.UserInfoBean;

public class PersonalInfoCallback implements ApiResponse.ResponseCallback {
    public final PersonalActivity activity;

    public PersonalInfoCallback(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String responseBody, String message) {
        UserInfoBean bean = new Gson().fromJson(responseBody, UserInfoBean.class);
        if (bean.data != null) {
            AppPrefs.setMemberName(bean.data.nickName);
            AppPrefs.setSex(bean.data.sex);
            AppPrefs.setMobile(bean.data.mobile);
            AppPrefs.setAvatar(bean.data.avatar);
            AppPrefs.setRealName(bean.data.realName);
            PersonalActivity.getTitleView(activity).setText(bean.data.nickName);
            AppPrefs.setUserId(bean.data.id + "");
            // Points follow a fixed label prefix, so 120 points reads as that label followed by
            // 120.
            PersonalActivity.getSubtitleView(activity).setText("我的积分：" + bean.data.points);
            // Only the avatar load checks the activity's state; the prefs and text views above are
            // set even after it is finishing or destroyed.
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                ImageLoadUtils.loadUrlTransformed(activity, bean.data.avatar, PersonalActivity.getAvatarView(activity));
            }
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

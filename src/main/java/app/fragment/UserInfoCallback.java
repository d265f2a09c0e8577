/*
 * Handles the user-profile reply for the mine page: when the reply has a data object, each profile
 * field is saved in AppPrefs, the nickname is shown in the page's text view and the avatar is
 * loaded into its image view through ImageLoadUtils. Errors are toasted and empty replies do
 * nothing.
 */
package app.fragment;

import com.google.gson.Gson;

import app.glide.ImageLoadUtils;
import app.util.AppPrefs;
import app.util.ApiResponse;
import app.util.ToastUtils;

import net.prinelin.www.bean.UserInfoBean;
import net.prinelin.www.fragment.MinePage;

/**
 * 用户信息回调
 */
public class UserInfoCallback implements ApiResponse.ResponseCallback {

    public final MinePage page;

    public UserInfoCallback(MinePage page) {
        this.page = page;
    }

    @Override
    public void onSuccess(String result, String msg) {
        UserInfoBean ub = new Gson().fromJson(result, UserInfoBean.class);
        if (null != ub.data) {
            AppPrefs.setMemberName(ub.data.nickName);
            AppPrefs.setSex(ub.data.sex);
            AppPrefs.setMobile(ub.data.mobile);
            AppPrefs.setAvatar(ub.data.avatar);
            AppPrefs.setRealName(ub.data.realName);
            MinePage.getNicknameView(page).setText(ub.data.nickName);
            // The numeric id is turned into its decimal text before it is stored.
            AppPrefs.setUserId(ub.data.id + "");
            ImageLoadUtils.loadUrlTransformed(page.getActivity(), ub.data.avatar, MinePage.getAvatarView(page));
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

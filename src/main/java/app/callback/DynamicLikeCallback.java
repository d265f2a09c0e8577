/*
 * Applies a confirmed like or unlike to one item in the user's post list without reloading it. It
 * reads the item at the stored adapter position, adjusts its like count and liker list, flips its
 * liked flag and redraws only that row. The liked flag passed in is the state before the tap, so
 * true means a like was just removed. Errors are shown as a toast, and an empty reply changes
 * nothing.
 */
package app.callback;

import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.AppPrefs;
import app.util.ToastUtils;

import net.prinelin.www.activity.UserDynamicListActivity;
import net.prinelin.www.bean.DynamicListBean;
import net.prinelin.www.bean.PostPriseBean;

/**
 * 点赞回调
 */
public class DynamicLikeCallback implements ApiResponse.ResponseCallback {
    private final UserDynamicListActivity activity;
    /**
     * Adapter index of the tapped item. The reply is applied to whichever item sits at this index
     * when it arrives.
     */
    private final int position;
    private final boolean liked;

    public DynamicLikeCallback(UserDynamicListActivity activity, int position, boolean liked) {
        this.activity = activity;
        this.position = position;
        this.liked = liked;
    }

    @Override
    public void onSuccess(String response, String message) {
        DynamicListBean.DataBean dataBean = UserDynamicListActivity.getAdapter(activity).getItem(position);

        DynamicListBean.DataBean.LikerListBean likerListBean = new DynamicListBean.DataBean.LikerListBean();
        // Unliking builds a probe entry that holds only the current user's id, parsed from
        // preferences, and looks it up with contains and indexOf. Removal therefore depends on the
        // liker entry's equality matching this probe. If nothing matches, only the count drops.
        if (liked) {
            dataBean.likes = dataBean.likes - 1;
            DynamicListBean.DataBean.LikerListBean.UserBean userBean = new DynamicListBean.DataBean.LikerListBean.UserBean();
            userBean.id = Integer.parseInt(AppPrefs.getUserId());

            likerListBean.user = userBean;
            if (dataBean.likerList.contains(likerListBean)) {
                dataBean.likerList.remove(dataBean.likerList.indexOf(likerListBean));
            }
        } else {
            // Liking takes the new liker's time, id, avatar and nickname from the reply and
            // inserts the entry at index 0, so it is listed first.
            dataBean.likes = dataBean.likes + 1;
            Gson gson = new Gson();
            PostPriseBean postPriseBean = gson.fromJson(response, PostPriseBean.class);

            DynamicListBean.DataBean.LikerListBean.UserBean userBean = new DynamicListBean.DataBean.LikerListBean.UserBean();

            likerListBean.user = userBean;
            likerListBean.addTime = postPriseBean.data.addTime;
            likerListBean.user.id = postPriseBean.data.user.id;
            likerListBean.user.avatar = postPriseBean.data.user.avatar;
            likerListBean.user.nickname = postPriseBean.data.user.nickname;

            dataBean.likerList.add(0, likerListBean);
        }
        dataBean.isLiked = !liked;
        UserDynamicListActivity.getAdapter(activity).notifyItemChanged(position);
    }

    @Override
    public void onError(String error) {
        ToastUtils.showMessage(error);
    }

    @Override
    public void onEmpty() {
    }
}

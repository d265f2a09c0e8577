/*
 * Completes a text-only post submission. The reply is parsed with Gson, and its data state selects
 * the toast string: 0 shows one resource string and any other value another. The screen then sets
 * result 897 and closes. An error shows the server message and an empty reply shows a fixed
 * failure toast; in both cases the screen stays open.
 */
package app.callback;

import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.ToastUtils;

import net.prinelin.www.R;
import net.prinelin.www.activity.PublishTextActivity;
import net.prinelin.www.bean.PublishResponseBean;

/**
 * 发布文字提交回调
 */
public class PublishTextCallback implements ApiResponse.ResponseCallback {
    private final PublishTextActivity activity;

    public PublishTextCallback(PublishTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response, String message) {
        Gson gson = new Gson();
        PublishResponseBean publishResponseBean = gson.fromJson(response, PublishResponseBean.class);
        if (publishResponseBean.data.state != 0) {
            ToastUtils.showMessage(activity.getString(R.string.public_uncheck));
        } else {
            ToastUtils.showMessage(activity.getString(R.string.public_check));
        }
        activity.setResult(897);
        activity.finish();
    }

    @Override
    public void onError(String error) {
        ToastUtils.showMessage(error);
    }

    @Override
    public void onEmpty() {
        ToastUtils.showMessage("发布失败！");
    }
}

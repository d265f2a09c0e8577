/*
 * Finishes a publish request for PublishActivity. A successful reply shows one of two string
 * resources, picked by whether data.state is zero, then sets result 897 and closes the activity;
 * an error or empty reply shows a message, resets the activity's media array to an empty JSONArray
 * and keeps the screen open.
 */
package app.callback;

import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.ToastUtils;

import net.prinelin.www.activity.PublishActivity;

import org.json.JSONArray;

public class PublishCallback implements ApiResponse.ResponseCallback {
    public final PublishActivity activity;

    public PublishCallback(PublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String responseBody, String message) {
        net.prinelin.www.bean.PublishResponseBean bean = new Gson().fromJson(responseBody, net.prinelin.www.bean.PublishResponseBean.class);
        // Any non-zero state, not only 1, selects the first message.
        if (bean.data.state != 0) {
            ToastUtils.showMessage(activity.getString(2131820685));
        } else {
            ToastUtils.showMessage(activity.getString(2131820686));
        }
        activity.setResult(897);
        activity.finish();
    }

    @Override
    public void onError(String errorMessage) {
        ToastUtils.showMessage(errorMessage);
        PublishActivity.setMediaArray(activity, null);
        PublishActivity.setMediaArray(activity, new JSONArray());
    }

    @Override
    public void onEmpty() {
        ToastUtils.showMessage("发布失败！");
        PublishActivity.setMediaArray(activity, null);
        PublishActivity.setMediaArray(activity, new JSONArray());
    }
}

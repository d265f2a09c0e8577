/*
 * Completes a media post submission from the publish screen. The reply is parsed with Gson, and
 * its data state picks the toast: 0 shows one resource string and any other value another. The
 * screen then sets result 897 and finishes. On an error or empty reply it shows a message and
 * replaces the shared media array with a new empty one, so URLs from this attempt are not counted
 * again by the upload callbacks.
 */
package app.callback;

import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.ToastUtils;

import net.prinelin.www.R;
import net.prinelin.www.activity.PublishActivity2;
import net.prinelin.www.bean.PublishResponseBean;

import org.json.JSONArray;

/**
 * 发布内容提交回调
 */
public class PublishRequestCallback implements ApiResponse.ResponseCallback {
    private final PublishActivity2 activity;

    public PublishRequestCallback(PublishActivity2 activity) {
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
        PublishActivity2.setMediaArray(activity, null);
        PublishActivity2.setMediaArray(activity, new JSONArray());
    }

    @Override
    public void onEmpty() {
        ToastUtils.showMessage("发布失败！");
        PublishActivity2.setMediaArray(activity, null);
        PublishActivity2.setMediaArray(activity, new JSONArray());
    }
}

/*
 * Gathers the uploaded media URLs of a post being published and starts the publish once every
 * selected item is uploaded. Each instance parses the upload JSON it was created with, tags the
 * URL with a MIME type and appends it to the screen's shared media array. Errors and empty replies
 * replace that array with a new empty one, show a failure toast and dismiss the progress dialog if
 * one exists.
 */
package app.callback;

import android.text.TextUtils;

import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.ToastUtils;

import net.prinelin.www.activity.PublishActivity2;
import net.prinelin.www.bean.ImageUploadBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传回调
 */
public class ImageUploadCallback implements ApiResponse.ResponseCallback {
    private final PublishActivity2 activity;
    private final String responseJson;
    private final String pending;

    public ImageUploadCallback(PublishActivity2 activity, String responseJson, String pending) {
        this.activity = activity;
        this.responseJson = responseJson;
        this.pending = pending;
    }

    @Override
    public void onSuccess(String response, String message) {
        Gson gson = new Gson();
        ImageUploadBean imageUploadBean = gson.fromJson(responseJson, ImageUploadBean.class);

        // An empty or missing URL adds nothing to the array, so this reply cannot bring the count
        // up to the selection size.
        if (!TextUtils.isEmpty(imageUploadBean.data)) {
            JSONObject jsonObject = new JSONObject();

            // Media type 1 is tagged video/mp4, and every other value is tagged image/jpeg.
            if (PublishActivity2.getMediaType(activity) == 1) {
                try {
                    jsonObject.put("type", "video/mp4");
                    jsonObject.put("url", imageUploadBean.data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    jsonObject.put("type", "image/jpeg");
                    jsonObject.put("url", imageUploadBean.data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            PublishActivity2.getMediaArray(activity).put(jsonObject);

            // Example: with three items selected, the first two replies only append. The third
            // makes the length 3 and calls publishFor with the pending value. Because the check is
            // an equality test, the array must start empty for each attempt.
            if (PublishActivity2.getMediaArray(activity).length() == PublishActivity2.getSelectAdapter(activity).getItems().size()) {
                PublishActivity2.publishFor(activity, pending);
            }
        }
    }

    @Override
    public void onError(String error) {
        PublishActivity2.setMediaArray(activity, null);
        PublishActivity2.setMediaArray(activity, new JSONArray());
        ToastUtils.showMessage("上传失败");
        if (PublishActivity2.getProgressDialog(activity) != null) {
            PublishActivity2.getProgressDialog(activity).dismiss();
        }
    }

    @Override
    public void onEmpty() {
        PublishActivity2.setMediaArray(activity, null);
        PublishActivity2.setMediaArray(activity, new JSONArray());
        ToastUtils.showMessage("上传失败");
        if (PublishActivity2.getProgressDialog(activity) != null) {
            PublishActivity2.getProgressDialog(activity).dismiss();
        }
    }
}

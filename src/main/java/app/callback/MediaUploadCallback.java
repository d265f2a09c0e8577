/*
 * Turns a reply holding an upload URL into the actual file upload on the publish screen. The JSON
 * is parsed with Gson, and if its data block exists, uploadMediaAndRecord receives that URL, the
 * file, a MIME type and the tag. A missing data block, an error and an empty reply each call
 * onUploadFailed.
 */
package app.callback;

import com.google.gson.Gson;

import app.util.ApiResponse;

import java.io.File;

import net.prinelin.www.activity.PublishActivity;
import net.prinelin.www.bean.GetFilePutUrlBean;

/**
 * 获取文件上传地址回调
 */
public class MediaUploadCallback implements ApiResponse.ResponseCallback {
    private final PublishActivity activity;
    private final File file;
    private final String tag;

    public MediaUploadCallback(PublishActivity activity, File file, String tag) {
        this.activity = activity;
        this.file = file;
        this.tag = tag;
    }

    @Override
    public void onSuccess(String response, String message) {
        Gson gson = new Gson();
        GetFilePutUrlBean bean = gson.fromJson(response, GetFilePutUrlBean.class);
        GetFilePutUrlBean.DataBean dataBean = bean.data;
        if (dataBean != null) {
            // Media type 1 sends video/mp4, and any other value sends image/jpeg.
            String mimeType = PublishActivity.getMediaType(activity) == 1 ? "video/mp4" : "image/jpeg";
            activity.uploadMediaAndRecord(dataBean.url, file, mimeType, tag);
        } else {
            activity.onUploadFailed();
        }
    }

    @Override
    public void onError(String error) {
        activity.onUploadFailed();
    }

    @Override
    public void onEmpty() {
        activity.onUploadFailed();
    }
}

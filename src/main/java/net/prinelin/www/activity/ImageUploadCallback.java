/*
 * Handles the result of one image upload on the UI thread, reaching the activity through
 * poster.task. Each success appends the returned image id to imgArray, and the upload that brings
 * the count level with imagePaths submits the feedback. Either failure path empties imgArray and
 * closes the progress dialog.
 */
package net.prinelin.www.activity;

import android.text.TextUtils;

import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.ToastUtils;

import net.prinelin.www.bean.ImageUploadBean;

import org.json.JSONArray;

public class ImageUploadCallback implements ApiResponse.ResponseCallback {
    public final ImageUploadPoster poster;


    public ImageUploadCallback(ImageUploadPoster poster) {
        this.poster = poster;
    }

    @Override
    public void onSuccess(String resultContent, String message) {
        // The id is parsed from the poster's whole raw response rather than from resultContent.
        ImageUploadBean bean = new Gson().fromJson(poster.response, ImageUploadBean.class);
        if (!TextUtils.isEmpty(bean.data)) {
            poster.task.activity.imgArray.put(bean.data);
            // With three photos, the third id to arrive makes the length 3, which equals the size
            // of 3 and triggers submitFeedback.
            if (poster.task.activity.imgArray.length() == poster.task.activity.imagePaths.size()) {
                poster.task.activity.submitFeedback(poster.task.content);
            }
        }
    }

    @Override
    public void onError(String msg) {
        poster.task.activity.imgArray = null;
        poster.task.activity.imgArray = new JSONArray();
        ToastUtils.showMessage("图片上传失败");
        if (poster.task.activity.progressUtil != null) {
            poster.task.activity.progressUtil.dismiss();
        }
    }

    @Override
    public void onEmpty() {
        poster.task.activity.imgArray = null;
        poster.task.activity.imgArray = new JSONArray();
        ToastUtils.showMessage("图片上传失败");
        if (poster.task.activity.progressUtil != null) {
            poster.task.activity.progressUtil.dismiss();
        }
    }
}

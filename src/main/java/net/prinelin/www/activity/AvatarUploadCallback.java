/*
 * Reacts to the server's answer to the avatar URL update, reaching the edit screen and the URL
 * through the result task's uploadTask. On success it shows a toast, loads the new image into the
 * avatar view, stores the URL in preferences and sets a result on the activity. On an error or an
 * empty answer it only shows a failure toast.
 */
package net.prinelin.www.activity;

import app.glide.ImageLoadUtils;
import app.util.ApiResponse;
import app.util.AppPrefs;
import app.util.ToastUtils;

class AvatarUploadCallback implements ApiResponse.ResponseCallback {
        private final AvatarUploadResultTask resultTask;

        AvatarUploadCallback(AvatarUploadResultTask resultTask) {
            this.resultTask = resultTask;
        }

        @Override
        public void onSuccess(String data, String response) {
            ToastUtils.showMessage("头像修改成功");
            ImageLoadUtils.loadUrlTransformed(resultTask.uploadTask.activity, resultTask.uploadTask.avatarUrl, resultTask.uploadTask.activity.getAvatarImage());
            AppPrefs.setAvatar(resultTask.uploadTask.avatarUrl);
            // Result 105 tells whoever opened the edit screen that the profile changed, the same
            // code the rename branch of onActivityResult sets.
            resultTask.uploadTask.activity.setResult(105);
        }

        @Override
        public void onError(String message) {
            ToastUtils.showMessage("头像修改失败");
        }

        @Override
        public void onEmpty() {
            ToastUtils.showMessage("头像修改失败");
        }
    }

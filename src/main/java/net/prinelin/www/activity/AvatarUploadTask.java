/*
 * On a background thread, sends the uploaded image's URL as the form field avatar in a PUT to the
 * user-info endpoint. It then posts the raw response to the activity's UI thread wrapped in an
 * AvatarUploadResultTask.
 */
package net.prinelin.www.activity;

import app.util.ApiUrls;
import app.util.ClientFactory;
import app.util.HttpClient;

import okhttp3.FormBody;

class AvatarUploadTask implements Runnable {
        final UserEditActivity activity;
        final String avatarUrl;

        AvatarUploadTask(UserEditActivity activity, String avatarUrl) {
            this.activity = activity;
            this.avatarUrl = avatarUrl;
        }

        @Override
        public void run() {
            FormBody.Builder builder = ClientFactory.newFormBuilder();
            builder.add("avatar", avatarUrl);
            // This is a blocking call that returns the response text, which is why updateAvatar
            // runs this task on AppExecutor.
            String response = HttpClient.putParams(ApiUrls.USER_INFO, builder.build());
            activity.runOnUiThread(new AvatarUploadResultTask(this, response));
        }
    }

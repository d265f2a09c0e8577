/*
 * Runs on the UI thread after the avatar URL update returns. It dismisses the shared progress
 * dialog, then hands the raw response to ApiResponse.dispatchResult with an AvatarUploadCallback
 * that reads the activity and URL back through uploadTask.
 */
package net.prinelin.www.activity;

import app.util.ApiResponse;

class AvatarUploadResultTask implements Runnable {
        /**
         * Package-private so the callback can reach the activity and the new avatar URL.
         */
        final AvatarUploadTask uploadTask;
        private final String response;

        AvatarUploadResultTask(AvatarUploadTask uploadTask, String response) {
            this.uploadTask = uploadTask;
            this.response = response;
        }

        @Override
        public void run() {
            if (uploadTask.activity.getProgressDialog() != null) {
                uploadTask.activity.getProgressDialog().dismiss();
            }
            ApiResponse.dispatchResult(response, new AvatarUploadCallback(this));
        }
    }

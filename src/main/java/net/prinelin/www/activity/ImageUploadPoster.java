/*
 * Carries one upload's raw response string to the UI thread, where run hands it to ApiResponse
 * with an ImageUploadCallback bound to this poster.
 */
package net.prinelin.www.activity;

import app.util.ApiResponse;

public class ImageUploadPoster implements Runnable {

    public final ImageUploadTask task;
    public final String response;

    public ImageUploadPoster(ImageUploadTask task, String response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public void run() {
        ApiResponse.dispatchResult(this.response, new ImageUploadCallback(this));
    }
}

package net.prinelin.www.activity;

import app.util.ApiUrls;

import java.io.File;
import java.io.IOException;

/**
 * Uploads one file as part "media" on an executor thread and posts the response to the UI thread.
 * An IOException posts no response, which ImageUploadCallback takes as a failed upload.
 */
public class ImageUploadTask implements Runnable {
    public final FeedActivity activity;
    public final File file;
    public final String content;


    public ImageUploadTask(FeedActivity activity,File file, String content) {
        this.activity = activity;
        this.file = file;
        this.content = content;
    }

    @Override
    public void run() {
        try {
            String resultContent = activity.uploadFile(ApiUrls.UPLOAD_IMAGE_URL, file, "media");
            activity.runOnUiThread(new ImageUploadPoster(this, resultContent));
        } catch (IOException e) {
            e.printStackTrace();
            activity.runOnUiThread(new ImageUploadPoster(this, null));
        }
    }
}

/*
 * Downloads a file over HTTP with OkHttp into a directory and reports failure, percent progress
 * and the saved path to a DownloadListener. The OkHttp callback thread writes the body and posts
 * Messages to a main-looper Handler, whose what codes 0, 1 and 2 map to onFailure, onProgress and
 * onSuccess. The shared instance keeps a single listener field, and the handler reads it when each
 * message arrives.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件下载类
 */

public class ApkDownloader{

    public final OkHttpClient client = new OkHttpClient();

    /**
     * Each download call replaces this, so messages still arriving from an earlier download reach
     * the listener of the latest call.
     */
    public DownloadListener listener;
    public static ApkDownloader instance;
    /**
     * Bound to the main looper, so every listener callback runs on the main thread rather than on
     * OkHttp's worker thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    listener.onFailure();
                    break;
                case 1:
                    listener.onProgress((int) msg.obj);
                    break;
                case 2:
                    listener.onSuccess((String) msg.obj);
                    break;
            }
        }
    };


    public static ApkDownloader getInstance() {
        if (instance == null) instance = new ApkDownloader();
        return instance;
    }

    public void download(String url, final String path, final DownloadListener listener) {

        // The result of mkdirs is not checked; if the directory cannot be made, opening the file
        // throws and failure is reported.
        final File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        this.listener = listener;

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        // enqueue returns at once; all the work and reporting happen in the callback.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = Message.obtain();
                message.what = 0;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream in = null;
                FileOutputStream fout = null;
                byte[] ioBuff = new byte[2048];
                try {
                    in = response.body().byteStream();
                    // An error status such as 404 or 500 is a failure, and its body is not saved.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    long contentLength = response.body().contentLength();
                    // Each download gets a new file named from the current milliseconds, so
                    // repeated downloads write separate files.
                    File file = new File(dir, System.currentTimeMillis() + ".apk");
                    fout = new FileOutputStream(file);

                    long total = 0;
                    int len;
                    while ((len = in.read(ioBuff)) != -1) {
                        fout.write(ioBuff, 0, len);
                        total += len;

                        Message message = Message.obtain();
                        message.what = 1;
                        // Gives the percent of bytes read so far, e.g. 512000 of 2048000 gives 25.
                        // When the length is unknown, contentLength is -1 and the value goes
                        // negative. One message is posted per read of up to 2048 bytes.
                        message.obj = (int) (total * 1f / contentLength * 100);
                        handler.sendMessage(message);
                    }
                    fout.flush();
                    Message message = Message.obtain();
                    message.what = 2;
                    // Success is posted only after the whole body is read and flushed; the
                    // absolute path lets the listener open the file.
                    message.obj = file.getAbsolutePath();
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // An error status, or any exception while opening or writing, reports failure,
                    // and a partly written file is left in place.
                    Message message = Message.obtain();
                    message.what = 0;
                    handler.sendMessage(message);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public interface DownloadListener {
        void onFailure();

        void onProgress(int progress);

        void onSuccess(String path);
    }

}

/*
 * Uploads a file through OkHttp and reports how many bytes have been written so far to an optional
 * ProgressListener. The declared length and media type come from the wrapped body while the bytes
 * come from file, so both must describe the same file for the request to be framed correctly.
 */
package app.upload;

import android.util.Log;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okio.BufferedSink;

/**
 * Wrapping body: contentLength() and contentType() forward to requestBody, while writeTo() streams
 * the bytes of file.
 */
public class ProgressRequestBody extends RequestBody {

    public final RequestBody requestBody;
    public ProgressListener listener;
    public File file;
    public ProgressRequestBody(RequestBody requestBody,ProgressListener listener,File file) {
        this.requestBody = requestBody;
        this.listener = listener;
        this.file=file;
    }



    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The file is reopened on each writeTo call, so a retried request streams it again from
        // the start.
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
        long fileLength = randomAccessFile.length();


        int len = 0;
        long totalLen = 0;
        // The file is copied in 1024-byte chunks, with one progress callback after each chunk.
        byte[] buffer = new byte[1024];
        try {
            while ((len = randomAccessFile.read(buffer)) != -1) {
                //写入输出流
                sink.write(buffer, 0, len);
                //回调上传进度
                totalLen += len;
                if (listener != null) {
                    // done becomes true only when the running total reaches the length read at
                    // open. For example, a 2500-byte file reports 1024, 2048 and 2500, and only
                    // the last report has done set.
                    listener.onProgress(totalLen, fileLength, totalLen == fileLength);
                }
            }
        } catch (Exception e) {
            Log.e("TAG", "上传中断");
        } finally {
            randomAccessFile.getFilePointer();

            // Closing in finally releases the file handle even when the write loop stops early.
            randomAccessFile.close();
            Log.e("TAG", "流关闭");
        }




    }
    public interface ProgressListener {
        /**
         * Called on the thread running writeTo, after each chunk has been written to the sink.
         */
        void onProgress(long currentBytes, long contentLength, boolean done);
    }
}

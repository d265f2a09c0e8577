/*
 * Wraps an OkHttp request body so an upload reports progress: the content type and length come
 * from the wrapped body, but writeTo streams the bytes of the given file into the sink and tells
 * an optional listener how many bytes are done after each chunk.
 */
package net.prinelin.www.request;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * 重写okhttp3.RequestBody.创建带进度的RequestBody
 */

public class ProgressRequestBody extends RequestBody {


    //消息类型，用于更新进度
    public static final int UPDATE = 1 ;
    //实际的待包装请求体
    private final RequestBody requestBody;

    private BufferedSink bufferedSink;

    private ProgressRequestListener progressListener = null;
    private File file ;
    //重写调用实际的请求体的contentType
    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    /**
     * 构造函数，赋值
     * @param requestBody 待包装的请求体
     * @param progressListener 回调接口
     * @param file 要上传的文件
     */
    public ProgressRequestBody(RequestBody requestBody , ProgressRequestListener progressListener,File file) {
        this.requestBody = requestBody;
        this.progressListener = progressListener ;
        this.file = file;
    }
    //重写调用实际的请求体的contentLength
    @Override
    public long contentLength() throws IOException {
        // The declared length comes from the wrapped body, not from the file that writeTo streams,
        // so the two must match.
        return requestBody.contentLength();
    }
    //重写进行写入
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Mode "r" reads a read-only file, and a missing file throws FileNotFoundException.
        RandomAccessFile rAccessFile = new RandomAccessFile(file,"r");
        //获取文件长度
        long fileLength = rAccessFile.length();
        //初始化读取文件大小
        int bytesRead = 0 ;
        //即要上传的字节
        byte[] buffer = new byte[1024];
        //总共写入长度
        long total = 0;
        try {
        // Copies in chunks of up to 1024 bytes; a 2500-byte file is reported at 1024, 2048 and
        // 2500, and only the last report has done set to true.
        while ((bytesRead =rAccessFile.read(buffer))!=-1){
             sink.write(buffer,0,bytesRead);
             total += bytesRead;
            // The listener is optional, and a null listener just skips the reports.
            if(progressListener!=null){
                progressListener.onRequestProgress(total,fileLength,total==fileLength);

            }
        }
        }catch (Exception e){
            // Read or write failures are logged and swallowed, so writeTo returns normally after a
            // partial upload.
            Log.e("TAG","上传中断");
        }finally {
            //关闭RandomAccessFile
             rAccessFile.getFilePointer();
            // Closing in finally releases the file even when the copy fails.
            rAccessFile.close();
            Log.e("TAG","流关闭");
        }

    }


    //进度监听接口，可实现该接口，获取进度变化
    public interface ProgressRequestListener{
        void onRequestProgress(long bytesWritten,long contentLength , boolean done);
    }

}

/*
 * Reads a whole file into memory, Base64-encodes it with Base64Encoder and prefixes a data URI
 * header, with one method for images and one for audio. Read or close failures are printed and not
 * rethrown.
 */
package app.util;

import java.io.FileInputStream;
import java.io.IOException;

public class DataUriUtils {

    /**
     * 将图片转换成Base64编码的字符串
     */
    public static String imageToDataUri(String imgPath) {
        FileInputStream fin = null;
        String base64EncodedData = null;
        try {
            fin = new FileInputStream(imgPath);
            // 创建一个将所有字节作为最大长度的字节数组
            byte[] bytes = new byte[fin.available()];
            // 将文件中的内容读入到数组中
            fin.read(bytes);
            base64EncodedData = Base64Encoder.encode(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle whether the read succeeded or threw.
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The MIME type is fixed, so any image file, a JPEG included, is labelled image/png in the
        // returned URI.
        return "data:image/png;base64," + base64EncodedData;
    }

    /**
     * 将语音转换成Base64编码的字符串
     */
    public static String audioToDataUri(String audioPath) {
        FileInputStream fin = null;
        String base64EncodedData = null;
        try {
            fin = new FileInputStream(audioPath);
            byte[] bytes = new byte[fin.available()];
            fin.read(bytes);
            base64EncodedData = Base64Encoder.encode(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Audio is always labelled audio/mp4, whatever the file's actual format.
        return "data:audio/mp4;base64," + base64EncodedData;
    }
}

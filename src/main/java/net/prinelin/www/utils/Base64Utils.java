/*
 * Reads a whole file into memory and returns its Base64 text as a data URI, with an image/png
 * prefix from GetImageStr and an audio/mp4 prefix from GetVoiceStr. Both methods open a
 * FileInputStream, size the buffer from available(), read once, encode with Base64Encoder and
 * close the stream in finally. IOExceptions are printed, not thrown.
 */
package net.prinelin.www.utils;

import app.util.Base64Encoder;

import java.io.FileInputStream;
import java.io.IOException;

public  class Base64Utils {
    public static String GetImageStr(String imgFile)//将图片文件转化为字节数组字符串，并对其进行Base64编码处理
    {
        byte[] data = null;
        String result = null;
        Base64Encoder encoder =new Base64Encoder();
        //读取图片字节数组
        FileInputStream in= null;
        try {
            in = new FileInputStream(imgFile);
            // The buffer size is whatever available() reports right after opening, and one read
            // call fills it.
            data = new byte[in.available()];
            in.read(data);
            result = encoder.encode(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing sits in finally so the stream is released whether reading succeeded or
            // threw; close errors are only printed.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The prefix is fixed whatever the file holds, e.g. a JPEG file still gets image/png.
        return "data:image/png;base64,"+result;
    }

    public static String GetVoiceStr(String voiceFile)//将音频文件转化为字节数组字符串，并对其进行Base64编码处理
    {
        byte[] data = null;
        String result = null;
        Base64Encoder encoder =new Base64Encoder();
        //读取音频字节数组
        FileInputStream in= null;
        try {
            in = new FileInputStream(voiceFile);
            data = new byte[in.available()];
            in.read(data);
            result = encoder.encode(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Same steps as GetImageStr; only the prefix differs.
        return "data:audio/mp4;base64,"+result;
    }
}

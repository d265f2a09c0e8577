/*
 * Fetches a URL with a plain GET over HttpURLConnection, with 8-second connect and read timeouts,
 * and returns the body as one string. On any failure it prints the stack trace and returns
 * whatever text was read so far, which may be empty.
 */
package net.prinelin.www.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {
    private static final String TAG = Http.class.getSimpleName();
    public static String getUrlData(String urlString) {
        StringBuffer sb = new StringBuffer();
        //创建URL对象

        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            //创建HttpURLConnection对象
            conn = (HttpURLConnection) url.openConnection();
            //设置HttpURLConnection请求方式
            conn.setRequestMethod("GET");
            //设置连接超时时间
            conn.setConnectTimeout(8 * 1000);
            //设置读取超时时间
            conn.setReadTimeout(8 * 1000);
            //获取服务器响应的字节输入流
            BufferedReader is = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line;
            // Lines are appended with their line breaks dropped, so a body of "a\nb" comes back as
            // "ab".
            while ((line = is.readLine()) != null) {
                sb.append(line);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // conn is still null if the URL could not be parsed or opened, so disconnect runs only
            // once a connection object exists.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return sb.toString();
    }


}

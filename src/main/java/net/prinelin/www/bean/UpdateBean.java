/*
 * Update-check response with code, msg, time and data holding url, vesion and must, all strings.
 */
package net.prinelin.www.bean;

public class UpdateBean {

    public int code;
    public String msg;
    public String time;
    public DataBean data;

    public static class DataBean {

        public String url;
        public String vesion;
        public String must;
    }
}

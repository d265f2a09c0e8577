/*
 * Response envelope whose data carries only a likes count.
 */
package net.prinelin.www.bean;

public class NewsDetailBean {

    public int status;
    public String msg;
    public int code;
    public DataBean data;

    public static class DataBean {

        public int likesCount;
    }
}

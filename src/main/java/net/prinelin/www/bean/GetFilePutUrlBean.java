/*
 * Response holding a URL for a file upload and its expireId, which is typed as a double.
 */
package net.prinelin.www.bean;

public class GetFilePutUrlBean {

    public int code;
    public DataBean data;
    public String msg;
    public int status;

    public static class DataBean {

        public double expireId;
        public String url;
    }
}

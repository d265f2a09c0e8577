/*
 * Topic list response; each entry has a name, url and img string.
 */
package net.prinelin.www.bean;

import java.util.List;

public class TopicListBean {

    public int status;
    public String msg;
    public int code;
    public List<DataBean> data;

    public static class DataBean {

        public String name;
        public String url;
        public String img;
    }
}

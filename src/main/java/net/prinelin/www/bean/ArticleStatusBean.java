/*
 * Response reporting the status of one article, given by its id and a type.
 */
package net.prinelin.www.bean;

public class ArticleStatusBean {

    public int status;
    public String msg;
    public int code;
    public DataBean data;

    public static class DataBean {

        public int article_id;
        public int type;
    }
}

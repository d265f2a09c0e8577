/*
 * Holds a comment-list response: the status, msg and code envelope around comments, each with
 * content, time, like count, liked flag, an untyped replyTo and its commenter.
 */
package net.prinelin.www.bean;

import java.util.List;

public class NewsCommentListBean {

    public int status;
    public String msg;
    public int code;
    public List<DataBean> data;

    public static class DataBean {

        public int id;
        public String addTime;
        public CommenterBean commenter;

        public String content;
        public Object replyTo;
        public int likeCount;
        public boolean isLiked;

        public static class CommenterBean {

            public int id;
            public String nickName;
            public String avatar;
        }
    }
}

/*
 * Response carrying one page of comments and a total count. Each comment holds its author's
 * nickname, id and avatar, its text and time, a state, and the id it replies to.
 */
package net.prinelin.www.bean;

import java.util.List;

public class DynamicCommentListBean {

    public int status;
    public String msg;
    public int code;
    public int count;
    public List<DataBean> data;



    public static class DataBean {

        public int id;
        public CommenterBean commenter;
        public String addTime;
        public String content;
        public int state;
        public int replyTo;


        public static class CommenterBean {

            public String nickname;
            public int id;
            public String avatar;
        }
    }
}

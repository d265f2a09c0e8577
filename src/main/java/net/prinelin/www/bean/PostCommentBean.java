/*
 * Holds the response to posting a comment: the envelope plus the new comment's id, time, content,
 * numeric replyTo, state and commenter.
 */
package net.prinelin.www.bean;

public class PostCommentBean {

    public int status;
    public String msg;
    public int code;
    public DataBean data;

    public static class DataBean {

        public int id;
        public String addTime;
        public CommenterBean commenter;
        public int replyTo;
        public String content;
        public int state;


        public static class CommenterBean {

            public int id;
            public String nickname;
            public String avatar;


        }
    }
}

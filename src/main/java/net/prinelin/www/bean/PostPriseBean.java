/*
 * Response envelope whose data records a type, a time and the acting user's id, nickname and
 * avatar.
 */
package net.prinelin.www.bean;

public class PostPriseBean {

    public int status;
    public String msg;
    public int code;
    public DataBean data;

    public static class DataBean {

        public int type;
        public String addTime;
        public UserBean user;


        public static class UserBean {

            public int id;
            public String nickname;
            public String avatar;
        }
    }
}

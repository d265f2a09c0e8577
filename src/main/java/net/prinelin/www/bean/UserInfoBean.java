/*
 * User profile response: code and msg around identity and contact strings, points, sex kept as a
 * string, and the isBindWeixin flag.
 */
package net.prinelin.www.bean;

public class UserInfoBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public int id;
        public String nickName;
        public String avatar;
        public String idCard;
        public String realName;
        public String address;
        public String mobile;
        public String brithday;
        public String email;
        public int points;
        public String sex;
        public boolean isBindWeixin;
    }
}

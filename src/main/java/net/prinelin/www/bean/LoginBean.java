/*
 * Login response whose data holds the token and its expiry, both kept as text.
 */
package net.prinelin.www.bean;

public class LoginBean {

    public int code;
    public DataBean data;
    public String msg;

    public static class DataBean {

        public String expire;
        public String token;
    }
}

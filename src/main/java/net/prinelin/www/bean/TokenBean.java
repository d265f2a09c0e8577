/*
 * Token response: code, msg, and data holding token and expire, both kept as strings.
 */
package net.prinelin.www.bean;

public class TokenBean {

    public int code;
    public String msg;
    public DataBean data;


    public static class DataBean {

        public String token;
        public String expire;
        
    }
}

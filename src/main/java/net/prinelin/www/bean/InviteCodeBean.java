/*
 * Response holding an invite code; the nested code is text and is separate from the outer numeric
 * code.
 */
package net.prinelin.www.bean;

public class InviteCodeBean {

    public int code;
    public DataBean data;
    public String msg;
    public int status;

    public static class DataBean {

        public String code;
    }
}

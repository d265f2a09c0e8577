/*
 * Response with a code, a message and a single string as its data.
 */
package net.prinelin.www.bean;

public class ImageUploadBean {

    public int code;
    public String msg;
    public String data;
}

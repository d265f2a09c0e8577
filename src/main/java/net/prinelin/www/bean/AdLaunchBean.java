/*
 * Holds one launch-screen ad entry as plain public fields.
 */
package net.prinelin.www.bean;

public class AdLaunchBean {

    public int aid;
    public String adurl;
    public int adstate;
    public String link;
    public long duration;
    public String title;

}

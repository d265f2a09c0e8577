/*
 * Response envelope for a score record: points, questId, time and record id.
 */
package net.prinelin.www.bean;

public class ScoreBean {

    public int status;
    public String msg;
    public int code;
    public DataBean data;

    public static class DataBean {

        public int points;
        public int questId;
        public String addTime;
        public int id;
    }
}

/*
 * Response listing the activities a user has joined. Each entry holds the activity id, its begin,
 * end and sign-up end times, its place, organizer, state and title.
 */
package net.prinelin.www.bean;

import java.util.List;

public class JoinActivityListBean {

    public int status;
    public String msg;
    public int code;
    public List<DataBean> data;

    public static class DataBean {

        public int activity_id;
        public String beginTime;
        public String endTime;
        public String address;
        public String organizer;
        public String signUpEnd;
        public int state;
        public String title;
    }
}

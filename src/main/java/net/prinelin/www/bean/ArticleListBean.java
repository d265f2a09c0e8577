/*
 * Response holding a page of articles plus its status fields. Responses order by ids, and articles
 * compare equal by id. data is a CopyOnWriteArrayList, so it can be iterated while another thread
 * changes it without a ConcurrentModificationException.
 */
package net.prinelin.www.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ArticleListBean implements Serializable, Comparable<ArticleListBean> {

    public int code;
    public int ids;
    public String msg;
    /**
     * Starts as an empty list rather than null.
     */
    public List<String> titles = new ArrayList<>();
    public CopyOnWriteArrayList<DataBean> data;

    @Override
    public int compareTo(ArticleListBean o) {
        // Orders responses by ids ascending, e.g. ids 2 before ids 5.
        return Integer.compare(this.ids, o.ids);
    }

    public static class DataBean implements Serializable {

        /**
         * An article can carry further articles of the same type.
         */
        public List<DataBean> dataBeans;

        public int id;
        public String title;
        public String summary;
        public String source;
        public String url;
        public ResourcesBean resources;
        public List<ChannelsBean> channels;
        public String pubTime;
        public int classId;
        public int readCnt;
        public int commentCnt;
        /**
         * The initialiser's 5 is overwritten by the constructor's argument whenever the
         * constructor runs.
         */
        public int type = 5;
        public ActivityBean activityInfo;

        public DataBean(int type){
            this.type = type;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DataBean){
                DataBean other = (DataBean) obj;
                // Articles with the same id are equal whatever their other fields, and hashCode
                // below hashes the decimal text of that id, so equal articles hash alike.
                return id == other.id;
            }
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return String.valueOf(id).hashCode();
        }

        public static class ResourcesBean implements Serializable {

            public String smallImg;
            public String bigImg;
            public String video;
            public String videoCover;
            public String[] imgCollection;

        }

        public static class ChannelsBean implements Serializable {

            public int id;
            public String name;
        }

    }

    /**
     * Unlike the nested beans above, this is an inner class, so each instance needs an enclosing
     * ArticleListBean, and serialising it also writes that enclosing object.
     */
    public class ActivityBean implements Serializable {

        public int id;
        public String beginTime;
        public String endTime;
        public String address;
        public String organizer;
        public String signUpEnd;
        public int signed;
        public int target;
        public int state;
    }
}

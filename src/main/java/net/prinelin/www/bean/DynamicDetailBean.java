/*
 * Response for a single dynamic post. The post carries its author, text, a place with lng/lat
 * coordinates, like, comment and forward counts, whether the user liked it, and its media.
 * commentList and likerList are wildcard lists, so this bean gives their elements no type.
 */
package net.prinelin.www.bean;

public class DynamicDetailBean {

    public int status;
    public String msg;
    public int code;
    public DataBean data;

    public static class DataBean {

        public int id;
        public AuthorBean author;
        public String content;
        public LocationBean location;
        public String addTime;
        public int state;
        public int likes;
        public int comments;
        public int forwards;
        public boolean isLiked;
        public java.util.List<MediaeBean> mediae;
        public java.util.List<?> commentList;
        public java.util.List<?> likerList;

        public static class AuthorBean {

            public String nickname;
            public int id;
            public String avatar;
        }

        public static class LocationBean {

            public CoordinateBean coordinate;
            public String address;

            public static class CoordinateBean {

                public double lng;
                public double lat;
            }
        }

        public static class MediaeBean {

            public String type;
            public String url;
            public int sort;
        }
    }
}

/*
 * Holds the response to publishing a post: the status, msg and code envelope plus the post's id,
 * author, time, counts of likes, comments and forwards, state, liked flag, and an address with
 * lat/lng coordinates. content is typed Object and the mediae, likerList and commentList fields
 * are wildcard lists, so their element shape is left open here.
 */
package net.prinelin.www.bean;

import java.util.List;

public class PublishResponseBean {

    public int status;
    public String msg;
    public int code;
    public DataBean data;

    public static class DataBean {

        public int id;
        public AuthorBean author;
        public String addTime;

        public Object content;
        public int likes;
        public int comments;
        public int forwards;

        public int state;
        public boolean isLiked;
        public LocationBean location;
        public List<?> mediae;
        public List<?> likerList;
        public List<?> commentList;

        public static class AuthorBean {

            public int id;
            public String nickname;
            public String avatar;
        }

        public static class LocationBean {

            public String address;
            public CoordinateBean coordinate;

            public static class CoordinateBean {

                public double lat;
                public double lng;
            }
        }
    }
}

/*
 * Response for a page of dynamic posts with a total count. Each post carries its author, location,
 * counters, media, and typed lists of its comments and likers, the list counterpart of the
 * single-post bean.
 */
package net.prinelin.www.bean;

public class DynamicListBean {

    public int status;
    public String msg;
    public int code;
    public int count;
    public java.util.List<DataBean> data;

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
        public java.util.List<CommentListBean> commentList;
        public java.util.List<LikerListBean> likerList;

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

            /**
             * The type, url and sort of one media item; sort gives its place among the post's
             * media.
             */
            public String type;
            public String url;
            public int sort;
        }

        public static class CommentListBean {

            public int id;
            /**
             * Each comment nests its author, so the name and avatar can be shown without another
             * lookup.
             */
            public CommenterBean commenter;
            public String addTime;
            public String content;
            public int state;

            public static class CommenterBean {

                public String nickname;
                public int id;
                public String avatar;
            }
        }

        public static class LikerListBean {

            public UserBean user;
            public String addTime;

            @Override
            public boolean equals(Object obj) {
                LikerListBean listBean = (LikerListBean) obj;
                // Two likers are equal when their users share an id, whatever their addTime.
                return this.user.id == listBean.user.id;
            }

            @Override
            public int hashCode() {
                int result = addTime != null ? addTime.hashCode() : 0;
                result = 31 * result + (user != null ? user.hashCode() : 0);
                return result;
            }

            public static class UserBean {

                public int id;
                public String nickname;
                public String avatar;
            }
        }
    }
}

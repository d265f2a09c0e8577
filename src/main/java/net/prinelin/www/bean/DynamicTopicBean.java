/*
 * Groups app display settings: the current theme name, a welcome ad with the same fields as
 * AdLaunchBean, and a startup picture with its duration and skip flag. It also holds the preset
 * tags offered for user blogs.
 */
package net.prinelin.www.bean;

import java.util.List;

public class DynamicTopicBean {

    public CurrentThemeBean currentTheme;
    public WelcomeBean welcome;
    public OnStartUpBean onStartUp;
    public UserBlogBean userBlog;

    public static class CurrentThemeBean {
        public String currentTheme;
    }

    public static class WelcomeBean {

        public int aid;
        public String adurl;
        public int adstate;
        public String link;
        public long duration;
        public String title;

    }

    public static class OnStartUpBean {

        public String picture;
        public int duration;
        /**
         * Whether the startup picture may be skipped before its duration ends.
         */
        public boolean canSkip;
    }

    public static class UserBlogBean {
        public List<String> presetTags;
    }
}

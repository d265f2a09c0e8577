package app.util;

import android.app.Activity;

/**
 * The older name of the status bar helper; both calls are StatusBarUtil2's.
 */
public class StatusBarUtil {

    public static void setColor(Activity activity, int color) {
        StatusBarUtil2.setColor(activity, color, 0);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        StatusBarUtil2.setStatusBarColor(activity, color);
    }
}

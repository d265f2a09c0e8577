/*
 * Thin helpers: rounded dp-to-pixel conversion through DensityUtils, and an activity's default
 * display.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.Display;

public class ViewUtil {

    public static int dp2px(Context context, int dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static Display getDisplay(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay();
    }
}

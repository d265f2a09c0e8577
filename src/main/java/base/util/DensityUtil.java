/*
 * setDesignWidth rescales the application's display metrics. Through a lifecycle callback it also
 * rescales each activity's metrics as that activity is created, so a layout measured in dp spans
 * the screen at the design width. adapt does the arithmetic in place on one DisplayMetrics.
 */
package base.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;

import net.prinelin.www.app.App;

/**
 * 屏幕适配：按设计图宽度(dp)缩放 density，使屏幕宽度正好是设计宽度。
 */
public class DensityUtil {

    /**
     * Each call scales the metrics again and registers one more callback, and every registered
     * callback runs for each new activity.
     */
    public static void setDesignWidth(int designWidth) {
        App app = App.getInstance();
        adapt(app.getResources().getDisplayMetrics(), designWidth);
        // Each activity has display metrics of its own, so they are scaled as it is created.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                adapt(activity.getResources().getDisplayMetrics(), designWidth);
            }

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    /**
     * 例：宽 1080px、设计宽度 360 时 density 为 3；字体缩放比例(scaledDensity/density)不变
     */
    public static void adapt(DisplayMetrics metrics, int designWidth) {
        // The font ratio is taken before density is overwritten. Density 3 with scaledDensity 3.3
        // gives 1.1, so afterwards scaledDensity is the new density times 1.1.
        float fontScale = metrics.scaledDensity / metrics.density;
        metrics.density = (float) metrics.widthPixels / designWidth;
        metrics.scaledDensity = metrics.density * fontScale;
        // densityDpi follows from the new density times 160, so density 3 gives 480.
        metrics.densityDpi = (int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
    }
}

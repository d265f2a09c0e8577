/*
 * Sets the color and look of an activity's status bar. Each color setter first calls
 * initStatusBar, because the window applies its own status bar color only when it draws system bar
 * backgrounds and is not translucent. init, setupStatusBar and applyStyle perform only that step.
 * setTranslucentForImageView builds on setTransparentStatusBar and then replaces its color.
 */
package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil2 {

    /**
     * 设置状态栏颜色，alpha(0~255)为叠加在颜色上的黑色的透明度，0 即原色
     */
    public static void setColor(Activity activity, int color, int alpha) {
        // a scales each channel toward black. Alpha 51 gives a = 0.8, so red 200 becomes (int)(160
        // + 0.5) = 160. Color.rgb makes the result opaque.
        float a = 1 - alpha / 255f;
        setStatusBarColor(activity, Color.rgb((int) (Color.red(color) * a + 0.5),
                (int) (Color.green(color) * a + 0.5), (int) (Color.blue(color) * a + 0.5)));
    }

    public static void setStatusBarColor(Activity activity, int color) {
        initStatusBar(activity);
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * 初始化状态栏：由窗口自己绘制状态栏背景
     */
    public static void initStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public static void init(Activity activity) {
        initStatusBar(activity);
    }

    public static void setupStatusBar(Activity activity) {
        initStatusBar(activity);
    }

    public static void applyStyle(Activity activity) {
        initStatusBar(activity);
    }

    /**
     * 浅色状态栏：状态栏文字和图标为深色(6.0 及以上)
     */
    public static void setLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // ORs the flag in, so system UI flags already set on the decor view are kept.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 透明状态栏：内容延伸到状态栏下面
     */
    public static void setTransparentStatusBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // LAYOUT_FULLSCREEN lets content lay out under the status bar, and LAYOUT_STABLE keeps the
        // insets it reports steady.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setStatusBarColor(activity, Color.TRANSPARENT);
    }

    /**
     * 图片页：内容延伸到状态栏下面，状态栏为 alpha 透明度的黑色；needOffsetView 下移一个状态栏的高度
     */
    public static void setTranslucentForImageView(Activity activity, int alpha, View needOffsetView) {
        setTransparentStatusBar(activity);
        // Replaces the transparent color just set with black at the given alpha (0 to 255).
        activity.getWindow().setStatusBarColor(Color.argb(alpha, 0, 0, 0));
        if (needOffsetView != null) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // The height comes from the platform's status_bar_height resource, and the offset is 0
            // when that resource isn't found.
            int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
            // Adds to the existing top padding, so each call moves the view down by another status
            // bar height.
            needOffsetView.setPadding(needOffsetView.getPaddingLeft(), needOffsetView.getPaddingTop() + height,
                    needOffsetView.getPaddingRight(), needOffsetView.getPaddingBottom());
        }
    }
}

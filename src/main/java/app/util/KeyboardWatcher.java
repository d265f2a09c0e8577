/*
 * Detects the soft keyboard from the window's visible height. On each global layout pass of the
 * decor view it compares the visible frame height with the last recorded one: a drop of more than
 * 200 px reports the keyboard shown and a rise of more than 200 px reports it hidden, each with
 * the pixel difference. attach builds a watcher and sets its callback.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class KeyboardWatcher {
    public View rootView;
    /**
     * Zero means no height has been recorded yet, so the first layout pass only stores its height.
     */
    public int previousHeight;
    public KeyboardCallback callback;

    /**
     * 传入一个Activity即可自动监听键盘弹起
     * 使用通过实现 KeyboardCallback 接口来监听
     */
    public static void attach(Activity activity, KeyboardCallback callback) {
        KeyboardWatcher watcher = new KeyboardWatcher(activity);
        watcher.setCallback(callback);
    }

    public KeyboardWatcher(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();
            System.out.println("" + visibleHeight);
            //首次只记录可见高度；之后可见高度变小说明键盘弹起，变大说明键盘收起
            //每次触发回调后用previousHeight=visibleHeight更新记录的值
            if (previousHeight == 0) {
                previousHeight = visibleHeight;
                return;
            } else if (previousHeight == visibleHeight) {
                return;
            } else if (previousHeight - visibleHeight > 200) {
                // 键盘被弹起了200px以上
                if (callback != null) {
                    // Example: a visible height falling from 1920 to 1100 reports 820 and records
                    // 1100.
                    callback.onKeyboardShown(previousHeight - visibleHeight);
                }
                previousHeight = visibleHeight;
                return;
            }
            // Changes of 200 px or less leave previousHeight as it was. A drop from 1920 to 1800
            // fires nothing, and the next pass is still compared with 1920.
            if ((visibleHeight - previousHeight > 200)) {
                // 键盘收起了200px以上
                if (callback != null) {
                    callback.onKeyboardHidden(visibleHeight - previousHeight);
                }
                previousHeight = visibleHeight;
            }
        });
    }

    /**
     * 设置回调
     */
    public final void setCallback(KeyboardCallback callback) {
        this.callback = callback;
    }

    /**
     * 自定义回调
     */
    public interface KeyboardCallback {
        /**
         * 键盘已展示
         *
         * @param heightDifference 键盘高度
         */
        void onKeyboardShown(int heightDifference);

        /**
         * 键盘已收起
         *
         * @param heightDifference 键盘高度
         */
        void onKeyboardHidden(int heightDifference);
    }
}

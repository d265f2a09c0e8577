/*
 * A SwipeRefreshLayout that can hand the question of whether its child can still scroll up to a
 * callback. When mCanChildScrollUpCallback is set, its answer replaces the default check: true
 * blocks the pull-to-refresh gesture and false allows it. Setting the callback back to null
 * restores the superclass check.
 */
package net.prinelin.www.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeToRefresh extends SwipeRefreshLayout {
    @SuppressWarnings("unused")
    public interface CanChildScrollUpCallback {
        boolean canSwipeRefreshChildScrollUp();
    }



    public CanChildScrollUpCallback mCanChildScrollUpCallback;

    public CustomSwipeToRefresh(@NonNull Context context) {
        super(context);
    }

    public CustomSwipeToRefresh(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CanChildScrollUpCallback getmCanChildScrollUpCallback() {
        return mCanChildScrollUpCallback;
    }

    public void setmCanChildScrollUpCallback(CanChildScrollUpCallback canChildScrollUpCallback) {
        mCanChildScrollUpCallback = canChildScrollUpCallback;
    }
    @Override
    public boolean canChildScrollUp() {
        if (mCanChildScrollUpCallback != null) {
            // The callback is queried on every check, so its answer can follow the child's current
            // scroll state.
            return mCanChildScrollUpCallback.canSwipeRefreshChildScrollUp();
        }
        return super.canChildScrollUp();
    }


}

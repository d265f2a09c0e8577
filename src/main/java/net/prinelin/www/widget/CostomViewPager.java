/*
 * A ViewPager whose swipe paging can be switched off: while noScroll is true it neither handles
 * nor intercepts touch events, so touches reach the pages' own views.
 */
package net.prinelin.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * setNoScroll(true) turns off paging by swiping; setCurrentItem still changes the page.
 */
public class CostomViewPager extends ViewPager {

    public boolean noScroll = false;

    public CostomViewPager(@NonNull Context context) {
        super(context);
    }

    public CostomViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With noScroll true, the && stops before super, so ViewPager does not see the event and
        // false is returned.
        return !noScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !noScroll && super.onInterceptTouchEvent(ev);
    }
}

/*
 * Smooth-scrolls a RecyclerView so the target item aligns with the start edge, left or top,
 * instead of the nearest visible edge.
 */
package net.prinelin.www.scroller;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class TopSmoothScroller extends LinearSmoothScroller {


    public TopSmoothScroller(Context context) {
        super(context);
    }
    @Override
    public int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }
    @Override
    public int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }
}

/*
 * Applies the same rule as Decoration: items at adapter positions below 2 get a top offset of
 * ViewUtil.dp2px(context, 10).
 */
package net.prinelin.www.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewUtil;

public class ServiceDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // RecyclerView zeroes outRect before each call, so positions 2 and above keep no offset
        // without an else branch.
        if (parent.getChildAdapterPosition(view) < 2) {
            outRect.top = ViewUtil.dp2px(view.getContext(), 10);
        }
    }
}

/*
 * Gives items at adapter positions 0 and 1 a top offset of ViewUtil.dp2px(context, 10); other
 * items keep zero offsets.
 */
package net.prinelin.www.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewUtil;

public class Decoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        // A view being removed reports NO_POSITION (-1), which is also below 2 and so also gets
        // the gap.
        if (childAdapterPosition < 2) {
            outRect.top = ViewUtil.dp2px(view.getContext(), 10);
        }
    }
}

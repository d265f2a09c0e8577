/*
 * Shows a list of strings as grey text tags that flow left to right and wrap to a new line when
 * the next tag would pass the right padding edge. setData rebuilds the child TextViews. onMeasure
 * and onLayout both run the same placeChildren walk: the first measures the children and sums the
 * line heights, and the second places the children using those measured sizes. Tapping a tag
 * reports its index through the nested listener.
 */
package net.prinelin.www.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式标签：每个标签一个 TextView，一行放不下就换到下一行。
 */
public class FlowViewGroup extends ViewGroup {

    public List<String> data = new ArrayList<>();
    public OnClickListener onClickListener;
    // 标签之间的间距
    public int spacing = (int) (8 * getResources().getDisplayMetrics().density);

    public FlowViewGroup(Context context) {
        super(context);
    }

    public FlowViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> data) {
        this.data = data;
        removeAllViews();
        int padding = spacing / 2;
        for (int i = 0; i < data.size(); i++) {
            // Copied into a fresh local on each pass so that each click lambda keeps its own
            // index.
            int position = i;
            TextView tagView = new TextView(getContext());
            tagView.setText(data.get(i));
            tagView.setPadding(spacing, padding, spacing, padding);
            tagView.setBackgroundColor(Color.parseColor("#F2F2F2"));
            tagView.setOnClickListener(v -> {
                // The listener is read at click time, so it may be set before or after setData.
                if (onClickListener != null) {
                    onClickListener.onClick(position);
                }
            });
            addView(tagView);
        }
    }

    public List<String> getData() {
        return data;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width is the spec size whatever the spec mode; height is the wrapped content height plus
        // vertical padding, limited by the spec through resolveSize.
        int height = placeChildren(width, false) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are not measured again here; positions use the sizes from the last onMeasure.
        placeChildren(r - l, true);
    }

    /**
     * 逐个排列标签，超出宽度时换行；layout 为 false 时只测量。返回所有行的高度
     */
    public int placeChildren(int width, boolean layout) {
        int maxWidth = width - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!layout) {
                child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Wraps only when the line already holds a tag, so a tag wider than maxWidth sits
            // alone on its own line. Example: with maxWidth 300, spacing 16 and tags 120 wide,
            // tags go at x 0 and 136; the third would end at 392, so it moves to the next line.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            if (layout) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            }
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
        return y + lineHeight;
    }

    /**
     * 点击标签，position 为标签在 getData() 中的下标
     */
    public interface OnClickListener {
        void onClick(int position);
    }
}

/*
 * Draws an ImageView's content clipped to a rounded rectangle that covers the whole view, so the
 * image corners come out rounded; the clip is rebuilt on each draw from the current width and
 * height.
 */
package net.prinelin.www.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片，圆角半径 4dp
 */
public class RoundImageView extends ImageView {

    /**
     * Corner radius in pixels, which is 4dp times the screen density; at density 2 this is 8px.
     */
    public float radius = 4 * getResources().getDisplayMetrics().density;
    public Path path = new Path();
    public RectF rect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset first, or each draw would add another rectangle to the same path.
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}

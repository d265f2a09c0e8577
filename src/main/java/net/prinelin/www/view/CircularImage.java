/*
 * Supplies MaskedImage with an oval mask: createMask draws a filled, anti-aliased oval spanning
 * the view's current width and height onto a new ARGB_8888 bitmap.
 */
package net.prinelin.www.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import net.prinelin.www.R;

public class CircularImage extends MaskedImage {

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Bitmap createMask() {
        int width = getWidth();
        int height = getHeight();
        Bitmap mask;
        // createBitmap throws when width or height is 0, as before layout, and catching Error also
        // covers OutOfMemoryError; in both cases null is returned.
        try {
            mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception | Error e) {
            return null;
        }
        final Canvas canvas = new Canvas(mask);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.solid_white));
        float right = getWidth();
        float bottom = getHeight();
        // The oval fills the full bounds, so a 100x60 view gets a 100-wide, 60-tall ellipse; the
        // mask is a circle only when the view is square.
        final RectF rectF = new RectF(0, 0, right, bottom);
        canvas.drawOval(rectF, paint);
        return mask;
    }
}

/*
 * Turns a loaded bitmap into a grayscale copy for Glide. It identifies itself to Glide's memory
 * and disk caches by one fixed ID, so results made by any instance can be reused.
 */
package app.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 灰色主题(主题 3)下的图片变换：去掉颜色，变成灰度图。
 */
public class GlideTransform extends BitmapTransformation {

    public static final String ID = "app.glide.GlideTransform";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The output keeps the source bitmap's own size, not outWidth by outHeight. The pool may
        // hand back a reused bitmap of that size.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps every pixel to a weighted gray of its red, green and blue, and leaves
        // alpha unchanged.
        matrix.setSaturation(0);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    // Glide keys its caches by the transformation, so all instances count as equal.
    @Override
    public boolean equals(Object o) {
        return o instanceof GlideTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The ID bytes alone form this part of the disk cache key, so a different ID would no
        // longer match entries written before.
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
    }
}

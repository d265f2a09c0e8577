/*
 * Static helpers that start Glide loads through GlideManagers, each method fixing one mix of
 * scaling, caching, placeholder and transformation. The view argument is cast to ImageView, so
 * passing any other View type throws ClassCastException. A null or empty url is replaced by the
 * literal string "error" rather than being handed to Glide empty.
 */
package app.glide;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import app.util.AppPrefs;
import app.util.DensityUtils;

public class ImageLoadUtils {

    /**
     * 加载图片
     */
    public static void loadResImage(Context context, int id, View imageView) {
        // A local drawable id is loaded here, and the same fixed id serves as both the placeholder
        // and the error image.
        GlideManagers.with(context)
                .load(id)
                .placeholder(2131165522)
                .centerCrop()
                .error(2131165522)
                .into((ImageView) imageView);
    }
    public static void loadUrlTransformed(Context context, String url, View imageView) {
        if (TextUtils.isEmpty(url))
            url = "error";
        // Only when the theme flag equals 3 is GlideTransform added; apart from that transform,
        // the two branches build the same request.
        if (AppPrefs.getThemeFlag()==3) {
            GlideManagers.with(context)
                    .load(url)
                    .placeholder(2131165522)
                    .centerCrop()
                    .error(2131165522)
                    .transform(new GlideTransform())
                    .into((ImageView) imageView);
        } else {
            GlideManagers.with(context)
                    .load(url)
                    .placeholder(2131165522)
                    .centerCrop()
                    .error(2131165522)
                    .into((ImageView) imageView);
        }
    }

    public static void loadUrlSized(Context context, String url, View imageView, int size) {
        if (TextUtils.isEmpty(url))
            url = "error";
        // override with one argument asks for a square target. For example, size 40 becomes
        // DensityUtils.dpToPx(context, 40) pixels for both width and height.
        GlideManagers.with(context)
                .load(url)
                .centerCrop()
                .override(DensityUtils.dpToPx(context, size))
                .into((ImageView) imageView);
    }



    public static void loadUrlNoCache(Context context, String url, View imageView) {
        if (TextUtils.isEmpty(url))
            url = "error";
        // Both branches skip the memory cache and disable the disk cache, so each call fetches the
        // url again.
        if (AppPrefs.getThemeFlag()==3) {
            GlideManagers.with(context)
                    .load(url)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new GlideTransform())
                    .into((ImageView) imageView);
        } else {
            GlideManagers.with(context)
                    .load(url)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into((ImageView) imageView);
        }
    }

    public static void loadUrlFitCenterPlaceholder(Context context, String url, View imageView) {
        if (TextUtils.isEmpty(url))
            url = "error";
        // fitCenter scales the whole image to fit inside the view, while the other helpers crop it
        // with centerCrop.
        GlideManagers.with(context)
                .load(url)
                .placeholder(2131165522)
                .fitCenter()
                .error(2131165522)
                .into((ImageView) imageView);
    }

    public static void loadUrlFitCenter(Context context, String url, View imageView) {
        if (TextUtils.isEmpty(url))
            url = "error";
        GlideManagers.with(context)
                .load(url)
                .fitCenter()
                .into((ImageView) imageView);
    }

    public static void loadUrlRounded(Context context, String url, View imageView, int radiusDp) {
        if (TextUtils.isEmpty(url))
            url = "error";
        // There is no centerCrop here: the bitmapTransform options carry only the rounded-corner
        // transform, with the radius converted from dp to pixels.
        GlideManagers.with(context)
                .load(url)
                .placeholder(2131165354)
                .error(2131165354)
                //圆角
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dpToPx(context, radiusDp))))

                .into((ImageView) imageView);
    }


}

/*
 * Loads URL or resource images into views through Glide, sharing two static option sets: a general
 * one and one with a head-icon placeholder. Each load clears the view first, then applies the
 * matching options.
 */
package net.prinelin.www.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.prinelin.www.R;

public class ImageUtils {

    /**
     * Shared by both loadImage overloads; RESOURCE disk caching stores the center-cropped result
     * rather than the original data.
     */
    static RequestOptions options = new RequestOptions()
            .placeholder(R.drawable.place_image)
            .error(R.drawable.place_image)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    static RequestOptions headoptions = new RequestOptions()
            .placeholder(R.drawable.head_icon)
            .error(R.drawable.head_icon)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);


    /**
     * The view must be an ImageView, or the cast throws ClassCastException.
     */
    public static void loadImage(Context context, String imageUrl, View imageView) {
        if (TextUtils.isEmpty(imageUrl))
            imageUrl = ";;;";

        // Clearing first cancels any earlier request on this view, so a reused view cannot later
        // show a stale image.
        Glide.with(context).clear(imageView);
        Glide.with(context)
                .load(imageUrl)
                .apply(options)
                .into((ImageView) imageView);
    }

    public static void loadImage(Context context, int res, View imageView) {
        Glide.with(context).clear(imageView);
        Glide.with(context)
                .load(res)
                .apply(options)
                .into((ImageView) imageView);
    }

    public static void loadHeadImage(Context context, String imageUrl, View imageView) {
        Glide.with(context).clear(imageView);
        Glide.with(context)
                .load(imageUrl)
                .apply(headoptions)
                .into((ImageView) imageView);
    }

}

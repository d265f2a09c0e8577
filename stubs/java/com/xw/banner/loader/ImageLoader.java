/*
 * Stand-in for the XW Banner library (com.xw.banner), which the registry doesn't serve: how a Banner
 * shows one of its images (the app's loaders go through Glide).
 */
package com.xw.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}

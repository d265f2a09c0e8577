/*
 * Stand-in for the lcw ImagePicker library (com.lcw.library:imagepicker), which the registry doesn't
 * serve: how the picker loads thumbnails and previews.
 */
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String imagePath);

    void loadPreImage(ImageView imageView, String imagePath);

    void clearMemoryCache();
}

/*
 * Adapts Glide to the image picker's ImageLoader interface. Grid images load with imageOptions,
 * previews load with preloadOptions, and clearMemoryCache empties Glide's in-memory cache for the
 * whole app.
 */
package app.imageloader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.lcw.library.imagepicker.R;
import com.lcw.library.imagepicker.utils.ImageLoader;

import net.prinelin.www.app.App;

public class GlideImageLoader implements ImageLoader{
    /**
     * PREFER_RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, roughly halving memory
     * for grid thumbnails at the cost of alpha.
     */
    public RequestOptions imageOptions = new RequestOptions()
            .centerCrop()
            .format(DecodeFormat.PREFER_RGB_565)
            .placeholder(R.mipmap.icon_image_default)
            .error(2131165375);
    /**
     * Previews bypass the memory cache but keep the default decode format and scaling.
     */
    public RequestOptions preloadOptions = new RequestOptions()
            .skipMemoryCache(true)
            .error(2131165375);

    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext())
                .load(imagePath)
                .apply(imageOptions)
                .into(imageView);
    }

    @Override
    public void loadPreImage(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext())
                .load(imagePath)
                .apply(preloadOptions)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // Uses the application instance, so the call does not depend on any particular view or
        // activity.
        Glide.get(App.getInstance()).clearMemory();
    }
}

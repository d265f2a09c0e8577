/*
 * Banner loader for plain URL strings: it clears any earlier load on the view, then loads the URL
 * through ImageLoadUtils; a non-String item throws ClassCastException.
 */
package app.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.xw.banner.loader.ImageLoader;

import app.glide.ImageLoadUtils;

/***
 * 按图片地址加载图片
 */
public class StringImageLoader extends ImageLoader {

	@Override
	public void displayImage(Context context, Object url, ImageView imageView) {
		Glide.with(context).clear(imageView);
		ImageLoadUtils.loadUrlTransformed(context, (String) url, imageView);
	}

}

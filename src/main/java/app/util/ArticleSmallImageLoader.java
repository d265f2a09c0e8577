/*
 * Banner loader that clears any earlier load on the view and loads the article item's smallImg.
 * Unlike the fallback loader, it reads resources unchecked, so null resources throws
 * NullPointerException.
 */
package app.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.xw.banner.loader.ImageLoader;

import app.glide.ImageLoadUtils;

import net.prinelin.www.bean.ArticleListBean;

/***
 * 文章列表缩略图加载
 *
 */

public class ArticleSmallImageLoader extends ImageLoader {

	@Override
	public void displayImage(Context context, Object url, ImageView imageView) {
		ArticleListBean.DataBean dataBean = (ArticleListBean.DataBean)url;
		Glide.with(context).clear(imageView);
		ImageLoadUtils.loadUrlTransformed(context, dataBean.resources.smallImg, imageView);
	}

}

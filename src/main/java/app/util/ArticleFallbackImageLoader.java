/*
 * Banner loader for article items: it clears any earlier load on the view, then loads the item's
 * smallImg, falling back to bigImg when smallImg is empty and to "" when resources is null.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.xw.banner.loader.ImageLoader;

import app.glide.ImageLoadUtils;

import net.prinelin.www.bean.ArticleListBean;

/***
 * 文章列表缩略图加载
 *
 *
 */
public class ArticleFallbackImageLoader extends ImageLoader {

  @Override
  public void displayImage(Context context, Object url, ImageView imageView) {
    Glide.with(context).clear(imageView);
    // Any other item type throws ClassCastException.
    ArticleListBean.DataBean dataBean = (ArticleListBean.DataBean)url;
    ArticleListBean.DataBean.ResourcesBean resources = dataBean.resources;
    String imageUrl = resources!=null?TextUtils.isEmpty(dataBean.resources.smallImg)?dataBean.resources.bigImg:dataBean.resources.smallImg:"";
    ImageLoadUtils.loadUrlTransformed(context, imageUrl, imageView);
  }

}

/*
 * Shows an item's image collection in an auto-playing Banner and opens WebViewActivity with that
 * item's title, url and id when any slide is tapped.
 */
package net.prinelin.www.holder;

import android.content.Intent;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.xw.banner.Banner;

import com.xw.banner.Transformer;
import com.xw.banner.listener.OnBannerListener;

import app.util.StringImageLoader;

import java.util.Arrays;

import net.prinelin.www.R;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.bean.ArticleListBean;

/**
 * Description: 轮播图
 */

public class BannerViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {

    public Banner banner;

    /**
     * Banner settings are applied once per holder here, so setData only has to supply the images
     * and the click listener.
     */
    public BannerViewHolder(ViewGroup parent) {
        super(parent, R.layout.banner_normal);
        banner = $(R.id.banner);
        // 配置轮播控件
        banner.setBannerStyle(6);
        banner.setImageLoader(new StringImageLoader());
        banner.setBannerAnimation(Transformer.Default);
        banner.isAutoPlay(true);
        // Slides advance every 5000 milliseconds while auto-play is on.
        banner.setDelayTime(5000);
        banner.setIndicatorGravity(7);
    }


    @Override
    public void setData(ArticleListBean.DataBean bean) {
        // imgCollection is handed straight to Arrays.asList, so it must be non-null; every slide
        // position opens the same item.
        banner.setImages(Arrays.asList(bean.resources.imgCollection));
        banner.start();
        banner.setOnBannerListener(new OnBannerListener() {

            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title", bean.title);
                // The url gets &from=1 appended, and the id is turned into a string by
                // concatenating an empty string.
                intent.putExtra("url", bean.url + "&from=1");
                intent.putExtra("id", bean.id + "");
                getContext().startActivity(intent);
            }
        });
    }
}

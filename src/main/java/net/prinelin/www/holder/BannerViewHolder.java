package net.prinelin.www.holder;

import android.content.Intent;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.xw.banner.Banner;

import d.c.a.d_2;
import d.c.a.f.b;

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
     * Banner options are set once per holder, so each rebind replaces only the images and the
     * click handler.
     */
    public BannerViewHolder(ViewGroup parent) {
        super(parent, R.layout.banner_normal);
        banner = $(R.id.banner);
        // 配置轮播控件
        banner.t(6);
        banner.y(new StringImageLoader());
        banner.s(d_2.b);
        banner.r(true);
        banner.x(5000);
        banner.A(7);
    }


    @Override
    public void setData(ArticleListBean.DataBean bean) {
        // resources and imgCollection must be non-null here.
        banner.z(Arrays.asList(bean.resources.imgCollection));
        banner.E();
        banner.B(new b() {

            @Override
            public void a(int position) {
                // The tapped position is not used: every slide opens this item's url with
                // "&from=1" appended.
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title", bean.title);
                intent.putExtra("url", bean.url + "&from=1");
                intent.putExtra("id", bean.id + "");
                getContext().startActivity(intent);
            }
        });
    }
}

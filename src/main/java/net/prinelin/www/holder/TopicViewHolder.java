/*
 * Binds a topic card that shows an article's large image as its cover, with its title, loading the
 * image with App.getInstance() as the context.
 */
package net.prinelin.www.holder;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import app.glide.ImageLoadUtils;

import net.prinelin.www.R;
import net.prinelin.www.app.App;
import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.view.RoundImageView;

public class TopicViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {

    public TextView titleView;
    public RoundImageView coverView;

    public TopicViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_topic);
        titleView = $(R.id.tv_title);
        coverView = $(R.id.iv_cover);
    }

    @Override
    public void setData(ArticleListBean.DataBean bean) {
        if(TextUtils.isEmpty(bean.resources.bigImg)){
            // bean.resources must be non-null. An empty bigImg is overwritten in the bean with a
            // fixed non-empty string before loading, so the change stays on the bean.
            bean.resources.bigImg = "sss";
        }
            ImageLoadUtils.loadUrlTransformed(App.getInstance(), bean.resources.bigImg, coverView);
        // An empty title leaves the previous row's text in place on a recycled view.
        if(!TextUtils.isEmpty(bean.title)) {
            titleView.setText(bean.title);
        }
    }
}

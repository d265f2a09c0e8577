/*
 * Base holder for news rows that binds title, publish time and a small image from an
 * ArticleListBean.DataBean; the three public view fields are never assigned in this class, so they
 * must be set before setData runs.
 */
package net.prinelin.www.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import app.glide.ImageLoadUtils;

import net.prinelin.www.bean.ArticleListBean;

public class BaseNewsViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {

    public TextView title;
    public ImageView image;
    public TextView pubTime;

    @Override
    public void setData(ArticleListBean.DataBean bean) {
        title.setText(bean.title);
        pubTime.setText(bean.pubTime);
        ImageLoadUtils.loadUrlTransformed(getContext(), bean.resources.smallImg, image);
    }

    protected BaseNewsViewHolder() {
        super(null);
    }
}

/*
 * Binds an article row with its title, publish time and a cover image that ImageLoadUtils loads
 * from the small image URL, using the view's own context.
 */
package net.prinelin.www.holder;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import app.glide.ImageLoadUtils;

import net.prinelin.www.R;
import net.prinelin.www.bean.ArticleListBean;

public class PersonViewHolder extends
        BaseViewHolder<ArticleListBean.DataBean> {

    public TextView titleView;
    public TextView timeView;
    public ImageView coverView;

    @Override
    public void setData(ArticleListBean.DataBean bean) {
        titleView.setText(bean.title);
        timeView.setText(bean.pubTime);
        // bean.resources must be non-null here. An empty URL is replaced in the bean itself with a
        // fixed non-empty string before loading, so the change is still there if the same bean is
        // bound again.
        if(TextUtils.isEmpty(bean.resources.smallImg)){
            bean.resources.smallImg = "adsjask";
        }
        ImageLoadUtils.loadUrlTransformed(getContext(), bean.resources.smallImg, coverView);

    }

    public PersonViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_person);
        titleView = $(R.id.tv_title);
        timeView = $(R.id.tv_time);
        coverView = $(R.id.iv_cover);
    }
}

/*
 * Binds a row's title and small image from an ArticleListBean.DataBean using the App instance as
 * context; no layout is inflated and the image and title fields are not assigned in this class, so
 * they must be set before setData runs.
 */
package net.prinelin.www.holder;

import android.text.TextUtils;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import app.glide.ImageLoadUtils;

import net.prinelin.www.app.App;
import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.view.RoundImageView;

public class DigitalNewsViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {

    public RoundImageView image;
    public TextView title;

    @Override
    public void setData(ArticleListBean.DataBean bean) {
        ImageLoadUtils.loadUrlTransformed(App.getInstance(), bean.resources.smallImg, image);
        //标题
        if (!TextUtils.isEmpty(bean.title)) {
            title.setText(bean.title);
        }
    }

    protected DigitalNewsViewHolder() {
        super(null);
    }
}

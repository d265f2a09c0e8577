/*
 * Binds an article row with a cover picture, title, source, read count and publish time. The cover
 * comes from the first entry of the image collection when it has one, and from the small image
 * otherwise. Images load with App.getInstance() as the context rather than the view's context.
 */
package net.prinelin.www.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import app.glide.ImageLoadUtils;

import net.prinelin.www.R;
import net.prinelin.www.app.App;
import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.view.RoundImageView;

public class PictureViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {

    public TextView titleView;
    public TextView sourceView;
    public TextView readCountView;
    public TextView timeView;
    public RoundImageView coverView;

    public PictureViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_title_picture);
        titleView = $(R.id.tv_title);
        sourceView = $(R.id.tv_org);
        readCountView = $(R.id.tv_read_count);
        timeView = $(R.id.tv_time);
        coverView = $(R.id.iv_cover);
    }

    @Override
    public void setData(ArticleListBean.DataBean bean) {
        // bean.resources must be non-null. A null or empty collection falls back to smallImg; with
        // three images, only index 0 is used.
        if(bean.resources.imgCollection != null && bean.resources.imgCollection.length > 0) {
            ImageLoadUtils.loadUrlTransformed(App.getInstance(), bean.resources.imgCollection[0], coverView);
        } else {
            ImageLoadUtils.loadUrlTransformed(App.getInstance(), bean.resources.smallImg, coverView);
        }
        // An empty title leaves the text of the previously bound bean on a recycled view.
        if(!TextUtils.isEmpty(bean.title)) {
            titleView.setText(bean.title);
        }
        if(!TextUtils.isEmpty(bean.source)) {
            sourceView.setVisibility(View.GONE);
            sourceView.setText(bean.source);
        } else {
            sourceView.setVisibility(View.GONE);
        }
        // The count is always shown, so 35 renders as "35 阅读"; there is no 200 threshold here,
        // unlike the text-only and video rows.
        readCountView.setText(bean.readCnt + " 阅读");
        // Visibility is set in both branches so a recycled view does not keep the previous row's
        // time state.
        if(!TextUtils.isEmpty(bean.pubTime)) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(bean.pubTime);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }
}

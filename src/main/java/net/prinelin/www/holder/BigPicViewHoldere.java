/*
 * Binds a large-picture news row: the constructor finds the title, source, read count, time and
 * image views in item_big_pic, and setData loads the big image and fills or hides each text view
 * from the item.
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

public class BigPicViewHoldere extends BaseViewHolder<ArticleListBean.DataBean> {

    public TextView title;
    public TextView source;
    public TextView readCount;
    public TextView pubTime;
    public RoundImageView image;

    public BigPicViewHoldere(ViewGroup parent) {
        super(parent, R.layout.item_big_pic);
        title = $(R.id.tv_title);
        source = $(R.id.tv_source);
        readCount = $(R.id.tv_read_count);
        pubTime = $(R.id.tv_pubTime);
        image = $(R.id.riv);
    }

    @Override
    public void setData(ArticleListBean.DataBean bean) {

        // The image load uses the application context from App rather than the view's context.
        ImageLoadUtils.loadUrlTransformed(App.getInstance(), bean.resources.bigImg, image);

        //标题
        if (!TextUtils.isEmpty(bean.title)) {
            title.setText(bean.title);
        }

        //来源
        if (!TextUtils.isEmpty(bean.source)) {
            source.setVisibility(View.GONE);
            source.setText(bean.source);
        } else {
            source.setVisibility(View.GONE);
        }

        //阅读数
        if (bean.readCnt < 200) {
            readCount.setVisibility(View.GONE);
        } else {
            readCount.setText(bean.readCnt + " 阅读");
            readCount.setVisibility(View.VISIBLE);
        }

        //时间
        if (!TextUtils.isEmpty(bean.pubTime)) {
            pubTime.setVisibility(View.VISIBLE);
            // Times longer than 10 characters keep characters 5 to 9, e.g. a yyyy-MM-dd HH:mm
            // value shows MM-dd; shorter values are shown whole.
            if (bean.pubTime.length() > 10) {
                pubTime.setText(bean.pubTime.substring(5, 10));
            } else {
                pubTime.setText(bean.pubTime);
            }
        } else {
            pubTime.setVisibility(View.GONE);
        }

    }
}

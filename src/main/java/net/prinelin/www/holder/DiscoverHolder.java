/*
 * Binds a discover-list row from item_discover: the constructor finds the title, source and image
 * views, and setData sets the title when it is non-empty and loads one picture.
 */
package net.prinelin.www.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import app.glide.ImageLoadUtils;

import net.prinelin.www.R;
import net.prinelin.www.app.App;
import net.prinelin.www.bean.ArticleListBean;

public class DiscoverHolder extends BaseViewHolder<ArticleListBean.DataBean> {

    public TextView title;
    public TextView source;
    public ImageView image;

    /**
     * Views are looked up once here and reused on each bind.
     */
    public DiscoverHolder(ViewGroup parent) {
        super(parent, R.layout.item_discover);
        title = $(R.id.tv_title);
        source = $(R.id.tv_source);
        image = $(R.id.riv);
    }

    @Override
    public void setData(ArticleListBean.DataBean data) {
        //标题
        if (!TextUtils.isEmpty(data.title)) {
            title.setText(data.title);
        }

        //来源
        if (!TextUtils.isEmpty(data.source)) {
            source.setVisibility(View.GONE);
            source.setText(data.source);
        } else {
            source.setVisibility(View.GONE);
        }

        // The small image is preferred; when smallImg is missing, bigImg is loaded instead.
        if(data.resources != null && data.resources.smallImg != null) {
            ImageLoadUtils.loadUrlTransformed(App.getInstance(), data.resources.smallImg,image);
        }else{
            ImageLoadUtils.loadUrlTransformed(App.getInstance(), data.resources.bigImg,image);
        }
    }
}

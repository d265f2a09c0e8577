/*
 * Builds news rows for an EasyRecyclerView RecyclerArrayAdapter. OnCreateViewHolder returns a
 * NewsViewHolder that inflates two_main_news_item_layout, and setData fills that row with each
 * article's title and small image.
 */
package net.prinelin.www.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import app.glide.ImageLoadUtils;

import net.prinelin.www.R;
import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.view.RoundImageView;

public class TwoNewsAdapter extends RecyclerArrayAdapter<ArticleListBean.DataBean> {

    public TwoNewsAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder<ArticleListBean.DataBean> OnCreateViewHolder(ViewGroup parent,int viewType) {
        return new NewsViewHolder(parent);
    }

    public static class NewsViewHolder extends BaseViewHolder<ArticleListBean.DataBean>{

        public AppCompatTextView titleView;
        public RoundImageView imageView;

        public NewsViewHolder(ViewGroup parent) {
            super(parent, R.layout.two_main_news_item_layout);
            // $ looks up a child view by id inside the inflated row.
            titleView = $(R.id.tvTitle);
            imageView = $(R.id.ivPicture);
        }

        @Override
        public void setData(ArticleListBean.DataBean data) {

            // data.resources must be non-null here because its smallImg is read directly.
            ImageLoadUtils.loadUrlTransformed(getContext(), data.resources.smallImg, imageView);
            titleView.setText(data.title);
        }
    }
}

/*
 * Lists article titles, one text row per item, using the item_dot layout.
 */
package net.prinelin.www.adapter;

import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.prinelin.www.R;
import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.view.MarqueTextView;

public class DotListAdapter extends RecyclerArrayAdapter<ArticleListBean.DataBean> {
    /**
     * Protected, so only subclasses or classes in this package can create the adapter.
     */
    protected DotListAdapter() {
        super(null);
    }


    @Override
    public DotViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DotViewHolder(parent);
    }

    public static class DotViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {

        public MarqueTextView titleView;

        public DotViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_dot);
            // The title view is looked up once here and reused each time the holder is rebound.
            titleView = $(R.id.textView);
        }

        @Override
        public void setData(ArticleListBean.DataBean data) {
            // Only the title is bound; the rest of the article is not shown.
            this.titleView.setText(data.title);
        }
    }
}

/*
 * Shows discover articles in a grid with one DiscoverHolder per item. When the adapter is
 * attached, it installs a span lookup so ordinary items take one column each and the slot right
 * after the last data item spans two.
 */
package net.prinelin.www.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.holder.DiscoverHolder;

public class DiscoverAdapter extends RecyclerArrayAdapter<ArticleListBean.DataBean> {

    public DiscoverAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiscoverHolder(parent);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The RecyclerView must already use a GridLayoutManager, or this cast throws.
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // getCount() is the number of data items. With 5 items, positions 0 to 4 take one
                // span each and position 5, the row after them, takes two.
                if (position == getCount()) {
                    return 2;
                }
                return 1;
            }
        });
    }
}

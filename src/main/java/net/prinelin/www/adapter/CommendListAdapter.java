/*
 * Lists news comments with a single row layout. OnCreateViewHolder ignores the view type and
 * builds a CommendListHolder for every row, and that holder binds its own comment data.
 */
package net.prinelin.www.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.prinelin.www.bean.NewsCommentListBean;
import net.prinelin.www.holder.CommendListHolder;

public class CommendListAdapter extends RecyclerArrayAdapter<NewsCommentListBean.DataBean> {

    public CommendListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommendListHolder(parent);
    }
}

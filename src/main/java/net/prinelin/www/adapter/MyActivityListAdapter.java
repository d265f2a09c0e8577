/*
 * Lists JoinActivityListBean items with one layout. Every row, whatever its view type, is a
 * MyActivityListViewHolder that binds a single item.
 */
package net.prinelin.www.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.prinelin.www.bean.JoinActivityListBean;
import net.prinelin.www.holder.MyActivityListViewHolder;

public class MyActivityListAdapter extends RecyclerArrayAdapter<JoinActivityListBean.DataBean> {

    public MyActivityListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyActivityListViewHolder(parent);
    }
}

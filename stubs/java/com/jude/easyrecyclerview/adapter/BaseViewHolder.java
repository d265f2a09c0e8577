/*
 * Stand-in for the EasyRecyclerView library (com.jude:easyrecyclerview), which the registry doesn't
 * serve: the row holder its adapter builds. Only the members the app calls.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    /** The adapter that built this holder; set by RecyclerArrayAdapter. */
    RecyclerArrayAdapter ownerAdapter;

    /**
     * A row whose view the caller has made; RecyclerView takes no null or attached view.
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Inflates res into the list without attaching it.
     */
    public BaseViewHolder(ViewGroup parent, int res) {
        super(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    BaseViewHolder(View itemView, boolean unused) {
        super(itemView);
    }

    /**
     * Binds one data item; rows with nothing to show leave it empty.
     */
    public void setData(M data) {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) itemView.findViewById(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * The position in the adapter's data, headers excluded.
     */
    public int getDataPosition() {
        int position = getAdapterPosition();
        return ownerAdapter == null ? position : position - ownerAdapter.getHeaderCount();
    }
}

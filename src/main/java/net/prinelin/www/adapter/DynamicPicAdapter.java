/*
 * Shows the media entries of one post as picture cells, each built as a SubDynamicPicHolder.
 */
package net.prinelin.www.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.prinelin.www.bean.DynamicListBean;
import net.prinelin.www.holder.dynamic.SubDynamicPicHolder;

/**
 * imageCount is fixed at construction and passed to every SubDynamicPicHolder this adapter creates.
 */
public class DynamicPicAdapter extends RecyclerArrayAdapter<DynamicListBean.DataBean.MediaeBean> {

    public final int imageCount;

    /**
     * imageCount cannot change after construction, so showing a different count needs a new
     * adapter.
     */
    public DynamicPicAdapter(Context context, int imageCount) {
        super(context);
        this.imageCount = imageCount;
    }

    @Override
    public BaseViewHolder<DynamicListBean.DataBean.MediaeBean> OnCreateViewHolder(ViewGroup parent, int viewType) {

        return new SubDynamicPicHolder(parent, imageCount);
    }

}

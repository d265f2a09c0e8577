/*
 * Shows a feed of dynamic posts and picks a row layout from the MIME type of each post's first
 * media entry. Every holder it creates reports child clicks back to this adapter. The adapter
 * forwards them to the single external listener set through setOnChildClickListener.
 */
package net.prinelin.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

import net.prinelin.www.bean.DynamicListBean;
import net.prinelin.www.holder.dynamic.BaseDynamicHolder;
import net.prinelin.www.holder.dynamic.DynamicPicHolder;
import net.prinelin.www.holder.dynamic.DynamicTextHolder;
import net.prinelin.www.holder.dynamic.DynamicTransHolder;
import net.prinelin.www.holder.dynamic.DynamicVideoHolder;

public class DynamicAdapter extends RecyclerArrayAdapter<DynamicListBean.DataBean> implements BaseDynamicHolder.OnChildClickListener {
    public DynamicAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        // Only the first media entry decides: image/jpeg gives 1, video/mp4 gives 2 and
        // application/blog+json gives 3. A post with no media, or whose first type is anything
        // else such as image/png, falls through to 4.
        List<DynamicListBean.DataBean.MediaeBean> mediae = getItem(position).mediae;
        if (mediae != null && mediae.size() > 0) {
            switch (mediae.get(0).type) {
                case "image/jpeg":
                    return 1;
                case "video/mp4":
                    return 2;
                case "application/blog+json":
                    return 3;
            }
        }
        return 4;
    }

    @Override
    public BaseViewHolder<DynamicListBean.DataBean> OnCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                BaseDynamicHolder holder = new DynamicPicHolder(parent);
                // Each holder keeps this adapter as its click target, so clicks inside a row reach
                // onChildClick below.
                holder.setClickListener(this);
                return holder;
            }
            case 2: {
                BaseDynamicHolder holder = new DynamicVideoHolder(parent);
                holder.setClickListener(this);
                return holder;
            }
            case 3: {
                BaseDynamicHolder holder = new DynamicTransHolder(parent);
                holder.setClickListener(this);
                return holder;
            }
            // Type 4, and any other value, builds the text holder.
            default: {
                BaseDynamicHolder holder = new DynamicTextHolder(parent);
                holder.setClickListener(this);
                return holder;
            }
        }

    }


    @Override
    public void onChildClick(View v, DynamicListBean.DataBean data, int pos) {
        // With no listener registered, child clicks are dropped.
        if (listener != null) {
            listener.onChildClick(v, data, pos);
        }
    }

    /**
     * Only one listener is kept; setting a new one replaces the old one.
     */
    public OnDynamicChildClickListener listener;

    public interface OnDynamicChildClickListener {
        void onChildClick(View v, DynamicListBean.DataBean data, int pos);
    }

    public void setOnChildClickListener(OnDynamicChildClickListener listener) {
        this.listener = listener;
    }
}

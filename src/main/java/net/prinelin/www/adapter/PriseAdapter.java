/*
 * Shows the users who liked a dynamic post as avatars, one LikerViewHolder per liker.
 */
package net.prinelin.www.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import app.glide.ImageLoadUtils;

import net.prinelin.www.R;
import net.prinelin.www.bean.DynamicListBean;

public class PriseAdapter extends RecyclerArrayAdapter<DynamicListBean.DataBean.LikerListBean> {

    public PriseAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder<DynamicListBean.DataBean.LikerListBean> OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new LikerViewHolder(parent);
    }

    public static class LikerViewHolder extends BaseViewHolder<DynamicListBean.DataBean.LikerListBean> {
        public ImageView avatarView;

        public LikerViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_like_view);
            // The layout's root view is the avatar itself, so item_like_view must have an
            // ImageView at its root or this cast throws.
            avatarView = (ImageView) this.itemView;
        }

        @Override
        public void setData(DynamicListBean.DataBean.LikerListBean bean) {
            // Each liker must carry a user object; its avatar URL is loaded rounded into the root
            // image view.
            ImageLoadUtils.loadUrlRounded(getContext(), bean.user.avatar, avatarView, 3);
        }
    }
}

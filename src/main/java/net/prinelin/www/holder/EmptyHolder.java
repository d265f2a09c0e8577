package net.prinelin.www.holder;

import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.prinelin.www.bean.ArticleListBean;

public class EmptyHolder extends BaseViewHolder<ArticleListBean.DataBean> {

    /**
     * Placeholder row with no layout resource and no setData of its own.
     */
    public EmptyHolder(ViewGroup parent) {
        super(parent);
    }
}

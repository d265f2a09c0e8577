package net.prinelin.www.holder;

import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.prinelin.www.bean.ArticleListBean;

public class EmptyHolder extends BaseViewHolder<ArticleListBean.DataBean> {

    /**
     * Placeholder row: an empty view of its own, with no layout resource and no setData.
     */
    public EmptyHolder(ViewGroup parent) {
        super(new View(parent.getContext()));
    }
}

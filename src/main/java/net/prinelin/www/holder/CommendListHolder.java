/*
 * Binds one comment row from a NewsCommentListBean.DataBean, putting its content and addTime into
 * two TextViews of item_comments; addTime goes into the view whose id is tv_pubTime.
 */
package net.prinelin.www.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.prinelin.www.R;
import net.prinelin.www.bean.NewsCommentListBean;

public class CommendListHolder extends BaseViewHolder<NewsCommentListBean.DataBean> {

    public TextView addTime;
    public TextView content;

    public CommendListHolder(ViewGroup parent) {
        super(parent, R.layout.item_comments);
        addTime = $(R.id.tv_pubTime);
        content = $(R.id.tv_content);

    }

    @Override
    public void setData(NewsCommentListBean.DataBean data) {
        content.setText(data.content);
        addTime.setText(data.addTime);
    }
}

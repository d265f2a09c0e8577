/*
 * Binds one line of a ranked title list: a 1-based index and the title in the color66 colour, or,
 * for a bean of type -5, a dot and a "更多热搜 >" label in the reddf colour.
 */
package net.prinelin.www.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.prinelin.www.R;
import net.prinelin.www.bean.ArticleListBean;

public class TopTitleHolder extends BaseViewHolder<ArticleListBean.DataBean> {


    public TextView titleView;
    public TextView indexView;

    @Override
    public void setData(ArticleListBean.DataBean bean) {
        // Both branches set the text colour, so a recycled view never keeps the other branch's
        // colour.
        if (bean.type == -5) {
            indexView.setText(" · ");
            titleView.setText("更多热搜 >");
            titleView.setTextColor(getContext().getResources().getColor(R.color.reddf));
        } else {
            // The index follows the adapter position, so the row at position 0 reads 1 and the row
            // at position 4 reads 5.
            indexView.setText((getAdapterPosition() + 1) + "");
            titleView.setText(bean.title);
            titleView.setTextColor(getContext().getResources().getColor(R.color.color66));
        }

    }

    public TopTitleHolder(ViewGroup parent) {
        super(parent, R.layout.item_top_title);
        titleView = $(R.id.tv_title);
        indexView = $(R.id.tv_index);
    }
}

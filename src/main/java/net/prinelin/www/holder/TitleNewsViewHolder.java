/*
 * Binds a text-only article row with title, source, read count and a shortened publish time; it
 * has no image.
 */
package net.prinelin.www.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.prinelin.www.R;
import net.prinelin.www.bean.ArticleListBean;

public class TitleNewsViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {

    public TextView titleView;
    public TextView sourceView;
    public TextView readCountView;
    public TextView timeView;

    public TitleNewsViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_title_news);
        titleView = $(R.id.tv_title);
        sourceView = $(R.id.tv_org);
        readCountView = $(R.id.tv_read_count);
        timeView = $(R.id.tv_time);
    }

    @Override
    public void setData(ArticleListBean.DataBean bean) {
        if(!TextUtils.isEmpty(bean.title)) {
            titleView.setText(bean.title);
        }
        if(!TextUtils.isEmpty(bean.source)) {
            sourceView.setVisibility(View.GONE);
            sourceView.setText(bean.source);
        } else {
            sourceView.setVisibility(View.GONE);
        }
        // A count below 200 hides the view: 199 is hidden, while 200 shows "200 阅读". Visibility is
        // set in both branches so a recycled view starts clean.
        if(bean.readCnt < 200) {
            readCountView.setVisibility(View.GONE);
        } else {
            readCountView.setText(bean.readCnt + " 阅读");
            readCountView.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(bean.pubTime)) {
            timeView.setVisibility(View.VISIBLE);
            // Longer strings keep the five characters at indexes 5 to 9; for a value shaped like
            // yyyy-MM-dd HH:mm that is MM-dd. Strings of ten characters or fewer are shown whole.
            if(bean.pubTime.length() > 10)
            {
                timeView.setText(bean.pubTime.substring(5,10));
            }
            else
            {
                timeView.setText(bean.pubTime);
            }
        } else {
            timeView.setVisibility(View.GONE);
        }
    }
}

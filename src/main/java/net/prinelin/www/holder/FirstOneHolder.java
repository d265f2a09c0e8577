/*
 * Shows only the first entry of an item's dataBeans list as a single title row, and on tap logs
 * analytics events and opens WebViewActivity for that entry.
 */
package net.prinelin.www.holder;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import app.util.AnalyticsTracker;
import app.util.AppPrefs;

import net.prinelin.www.R;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.bean.ArticleListBean;

/**
 * Description: 推荐列表项(只展示第一条数据)
 */
public class FirstOneHolder extends BaseViewHolder<ArticleListBean.DataBean> {

    public AppCompatTextView title;

    public FirstOneHolder(ViewGroup parent) {
        super(parent, R.layout.item_first_one);
        title = $(R.id.tv_title);
    }

    @Override
    public void setData(ArticleListBean.DataBean bean) {

        // dataBeans must hold at least one entry, since get(0) is called without a check; later
        // entries are not shown.
        ArticleListBean.DataBean firstBean = bean.dataBeans.get(0);

        title.setText(firstBean.title);

        // The listener is replaced on each bind, so a recycled row opens its current entry.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // Both analytics events are sent before the activity starts, with a fixed channel
                // label and code and the current channel read from AppPrefs.
                AnalyticsTracker.logNewsClickEvent(firstBean.id + "", firstBean.classId + "", "推荐", firstBean.title, "C01");
                AnalyticsTracker.logChannelDurationEvent(AppPrefs.getCurrentChannel());
                intent.putExtra("title", firstBean.title);
                intent.putExtra("url", firstBean.url + "&from=1");
                intent.putExtra("id", firstBean.id + "");
                intent.putExtra("channelId", firstBean.classId + "");
                intent.putExtra("channelName", "推荐");
                getContext().startActivity(intent);
            }
        });
    }
}

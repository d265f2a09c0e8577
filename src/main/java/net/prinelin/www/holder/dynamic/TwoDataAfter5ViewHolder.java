/*
 * Shows a group of articles, carried in data.dataBeans, as a two-column grid that does not scroll
 * on its own. Tapping an article logs two analytics events and then opens it in WebViewActivity,
 * with its title, url, id and channel as extras.
 */
package net.prinelin.www.holder.dynamic;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import app.util.AnalyticsTracker;
import app.util.AppPrefs;

import net.prinelin.www.R;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.adapter.TwoNewsAdapter;
import net.prinelin.www.bean.ArticleListBean;

public class TwoDataAfter5ViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {
    public EasyRecyclerView newsList;

    public TwoDataAfter5ViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_view_video_five);
        newsList = $(R.id.pic_list);
        // The layout manager does not depend on the data, so it is set once per holder. Each bind
        // only replaces the adapter.
        newsList.setLayoutManager(new GridLayoutManager(newsList.getContext(), 2, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
    }

    @Override
    public void setData(ArticleListBean.DataBean data) {
        // A new adapter on each bind means a recycled row shows only this group's articles.
        TwoNewsAdapter adapter = new TwoNewsAdapter(getContext());
        newsList.setAdapter(adapter);
        adapter.addAll(data.dataBeans);
        adapter.setOnItemClickListener(position -> {
            // The item is taken from the adapter, so the clicked position indexes the list that
            // was added above.
            ArticleListBean.DataBean dataBean = adapter.getItem(position);
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            AnalyticsTracker.logNewsClickEvent("" + dataBean.id, "" + dataBean.classId, "推荐", dataBean.title, "C01");
            // Logs the time spent on the current channel before the article page opens.
            AnalyticsTracker.logChannelDurationEvent(AppPrefs.getCurrentChannel());
            intent.putExtra("title", dataBean.title);
            intent.putExtra("url", dataBean.url + "&from=1");
            // The id and the class id are passed as strings, the same form used in the click event
            // logged above.
            intent.putExtra("id", "" + dataBean.id);
            intent.putExtra("channelId", "" + dataBean.classId);
            intent.putExtra("channelName", "推荐");
            getContext().startActivity(intent);
        });
    }
}

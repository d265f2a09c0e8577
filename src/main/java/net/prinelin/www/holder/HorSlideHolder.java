/*
 * Turns an item's dataBeans list into a ViewFlipper of title slides that cycle every five seconds;
 * each slide, when tapped, logs analytics and opens WebViewActivity for its own entry.
 */
package net.prinelin.www.holder;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatTextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import app.util.AnalyticsTracker;
import app.util.AppPrefs;

import net.prinelin.www.R;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.bean.ArticleListBean;

public class HorSlideHolder extends BaseViewHolder<ArticleListBean.DataBean>{

    public ViewFlipper flipper;

    public ViewGroup container;

    public HorSlideHolder(ViewGroup parent) {
        super(parent, R.layout.fragment_news_item);
        // The list parent is kept so each slide can be inflated with the right layout params later
        // in setData.
        this.container = parent;
        flipper = $(R.id.view_flipper);
    }

    @Override
    public void setData(ArticleListBean.DataBean bean) {
        // Clearing first keeps slides from an earlier bind from piling up when the holder is
        // recycled.
        flipper.removeAllViews();
        for (ArticleListBean.DataBean item : bean.dataBeans) {
            // 导入布局并配置好内容
            View slideView = LayoutInflater.from(getContext()).inflate(R.layout.item_slide, container, false);
            AppCompatTextView title = slideView.findViewById(R.id.tv_title);
            title.setText(item.title);
            // The lambda captures this loop's item, so each slide opens its own entry rather than
            // the last one.
            slideView.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                AnalyticsTracker.logNewsClickEvent(item.id + "", item.classId + "", "推荐", item.title, "C01");
                AnalyticsTracker.logChannelDurationEvent(AppPrefs.getCurrentChannel());
                intent.putExtra("title", item.title);
                intent.putExtra("url", item.url + "&from=1");
                intent.putExtra("id", item.id + "");
                intent.putExtra("channelId", item.classId + "");
                intent.putExtra("channelName", "推荐");
                getContext().startActivity(intent);
            });
            flipper.removeView(slideView);
            flipper.addView(slideView);
        }
        // 设置循环播放
        flipper.setFlipInterval(5000);
        flipper.startFlipping();
    }
}

/*
 * Binds a text-only news row from item_title_news, filling title, source, read count and time, and
 * on tap finds the item's first named channel, logs analytics with it and opens WebViewActivity
 * for the item.
 */
package net.prinelin.www.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import app.util.AnalyticsTracker;
import app.util.AppPrefs;

import java.util.Iterator;

import net.prinelin.www.R;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.bean.ArticleListBean;

/**
 * Description: 标题类新闻展示类
 */
public class HotTitleNewsViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {

    public TextView title;
    public TextView source;
    public TextView readCount;
    public TextView pubTime;


    @Override
    public void setData(ArticleListBean.DataBean bean) {
        // 数据
        //标题
        if (!TextUtils.isEmpty(bean.title)) {
            title.setText(bean.title);
        }

        //来源
        if (!TextUtils.isEmpty(bean.source)) {
            source.setVisibility(View.GONE);
            source.setText(bean.source);
        } else {
            source.setVisibility(View.GONE);
        }

        //阅读数
        if (bean.readCnt < 200) {
            readCount.setVisibility(View.GONE);
        } else {
            readCount.setText(bean.readCnt + " 阅读");
            readCount.setVisibility(View.VISIBLE);
        }

        //时间
        if (!TextUtils.isEmpty(bean.pubTime)) {
            pubTime.setVisibility(View.VISIBLE);
            // Values over 10 characters are cut to characters 5 to 9, e.g. a yyyy-MM-dd HH:mm
            // value shows MM-dd; shorter values are shown whole.
            if (bean.pubTime.length() > 10) {
                pubTime.setText(bean.pubTime.substring(5,10));
            } else {
                pubTime.setText(bean.pubTime);
            }
        } else {
            pubTime.setVisibility(View.GONE);
        }

        //跳转
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stays empty until a channel with a non-empty name is found.
                String channelName = "";
                if (bean.channels != null && bean.channels.size() > 0) {
                    Iterator<ArticleListBean.DataBean.ChannelsBean> iterator = bean.channels.iterator();
                    // Stops at the first channel whose name is non-empty; a null or empty channels
                    // list keeps channelName empty.
                    while (iterator.hasNext()) {
                        ArticleListBean.DataBean.ChannelsBean channel = iterator.next();
                        if (!TextUtils.isEmpty(channel.name)) {
                            channelName = channel.name;
                            break;
                        }
                    }
                }
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // Analytics falls back to a fixed label when no channel name was found, while the
                // intent below still carries the empty string.
                AnalyticsTracker.logNewsClickEvent(bean.id + "", bean.classId + "", TextUtils.isEmpty(channelName)?"推荐":channelName, bean.title, "C01");
                AnalyticsTracker.logChannelDurationEvent(AppPrefs.getCurrentChannel());
                intent.putExtra("title", bean.title);
                intent.putExtra("url", bean.url + "&from=1");
                intent.putExtra("id", bean.id + "");
                intent.putExtra("channelId", bean.classId+ "");
                intent.putExtra("channelName", channelName);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Inflates the title row layout and looks up the four TextViews that setData fills.
     */
    public HotTitleNewsViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_title_news);
        title = $(R.id.tv_title);
        source = $(R.id.tv_org);
        readCount = $(R.id.tv_read_count);
        pubTime = $(R.id.tv_time);
    }
}

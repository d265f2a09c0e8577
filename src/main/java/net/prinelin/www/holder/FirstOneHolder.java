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

        // Only the first nested item is displayed. dataBeans must be non-null and hold at least
        // one item.
        ArticleListBean.DataBean firstBean = bean.dataBeans.get(0);

        title.setText(firstBean.title);

        // The listener is replaced on every bind, so it always captures the current bean.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click uses the outer bean's id, title, url and classId, while the label
                // shows the first nested item's title.
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                AnalyticsTracker.logOrderEvent(bean.id + "", bean.classId + "", "推荐", bean.title, "C01");
                AnalyticsTracker.logPushEvent(AppPrefs.getCurrentChannel());
                intent.putExtra("title", bean.title);
                intent.putExtra("url", bean.url + "&from=1");
                intent.putExtra("id", bean.id + "");
                intent.putExtra("channelId", bean.classId + "");
                intent.putExtra("channelName", "推荐");
                getContext().startActivity(intent);
            }
        });
    }
}

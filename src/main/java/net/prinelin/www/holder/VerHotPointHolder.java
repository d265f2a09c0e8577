/*
 * Binds a row whose AdapterViewFlipper cycles through the titles in the bean's nested dataBeans
 * list, one plain text view per entry. A tap on a title logs a news-click event and a
 * channel-duration event through AnalyticsTracker. It then opens WebViewActivity with that
 * article's title, URL, id and channel under the fixed channel name "推荐". A new adapter is set on
 * every bind, so the flipper shows the list of the bean it is bound to now.
 */
package net.prinelin.www.holder;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import app.util.AnalyticsTracker;
import app.util.AppPrefs;

import java.util.List;

import net.prinelin.www.R;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.bean.ArticleListBean;

public class VerHotPointHolder extends BaseViewHolder<ArticleListBean.DataBean> {

    public AdapterViewFlipper flipper;

    public VerHotPointHolder(ViewGroup parent) {
        super(parent, R.layout.item_ver_HotPoint);
        flipper = $(R.id.flipper);
    }

    @Override
    public void setData(ArticleListBean.DataBean dataBean) {
        // If the list is null, getCount throws NullPointerException.
        final List<ArticleListBean.DataBean> items = dataBean.dataBeans;
        flipper.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The adapter reads the captured list directly, so the list the flipper sees is
                // the bean's own list, not a copy taken at bind time.
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AppCompatTextView textView;
                // A view handed back for reuse was made by this adapter as an AppCompatTextView,
                // which is why the cast holds.
                if(convertView == null) {
                    textView = new AppCompatTextView(getContext());
                } else {
                    textView = (AppCompatTextView) convertView;
                }
                final ArticleListBean.DataBean item = items.get(position);
                textView.setText(item.title);
                // The listener captures this position's item, so a reused text view opens the
                // article it currently shows.
                textView.setOnClickListener(v -> {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    // Both analytics events are logged before the activity starts; the
                    // channel-duration event uses the channel stored in AppPrefs at the moment of
                    // the tap.
                    AnalyticsTracker.logNewsClickEvent( item.id + "", item.classId + "", "推荐", item.title, "C01");
                    AnalyticsTracker.logChannelDurationEvent(AppPrefs.getCurrentChannel());
                    intent.putExtra("title", item.title);
                    // "&from=1" is appended to the URL as it is, with no "?" added, so it joins a
                    // query string the URL already has.
                    intent.putExtra("url", item.url + "&from=1");
                    intent.putExtra("id", item.id + "");
                    intent.putExtra("channelId", item.classId +"");
                    intent.putExtra("channelName", "推荐");

                    getContext().startActivity(intent);
                });
                return textView;
            }
        });
    }
}

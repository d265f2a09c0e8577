/*
 * Builds the header of a news list from a reply and then starts the page load. A non-empty reply
 * replaces every existing header with one view bound to the first article: a video player, a
 * title, five date labels and a calendar row, whose clicks all go to the fragment. The fragment
 * holds the shared state used here: the selected date, its date format, and startTime, which
 * decides which labels are selected. Whatever the outcome, loadPage(ApiUrls.PAGE_URL) runs
 * afterwards, so the list load always follows the header request.
 */
package app.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import cn.jzvd.JZVideoPlayer;

import app.glide.ImageLoadUtils;
import app.util.ApiUrls;
import app.util.ApiResponse;

import java.text.ParseException;
import java.util.Date;

import net.prinelin.www.R;
import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.fragment.BaseNewsFragment;
import net.prinelin.www.widget.MyVideoPlayer;

public class NewsHeaderCallback implements ApiResponse.ResponseCallback {
    public final BaseNewsFragment fragment;

    public NewsHeaderCallback(BaseNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(final String responseBody, String requestUrl) {
        final ArticleListBean response = new Gson().fromJson(responseBody, ArticleListBean.class);
        if (response != null && response.data != null && response.data.size() > 0) {
            // Removing all headers first keeps a repeated reply from stacking a second header
            // above the first.
            BaseNewsFragment.getAdapter(fragment).removeAllHeader();
            BaseNewsFragment.getAdapter(fragment).addHeader(new RecyclerArrayAdapter.ItemView() {
                @Override public View onCreateView(ViewGroup parent) {
                    return LayoutInflater.from(fragment.getActivity()).inflate(2131493136, parent, false);
                }

                @Override public void onBindView(View headerView) {
                    // Only the first article of the reply feeds this header; later articles are
                    // not shown here.
                    ArticleListBean.DataBean dataBean = response.data.get(0);
                    MyVideoPlayer videoPlayer = headerView.findViewById(R.id.video_play);
                    TextView title = headerView.findViewById(R.id.tv_content_title);
                    TextView time5 = headerView.findViewById(R.id.tv_time_5);
                    TextView time4 = headerView.findViewById(R.id.tv_time_4);
                    TextView time3 = headerView.findViewById(R.id.tv_time_3);
                    TextView time2 = headerView.findViewById(R.id.tv_time_2);
                    TextView time1 = headerView.findViewById(R.id.tv_time_1);
                    LinearLayout calendarLayout = headerView.findViewById(R.id.ll_calendar);
                    time5.setOnClickListener(fragment);
                    time4.setOnClickListener(fragment);
                    time3.setOnClickListener(fragment);
                    time2.setOnClickListener(fragment);
                    time1.setOnClickListener(fragment);
                    calendarLayout.setOnClickListener(fragment);
                    // The selected date is set only while it is null, so a later bind keeps a date
                    // chosen earlier. It falls back to the current time and is then replaced by
                    // the first article's pubTime; if parsing throws, the current time stays.
                    if (BaseNewsFragment.getSelectedDate(fragment) == null) {
                        BaseNewsFragment.setSelectedDate(fragment, new Date());
                        try {
                            BaseNewsFragment.setSelectedDate(fragment, BaseNewsFragment.getDateFormat(fragment).parse(dataBean.pubTime));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Each label gets an offset that is a multiple of 86400000 ms (24 hours), all
                    // from the selected date: time5 receives 345600000 (4 × 86400000), time2
                    // 86400000 and time1 0.
                    time5.setText(fragment.formatDateLabel(BaseNewsFragment.getSelectedDate(fragment).getTime(), 86400000 * 4, time5));
                    time4.setText(fragment.formatDateLabel(BaseNewsFragment.getSelectedDate(fragment).getTime(), 86400000 * 3, time4));
                    time3.setText(fragment.formatDateLabel(BaseNewsFragment.getSelectedDate(fragment).getTime(), 86400000 * 2, time3));
                    time2.setText(fragment.formatDateLabel(BaseNewsFragment.getSelectedDate(fragment).getTime(), 86400000, time2));
                    time1.setText(fragment.formatDateLabel(BaseNewsFragment.getSelectedDate(fragment).getTime(), 0, time1));
                    // A label is selected when its text appears anywhere inside startTime, so
                    // several labels can be selected together.
                    time5.setSelected(fragment.startTime.contains(time5.getText()));
                    time4.setSelected(fragment.startTime.contains(time4.getText()));
                    time3.setSelected(fragment.startTime.contains(time3.getText()));
                    time2.setSelected(fragment.startTime.contains(time2.getText()));
                    // With an empty startTime the contains checks above are false for any
                    // non-empty label, so time1 ends up the only selected label.
                    if (TextUtils.isEmpty(fragment.startTime)) {
                        time1.setSelected(true);
                    } else {
                        time1.setSelected(fragment.startTime.contains(time1.getText()));
                    }
                    // The video thumbnail and source are set only when the article carries
                    // resources; otherwise the player is left as inflated.
                    if (dataBean.resources != null) {
                        videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageLoadUtils.loadUrlTransformed(fragment.getActivity(), dataBean.resources.videoCover, videoPlayer.thumbImageView);
                        videoPlayer.setUp(dataBean.resources.video, JZVideoPlayer.SCREEN_WINDOW_LIST);
                    }
                    // An empty or null title leaves the title view's existing text.
                    if (!TextUtils.isEmpty(dataBean.title)) {
                        title.setText(dataBean.title);
                    }
                }
            });
        }
        fragment.loadPage(ApiUrls.PAGE_URL);
    }

    @Override public void onError(String errorMessage) {
        fragment.loadPage(ApiUrls.PAGE_URL);
    }

    @Override public void onEmpty() {
        fragment.loadPage(ApiUrls.PAGE_URL);
    }
}

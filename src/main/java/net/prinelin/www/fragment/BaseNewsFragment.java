/*
 * Shows a paged news list for one class or root id, lets the user narrow it to a single day,
 * records tapped articles in a ten-item history, and opens them in WebViewActivity. Requests run
 * on AppExecutor with form parameters built from page, classId or rootId and the startTime/endTime
 * window. The raw result goes to NewsListCallback on the UI thread for list pages, or to
 * NewsHeaderCallback for the five top items. A day can be chosen from the date picker or by
 * tapping a date label whose tag holds the year; either path sets the window and reloads the top
 * items. Row video players are hooked to JZVideoPlayer as rows attach and detach, and playback is
 * paused or released on hide, refresh and pause.
 */
package net.prinelin.www.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.JZVideoPlayer;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import app.fragment.NewsListCallback;
import app.fragment.NewsHeaderCallback;
import app.util.AppPrefs;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.ApiResponse;
import app.util.ArticleJsonUtils;
import app.util.AnalyticsTracker;
import app.util.ClientFactory;
import app.util.HttpClient;

import okhttp3.FormBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.prinelin.www.R;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.adapter.BaseNewsAdapter;
import net.prinelin.www.bean.ArticleListBean;

public class BaseNewsFragment extends BaseFragment implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    public int page = 0;
    public BaseNewsAdapter adapter;
    public String classId, channelName;
    /**
     * isRoot switches the list filter from classId to rootId; isVideo makes refresh clear the date
     * window and load the top items.
     */
    public boolean isVideo, isRoot;
    public EasyRecyclerView recyclerView;
    /**
     * Serves as both the starting day and the latest pickable day in the date picker;
     * showDatePicker does nothing while it is null.
     */
    public Date selectedDate;
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Day window sent as earliest and latest. It is sent only when both are non-empty, so empty
     * strings mean no date filter.
     */
    public String startTime = "", endTime = "";

    public static BaseNewsAdapter getAdapter(BaseNewsFragment instance) {
        return instance.adapter;
    }

    public static Date getSelectedDate(BaseNewsFragment instance) {
        return instance.selectedDate;
    }

    /**
     * Returns the date it stores, so a caller can assign it and use it in one expression.
     */
    public static Date setSelectedDate(BaseNewsFragment instance, Date date) {
        instance.selectedDate = date;
        return date;
    }

    public static SimpleDateFormat getDateFormat(BaseNewsFragment instance) {
        return instance.dateFormat;
    }

    public static boolean isVideoMode(BaseNewsFragment instance) {
        return instance.isVideo;
    }

    public static int getPage(BaseNewsFragment instance) {
        return instance.page;
    }

    /**
     * Post-increment: returns the current page and then advances it, so 3 is returned and page
     * becomes 4.
     */
    public static int nextPage(BaseNewsFragment instance) {
        return instance.page++;
    }

    public static BaseNewsFragment newInstance(int classId, String name) {
        BaseNewsFragment fragment = new BaseNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("classesId", "" + classId);
        bundle.putString("name", name);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static BaseNewsFragment newRootInstance(int classId, String name, boolean isRoot) {
        BaseNewsFragment fragment = new BaseNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("classesId", "" + classId);
        bundle.putBoolean("isRoot", isRoot);
        bundle.putString("name", name);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static BaseNewsFragment newVideoInstance(int classId, boolean isVideo, String name) {
        BaseNewsFragment fragment = new BaseNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("classesId", "" + classId);
        bundle.putString("name", name);
        bundle.putBoolean("isVideo", isVideo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void lazyLoad() {
        onRefresh();
    }

    @Override
    public void onVisibleChanged(boolean isVisible) {
        if (!isVisible) {
            JZVideoPlayer.goOnPlayOnPause();
        }
    }


    /**
     * Formats the day at time minus dateInMill as an unpadded month-day label and stores its year
     * in the label's tag for onClick to read. Calendar.MONTH counts from 0, so month index 2 with
     * day 5 returns "3-5".
     */
    public String formatDateLabel(long time, long dateInMill, TextView dateLabel) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time - dateInMill);
        String month = (calendar.get(Calendar.MONTH) + 1) + "";
        String day = calendar.get(Calendar.DAY_OF_MONTH) + "";
        dateLabel.setTag(calendar.get(Calendar.YEAR) + "");
        return month + "-" + day;
    }

    public void loadPage(String url) {
        AppExecutor.getInstance().execute(() -> {
            FormBody.Builder builder = ClientFactory.newFormBuilder()
                    .add("start", String.valueOf(page * 20))
                    .add("limit", "20");
            // The window filters list pages too, so a chosen day keeps applying to later pages
            // until a video-mode refresh clears it.
            if (!TextUtils.isEmpty(startTime)&&!TextUtils.isEmpty(endTime)){
                builder.add("earliest",startTime).add("latest",endTime);
            }
            // Root instances send rootId instead of classId; loadTopItems always sends classId.
            if (isRoot){
                builder.add("rootId",classId);
            }else {
                builder.add("classId",classId);
            }
            String result = HttpClient.getWithParams(url, builder.build());
            if (getActivity() != null){
                getActivity().runOnUiThread(() ->
                    ApiResponse.dispatchResult(result, new NewsListCallback(BaseNewsFragment.this))
                );
            }
        });
    }

    public final void loadTopItems() {
        AppExecutor.getInstance().execute(() -> {
            // Asks for five top items of the class, filtered by the day window when one is set.
            FormBody.Builder builder = ClientFactory.newFormBuilder()
                    .add("display","5")
                    .add("classId",classId);
            if (!TextUtils.isEmpty(startTime)&&!TextUtils.isEmpty(endTime)){
                builder.add("earliest",startTime).add("latest",endTime);
            }
            String result = HttpClient.getWithParams(ApiUrls.articleListUrl, builder.build());
            if (getActivity() != null){
                getActivity().runOnUiThread(() ->
                    ApiResponse.dispatchResult(result, new NewsHeaderCallback(BaseNewsFragment.this))
                );
            }
        });
    }

    @Override
    public void onRefresh() {
        JZVideoPlayer.goOnPlayOnPause();
        page = 0;
        // Video mode drops any chosen day and reloads the top items; other modes reload page 0 and
        // keep the window.
        if (isVideo) {
            startTime = "";
            endTime = "";
            loadTopItems();
        } else {
            loadPage(ApiUrls.articleListUrl);
        }
    }

    @Override
    public void onMoreShow() {
        loadPage(ApiUrls.articleListUrl);

    }

    @Override
    public void onMoreClick() {

    }

    public final void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshingColorResources(R.color.colorPrimary);
        adapter = new BaseNewsAdapter(getActivity());
        recyclerView.setAdapterWithProgress(adapter);
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                onMoreShow();
            }
        });
        adapter.setOnItemClickListener(position -> {
            String json = AppPrefs.getHisList();
            List<ArticleListBean.DataBean> data;
            // The stored history is parsed only when it looks like a JSON array; anything else
            // starts an empty list.
            if (!TextUtils.isEmpty(json) && json.contains("[")) {
                data = ArticleJsonUtils.jsonToArticleList(json);
            } else {
                data = new ArrayList<>();
            }
            ArticleListBean.DataBean article = adapter.getAllData().get(position);
            // Removing an equal entry first moves a re-read article to the end instead of listing
            // it twice.
            if (data.contains(article)) {
                data.remove(article);
            }
            // Trims only at exactly 10: the oldest entry, at index 0, goes before the append, so
            // the list stays at 10.
            if (data.size() == 10) {
                data.remove(0);
            }
            data.add(article);
            AppPrefs.setHisList(ArticleJsonUtils.articleListToJson(data));
            AnalyticsTracker.logNewsClickEvent("" + article.id, classId, channelName, article.title, "C01");
            AnalyticsTracker.logChannelDurationEvent(AppPrefs.getCurrentChannel());
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", article.title);
            // The detail url gets &from=1 appended, unlike ActivityFragment, which passes its url
            // unchanged.
            intent.putExtra("url", article.url + "&from=1");
            intent.putExtra("id", article.id + "");
            intent.putExtra("channelId", classId);
            intent.putExtra("channelName", channelName);
            startActivity(intent);
        });
        recyclerView.setRefreshListener(this);
        // Lets JZVideoPlayer track the player view R.id.mJzvd in each row as rows scroll onto and
        // off the screen.
        recyclerView.getRecyclerView().addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                JZVideoPlayer.onChildViewAttachedToWindow(view, R.id.mJzvd);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                JZVideoPlayer.onChildViewDetachedFromWindow(view);
            }
        });

    }

    public void refreshByDate() {
        // Shows the refresh indicator directly, because this reload is not started by a swipe.
        recyclerView.setRefreshing(true);
        JZVideoPlayer.goOnPlayOnPause();
        page = 0;
        // A date change reloads only the top items, with page reset to 0.
        loadTopItems();
    }

    public final void showDatePicker() {
        // Needs a selected date to serve as the initial and latest pickable day, and an attached
        // activity to host the dialog.
        if (selectedDate != null && getActivity() != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // DatePicker months count from 0, so month index 2 and day 5 give startTime
                    // "<year>-3-5 0:0:0" and endTime "<year>-3-5 23:59:59".
                    startTime = year + "-" + (month + 1) + "-" + dayOfMonth + " 0:0:0";
                    endTime = year + "-" + (month + 1) + "-" + dayOfMonth + " 23:59:59";
                    BaseNewsFragment.this.refreshByDate();
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            Calendar date = Calendar.getInstance();
            // This set leaves the time of day from getInstance unchanged; only the year, month and
            // day move.
            date.set(2019, Calendar.JANUARY, 1);
            datePickerDialog.getDatePicker().setMinDate(date.getTimeInMillis());
            // Days after the selected date cannot be picked.
            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            datePickerDialog.show();

        }
    }

    @Override
    public void onClick(View v) {
        // The calendar button opens the picker; any other view routed here is treated as a date
        // label.
        if (v.getId() == R.id.ll_calendar) {
            showDatePicker();
        } else {
            // The cast and the tag read require a TextView labelled by formatDateLabel. Tag "2020"
            // with text "3-5" yields the window 2020-3-5 0:0:0 to 2020-3-5 23:59:59.
            TextView dateLabel = (TextView) v;
            this.startTime = (String) v.getTag() + "-" + dateLabel.getText() + " 0:0:0";
            this.endTime = (String) v.getTag() + "-" + dateLabel.getText() + " 23:59:59";
            this.refreshByDate();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Without arguments, classId and channelName stay null and both flags keep their false
        // defaults.
        if (getArguments() != null) {
            classId = getArguments().getString("classesId");
            channelName = getArguments().getString("name");
            isVideo = getArguments().getBoolean("isVideo", false);
            isRoot = getArguments().getBoolean("isRoot",false);
        }
        View view = inflater.inflate(R.layout.fragment_news_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every video instead of only pausing, after super.onPause has run.
        JZVideoPlayer.releaseAllVideos();
    }

}

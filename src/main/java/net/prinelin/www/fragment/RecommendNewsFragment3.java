/*
 * Shows a channel's articles in a pull-to-refresh list, filled by a new loader each time the view
 * is created or refreshed. When the adapter shows its load-more footer, a page request runs on a
 * background executor and its response goes on the UI thread to a callback built around this
 * fragment. Clicking an article records it in a JSON reading history in preferences, logs
 * analytics and opens it in a web view activity. Refresh resets the shared page counter that page
 * requests read, and static accessors give other code the adapter and that counter. Video playback
 * is paused whenever the fragment is hidden or paused.
 */
package net.prinelin.www.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.JZVideoPlayer;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import app.fragment.RecommendNewsFragment3Callback;
import app.util.ArticleListLoader;
import app.util.AppPrefs;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.ApiResponse;
import app.util.ToastUtils;
import app.util.ArticleJsonUtils;
import app.util.AnalyticsTracker;
import app.util.ClientFactory;
import app.util.HttpClient;

import java.util.ArrayList;
import java.util.List;

import net.prinelin.www.R;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.adapter.BaseNewsAdapter;
import net.prinelin.www.bean.ArticleListBean;

/**
 * Recommended news list for a channel.
 */
public class RecommendNewsFragment3 extends BaseFragment
        implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both come from the "classesId" and "name" arguments and stay null when no arguments bundle
     * is set; they are then passed on as null to the loader, analytics and page requests.
     */
    public String classId;
    public String channelName;
    public EasyRecyclerView recyclerView;
    public BaseNewsAdapter adapter;
    /**
     * Page requests compute their start offset as page * 20, so page 1 asks for items from 20 and
     * page 2 from 40.
     */
    public int page = 1;

    public static BaseNewsAdapter getAdapter(RecommendNewsFragment3 fragment) {
        return fragment.adapter;
    }

    // Returns the current page and advances it.
    public static int nextPage(RecommendNewsFragment3 fragment) {
        return fragment.page++;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Arguments are read before initViews and fetchArticles because both use classId.
        if (getArguments() != null) {
            classId = getArguments().getString("classesId");
            channelName = getArguments().getString("name");
        }
        View view = inflater.inflate(R.layout.fragment_recommand2, container, false);
        initViews(view);
        fetchArticles();
        return view;
    }

    public final void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshingColorResources(R.color.app_accent);
        adapter = new BaseNewsAdapter(getActivity());
        recyclerView.setAdapterWithProgress(adapter);
        // Registering this fragment makes onMoreShow run when the footer appears.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                // Showing the error view resumes more-loading so the footer can work again.
                adapter.resumeMore();
            }
            @Override
            public void onErrorClick() {
                // Tapping the error view retries the same page request.
                onMoreShow();
            }
        });
        adapter.setOnItemClickListener(position -> {
            // Negative positions are ignored before indexing into the adapter data.
            if (position < 0) return;
            String hisList = AppPrefs.getHisList();
            List<ArticleListBean.DataBean> history;
            // Stored history is parsed only when it is non-empty and contains "["; otherwise
            // history starts as an empty list.
            if (!TextUtils.isEmpty(hisList) && hisList.contains("["))
                history = ArticleJsonUtils.jsonToArticleList(hisList);
            else
                history = new ArrayList<>();
            ArticleListBean.DataBean article = adapter.getAllData().get(position);
            // Removing an equal stored entry first stops duplicates and moves the clicked article
            // to the newest end.
            history.remove(article);
            // The history holds at most 10 entries: when it is full, the oldest entry (index 0)
            // is dropped before the clicked article is appended.
            if (history.size() == 10) history.remove(0);
            history.add(article);
            AppPrefs.setHisList(ArticleJsonUtils.articleListToJson(history));
            String artId = article.id + "";
            AnalyticsTracker.logNewsClickEvent(artId, classId, channelName, article.title, "C01");
            AnalyticsTracker.logChannelDurationEvent(AppPrefs.getCurrentChannel());
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", article.title);
            // "&from=1" is added to the article url as an extra query parameter.
            intent.putExtra("url", article.url + "&from=1");
            intent.putExtra("id", artId);
            intent.putExtra("channelId", classId);
            intent.putExtra("channelName", channelName);
            startActivity(intent);
        });
        recyclerView.setRefreshListener(this);
    }

    public final void fetchArticles() {
        // Each fetch has a loader of its own, so another channel's fetch neither takes its listener
        // nor its list, and nothing shared keeps this fragment once the load is over.
        ArticleListLoader loader = new ArticleListLoader();
        loader.setListener(new ArticleListLoader.LoadListener() {
            @Override
            public void onLoaded(List<ArticleListBean.DataBean> range) {
                // Results are posted to the UI thread and dropped if the fragment is no longer
                // attached.
                runOnUiThreadIfAttached(() -> {
                    // Clearing before adding replaces the list instead of appending to it.
                    adapter.clear();
                    adapter.addAll(range);
                });
            }
            @Override
            public void onError(String error) {
                runOnUiThreadIfAttached(() -> ToastUtils.showMessage(error));
            }
        });
        loader.load(classId);
    }

    public void runOnUiThreadIfAttached(Runnable runnable) {
        if (getActivity() != null) getActivity().runOnUiThread(runnable);
    }

    @Override
    public void onRefresh() {
        // Resetting the counter makes the next load-more ask again from offset 20.
        page = 1;
        fetchArticles();
    }

    @Override
    public void onMoreShow() {
        loadPage(ApiUrls.NEWS_LIST);
    }

    /**
     * Clicking the footer does nothing; paging only runs through onMoreShow.
     */
    @Override public void onMoreClick() { /* no-op */ }

    public void loadPage(String url) {
        // The request runs off the UI thread, and page is read when it runs, not when it is
        // queued.
        AppExecutor.getInstance().execute(() -> {
            String result = HttpClient.getWithParams(url, ClientFactory.newFormBuilder()
                    .add("start", (page * 20) + "")
                    .add("limit", "20").add("classId", classId)
                    .add("displayNe", "5").add("displayNe", "3").build());
            // The result is handed over only while an activity is attached.
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> ApiResponse.dispatchResult(result, new RecommendNewsFragment3Callback(this)));
        });
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        // Hiding the fragment pauses video playback.
        if (!visible) JZVideoPlayer.goOnPlayOnPause();
    }

    @Override
    public void onPause() {
        // Playback is paused before the base class handles the pause.
        JZVideoPlayer.goOnPlayOnPause();
        super.onPause();
    }
}

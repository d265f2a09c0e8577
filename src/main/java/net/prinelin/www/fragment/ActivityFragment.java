/*
 * Shows a paged, two-column grid of articles for one class id and opens a tapped item in
 * ActivityWebViewActivity. BaseFragment's first-visible hook calls lazyLoad, which refreshes: page
 * goes back to 0 and loadList fetches 20 rows on AppExecutor, then hands the raw result to
 * ActivityListCallback on the UI thread. Reaching the load-more footer calls onMoreShow, which
 * fetches with whatever page holds at that moment. Video playback is paused when the fragment is
 * hidden or paused.
 */
package net.prinelin.www.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.JZVideoPlayer;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import app.fragment.ActivityListCallback;
import app.util.AppPrefs;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.ApiResponse;
import app.util.AnalyticsTracker;
import app.util.ClientFactory;
import app.util.HttpClient;

import okhttp3.FormBody;

import java.util.Objects;

import net.prinelin.www.R;
import net.prinelin.www.activity.ActivityWebViewActivity;
import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.holder.ActivityViewHolder;
import net.prinelin.www.utils.Decoration;

public class ActivityFragment extends BaseFragment implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Zero-based page index; loadList turns it into the row offset page * 20, and onRefresh resets
     * it to 0.
     */
    public int page = 0;
    public RecyclerArrayAdapter<ArticleListBean.DataBean> adapter;
    public String classId, channelName;

    public static int getPage(ActivityFragment instance) {
        return instance.page;
    }

    /**
     * Post-increment: returns the page before advancing it, so with page 0 it returns 0 and leaves
     * page at 1.
     */
    public static int nextPage(ActivityFragment instance) {
        return instance.page++;
    }

    /**
     * classId travels as a String, so 7 is stored as "7"; onCreateView reads both keys back and
     * throws if the arguments are absent.
     */
    public static ActivityFragment newInstance(int classId, String name) {
        ActivityFragment fragment = new ActivityFragment();
        Bundle bundle = new Bundle();
        bundle.putString("classesId", "" + classId);
        bundle.putString("name", name);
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

    @Override
    public void onPause() {
        JZVideoPlayer.goOnPlayOnPause();
        super.onPause();
    }

    /**
     * The request runs off the main thread, and its result is dispatched only if the fragment
     * still has an activity; otherwise it is dropped.
     */
    public void loadList(String url) {
        AppExecutor.getInstance().execute(() -> {
            // For page 2 this sends start=40 and limit=20 together with classId.
            FormBody params = ClientFactory.newFormBuilder()
                    .add("start", String.valueOf(page * 20))
                    .add("limit", "20")
                    .add("classId", classId)
                    .build();
            String result = HttpClient.getWithParams(url, params);
            if (getActivity() != null) {
                getActivity().runOnUiThread(() ->
                    ApiResponse.dispatchResult(result, new ActivityListCallback(this))
                );
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 0;
        loadList(ApiUrls.articleListUrl);
    }

    /**
     * Returns a GridLayoutManager with 2 spans, the span count that the span lookup in initView is
     * written for.
     */
    public LinearLayoutManager getLayoutManager() {
        return new GridLayoutManager(getActivity(), 2);
    }

    @Override
    public void onMoreShow() {
        loadList(ApiUrls.articleListUrl);
    }

    @Override
    public void onMoreClick() {

    }

    public BaseViewHolder<ArticleListBean.DataBean> createViewHolder(ViewGroup parent) {
        return new ActivityViewHolder(parent);
    }

    public final void initView(View view) {
        EasyRecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.setRefreshingColorResources(R.color.colorPrimary);
        recyclerView.addItemDecoration(new Decoration());

        adapter = new RecyclerArrayAdapter<ArticleListBean.DataBean>(getActivity()) {
            @Override
            public BaseViewHolder<ArticleListBean.DataBean> OnCreateViewHolder(ViewGroup parent, int viewType) {
                return ActivityFragment.this.createViewHolder(parent);
            }

            @Override
            public void onAttachedToRecyclerView(RecyclerView recyclerView) {
                super.onAttachedToRecyclerView(recyclerView);
                // The instanceof check applies the full-width rule only to grid layouts; any other
                // layout manager is left alone.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Position getCount() is the first slot after the data items, so with
                            // 5 items position 5 spans both columns while items 0 to 4 take one
                            // column each.
                            if (position == getCount())
                                return 2;
                            return 1;
                        }
                    });
                }
            }
        };

        recyclerView.setAdapterWithProgress(adapter);
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        // On error the load-more footer is re-armed, and tapping the error view retries the same
        // page through onMoreShow.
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
            // position indexes the adapter's data list; the tapped article supplies both the
            // analytics fields and the extras below.
            ArticleListBean.DataBean article = adapter.getAllData().get(position);
            AnalyticsTracker.logNewsClickEvent("" + article.id, classId, channelName, article.title, "C01");
            AnalyticsTracker.logChannelDurationEvent(AppPrefs.getCurrentChannel());
            Intent intent = new Intent(getActivity(), ActivityWebViewActivity.class);
            intent.putExtra("title", article.title);
            // Concatenating with an empty string makes the extra a String, and a null url becomes
            // the text "null".
            intent.putExtra("url", article.url + "");
            intent.putExtra("activity", article.activityInfo);
            intent.putExtra("channelId", classId);
            intent.putExtra("channelName", channelName);
            startActivity(intent);
        });
        recyclerView.setRefreshListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireNonNull throws if the fragment was created without arguments, so it must be
        // constructed through newInstance.
        classId = Objects.requireNonNull(getArguments()).getString("classesId");
        channelName = Objects.requireNonNull(getArguments()).getString("name");
        View view = inflater.inflate(R.layout.fragment_base_list, container, false);
        // initView must run on the inflated view before it is returned, because it creates adapter
        // and wires the refresh, load-more, error and click listeners.
        initView(view);
        return view;
    }


}

/*
 * Shows one channel's articles as a paged list with pull-to-refresh and load-more, and opens a
 * tapped article in a web view. newInstance stores the channel id and name as arguments, and
 * onCreateView reads them back before initViews builds the list and its listeners. Refresh and
 * load-more both go through loadArticles, which fetches on a background executor and applies the
 * result on the UI thread. The shared page counter sets the request offset and decides whether a
 * result replaces the list or is appended to it.
 */
package net.prinelin.www.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import app.util.AnalyticsTracker;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.ClientFactory;
import app.util.HttpClient;
import app.util.ToastUtils;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import net.prinelin.www.R;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.holder.PictureViewHolder;

public class PictureFragment extends BaseFragment implements
    RecyclerArrayAdapter.OnMoreListener,
    SwipeRefreshLayout.OnRefreshListener
{

    /**
     * Created in initViews, which runs from onCreateView, so a load result must not arrive before
     * the view exists.
     */
    public RecyclerArrayAdapter<ArticleListBean.DataBean> adapter;
    public EasyRecyclerView recyclerView;

    public String classId;

    /**
     * Counts the pages loaded so far. Zero means the next result replaces the list; after two
     * successful loads it is 2 and the next request starts at 40.
     */
    public int page = 0;

    public static PictureFragment newInstance(int id, String name) {
        PictureFragment pf = new PictureFragment();
        Bundle bundle = new Bundle();
        // Stored as a string because onCreateView reads it back with getString, and the request
        // sends it as a form value.
        bundle.putString("classesId", id + "");
        bundle.putString("name", name);
        pf.setArguments(bundle);
        return pf;
    }

    @Override
    public void lazyLoad() {
        // The first load goes through onRefresh, so page is reset to 0 before fetching.
        onRefresh();
    }

    // The request always goes to the article list endpoint; the parameter is not used.
    public void loadArticles(final String url) {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = ClientFactory.newFormBuilder();
                // The offset is page times the fixed page size of 20, so page 3 asks for items 60
                // to 79.
                builder.add("start", String.valueOf(page * 20));
                builder.add("limit", "20");
                builder.add("classId", classId);
                String response = HttpClient.getWithParams(ApiUrls.ARTICLE_LIST, builder.build());
                // If the fragment was detached while the request ran, there is no activity to post
                // to and the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onSuccess(String data, String message) {
                                ArticleListBean bean = new Gson().fromJson(data, ArticleListBean.class);
                                // Only a non-empty batch advances page, so an empty batch does not
                                // skip an offset.
                                if (bean != null && bean.data != null && bean.data.size() > 0) {
                                    if (page == 0) {
                                        adapter.clear();
                                    }
                                    adapter.addAll(bean.data);
                                    page++;
                                } else {
                                    if (page == 0) {
                                        adapter.clear();
                                    }
                                    // Adding an empty batch tells the adapter that this load
                                    // brought nothing, instead of leaving its load-more state
                                    // waiting.
                                    adapter.addAll(new ArrayList());
                                }
                            }

                            @Override
                            public void onError(String message) {
                                ToastUtils.showMessage(message);
                                // On a first-page failure, stale rows are cleared. page stays
                                // unchanged, so a retry asks for the same offset.
                                if (page == 0) {
                                    adapter.clear();
                                }
                                // pauseMore stops automatic load-more and shows the error footer
                                // set in initViews.
                                adapter.pauseMore();
                            }

                            @Override
                            public void onEmpty() {
                                if (page == 0) {
                                    adapter.clear();
                                }
                                adapter.pauseMore();
                            }
                        });
                    }
                });
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assumes the fragment was made by newInstance; otherwise getArguments has nothing to
        // read.
        classId = getArguments().getString("classesId");
        channelName = getArguments().getString("name");

        View view = inflater.inflate(R.layout.fragment_list, container, false);
        initViews(view);

        return view;
    }

    /**
     * Set in onCreateView and passed on in analytics events and in the web view's extras.
     */
    public String channelName;

    public final void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setRefreshingColorResources(R.color.md_red_900);
        adapter = new RecyclerArrayAdapter<ArticleListBean.DataBean>(getActivity()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new PictureViewHolder(parent);
            }
        };
        // The progress view shows until the adapter first receives data.
        recyclerView.setAdapterWithProgress(adapter);
        adapter.setMore(R.layout.load_more_layout, this);
        adapter.setNoMore(R.layout.load_more_nomore_layout);
        adapter.setError(R.layout.load_more_error_layout, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                // When the error footer appears, load-more is resumed.
                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                // Tapping the error footer retries the same page without resetting the counter.
                onMoreShow();
            }
        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The click position indexes straight into the adapter's data list.
                ArticleListBean.DataBean dataBean = adapter.getAllData().get(position);
                AnalyticsTracker.logNewsClickEvent(dataBean.id + "", classId, channelName, dataBean.title, "C01");
                AnalyticsTracker.logChannelDurationEvent(AppPrefs.getCurrentChannel());

                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", dataBean.title);
                // The marker is joined with "&", so the article url is expected to already carry a
                // query string.
                intent.putExtra("url", dataBean.url + "&from=1");
                intent.putExtra("id", dataBean.id + "");
                intent.putExtra("channelId", classId);
                intent.putExtra("channelName", channelName);
                startActivity(intent);
            }
        });
        recyclerView.setRefreshListener(this);
    }

    @Override
    public void onMoreShow() {
        loadArticles(ApiUrls.ARTICLE_LIST);
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes the next successful result clear the list and fetch from offset 0.
        page = 0;
        loadArticles(ApiUrls.ARTICLE_LIST);
    }
}

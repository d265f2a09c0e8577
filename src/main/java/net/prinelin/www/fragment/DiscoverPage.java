/*
 * Shows discover articles in a two-column grid, loading 20 at a time, and opens a tapped article
 * in WebViewActivity. loadArticles fetches on AppExecutor, then on the UI thread passes the result
 * through ApiResponse.dispatchResult, whose success, error and empty callbacks update the adapter
 * and the shared page counter. page advances only when a fetch returns items, so onMoreShow asks
 * for the next offset and onRefresh restarts at 0. Each tap also records the article in a browsing
 * history kept as JSON in AppPrefs.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import app.util.AppExecutor;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppPrefs;
import app.util.ArticleJsonUtils;
import app.util.ClientFactory;
import app.util.HttpClient;
import app.util.ToastUtils;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import net.prinelin.www.R;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.adapter.DiscoverAdapter;
import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.utils.Decoration;

public class DiscoverPage extends BaseFragment implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Next page to request; page * 20 is the start offset, and it moves forward only after a
     * success that returned items.
     */
    public int page = 0;
    public DiscoverAdapter adapter;
    public EasyRecyclerView recyclerView;

    @Override
    public void lazyLoad() {
        loadArticles();
    }

    public void loadArticles() {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder paramBuilder = ClientFactory.newFormBuilder();
                // For example, page 1 gives start 20 with limit 20.
                paramBuilder.add("start", String.valueOf((page * 20)));
                paramBuilder.add("limit", "20");
                String result = HttpClient.getWithParams(ApiUrls.DISCOVER_LIST, paramBuilder.build());
                // The result is dropped if the fragment has lost its activity in the meantime.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApiResponse.dispatchResult(result, new ApiResponse.ResponseCallback() {
                                @Override
                                public void onSuccess(String data, String msg) {
                                    ArticleListBean bean = new Gson().fromJson(data, ArticleListBean.class);
                                    // With items, page 0 replaces the list and later pages append
                                    // to it; page then advances, so the next load asks for the
                                    // following 20.
                                    if (null != bean && null != bean.data && bean.data.size() > 0) {
                                        if (page == 0) {
                                            adapter.clear();
                                        }
                                        adapter.addAll(bean.data);
                                        page++;
                                    } else {
                                        if (page == 0) {
                                            adapter.clear();
                                        }
                                        // No items: the list is cleared on page 0, an empty list
                                        // is added and page stays where it is.
                                        adapter.addAll(new ArrayList<>());
                                    }
                                }

                                @Override
                                public void onError(String message) {
                                    ToastUtils.showMessage(message);
                                    // A failed first page empties the list; on any page, pauseMore
                                    // then pauses the load-more footer.
                                    if (page == 0) {
                                        adapter.clear();
                                    }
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
            }
        });
    }

    public final void initViews(View pageView) {
        recyclerView = pageView.findViewById(2131296784);
        // Two items per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);//给RecyclerView设置布局管理器
        recyclerView.setRefreshingColorResources(R.color.head_bg);//设置下拉刷新图标的颜色
        recyclerView.addItemDecoration(new Decoration());
        adapter = new DiscoverAdapter(getActivity());//创建Adapter
        recyclerView.setAdapterWithProgress(adapter);//给RecyclerView设置默认Adapter(会自动处理一些状态，比如加载中，错误，加载完成等)
        //上拉加载更多的footview
        adapter.setMore(R.layout.view_more, this);
        //已经没有更多item时的footerview
        adapter.setNoMore(R.layout.view_nomore);
        //加载出错时的footerview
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
        //为每个item设置点击事件
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // 记录浏览历史，最多保留 10 条
                String hisList = AppPrefs.getHisList();
                List<ArticleListBean.DataBean> history = null;
                // Stored history is parsed only when it is non-empty and contains [, as a JSON
                // array would; otherwise a fresh list is used.
                if (!TextUtils.isEmpty(hisList) && hisList.contains("[")) {
                    history = ArticleJsonUtils.jsonToArticleList(hisList);
                } else {
                    history = new ArrayList<>();
                }
                ArticleListBean.DataBean bean = adapter.getAllData().get(position);
                // An equal entry is removed first, so a repeat view moves to the end rather than
                // appearing twice.
                if (history.contains(bean)) {
                    history.remove(bean);
                }
                // Caps the list at 10: with 10 stored, the oldest at index 0 is dropped before
                // adding, so the size stays 10. A repeat was already removed above, so 10 entries
                // go to 9 and then back to 10.
                if (history.size() == 10) {
                    history.remove(0);
                }
                history.add(bean);
                // The newest entry is last in the saved JSON.
                AppPrefs.setHisList(ArticleJsonUtils.articleListToJson(history));
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", bean.title);
                // Appends &from=1 directly to the stored URL, without adding a ?.
                intent.putExtra("url", bean.url + "&from=1");
                // The id is passed as a String.
                intent.putExtra("id", bean.id + "");
                startActivity(intent);
            }
        });
        //下拉刷新
        recyclerView.setRefreshListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View pageView = inflater.inflate(R.layout.page_discover, null);
        initViews(pageView);
        return pageView;
    }


    @Override
    public void onMoreClick() {

    }

    @Override
    public void onMoreShow() {
        // Loads the offset held in page, which the previous success already advanced.
        loadArticles();
    }

    @Override
    public void onRefresh() {
        // Restarts at offset 0; the page-0 branches above then clear the old list.
        page = 0;
        loadArticles();
    }

}

/*
 * Shows a paged list of article summaries for the class id passed in the "classesId" extra, 20
 * items per request from ApiUrls.ARTICLE_LIST. The first load, pull-to-refresh and load-more all
 * call loadArticles, which fetches on AppExecutor and applies the result on the UI thread.
 * pageIndex is the shared cursor: onRefresh resets it, and it advances only after a non-empty
 * page.
 */
package net.prinelin.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.ClientFactory;
import app.util.HttpClient;
import app.util.ToastUtils;

import okhttp3.FormBody;

import java.util.ArrayList;

import net.prinelin.www.R;
import net.prinelin.www.adapter.BaseNewsAdapter;
import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.widget.HeadLayout;

public class MoreNewsActivity extends BaseActivity implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    public BaseNewsAdapter adapter;
    /**
     * Count of pages already appended; at 0 the next result replaces the list instead of extending
     * it.
     */
    public int pageIndex = 0;
    public EasyRecyclerView recyclerView;
    public HeadLayout headLayout;

    public String classId;

    public void loadArticles(String url) {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder params = ClientFactory.newFormBuilder();

                // The offset is pageIndex times the page size; for example, pageIndex 2 requests
                // start 40 with limit 20.
                params.add("start", String.valueOf(pageIndex * 20));
                params.add("limit", "20");
                params.add("classId", classId);
                String data = HttpClient.getWithParams(url, params.build());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ApiResponse.dispatchResult(data, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onSuccess(String data, String msg) {
                                ArticleListBean articleList = new Gson().fromJson(data, ArticleListBean.class);
                                if (articleList != null && articleList.data != null && articleList.data.size() > 0) {
                                    // A non-empty page replaces the list when it is the first
                                    // page, or is appended otherwise, and then moves the cursor
                                    // on. When the data list is null or empty, pageIndex stays put
                                    // and addAll is still called with no items.
                                    if (pageIndex == 0) {
                                        adapter.clear();
                                    }
                                    adapter.addAll(articleList.data);
                                    pageIndex++;
                                } else {
                                    if (pageIndex == 0) {
                                        adapter.clear();
                                    }
                                    adapter.addAll(new ArrayList<>());
                                }


                            }

                            @Override
                            public void onError(String msg) {
                                ToastUtils.showMessage(msg);
                                // Errors and empty responses clear a first page and pause
                                // load-more, so no further page is requested until it resumes; an
                                // error also shows the server message.
                                if (pageIndex == 0) {
                                    adapter.clear();
                                }
                                adapter.pauseMore();
                            }

                            @Override
                            public void onEmpty() {
                                if (pageIndex == 0) {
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

    public final void initView() {
        headLayout = findViewById(R.id.title);
        recyclerView = findViewById(R.id.rv);
        headLayout.setTitle("更多热搜");
        headLayout.ivClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshingColorResources(R.color.colorMain);


        adapter = new BaseNewsAdapter(MoreNewsActivity.this);
        recyclerView.setAdapterWithProgress(adapter);
        adapter.setMore(R.layout.comon_load_more, MoreNewsActivity.this);
        adapter.setNoMore(R.layout.comon_no_more_data);
        // Showing the error view resumes load-more, and clicking it retries the same page through
        // onMoreShow.
        adapter.setError(R.layout.comon_error_layout, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                onMoreShow();

            }
        });

        //点击事件
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                final ArticleListBean.DataBean data = adapter.getAllData().get(position);

                Intent intent = new Intent(MoreNewsActivity.this, WebViewActivity.class);

                intent.putExtra("title", data.title);
                // Opens the article in WebViewActivity, appending "&from=1" to its url and passing
                // its id as a string.
                intent.putExtra("url", data.url + "&from=1");

                intent.putExtra("id", data.id + "");
                startActivity(intent);

            }
        });
        recyclerView.setRefreshListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_news);
        classId = getIntent().getStringExtra("classesId");
        initView();
        loadArticles(ApiUrls.ARTICLE_LIST);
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
        // Resetting the cursor first makes the next successful load clear the list before adding
        // the fresh first page.
        pageIndex = 0;
        loadArticles(ApiUrls.ARTICLE_LIST);
    }
}

/*
 * Runs a keyword article search with paged results. The search key and the search button both trim
 * the keyword and, when it is not empty, call onRefresh, which resets page, bumps refreshCount and
 * calls getData. getData runs the request on the executor and handles the reply on the UI thread.
 * keyword and page are shared with that background task, which reads them when it builds the
 * query. Load-more calls getData with the current page, and page advances only after a non-empty
 * result, so each load asks for the next 20 rows.
 */
package net.prinelin.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.AnalyticsTracker;
import app.util.ClientFactory;
import app.util.HttpClient;
import app.util.KeyboardUtil;
import app.util.ToastUtils;

import okhttp3.FormBody;

import java.util.ArrayList;

import net.prinelin.www.R;
import net.prinelin.www.adapter.BaseNewsAdapter;
import net.prinelin.www.bean.ArticleListBean;

/**
 * 搜索页面 -- 输入关键词搜索文章，分页获取结果数据
 * <p>
 * Search screen with keyword input, paginated result list, and next-page loading.
 * Supports the editor search action as well as the search button.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {

    public EditText keywordEditText;
    public TextView searchButton;
    public EasyRecyclerView resultRecyclerView;
    public BaseNewsAdapter newsAdapter;
    public String keyword;
    /**
     * Zero-based index of the next page to request; getData sends start = page * 20, so page 2
     * asks for rows from 40.
     */
    public int page = 0;
    /** Counts the refreshes; a response to a request made before the latest one is dropped. */
    public int refreshCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        AnalyticsTracker.logChannelDurationEvent(AppPrefs.getCurrentChannel());
    }

    /**
     * 从服务器获取搜索结果数据。
     * <p>
     * 构建请求参数（rootId=566，start 为分页起始位置，
     * limit 为每页条数，keyword 为搜索关键词），异步发起请求。
     * 成功时解析 JSON 为 ArticleListBean 并更新适配器，
     * 失败时显示错误信息并暂停加载更多。
     */
    public void getData() {
        // Logged on every getData call, so load-more pages are logged as well as new searches.
        AnalyticsTracker.logSearchClickEvent(keyword);
        resultRecyclerView.getProgressView().setVisibility(View.VISIBLE);
        // Captures the refresh number at request time so the reply can be checked against the
        // latest refresh in the UI-thread callback.
        final int refresh = refreshCount;
        AppExecutor.getInstance().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Build query parameters.
                        // 构建查询参数。
                        FormBody.Builder clientParams = ClientFactory.newFormBuilder();
                        clientParams.add("rootId", "566");
                        // The offset is computed from page when the background task runs, not when
                        // getData was called.
                        clientParams.add("start", String.valueOf(page * 20));
                        clientParams.add("limit", "20");
                        clientParams.add("keyword", keyword);
                        final String body = HttpClient.getWithParams(ApiUrls.SEARCH_ARTICLES, clientParams.build());
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Drops a reply from an older search. Example: the user
                                        // searches "a" (refreshCount 1), then searches "b"
                                        // (refreshCount 2) before "a" returns; the "a" reply
                                        // carries 1 and is ignored.
                                        if (refresh != refreshCount) {
                                            return;
                                        }
                                        ApiResponse.dispatchResult(body, new ApiResponse.ResponseCallback() {

                                            @Override
                                            public void onSuccess(String result, String msg) {
                                                ArticleListBean articleListBean = new Gson().fromJson(result, ArticleListBean.class);
                                                // A null bean, null data or an empty list adds
                                                // nothing, and page is not incremented, so a later
                                                // load-more repeats the same start.
                                                if (articleListBean == null || articleListBean.data == null || articleListBean.data.size() <= 0) {
                                                    // On the first page the previous search's results
                                                    // are cleared before anything is added.
                                                    if (page == 0) {
                                                        newsAdapter.clear();
                                                    }
                                                    newsAdapter.addAll(new ArrayList<ArticleListBean.DataBean>());
                                                } else {
                                                    if (page == 0) {
                                                        newsAdapter.clear();
                                                    }
                                                    newsAdapter.addAll(articleListBean.data);
                                                    // Advanced only after rows arrive, so the next
                                                    // onMoreShow requests the following 20.
                                                    page++;
                                                }
                                            }

                                            @Override
                                            public void onError(String msg) {
                                                ToastUtils.showMessage(msg);
                                                // A failed first page clears the old keyword's
                                                // results rather than leaving them under the new
                                                // search.
                                                if (page == 0) {
                                                    newsAdapter.clear();
                                                }
                                                // Stops automatic load-more after a failure; the
                                                // error view resumes it through the listener below.
                                                newsAdapter.pauseMore();
                                            }

                                            @Override
                                            public void onEmpty() {
                                                if (page == 0) {
                                                    newsAdapter.clear();
                                                }
                                                newsAdapter.pauseMore();
                                            }
                                        });
                                    }
                                }
                        );
                    }
                }
        );
    }


    /**
     * 初始化视图组件和事件监听器。
     * <p>
     * 绑定关键词输入框、搜索按钮、结果列表等视图，配置线性布局管理器。
     * 支持加载更多、下拉刷新、列表项点击和输入法搜索键，并延迟自动聚焦输入框。
     */
    public final void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        keywordEditText = findViewById(R.id.et_content);
        searchButton = findViewById(R.id.tv_search);
        resultRecyclerView = findViewById(R.id.easyRecyclerView);

        searchButton.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultRecyclerView.setLayoutManager(layoutManager);
        resultRecyclerView.setRefreshingColorResources(R.color.swiperefresh_start_color);

        newsAdapter = new BaseNewsAdapter(this);
        resultRecyclerView.setAdapterWithProgress(newsAdapter);
        newsAdapter.setMore(R.layout.view_more, this);
        newsAdapter.setNoMore(R.layout.view_nomore);
        newsAdapter.setError(R.layout.view_net_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                // Resumes load-more once the error view is shown, so it can trigger again.
                newsAdapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                // Tapping the error view retries the same page, because page was not advanced on
                // failure.
                onMoreShow();
            }
        });
        newsAdapter.setOnItemClickListener(position -> {
            // The position indexes the adapter's full data list, so it must match the adapter's
            // current contents.
            ArticleListBean.DataBean dataBean = newsAdapter.getAllData().get(position);
            String channelName = "";
            if (dataBean.channels != null && dataBean.channels.size() > 0) {
                // Uses the first channel with a non-empty name; if none has one, channelName stays
                // empty.
                for (ArticleListBean.DataBean.ChannelsBean cb : dataBean.channels) {
                    if (!TextUtils.isEmpty(cb.name)) {
                        channelName = cb.name;
                        break;
                    }
                }
            }
            // An empty channel name is logged as "推荐", but the Intent below still receives the
            // empty string.
            AnalyticsTracker.logNewsClickEvent("" + dataBean.id, "" + dataBean.classId,
                    TextUtils.isEmpty(channelName) ? "推荐" : channelName,
                    dataBean.title, "C01");
            Intent intent = new Intent(SearchActivity.this, WebViewActivity.class);
            intent.putExtra("title", dataBean.title);
            intent.putExtra("url", dataBean.url + "&from=1");
            intent.putExtra("id", "" + dataBean.id);
            intent.putExtra("channelId", "" + dataBean.classId);
            intent.putExtra("channelName", channelName);
            startActivity(intent);
        });

        // The progress view is hidden at start and shown again each time getData runs.
        resultRecyclerView.getProgressView().setVisibility(View.GONE);
        resultRecyclerView.setRefreshListener(this);

        // The IME search action follows the same trim-and-check path as the search button.
        keywordEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = keywordEditText.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                 ToastUtils.showMessage("请输入关键字");
                } else {
                    onRefresh();
                }
            }
            // Returning false leaves the editor action unconsumed.
            return false;
        });

        // Delays focusing and opening the keyboard by 500 ms after the view setup.
        keywordEditText.postDelayed(() -> {
            keywordEditText.requestFocus();
            KeyboardUtil.showKeyboard(SearchActivity.this, keywordEditText);
        }, 500);

    }


    /**
     * 处理点击事件。
     *
     * @param view 被点击的视图
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Hides the keyboard before leaving so it does not stay open over the previous
                // screen.
                KeyboardUtil.hideKeyboard(this, keywordEditText);
                onBackPressed();
                break;
            case R.id.tv_search:
                keyword = keywordEditText.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtils.showMessage("请输入关键字！");
                } else {
                    onRefresh();
                }
                break;
        }
    }

    @Override
    public void onMoreShow() {
        getData();
    }

    @Override
    public void onMoreClick() {
    }

    @Override
    public void onRefresh() {
        KeyboardUtil.hideKeyboard(this, keywordEditText);
        // page must be reset before getData, since the background task reads it to compute start =
        // 0.
        page = 0;
        // Incremented before getData captures it, so replies to any earlier request no longer
        // match.
        refreshCount++;
        getData();
    }
}

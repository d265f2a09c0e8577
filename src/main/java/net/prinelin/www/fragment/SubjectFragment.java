/*
 * Shows one channel's topics as a pull-to-refresh list that loads more on scroll, and opens a
 * tapped topic's URL in WebViewActivity. newInstance passes the channel id and name as arguments,
 * and onCreateView reads them into fields. lazyLoad and pull-to-refresh reset page to 0, and
 * load-more goes on from the current page; both call requestTopics. requestTopics fetches on a
 * background executor and applies the result to the adapter on the UI thread. page is shared
 * between the request builder and the result callbacks.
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
import java.util.List;

import net.prinelin.www.R;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.bean.TopicListBean;
import net.prinelin.www.holder.TopicViewMainHolder;

public class SubjectFragment extends BaseFragment implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shows a progress view until the first data arrives, and runs refresh through this fragment.
     */
    public EasyRecyclerView recyclerView;    //RecyclerView
    /**
     * Holds every loaded topic across pages; item clicks index into its data.
     */
    public RecyclerArrayAdapter<TopicListBean.DataBean> adapter;    //Adapter
    /**
     * Read from the arguments in onCreateView; classId is sent with each request and both are
     * passed to analytics and the web view.
     */
    public String classId, className;
    /**
     * Index of the next page to request; it advances only on a successful, non-empty load.
     */
    public int page = 0;

    /**
     * @param id   栏目id
     * @param name 栏目名称
     * @return 当前Fragment的实例
     */
    public static SubjectFragment newInstance(int id, String name) {
        SubjectFragment listFragment = new SubjectFragment();
        Bundle args = new Bundle();
        // The id is stored as text because requestTopics adds classId to the form as it is.
        args.putString("classesId", String.valueOf(id));
        args.putString("name", name);
        listFragment.setArguments(args);
        return listFragment;
    }

    @Override
    public void lazyLoad() {
        // The first visible load is a full refresh from page 0.
        onRefresh();
    }

    /**
     * 请求专题列表数据，参数不参与请求
     */
    public void requestTopics(final String url) {
        AppExecutor.getInstance().execute(new Runnable() {
            public void run() {
                FormBody.Builder builder = ClientFactory.newFormBuilder();
                // 获取数据
                builder.add("start", String.valueOf(page * 20));
                builder.add("limit", "20");
                builder.add("classId", classId);
                final String response = HttpClient.getWithParams(ApiUrls.topicsUrl, builder.build());
                // A response that arrives after the fragment has left its activity is dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                                @Override
                                public void onSuccess(String data, String msg) {
                                    TopicListBean topicListBean = new Gson().fromJson(data, TopicListBean.class);
                                    if (topicListBean != null) {
                                        List<TopicListBean.DataBean> dataBeanList = topicListBean.data;
                                        if (dataBeanList != null && dataBeanList.size() > 0) {
                                            // The first page replaces any rows kept from before
                                            // the refresh.
                                            if (page == 0) {
                                                adapter.clear();
                                            }
                                            adapter.addAll(topicListBean.data);
                                            // Advanced only after rows are added, so a failed or
                                            // empty load retries the same offset.
                                            page++;
                                            return;
                                        }
                                    }
                                    // A success with no rows leaves page unchanged and adds an
                                    // empty batch.
                                    if (page == 0) {
                                        adapter.clear();
                                    }
                                    adapter.addAll(new ArrayList<>());
                                }

                                @Override
                                public void onError(String error) {
                                    ToastUtils.showMessage(error);
                                    if (page == 0) {
                                        adapter.clear();
                                    }
                                    // Load-more stops after an error; the error view's onErrorShow
                                    // resumes it.
                                    adapter.pauseMore();
                                }

                                @Override
                                public void onEmpty() {
                                    if (page == 0) {
                                        adapter.clear();
                                    }
                                    // An empty response also stops load-more without advancing the
                                    // page.
                                    adapter.pauseMore();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    public final void initRecyclerView(View view) {
        //init the recyclerView
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setRefreshingColorResources(R.color.theme_yellow_head);

        adapter = new RecyclerArrayAdapter<TopicListBean.DataBean>(getActivity()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new TopicViewMainHolder(parent);
            }
        };
        recyclerView.setAdapterWithProgress(adapter);
        // Registers this fragment as the load-more listener, so onMoreShow fetches the next page
        // when the footer appears.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                // Resumes the load-more paused by onError, so the next footer appearance loads
                // again.
                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                // Tapping the error view retries the same page.
                onMoreShow();
            }
        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the adapter's full data list across all loaded pages.
                final TopicListBean.DataBean newsListBean = adapter.getAllData().get(position);

                // 记录点击事件
                AnalyticsTracker.logNewsClickEvent("", classId, className, newsListBean.name,
                        "C01");
                // Leaving for the web view logs the duration event of the current channel kept in
                // AppPrefs.
                AnalyticsTracker.logChannelDurationEvent(AppPrefs.getCurrentChannel());

                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                if (TextUtils.isEmpty(newsListBean.name)) {
                    intent.putExtra("title", newsListBean.name);
                } else {
                    intent.putExtra("title", newsListBean.name);
                }
                // Concatenation with "" turns a null url into the text "null".
                intent.putExtra("url", newsListBean.url + "");
                intent.putExtra("fromSubject", true);
                intent.putExtra("channelId", classId);
                intent.putExtra("channelName", className);
                SubjectFragment.this.startActivity(intent);
            }
        });
        recyclerView.setRefreshListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // getArguments is dereferenced directly, so the fragment must be created through
        // newInstance.
        classId = getArguments().getString("classesId");
        className = getArguments().getString("name");

        View view = inflater.inflate(R.layout.fragment_sublist, container, false);
        initRecyclerView(view);
        return view;
    }

    @Override
    public void onMoreShow() {
        // The argument is ignored; requestTopics always requests the topics URL.
        requestTopics(ApiUrls.listUrl);
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onRefresh() {
        // Reset before the request, so the result callbacks see page 0, clear the list and start
        // again.
        page = 0;
        requestTopics(ApiUrls.listUrl);
    }
}

/*
 * Shows a paged comment list in an EasyRecyclerView, with pull-to-refresh and load-more footers.
 * Each load runs on AppExecutor, asks the comment endpoint for 20 items starting at page * 20, and
 * hands the raw response to CommentLoader on the UI thread. page is the only shared state:
 * onRefresh resets it to 0, and the static accessors let outside code read the adapter and page
 * and move page forward.
 */
package net.prinelin.www.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import app.fragment.CommentLoader;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.ClientFactory;
import app.util.HttpClient;

import okhttp3.FormBody;

import net.prinelin.www.R;
import net.prinelin.www.adapter.CommendListAdapter;

public class CommentFragment extends BaseFragment implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Index of the next page to fetch; the start offset sent is page * 20.
     */
    public int page = 0;
    public CommendListAdapter adapter;
    public EasyRecyclerView recyclerView;

    /**
     * Static accessors take the instance and expose its adapter and page to code outside the
     * class.
     */
    public static CommendListAdapter getAdapter(CommentFragment instance) {
        return instance.adapter;
    }

    public static int getPage(CommentFragment instance) {
        return instance.page;
    }

    public static int nextPage(CommentFragment instance) {
        // Post-increment: returns the current page, then advances it.
        return instance.page++;
    }

    @Override
    public void lazyLoad() {
        loadComments();
    }

    public final void loadComments() {
        AppExecutor.getInstance().execute(() -> {
            FormBody.Builder paramBuilder = ClientFactory.newFormBuilder();
            // For example, page 2 gives start 40 with limit 20, which covers items 40 to 59.
            paramBuilder.add("start", String.valueOf((page * 20)));
            paramBuilder.add("limit", "20");
            String result = HttpClient.getWithParams(ApiUrls.COMMENT_LIST, paramBuilder.build());
            // Skips the UI update once the fragment is detached and has no activity.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new CommentLoader(CommentFragment.this, result));
            }
        });
    }

    public final void initViews(View pageView) {
        recyclerView = pageView.findViewById(2131296764);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);//给RecyclerView设置布局管理器
        recyclerView.setRefreshingColorResources(R.color.head_bg);//设置下拉刷新图标的颜色
        adapter = new CommendListAdapter(getActivity());//创建Adapter
        recyclerView.setAdapterWithProgress(adapter);//给RecyclerView设置默认Adapter(会自动处理一些状态，比如加载中，错误，加载完成等)
        //上拉加载更多的footview
        adapter.setMore(R.layout.view_more, this);
        //已经没有更多item时的footerview
        adapter.setNoMore(R.layout.view_nomore);
        //加载出错时的footerview
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                // Calls resumeMore as soon as the error footer shows, and a tap on the footer
                // retries the same page through onMoreShow.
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
            }
        });
        //下拉刷新
        recyclerView.setRefreshListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View pageView = inflater.inflate(2131492901, null);
        initViews(pageView);
        return pageView;
    }

    @Override
    public void onMoreShow() {
        // The more footer came into view, so the offset held in page is fetched.
        loadComments();
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onRefresh() {
        // Starts again from offset 0 before loading.
        page = 0;
        loadComments();
    }


}

/*
 * Paged article list for one article type. loadData hands a LoadTask to AppExecutor, the task
 * posts the raw response back through UiPoster, and ResponseCallback fills the adapter. The page
 * counter is shared state: onRefresh sets it to 0, onMoreShow requests the current value, and
 * ResponseCallback advances it only after a non-empty page. Clicking a row opens the article in
 * WebViewActivity, and video playback pauses when the tab is hidden or the fragment pauses.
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

import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.ToastUtils;

import net.prinelin.www.R;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.adapter.BaseNewsAdapter;
import net.prinelin.www.bean.ArticleListBean;

public class HistoryFragment extends BaseFragment implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Index of the next page to request, 20 rows per page.
     */
    private int page = 0;
    private BaseNewsAdapter adapter;
    /**
     * Sent as the "type" parameter of each request; "1" is used unless the arguments give another
     * value.
     */
    private String type = "1";

    public static HistoryFragment newInstance(String type) {
        HistoryFragment indexFragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        // Keeping the type in the arguments lets it survive recreation of the fragment, since
        // onCreateView reads it back from there.
        indexFragment.setArguments(args);
        return indexFragment;
    }

    public BaseNewsAdapter getAdapter() {
        return adapter;
    }

    public String getType() {
        return type;
    }

    public int getPage() {
        return page;
    }

    public int getAndIncrementPage() {
        // Post-increment: returns the index just loaded and leaves page pointing at the next one.
        return page++;
    }

    @Override
    public void lazyLoad() {
        // Without a login token only a message is shown and nothing is requested.
        if (TextUtils.isEmpty(AppPrefs.getToken())) {
            ToastUtils.showMessage("请先登录");
        } else {
            onRefresh();
        }
    }

    @Override
    public void onVisibleChanged(boolean isVisible) {
        // 不可见时暂停视频播放
        if (!isVisible) {
            JZVideoPlayer.goOnPlayOnPause();
        }
    }

    // loadData
    public void loadData(final int page) {
        // The LoadTask keeps its own copy of the page number, so later changes to the field do not
        // change an offset that is already in flight.
        AppExecutor.getInstance().execute(new LoadTask(this,page));
    }

    // view initialization
    private void initRecyclerView(View view) {
        EasyRecyclerView recyclerView = view.findViewById(R.id.history_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setRefreshingColorResources(R.color.colorPrimary);
        // The adapter field is assigned inside this call, and the setMore, setNoMore and setError
        // calls below depend on it.
        recyclerView.setAdapterWithProgress(adapter = new BaseNewsAdapter(getActivity()));
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                // Tapping the error view retries the same page, because a failed load never
                // advances the counter.
                onMoreShow();
            }

        });

        adapter.setOnItemClickListener(position -> {

            // The position indexes the adapter's full data list, and the numeric id is sent as a
            // string extra.
            ArticleListBean.DataBean news = adapter.getAllData().get(position);
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", news.title);
            intent.putExtra("url", news.url);
            intent.putExtra("id", news.id + "");
            startActivity(intent);
        });
        recyclerView.setRefreshListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index_list, null);
        if (getArguments() != null) {
            type = getArguments().getString("type", "1");
        }
        initRecyclerView(view);
        return view;
    }

    @Override
    public void onRefresh() {
        // Page 0 also makes ResponseCallback clear the old rows before it adds the new ones.
        page = 0;
        loadData(page);
    }

    @Override
    public void onMoreShow() {
        // page already points past the last page that loaded, so this fetches the next one.
        loadData(page);
    }

    @Override
    public void onMoreClick() {
    }


    @Override
    public void onPause() {
        // Pausing the video before super ensures playback stops whenever the fragment is paused.
        JZVideoPlayer.goOnPlayOnPause();
        super.onPause();
    }
}

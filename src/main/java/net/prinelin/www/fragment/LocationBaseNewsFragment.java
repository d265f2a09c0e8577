/*
 * Shows a paged news list for one channel, with optional banner and topic-button headers above it.
 * Loading starts from lazyLoad or pull-to-refresh through onRefresh, which resets the page counter
 * and header map and calls loadArticles. loadArticles fetches on a background executor and applies
 * the result on the UI thread. A first-page success may move up to three articles into a banner
 * header, then calls loadTopics, and its completion rebuilds the adapter headers from headerViews
 * through refreshHeaders. pageIndex, channelId and headerViews are shared by these paths and by
 * the topic buttons, which switch channelId and reload from page zero.
 */
package net.prinelin.www.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.JZVideoPlayer;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.xw.banner.Banner;

import com.xw.banner.Transformer;

import app.util.AnalyticsTracker;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.ArticleJsonUtils;
import app.util.ArticleSmallImageLoader;
import app.util.ClientFactory;
import app.util.HttpClient;
import app.util.ToastUtils;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.prinelin.www.R;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.adapter.BaseNewsAdapter;
import net.prinelin.www.bean.ArticleClasses;
import net.prinelin.www.bean.ArticleListBean;

public class LocationBaseNewsFragment extends BaseFragment implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Class id sent with each article request; topic buttons replace it, and onRefresh restores it
     * from defaultChannelId.
     */
    private String channelId;
    private String channelName;

    /**
     * Zero-based page counter used for the request offset; it advances only after a success that
     * returns data, so after two such loads it is 2 and the next request asks for start=40.
     */
    private int pageIndex = 0;
    /**
     * Channel id from the arguments, kept so a refresh can return to it and so loadTopics always
     * asks for subclasses of this channel.
     */
    private String defaultChannelId;
    private BaseNewsAdapter adapter;

    private EasyRecyclerView recyclerView;
    /**
     * Pending headers keyed "banner" and "topic", filled by the first-page article load and by
     * loadTopics, and turned into adapter headers by refreshHeaders.
     */
    private Map<String, RecyclerArrayAdapter.ItemView> headerViews = new HashMap<>();

    /**
     * The int id is stored as a string under "classesId" because onCreateView reads it back with
     * getString and it is later sent unchanged as the classId form value.
     */
    public static LocationBaseNewsFragment newInstance(int id, String name) {
        LocationBaseNewsFragment localNewsFragment = new LocationBaseNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("classesId", id + "");
        bundle.putString("name", name);

        localNewsFragment.setArguments(bundle);
        return localNewsFragment;
    }

    @Override
    public void lazyLoad() {
        // The first visible load is a full refresh, so it starts from page zero on the default
        // channel.
        onRefresh();
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        // Becoming visible does nothing; only hiding pauses playback.
        if (!visible) {
            JZVideoPlayer.goOnPlayOnPause();// 当前界面隐藏时,释放比特流
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // getArguments is dereferenced directly, so the fragment must be created with these
        // arguments, as newInstance does.
        channelId = getArguments().getString("classesId");
        channelName = getArguments().getString("name");
        defaultChannelId = channelId;
        View view = inflater.inflate(R.layout.fragment_localnews_item, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onMoreShow() {
        loadArticles(ApiUrls.ARTICLE_LIST);
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onPause() {
        JZVideoPlayer.goOnPlayOnPause();// 当前界面隐藏时,释放比特流
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Restoring defaultChannelId undoes any topic selection, and clearing headerViews and
        // pageIndex makes the next success take the first-page branch and rebuild the banner.
        channelId = defaultChannelId;
        headerViews.clear();
        pageIndex = 0;
        loadArticles(ApiUrls.ARTICLE_LIST);
    }

    /**
     * Returns without touching the adapter when the map is empty; otherwise removes all headers
     * and adds the banner first and the topic row second.
     */
    private void refreshHeaders() {
        if (headerViews.size() > 0) {
            adapter.removeAllHeader();
            if (null != headerViews.get("banner")) {
                adapter.addHeader(headerViews.get("banner"));
            }
            if (null != headerViews.get("topic")) {
                adapter.addHeader(headerViews.get("topic"));
            }
            // With items present only positions 0 and 1, the two possible header slots, are
            // re-bound; with no items the whole list is refreshed.
            if (adapter.getAllData().size() > 0) {
                adapter.notifyItemRangeChanged(0, 2);
            }else{
                adapter.notifyDataSetChanged();
            }
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Configures the banner widget found in the item_banner layout: adds a small-image loader,
     * autoplay, and a 5000 ms delay between slides.
     */
    class BannerHolder {
        private Banner banner;

        public BannerHolder(View view) {
            banner = view.findViewById(R.id.banner);
            banner.setBannerStyle(6);
            banner.setImageLoader(new ArticleSmallImageLoader());
            banner.setBannerAnimation(Transformer.Default);
            banner.isAutoPlay(true);
            banner.setDelayTime(5000);
            banner.setIndicatorGravity(7);
        }
    }

    /**
     * Builds a header whose banner shows the given articles; tapping one logs the click and opens
     * it in WebViewActivity the same way a list item does, but it is not added to the history kept
     * in AppPrefs.
     */
    private RecyclerArrayAdapter.ItemView createBannerView(List<ArticleListBean.DataBean> bannerList) {
        return new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                return LayoutInflater.from(getContext())
                        .inflate(R.layout.item_banner, parent, false);
            }

            @Override
            public void onBindView(View headerView) {
                // A new holder is made on every bind, so the banner is configured and restarted
                // each time the header is bound.
                BannerHolder bannerHolder = new BannerHolder(headerView);
                bannerHolder.banner.setImages(bannerList);

                bannerHolder.banner.start();
                bannerHolder.banner.setOnBannerListener((int position) -> {
                    // The position indexes bannerList, the same list passed to setImages, so it
                    // matches the slide shown.
                    ArticleListBean.DataBean article = bannerList.get(position);
                    AnalyticsTracker.logNewsClickEvent(article.id + "", channelId, channelName, article.title, "C01");
                    AnalyticsTracker.logChannelDurationEvent(AppPrefs.getUserId());
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("title", article.title);
                    intent.putExtra("url", article.url + "&from=1");
                    intent.putExtra("id", article.id + "");
                    intent.putExtra("channelId", channelId);
                    intent.putExtra("channelName", channelName);
                    startActivity(intent);
                });
            }
        };
    }

    /**
     * Builds the request from pageIndex and channelId as read on the worker thread, then hands the
     * response to ApiResponse.dispatchResult on the UI thread. If the fragment is no longer
     * attached to an activity, the result is dropped and no callback runs.
     */
    public void loadArticles(final String url) {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder params = ClientFactory.newFormBuilder();
                // Offset paging with a fixed size of 20: pageIndex 3 gives start=60 and limit=20.
                params.add("start", String.valueOf(pageIndex * 20));
                params.add("limit", "20");
                params.add("classId",channelId);
                final String json = HttpClient.getWithParams(url, params.build());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApiResponse.dispatchResult(json, new ApiResponse.ResponseCallback() {
                                @Override
                                public void onEmpty() {
                                    // An empty first page clears items and headers; on any page
                                    // load-more is paused and pageIndex is left unchanged, so the
                                    // next attempt asks for the same page.
                                    if (pageIndex == 0) {
                                        adapter.removeAllHeader();
                                        adapter.clear();
                                    }
                                    adapter.pauseMore();
                                }

                                @Override
                                public void onError(String message) {
                                    ToastUtils.showMessage(message);
                                    // Errors are handled like an empty result after the message is
                                    // shown: first-page items and headers are cleared and
                                    // load-more is paused.
                                    if (pageIndex == 0) {
                                        adapter.removeAllHeader();
                                        adapter.clear();
                                    }
                                    adapter.pauseMore();
                                }

                                @Override
                                public void onSuccess(String result, String msg) {
                                    ArticleListBean articleListBean = new Gson().fromJson(result, ArticleListBean.class);
                                    if (articleListBean != null && articleListBean.data != null && articleListBean.data.size() > 0) {
                                        if (pageIndex== 0) {
                                            List<ArticleListBean.DataBean> bannerList = new ArrayList<>();
                                            // Old items are removed before the first page is
                                            // added, so a refresh replaces the list instead of
                                            // appending to it.
                                            adapter.clear();
                                            // This is the parsed list itself, so removeAll below
                                            // changes articleListBean.data. Its copy-on-write
                                            // iterator walks a snapshot, which lets removeAll run
                                            // inside the for-each before the break. Example: with
                                            // five articles where the second is type 4, the banner
                                            // gets the first, third and fourth, and the list keeps
                                            // the second and fifth.
                                            CopyOnWriteArrayList<ArticleListBean.DataBean> dataBeanList = articleListBean.data;
                                            // A banner is considered only when the first page has
                                            // at least 4 articles. It takes the first three that
                                            // are not type 4 and have a small image, and only then
                                            // are they taken out of the list; with fewer they stay.
                                            if(dataBeanList.size() >= 4 ) {
                                                // Counts banner candidates found so far; the banner
                                                // is stored only when it reaches 3.
                                                int i = 0;
                                                for (ArticleListBean.DataBean b : dataBeanList) {
                                                    if (b.type != 4 && null != b.resources && null !=
                                                            b.resources.smallImg) {
                                                        bannerList.add(b);
                                                        i++;
                                                        if (i == 3) {
                                                            // 三张大图
                                                            dataBeanList.removeAll(bannerList);
                                                            headerViews.put("banner", createBannerView(bannerList));
                                                            break;
                                                        }
                                                    }
                                                }
                                            }

                                            // Banner articles are already gone, so they are not
                                            // repeated in the list.
                                            adapter.addAll(dataBeanList);
                                            // Topics are fetched only after a first-page success;
                                            // their completion calls refreshHeaders, which is the
                                            // point where the banner stored above is attached.
                                            loadTopics();
                                            pageIndex++;
                                        }else{
                                            adapter.addAll(articleListBean.data);
                                            pageIndex++;
                                        }
                                    } else {
                                        // A successful but empty first page still clears the list
                                        // and loads topics, so the topic row can appear above an
                                        // empty list.
                                        if (pageIndex == 0) {
                                            adapter.removeAllHeader();
                                            adapter.clear();
                                            loadTopics();
                                        }
                                        // On this path an empty addAll is passed to the adapter
                                        // instead of pauseMore, and pageIndex stays unchanged.
                                        adapter.addAll(new ArrayList<>());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Header holding a horizontal list with one button per subclass, built from the topics passed
     * in.
     */
    private class TopicItemView implements RecyclerArrayAdapter.ItemView {
        private List<ArticleClasses.DataBean> topics;

        public TopicItemView(List<ArticleClasses.DataBean> topics) {
            this.topics = topics;
        }

        @Override
        public View onCreateView(ViewGroup parent) {
            return LayoutInflater.from(getContext()).inflate(
                    R.layout.item_recycler_view, parent, false);
        }

        @Override
        public void onBindView(View headerView) {
            // A new inner adapter over the same topics list is created on each bind.
            HorizontalListHolder listHolder = new HorizontalListHolder(
                    headerView);
            listHolder.recyclerView
                    .setAdapter(new RecyclerArrayAdapter<ArticleClasses.DataBean>(
                            getContext(), topics) {
                        @Override
                        public BaseViewHolder OnCreateViewHolder(ViewGroup parent,
                                                                 int viewType) {
                            return new TopicViewHolder2(parent);
                        }
                    });
        }
    }


    /**
     * Topic button bound to one subclass; it shows the subclass name, and a tap switches the
     * fragment to that subclass and reloads from the first page.
     */
    private class TopicViewHolder2 extends BaseViewHolder<ArticleClasses.DataBean> {
        private Button button =
                $(R.id.btnTopic);

        public TopicViewHolder2(ViewGroup parent) {
            super(parent, R.layout.item_topic2);
        }

        @Override
        public void setData(final ArticleClasses.DataBean data) {
            button.setText(data.name);
            button.setOnClickListener(v -> {
                // Only the id changes; channelName keeps the root channel name, so later click
                // logs pair the subclass id with the root name.
                channelId = data.id + "";
                // The refresh spinner is shown directly because this reload does not start from a
                // pull gesture.
                recyclerView.setRefreshing(true);
                // Clearing headers means the first-page success can rebuild the banner for the new
                // subclass, and loadTopics adds the same topic row again, since it always queries
                // defaultChannelId.
                headerViews.clear();
                pageIndex = 0;
                loadArticles(ApiUrls.ARTICLE_LIST);
            });
        }

    }

    /**
     * Fetches the subclasses of defaultChannelId rather than channelId, so the topic row stays the
     * same after a topic is chosen. Every dispatch outcome ends in refreshHeaders, so a banner
     * stored by loadArticles is attached even when the topic request fails or is empty.
     */
    private void loadTopics() {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder params = ClientFactory.newFormBuilder();
                params.add("rootId",defaultChannelId);
                final String json = HttpClient.getWithParams(ApiUrls.ARTICLE_SUB_CLASSES,params.build());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApiResponse.dispatchResult(json, new ApiResponse.ResponseCallback() {
                                @Override
                                public void onEmpty() {
                                    refreshHeaders();
                                }

                                @Override
                                public void onError(String message) {
                                    refreshHeaders();
                                }

                                @Override
                                public void onSuccess(String result, String msg) {


                                    ArticleClasses articleClasses = new Gson().fromJson(result, ArticleClasses.class);
                                    if (articleClasses.data != null && articleClasses.data.size() > 0) {
                                        // Replacing the "topic" entry leaves at most one topic
                                        // header in the map.
                                        headerViews.put("topic", new TopicItemView(articleClasses.data));
                                        refreshHeaders();
                                    }else{
                                        refreshHeaders();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshingColorResources(R.color.colorPrimaryDark);

        adapter = new BaseNewsAdapter(getActivity());
        // The adapter is attached with a progress view, which shows until data arrives.
        recyclerView.setAdapterWithProgress(adapter);

        // Showing the load-more footer calls onMoreShow on this fragment, which requests the next
        // page.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        // When the error view shows, load-more is resumed; tapping it retries the same page
        // through onMoreShow.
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

        // Records the tapped article in the history kept in AppPrefs, logs the click, and opens
        // the article in WebViewActivity with the current channel id and name.
        adapter.setOnItemClickListener(position -> {
            String json = AppPrefs.getHisList();
            List<ArticleListBean.DataBean> articleListBeanList = null;
            // The stored history is parsed only when it is non-empty and contains '['; otherwise a
            // new empty list is used.
            if (!TextUtils.isEmpty(json) && json.contains("[")) {
                articleListBeanList = ArticleJsonUtils.jsonToArticleList(json);
            } else {
                articleListBeanList = new ArrayList<>();
            }
            ArticleListBean.DataBean article = adapter.getAllData().get(position);

            // An article already in the history is removed first, so reopening it moves it to the
            // end instead of adding a duplicate.
            if (articleListBeanList.contains(article)) {
                articleListBeanList.remove(article);
            }

            // With 10 entries, the oldest one, at index 0, is dropped before appending, so the
            // stored list never exceeds 10.
            if (articleListBeanList.size() == 10) {

                articleListBeanList.remove(0);
            }

            // Newest entries go at the end, which is why trimming removes index 0.
            articleListBeanList.add(article);
            AppPrefs.setHisList(ArticleJsonUtils.articleListToJson(articleListBeanList));
            AnalyticsTracker.logNewsClickEvent(article.id + "", channelId, channelName, article.title, "C01");
            AnalyticsTracker.logChannelDurationEvent(AppPrefs.getUserId());
            Intent intent = new Intent(getActivity(), WebViewActivity.class);

            intent.putExtra("title", article.title);
            intent.putExtra("url", article.url + "&from=1");
            intent.putExtra("id", article.id + "");
            intent.putExtra("channelId", channelId);
            intent.putExtra("channelName", channelName);
            startActivity(intent);
        });

        // A pull-to-refresh gesture calls onRefresh on this fragment.
        recyclerView.setRefreshListener(this);
    }

    /**
     * Looks up the topic header's inner list and lays it out horizontally.
     */
    class HorizontalListHolder {
        EasyRecyclerView recyclerView;

        public HorizontalListHolder(View view) {
            recyclerView = view.findViewById(R.id.recycler);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                    getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
        }
    }

}

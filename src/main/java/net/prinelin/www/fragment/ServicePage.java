/*
 * Builds a service page with three lists: a non-scrolling grid of featured articles under a
 * header, a strip of class tabs, and a vertical list of sections, each showing one class's
 * articles in a three-column grid. It also opens search, a digital-paper page and a QR scanner,
 * and asks for camera permission first where needed. Each network request runs on an AppExecutor
 * thread and posts its result to the UI thread only while the fragment still has an activity. The
 * class request fills the tabs and then starts one ClassListLoader per class. Their replies
 * collect in sectionResults, and the sections are shown only when every class has answered.
 * Scrolling the sections moves the tab highlight, and tapping a tab scrolls the sections to that
 * tab's position.
 */
package net.prinelin.www.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import app.glide.ImageLoadUtils;
import app.util.AnalyticsTracker;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.ClientFactory;
import app.util.DialogUtils;
import app.util.HttpClient;
import app.util.ToastUtils;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.prinelin.www.R;
import net.prinelin.www.activity.FwWebViewActivity;
import net.prinelin.www.activity.GovernmentActivity;
import net.prinelin.www.activity.SearchActivity;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.bean.ArticleClasses;
import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.scroller.TopSmoothScroller;
import net.prinelin.www.view.CircularImage;
import net.prinelin.www.zxing.camera.open.CaptureActivity;

/**
 * Acts as its own listener for pull-to-refresh, the section adapter's load-more callbacks, and
 * clicks on the search box, scanner icon and digital-paper link.
 */
public class ServicePage extends BaseFragment implements RecyclerArrayAdapter.OnMoreListener,
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {
    /**
     * Vertical list of sections; its layout manager is shared with the scroll listener and the tab
     * click handler so that tab positions map straight onto section positions.
     */
    public EasyRecyclerView articleList;
    /**
     * Three-column featured grid whose first row is a full-width header; filled by loadArticles.
     */
    public EasyRecyclerView classGrid;
    /**
     * Four-column grid of class tabs, filled by loadClasses in the same order as the sections.
     */
    public EasyRecyclerView tabGrid;
    public SectionAdapter sectionAdapter;
    public FeaturedAdapter featuredAdapter;

    public SwipeRefreshLayout refreshLayout;
    public LinearLayout searchContainer;
    public ClassTabAdapter classTabAdapter;
    public AppBarLayout appBar;
    public ImageView digitalPaperLink;
    /**
     * Result list of the current section load, replaced by loadSectionArticles on each load;
     * loaders compare against it by identity to tell whether their load is still the current one.
     */
    public List<ArticleListBean> sectionResults;

    @Override
    public void lazyLoad() {
        // The first lazy load runs the same two requests as a pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Both loads run in parallel on background threads. Only the class load ends the refresh
        // indicator, once all of its sections arrive or it fails.
        this.loadClasses();
        this.loadArticles();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the view hierarchy and wires every list and listener before it is returned, so no
        // load can reach a null adapter once the view exists.
        View v = inflater.inflate(R.layout.fg_service, null, false);
        initViews(v);
        return v;
    }

    @Override
    public void onMoreShow() {
        // A load-more or error retry reloads the whole class list and all its sections rather than
        // a next page.
        loadClasses();
    }

    @Override
    public void onMoreClick() {

    }

    /**
     * Asks for the camera only when it is not already granted; with the permission in place the
     * scanner opens at once.
     */
    public final void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (permissionList.size() > 0) {
                // Copies the pending permissions into the array form that requestPermissions
                // expects; here it holds at most one entry.
                String[] permissions = new String[permissionList.size()];
                for (int x = 0; x < permissionList.size(); x++) {
                    permissions[x] = permissionList.get(x);
                }
                // A confirm dialog explains the request first; only its positive action starts the
                // system prompt, with code 0x02, which onRequestPermissionsResult matches.
                DialogUtils.showConfirmDialog(getActivity(), R.string.request_permission,
                        () -> requestPermissions(permissions, 0x02));
            } else {
                openCaptureScanner();
            }
        } else {
            // Before Android 6.0 permissions are granted at install time, so the scanner opens
            // directly.
            openCaptureScanner();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only the request code used by requestCameraPermission; any other code goes
        // straight to the superclass.
        switch (requestCode) {
            case 0x02:
                for (int r : grantResults) {
                    // A single denied entry shows a toast and stops, so the scanner opens only
                    // when every requested permission was granted.
                    if (r != PackageManager.PERMISSION_GRANTED) {
                        ToastUtils.showToast(getActivity(), "您拒绝赋予此权限");
                        return;
                    }
                }
                openCaptureScanner();
        }
        // Reached after the scanner opens as well, because the case has no break.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public final void openCaptureScanner() {
        startActivity(new Intent(getActivity(), CaptureActivity.class));
    }

    public final void initViews(View v) {
        appBar = v.findViewById(R.id.app_bar);
        searchContainer = v.findViewById(R.id.search_container);
        digitalPaperLink = v.findViewById(R.id.digital_paper_link);
        articleList = v.findViewById(R.id.article_list);

        refreshLayout = v.findViewById(R.id.refresh_layout);
        classGrid = v.findViewById(R.id.class_grid_view);
        tabGrid = v.findViewById(R.id.tab_grid_view);
        // Scrolling is turned off so the grid lays out all its rows and moves with the page
        // instead of scrolling by itself.
        classGrid.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        tabGrid.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        featuredAdapter = new FeaturedAdapter(getActivity());
        classGrid.setAdapter(featuredAdapter);
        // The header takes adapter position 0; FeaturedAdapter's span lookup stretches it across
        // all three columns.
        featuredAdapter.addHeader(new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(final ViewGroup parent) {
                return LayoutInflater.from(getActivity()).inflate(R.layout.view_gov_item, null, false);
            }

            @Override
            public void onBindView(View headerView) {
                headerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        });

        classTabAdapter = new ClassTabAdapter(getActivity());
        tabGrid.setAdapter(classTabAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        articleList.setLayoutManager(layoutManager);
        // Keeps the featured grid from taking part in nested scrolling, so the page scroll is not
        // split between it and the app bar.
        classGrid.setNestedScrollingEnabled(false);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);

        sectionAdapter = new SectionAdapter(getActivity());
        articleList.setAdapterWithProgress(sectionAdapter);
        // On a failed load the error view resumes load-more, and a tap on it reloads the classes
        // through onMoreShow.
        sectionAdapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                sectionAdapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                onMoreShow();
            }
        });

        refreshLayout.setOnRefreshListener(this);
        searchContainer.setOnClickListener(this);
        v.findViewById(R.id.scaner_link).setOnClickListener(this);
        digitalPaperLink.setOnClickListener(this);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is 0 only while the app bar is fully expanded and negative while it
                // collapses, so pull-to-refresh works only at the top; otherwise a downward swipe
                // would start a refresh instead of expanding the bar.
                refreshLayout.setEnabled(verticalOffset >= 0);
            }
        });

        // Keeps the highlighted class tab in step with the first visible section
        articleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With no section on screen this is RecyclerView.NO_POSITION (-1), which matches
                // no tab, so no tab is highlighted.
                int index = layoutManager.findFirstVisibleItemPosition();
                classTabAdapter.setSelectedIndex(index);
            }
        });

        classTabAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Collapsing the app bar first gives the section list the most room before it
                // scrolls.
                appBar.setExpanded(false, true);
                TopSmoothScroller smoothScroller = new TopSmoothScroller(getActivity());
                // Tab position p is used as section position p, so the tab order must match the
                // order of sectionAdapter's data.
                smoothScroller.setTargetPosition(position);
                layoutManager.startSmoothScroll(smoothScroller);

            }
        });

        featuredAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The clicked position indexes getAllData(), and both analytics events are logged
                // before the page opens.
                ArticleListBean.DataBean dataBean = featuredAdapter.getAllData().get(position);
                AnalyticsTracker.logServiceClickEvent(dataBean.id, dataBean.title);
                AnalyticsTracker.logServiceDurationEvent();
                Intent intent;
                // A title containing this marker opens GovernmentActivity without a title extra;
                // every other item opens FwWebViewActivity with its title. Both get the item's
                // url.
                if (dataBean.title.contains("问政")) {
                    intent = new Intent(getActivity(), GovernmentActivity.class);
                } else {
                    intent = new Intent(getActivity(), FwWebViewActivity.class);
                    intent.putExtra("title", dataBean.title);
                }
                intent.putExtra("url", dataBean.url);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the classes under a fixed root id on a background thread; the parsing and every
     * adapter change happen on the UI thread.
     */
    public void loadClasses() {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder requestParams = ClientFactory.newFormBuilder();
                requestParams.add("rootId", "576");
                String response = HttpClient.getWithParams(ApiUrls.CLASS_LIST_URL, requestParams.build());
                // Once the fragment has lost its activity the reply is dropped, so nothing touches
                // views that are no longer shown.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                                @Override
                                public void onSuccess(String response, String msg) {
                                    ArticleClasses articleClasses = new Gson().fromJson(response, ArticleClasses.class);
                                    if (articleClasses != null) {
                                        // Only a non-empty class list replaces the tabs; an empty
                                        // one just ends the refresh and leaves the previous tabs
                                        // and sections on screen.
                                        if (articleClasses.data != null && articleClasses.data.size() > 0) {
                                            classTabAdapter.clear();
                                            // Stores each class's position in server order in sort
                                            // before the list is sorted; ClassListLoader later
                                            // copies that value into the section's ids.
                                            for (int i = 0; i < articleClasses.data.size(); i++) {
                                                articleClasses.data.get(i).sort = i;
                                            }
                                            Collections.sort(articleClasses.data);
                                            classTabAdapter.addAll(articleClasses.data);
                                            // The tabs are filled before the sections load, so the
                                            // tab strip can appear while the section requests are
                                            // still running.
                                            loadSectionArticles(articleClasses.data);
                                        } else {
                                            refreshLayout.setRefreshing(false);
                                        }
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                    // A failed class load clears the sections but keeps the old
                                    // tabs, and pauses load-more so the error view can offer a
                                    // retry.
                                    ToastUtils.showMessage(msg);
                                    sectionAdapter.clear();
                                    sectionAdapter.pauseMore();
                                    refreshLayout.setRefreshing(false);
                                }

                                @Override
                                public void onEmpty() {
                                    sectionAdapter.clear();
                                    sectionAdapter.pauseMore();
                                    refreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    public final void loadSectionArticles(final List<ArticleClasses.DataBean> dataBeans) {
        // Starts a fresh result list for each load. Completion is counted against the size of this
        // load's class list, and replies of an earlier load are dropped.
        sectionResults = new ArrayList<>();
        for (ArticleClasses.DataBean dataBean : dataBeans) {
            // Each loader is built here on the UI thread right after the assignment above, so it
            // captures this load's result list as its token.
            AppExecutor.getInstance().execute(new ClassListLoader(this, dataBean, dataBeans));
        }
    }

    /**
     * Fetches the first 20 articles of the fixed root class for the featured grid.
     */
    public final void loadArticles() {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder requestParams = ClientFactory.newFormBuilder();
                requestParams.add("start", "0");
                requestParams.add("limit", "20");
                requestParams.add("classId", "576");
                String response = HttpClient.getWithParams(ApiUrls.ARTICLE_LIST_URL, requestParams.build());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                                @Override
                                public void onSuccess(String response, String msg) {
                                    ArticleListBean articleListBean = new Gson().fromJson(response, ArticleListBean.class);
                                    if (articleListBean != null) {
                                        // The grid is cleared only when new items arrive, so an
                                        // empty or failed reply keeps the previous items visible.
                                        if (articleListBean.data != null && articleListBean.data.size() > 0) {
                                            featuredAdapter.clear();
                                            featuredAdapter.addAll(articleListBean.data);
                                        }
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                    // An error only shows a toast; the featured grid keeps its
                                    // items, and the refresh indicator is left to the class load.
                                    ToastUtils.showMessage(msg);
                                }

                                @Override
                                public void onEmpty() {
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The digital-paper link opens WebViewActivity with a fixed title and url; the scanner
        // icon goes through the permission check first.
        switch (v.getId()) {
            case R.id.search_container:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.digital_paper_link:
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", "数字报链接");
                intent.putExtra("url", "http://epaper.example");
                startActivity(intent);
                break;

            case R.id.scaner_link:
                requestCameraPermission();
                break;
        }
    }

    /**
     * Loads one class's first 20 articles for its section. It is a static class holding an
     * explicit page reference and reaches the page's private state through accessors.
     */
    public static class ClassListLoader implements Runnable {
        private final ArticleClasses.DataBean dataBean;
        private final List<ArticleClasses.DataBean> list;
        private final ServicePage page;
        private final List<ArticleListBean> results;

        public ClassListLoader(ServicePage fragment, final ArticleClasses.DataBean dataBean, final List<ArticleClasses.DataBean> dataBeans) {
            this.page = fragment;
            this.dataBean = dataBean;
            this.list = dataBeans;
            // Taken at construction time, so this is the list of the load that started this loader
            // and not whatever list is current when the reply arrives.
            this.results = fragment.getSectionResults();
        }

        @Override
        public void run() {
            FormBody.Builder requestParams = ClientFactory.newFormBuilder();
            requestParams.add("start", "0");
            requestParams.add("limit", "20");
            requestParams.add("classId", dataBean.id + "");
            // The request blocks this executor thread; the reply is handled only on the UI thread,
            // which also serialises access to the shared result list.
            final String response = HttpClient.getWithParams(ApiUrls.ARTICLE_LIST_URL, requestParams.build());
            // If the fragment has no activity by now, the reply is dropped.
            if (page.getActivity() != null) {
                page.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply to a load that a newer one has replaced is dropped.
                        if (results != page.getSectionResults()) {
                            return;
                        }
                        ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onSuccess(String response, String msg) {
                                ArticleListBean articleListBean = new Gson().fromJson(response, ArticleListBean.class);
                                // The class name becomes the section title, shown as 【name】 by
                                // SectionHolder, and the class's server order goes into ids for
                                // sorting.
                                articleListBean.msg = dataBean.name;
                                articleListBean.ids = dataBean.sort;
                                // With three classes, the first two replies only collect here; the
                                // third brings the size to 3, and then the sections are sorted and
                                // shown at once.
                                page.getSectionResults().add(articleListBean);
                                // Sections are shown only once every class has answered
                                if (page.getSectionResults().size() == list.size()) {
                                    Collections.sort(page.getSectionResults());
                                    page.getSectionAdapter().clear();
                                    page.getSectionAdapter().addAll(page.getSectionResults());
                                    // The refresh indicator started by a swipe is turned off once
                                    // every section has loaded; a failed load turns it off too.
                                    page.getRefreshLayout().setRefreshing(false);
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                ToastUtils.showMessage(msg);
                                // One failing class empties the whole collected list and the
                                // section view, and pauses load-more so the error view is shown.
                                page.getSectionResults().clear();
                                page.getSectionAdapter().clear();
                                page.getSectionAdapter().pauseMore();
                                page.getRefreshLayout().setRefreshing(false);
                            }

                            @Override
                            public void onEmpty() {
                                page.getSectionResults().clear();
                                page.getSectionAdapter().clear();
                                page.getSectionAdapter().pauseMore();
                                page.getRefreshLayout().setRefreshing(false);
                            }
                        });
                    }
                });
            }
        }
    }

    private List<ArticleListBean> getSectionResults() {
        return sectionResults;
    }

    private SectionAdapter getSectionAdapter() {
        return sectionAdapter;
    }

    /**
     * Shows one ArticleListBean per row, each rendered by SectionHolder as a titled grid of that
     * class's articles.
     */
    public class SectionAdapter extends RecyclerArrayAdapter<ArticleListBean> {

        public SectionAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new SectionHolder(parent);
        }
    }

    private SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public class ClassTabAdapter extends RecyclerArrayAdapter<ArticleClasses.DataBean> {
        /**
         * Position of the tab drawn in the accent colour; it starts at the first tab and is moved
         * by the section list's scroll listener.
         */
        public int selectedIndex = 0;

        public ClassTabAdapter(Context context) {
            super(context);
        }

        @Override
        public void OnBindViewHolder(BaseViewHolder holder, int position) {
            super.OnBindViewHolder(holder, position);
            ClassTabHolder viewHolder = (ClassTabHolder) holder;
            // Colour is chosen on every bind, so a rebind is enough to move the highlight.
            viewHolder.labelView.setTextColor(selectedIndex == position ?
                    getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.colorSlogan));
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new ClassTabHolder(parent);
        }

        /**
         * Rebinds every tab so the old highlight is removed and the new one drawn; this runs on
         * each scroll event of the section list.
         */
        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }

        public class ClassTabHolder extends BaseViewHolder<ArticleClasses.DataBean> {
            public TextView labelView;

            public ClassTabHolder(ViewGroup parent) {
                super(parent, R.layout.view_grid_tab_item);
                labelView = $(R.id.class_label_view);
            }

            @Override
            public void setData(ArticleClasses.DataBean data) {
                labelView.setText(data.name);
            }
        }
    }

    public class SectionHolder extends BaseViewHolder<ArticleListBean> {
        public final EasyRecyclerView gridView;
        public final TextView titleView;

        public SectionHolder(ViewGroup parent) {
            super(parent, R.layout.section_hot);
            titleView = $(R.id.title);
            gridView = $(R.id.grid_view);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(
                    getActivity(), 3, GridLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };

            gridView.setLayoutManager(gridLayoutManager);
        }

        @Override
        public void setData(final ArticleListBean data) {
            // msg holds the class name that ClassListLoader placed there.
            titleView.setText("【" + data.msg + "】");
            // A new adapter is made on every bind, so a recycled holder never shows the previous
            // section's articles, and the click handler reads from the adapter of this bind.
            final ArticleItemAdapter itemAdapter = new ArticleItemAdapter(getActivity());
            gridView.setAdapter(itemAdapter);
            itemAdapter.addAll(data.data);
            itemAdapter.setOnItemClickListener(position -> {
                ArticleListBean.DataBean dataBean = itemAdapter.getAllData().get(position);
                AnalyticsTracker.logServiceClickEvent(dataBean.id, dataBean.title);
                AnalyticsTracker.logServiceDurationEvent();
                Intent intent = new Intent(getActivity(), FwWebViewActivity.class);
                intent.putExtra("title", dataBean.title);
                intent.putExtra("url", dataBean.url);
                startActivity(intent);
            });
        }
    }

    public class ArticleItemAdapter extends RecyclerArrayAdapter<ArticleListBean.DataBean> {
        public ArticleItemAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new ArticleItemHolder(parent);
        }

        @Override
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // The item after the last article fills the whole row
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // With 5 articles, positions 0 to 4 take one column each, and position 5,
                        // just past the last article, takes all three.
                        return ArticleItemAdapter.this.getCount() == position ? 3 : 1;
                    }
                });
            }
        }
    }

    public class FeaturedAdapter extends RecyclerArrayAdapter<ArticleListBean.DataBean> {
        public FeaturedAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new ArticleItemHolder(parent);
        }

        @Override
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // The header fills the whole row
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Position 0 is the header added in initViews; for example, with 6
                        // featured items, positions 1 to 6 fill two rows of three below it.
                        return position == 0 ? 3 : 1;
                    }
                });
            }
        }
    }

    public class ArticleItemHolder extends BaseViewHolder<ArticleListBean.DataBean> {
        public final CircularImage imageView;
        public final TextView titleView;

        public ArticleItemHolder(ViewGroup parent) {
            super(parent, R.layout.view_article_item);
            titleView = $(R.id.text_title);
            imageView = $(R.id.image);
        }

        @Override
        public void setData(ArticleListBean.DataBean data) {
            titleView.setText(data.title);
            // The small image of the article's resources is loaded into the CircularImage by
            // ImageLoadUtils.
            ImageLoadUtils.loadUrlTransformed(getContext(), data.resources.smallImg, imageView);
        }
    }
}

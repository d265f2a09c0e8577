/*
 * Shows a recommended-news feed in a pull-to-refresh, paged list, topped by header views built
 * from article JSON cached in preferences. On lazy load the cached articles and headers are shown
 * first, then onRefresh resets the page and starts network requests on a shared executor. Each
 * reply is handed back on the UI thread to a callback object built with this fragment. Callbacks
 * use the static accessors and the onHeadLoaded, onTopLoaded and setMoreLoaded hooks to change the
 * adapter, page and lists or to start the next request. Tapping an article records it in a capped
 * browsing history and opens it in WebViewActivity.
 */
package net.prinelin.www.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.JZVideoPlayer;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.xw.banner.Banner;

import com.xw.banner.TitleData;

import app.fragment.RecommendNewsRefreshCallback;
import app.fragment.RecommendNewsLoadCallback;
import app.fragment.RecommendNewsMoreCallback;
import app.fragment.RecommendRefreshCallback;
import app.fragment.RecommendLoadCallback;
import app.fragment.ArticlePageCallback;
import app.fragment.ArticleMoreCallback;
import app.util.AppPrefs;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.ApiResponse;
import app.util.ArticleJsonUtils;
import app.util.ArticleFallbackImageLoader;
import app.util.AnalyticsTracker;
import app.util.ClientFactory;
import app.util.HttpClient;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.prinelin.www.R;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.adapter.BaseNewsAdapter;
import net.prinelin.www.adapter.TwoNewsAdapter;
import net.prinelin.www.bean.ArticleListBean;

/**
 * Implements OnMoreListener so the adapter's load-more footer can call onMoreShow, and
 * OnRefreshListener so pull-to-refresh calls onRefresh.
 */
public class RecommendNewsFragment
  extends BaseFragment
  implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener
{
  public BaseNewsAdapter adapter;
  public String classId;
  public String channelName;
  /**
   * Pending header views, filled by loadCachedHeaders and installed all at once by addHeaders,
   * which then empties the list.
   */
  public List<RecyclerArrayAdapter.ItemView> headerViews;
  /**
   * Created in onCreateView; this class reads or writes it only through getArticles.
   */
  public List<ArticleListBean.DataBean> articles;
  /**
   * Starts as a CopyOnWriteArrayList, but setEmbeddedArticles can replace it with any list the
   * caller passes.
   */
  public List<ArticleListBean.DataBean> cachedArticles;
  public EasyRecyclerView recyclerView;
  /**
   * Zero-based page index; onRefresh resets it to 0 and loadNextPage turns it into the request
   * offset.
   */
  public int page = 0;

  /**
   * The static accessors take the fragment explicitly so the callback classes can read and change
   * its state.
   */
  public static BaseNewsAdapter getAdapter(RecommendNewsFragment instance) {
    return instance.adapter;
  }

  public static int getPage(RecommendNewsFragment instance) {
    return instance.page;
  }

  /**
   * Post-increment: returns the page before advancing, so with page 2 it returns 2 and leaves page
   * at 3.
   */
  public static int nextPage(RecommendNewsFragment instance) {
    return instance.page++;
  }

  public static List<ArticleListBean.DataBean> getArticles(RecommendNewsFragment instance) {
    return instance.articles;
  }

  public static List<ArticleListBean.DataBean> getEmbeddedArticles(RecommendNewsFragment instance) {
    return instance.cachedArticles;
  }

  /**
   * Replaces the list by reference and returns the same argument, letting a caller assign and use
   * it in one expression.
   */
  public static List<ArticleListBean.DataBean> setEmbeddedArticles(RecommendNewsFragment instance, List<ArticleListBean.DataBean> articles) {
    instance.cachedArticles = articles;
    return articles;
  }

  public static List<RecyclerArrayAdapter.ItemView> getHeaderViews(RecommendNewsFragment instance) {
    return instance.headerViews;
  }

  /**
   * The header requests run one after another, so the headers are queued in the order
   * loadCachedHeaders uses: the head flipper (display 5) starts the two news flippers, which end
   * with the banner (display 3); that starts the title flipper, whose end starts the two-news
   * grid, and its last reply calls addHeaders.
   */
  public static void onHeadLoaded(RecommendNewsFragment instance) {
    instance.loadFeaturedList();
  }

  /**
   * Starts the banner request (classId 570), whose reply goes to ArticleMoreCallback.
   */
  public static void onTopLoaded(RecommendNewsFragment instance) {
    instance.loadBannerData();
  }

  public static void setMoreLoaded(RecommendNewsFragment instance, boolean moreLoaded) {
    // Only true starts loadTabData(true), which asks for classId 943; false does nothing.
    if (moreLoaded) instance.loadTabData(true);
  }

  /**
   * The numeric id is stored as a string, so 12 becomes "12"; onCreateView reads both values back
   * under the same keys.
   */
  public static RecommendNewsFragment newInstance(int categoryId, String categoryName)
  {
    RecommendNewsFragment f = new RecommendNewsFragment();
    Bundle b = new Bundle();
    b.putString("classesId", categoryId + "");
    b.putString("name", categoryName);
    f.setArguments(b);
    return f;
  }

  @Override
  public void lazyLoad() {
    // Shows cached data first, then always refreshes from the network through loadCachedData.
    loadCachedData();
  }

  @Override
  public void onVisibleChanged(boolean isVisible)
  {
    // Pauses any playing video when the page is hidden; onPause does the same when the fragment
    // itself pauses.
    if (!isVisible)
      JZVideoPlayer.goOnPlayOnPause();
  }

  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    // Without arguments, classId and channelName stay null, and that null is what later requests
    // and analytics events receive.
    if (getArguments() != null) {
      classId = getArguments().getString("classesId");
      channelName = getArguments().getString("name");
    }

    View view = inflater.inflate(R.layout.fragment_latest_news, container, false);
    // The lists and the adapter only exist after this method runs, so loadCachedData and every
    // load method depend on onCreateView having run first.
    headerViews = new ArrayList<>();
    articles = new ArrayList<>();
    cachedArticles = new CopyOnWriteArrayList<>();
    initViews(view);
    return view;
  }

  /**
   * With usable cached JSON the adapter's rows are replaced by it. If the JSON is present but has
   * no data, rows are cleared only on page 0. With no cached string the adapter is left as it is.
   */
  public final void loadCachedData() {
    if (!TextUtils.isEmpty(AppPrefs.getIndexNewsData())) {
      // Gson throws JsonSyntaxException on malformed JSON, and nothing here catches it.
      ArticleListBean localData = new Gson().fromJson(AppPrefs.getIndexNewsData(), ArticleListBean.class);
      if ((localData != null) && (localData.data != null) && (localData.data.size() > 0)) {
        adapter.clear();
        adapter.addAll(localData.data);

      }
      else {
        if (page == 0) adapter.clear();
        adapter.addAll(new ArrayList<ArticleListBean.DataBean>());
      }
    }

    // Headers come from cache before the refresh starts, so cached content appears while the
    // network replies are pending.
    loadCachedHeaders();
    onRefresh();
  }

  public final void initViews(View view) {
    recyclerView = view.findViewById(R.id.news_list);
    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(manager);

    // Theme flag 3 uses a black refresh indicator; every other value uses refresh_color.
    if (AppPrefs.getThemeFlag() == 3) {
      recyclerView.setRefreshingColorResources(R.color.black);
    } else {
      recyclerView.setRefreshingColorResources(R.color.refresh_color);
    }

    adapter = new BaseNewsAdapter(getActivity());
    recyclerView.setAdapterWithProgress(adapter);
    // Registering this as the more-listener is what makes reaching the end of the list call
    // onMoreShow and fetch the next page.
    adapter.setMore(R.layout.view_more, this);
    adapter.setNoMore(R.layout.view_nomore);
    // When the error view appears, loading more is resumed. A click on the error view retries the
    // same next-page request.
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

    // The position indexes adapter.getAllData(); a negative position is ignored before any lookup.
    adapter.setOnItemClickListener(position -> {
      if (position < 0) return;
      //记录浏览历史，最多10条
      String hisJson = AppPrefs.getHisList();
      List<ArticleListBean.DataBean> hisList;
      // The stored history is parsed only when it is non-empty and contains "["; otherwise a new
      // empty history is started.
      if (!TextUtils.isEmpty(hisJson) && hisJson.contains("[")) {
        hisList = ArticleJsonUtils.jsonToArticleList(hisJson);
      } else {
        hisList = new ArrayList<>();
      }
      ArticleListBean.DataBean news = adapter.getAllData().get(position);

      if (hisList.contains(news)) hisList.remove(news);
      // Matching uses the bean's equals, so a re-opened article is first removed and then appended
      // again, never listed twice. When the list already holds 10, the oldest entry (index 0) is
      // dropped before appending, so it stays at 10 (10 → 9 → 10).
      if (hisList.size() == 10) hisList.remove(0);
      hisList.add(news);
      AppPrefs.setHisList(ArticleJsonUtils.articleListToJson(hisList));

      // Each list tap is logged with its id, this channel and code "C01", together with the time
      // spent on the current channel.
      AnalyticsTracker.logNewsClickEvent("" + news.id, classId, channelName, news.title, "C01");
      AnalyticsTracker.logChannelDurationEvent(AppPrefs.getCurrentChannel());

      Intent intent = new Intent(getActivity(), WebViewActivity.class);
      intent.putExtra("title", news.title);
      // List taps add "&from=1" to the article URL; banner taps pass the URL unchanged.
      intent.putExtra("url", news.url + "&from=1");
      intent.putExtra("id", "" + news.id);
      intent.putExtra("channelId", classId);
      intent.putExtra("channelName", channelName);
      startActivity(intent);
    });

    recyclerView.setRefreshListener(this);
  }

  @Override
  public void onMoreShow() {
    // Reads the current page when the task runs; this method does not advance page.
    loadNextPage(ApiUrls.ARTICLE_LIST_URL);
  }

  @Override
  public void onMoreClick() { }

  @Override
  public void onRefresh() {
    // Page goes back to 0 first, so a next-page request that runs after this one asks for offset
    // 0. Then the category list (classId 632) and display 5 (classId 939, two items) are
    // requested.
    page = 0;
    loadCategoryList();
    loadDisplayData(5);
  }

  @Override
  public void onPause() {
    JZVideoPlayer.goOnPlayOnPause();
    super.onPause();
  }

  /**
   * Empty pending list: nothing changes and existing headers stay. Otherwise all headers are
   * replaced with the pending ones in order, and the pending list is cleared so a second call adds
   * nothing twice.
   */
  public final void addHeaders() {
    if (headerViews.size() > 0) {
      adapter.removeAllHeader();
      for (RecyclerArrayAdapter.ItemView view : headerViews) {
        adapter.addHeader(view);
      }
      // Rebinds the first five adapter positions whatever the number of headers added.
      adapter.notifyItemRangeChanged(0,5);
      headerViews.clear();
      recyclerView.scrollToPosition(0);
    }
  }

  //顶部 焦点图Banner
  public final RecyclerArrayAdapter.ItemView createBannerView(List<ArticleListBean.DataBean> data) {
    // The banner is rebuilt on each bind: slides and titles come from the first articles, and taps
    // open the tapped article.
    return new RecyclerArrayAdapter.ItemView() {
      @Override
      public void onBindView(View headerView) {

        List<ArticleListBean.DataBean> banners;
        // Shows at most 5 articles; for 8 articles the first 5 are used as a subList view of data,
        // and titles are built in the same order so slide i matches title i.
        if (data.size() > 5) {
          banners = data.subList(0, 5);
        } else {
          banners = data;
        }
        List<TitleData> mTitleIndexList = new ArrayList<>();
        for (ArticleListBean.DataBean article : banners) {
          mTitleIndexList.add(new TitleData(article.title));
        }


        BannerHolder holder = new BannerHolder(headerView);
        holder.banner.setImages(banners);
        holder.banner.setBannerTitles(mTitleIndexList);
        holder.banner.start();
        holder.banner.setOnBannerListener(position -> {
          // Looks up in data, not banners; because banners is the leading part of data, a given
          // position names the same article in both.
          ArticleListBean.DataBean article = data.get(position);
          AnalyticsTracker.logNewsClickEvent("" + article.id, classId, channelName, article.title, "C01");
          AnalyticsTracker.logChannelDurationEvent(AppPrefs.getCurrentChannel());
          Intent intent = new Intent(getActivity(), WebViewActivity.class);
          intent.putExtra("title", article.title);
          intent.putExtra("url", article.url + "");
          intent.putExtra("id", article.id + "");
          intent.putExtra("channelId", classId);
          intent.putExtra("channelName", channelName);
          startActivity(intent);
        });


      }

      @Override
      public View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner, parent, false);
      }
    };

  }

  //顶部 滚动新闻
  public final RecyclerArrayAdapter.ItemView createFlipperView(List<ArticleListBean.DataBean> data) {
    // Every cached article becomes one flipping headline that opens the article on tap.
    return new RecyclerArrayAdapter.ItemView() {
      @Override
      public View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flipper, parent, false);
      }

      @Override
      public void onBindView(View headerView) {

        FlipperHolder holder = new FlipperHolder(headerView);

        // One child view is inflated per article and added to the emptied flipper (a rebind finds
        // the children of the last bind), which then cycles through them every 5000 ms.
        holder.flipper.removeAllViews();
        for (ArticleListBean.DataBean news : data) {
          View v = RecommendNewsFragment.this.getLayoutInflater().inflate(R.layout.flipper_item, recyclerView, false);
          TextView titleView = v.findViewById(R.id.text);

          View lineView = v.findViewById(R.id.view_line);
          // Under theme 3 each item's divider uses the black drawable.
          if (AppPrefs.getThemeFlag() == 3) {
            lineView.setBackgroundResource(R.drawable.flipper_line_black);
          }
          titleView.setText(news.title);

          v.setOnClickListener(clicked -> {
            Intent intent = new Intent(RecommendNewsFragment.this.getContext(), WebViewActivity.class);

            // Logs and opens with the article's own classId and the fixed channel name "推荐", not
            // this fragment's classId and name.
            AnalyticsTracker.logNewsClickEvent("" + news.id, "" + news.classId, "推荐", news.title, "C01");
            AnalyticsTracker.logChannelDurationEvent(AppPrefs.getCurrentChannel());

            intent.putExtra("title", news.title);
            intent.putExtra("url", news.url + "&from=1");
            intent.putExtra("id", news.id + "");
            intent.putExtra("channelId", news.classId + "");
            intent.putExtra("channelName", "推荐");
            startActivity(intent);
          });

          holder.flipper.addView(v);
        }

        holder.flipper.setFlipInterval(5000);
        holder.flipper.startFlipping();
      }
    };


  }

  //顶部 滚动标题
  public final RecyclerArrayAdapter.ItemView createTopFlipperView(List<ArticleListBean.DataBean> data) {
    // Unlike createFlipperTitleView, this version has no cap, so every article in data becomes a
    // flipper item.
    return new RecyclerArrayAdapter.ItemView() {
      @Override
      public View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flipper_title, parent, false);
      }

      @Override
      public void onBindView(View headerView) {

        FlipperTitleHolder holder = new FlipperTitleHolder(headerView);
        holder.flipper.removeAllViews();
        for (ArticleListBean.DataBean article : data) {
          View view = getLayoutInflater().inflate(R.layout.flipper_title_item, recyclerView, false);
          AppCompatTextView titlePost = view.findViewById(R.id.text);
          titlePost.setText(article.title);

          view.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), WebViewActivity.class);

            AnalyticsTracker.logNewsClickEvent("" + article.id, "" + article.classId, "推荐", article.title, "C01");
            AnalyticsTracker.logChannelDurationEvent(AppPrefs.getCurrentChannel());

            intent.putExtra("title", article.title);
            intent.putExtra("url", article.url + "&from=1");
            intent.putExtra("id", article.id + "");
            intent.putExtra("channelId", article.classId + "");
            intent.putExtra("channelName", "推荐");
            startActivity(intent);
          });

          holder.flipper.addView(view);
        }

        holder.flipper.setFlipInterval(5000);
        holder.flipper.startFlipping();

        // Theme 3 swaps the header icon for its black version after the flipper starts.
        if (AppPrefs.getThemeFlag() == 3) {
          holder.image.setImageResource(R.drawable.top_news_black);
        }
      }
    };
  }

  //顶部 滚动标题，最多5条
  public final RecyclerArrayAdapter.ItemView createFlipperTitleView(List<ArticleListBean.DataBean> data) {
    // Same flipper as createTopFlipperView, but limited to 5 items and using the second title
    // layout.
    return new RecyclerArrayAdapter.ItemView() {
      @Override
      public View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flipper_titile2, parent, false);
      }

      @Override
      public void onBindView(View headerView) {
        FlipperTitleHolder holder = new FlipperTitleHolder(headerView);

        List<ArticleListBean.DataBean> listData;
        // For 7 articles only the first 5 become items; 5 or fewer are all used.
        if (data.size() > 5) {
          listData = data.subList(0, 5);
        } else {
          listData = data;
        }

        holder.flipper.removeAllViews();
        for (ArticleListBean.DataBean article : listData) {
          View view = getLayoutInflater().inflate(R.layout.flipper_title_item, recyclerView, false);
          AppCompatTextView titlePost = view.findViewById(R.id.text);
          titlePost.setText(article.title);

          view.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), WebViewActivity.class);

            AnalyticsTracker.logNewsClickEvent("" + article.id, "" + article.classId, "推荐", article.title, "C01");
            AnalyticsTracker.logChannelDurationEvent(AppPrefs.getCurrentChannel());

            intent.putExtra("title", article.title);
            intent.putExtra("url", article.url+"&from=1");
            intent.putExtra("id", article.id+"");
            intent.putExtra("channelId", article.classId+ "");
            intent.putExtra("channelName", "推荐");
            startActivity(intent);
          });

          holder.flipper.addView(view);
        }

        holder.flipper.setFlipInterval(5000);
        holder.flipper.startFlipping();

        if (AppPrefs.getThemeFlag() == 3) {
          // Under theme 3 the heading text turns black.
          holder.title.setTextColor(getResources().getColor(R.color.black));
        }
      }
    };
  }

  //两个新闻列表
  public final RecyclerArrayAdapter.ItemView createTwoNewsView(List<ArticleListBean.DataBean> data) {
    // Shows up to two articles in a two-column grid header.
    return new RecyclerArrayAdapter.ItemView() {
      @Override
      public View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_recyclerview, parent, false);
      }

      @Override
      public void onBindView(View headerView) {
        List<ArticleListBean.DataBean> listData;
        // Capped at 2 items, for example 5 articles give the first 2.
        if (data.size() > 2) {
          listData = data.subList(0, 2);
        } else {
          listData = data;
        }

        GridHolder holder = new GridHolder(headerView);

        // A new inner adapter is created on each bind, so rebinding replaces the items rather than
        // adding to them.
        TwoNewsAdapter newsAdapter = new TwoNewsAdapter(getActivity());
        holder.recycler.setAdapter(newsAdapter);
        newsAdapter.addAll(listData);
        newsAdapter.setOnItemClickListener(position -> {
          // The position indexes the inner grid adapter, not the outer news list.
          ArticleListBean.DataBean article = newsAdapter.getItem(position);

          Intent intent = new Intent(getContext(), WebViewActivity.class);

          AnalyticsTracker.logNewsClickEvent("" + article.id, "" + article.classId, "推荐", article.title, "C01");
          AnalyticsTracker.logChannelDurationEvent(AppPrefs.getCurrentChannel());

          intent.putExtra("title", article.title);
          intent.putExtra("url", article.url + "&from=1");
          intent.putExtra("id", article.id + "");
          intent.putExtra("channelId", article.classId + "");
          intent.putExtra("channelName", "推荐");
          startActivity(intent);
        });

      }
    };
  }

  /**
   * Each load method follows the same path: build form parameters, make a blocking request on the
   * executor, then pass the body to ApiResponse.dispatchResult on the UI thread. The reply is
   * dropped if the fragment has no activity. This one asks for the first 5 articles of classId
   * 940.
   */
  public final void loadFeaturedList() {
    AppExecutor.getInstance().execute(() -> {
      FormBody.Builder b = ClientFactory.newFormBuilder().add("classId", "940").add("start", "0").add("limit", "5");
      String responseBody = HttpClient.getWithParams(ApiUrls.ARTICLE_LIST_URL, b.build());
      if (getActivity() != null) {
        getActivity().runOnUiThread(() -> ApiResponse.dispatchResult(responseBody, new RecommendNewsLoadCallback(this)));
      }
    });
  }

  /**
   * Asks for the first 5 articles of classId 941, with the reply going to
   * RecommendNewsMoreCallback.
   */
  public final void loadSecondaryList() {
    AppExecutor.getInstance().execute(() -> {
      FormBody.Builder b = ClientFactory.newFormBuilder().add("classId", "941").add("start", "0").add("limit", "5");
      String responseBody = HttpClient.getWithParams(ApiUrls.ARTICLE_LIST_URL, b.build());
      if (getActivity() != null) {
        getActivity().runOnUiThread(() -> ApiResponse.dispatchResult(responseBody, new RecommendNewsMoreCallback(this)));
      }
    });
  }

  /**
   * Sends only classId 570 with no start or limit, so how many articles come back is up to the
   * server.
   */
  public final void loadBannerData() {
    AppExecutor.getInstance().execute(() -> {
      FormBody.Builder b = ClientFactory.newFormBuilder().add("classId", "570");
      String responseBody = HttpClient.getWithParams(ApiUrls.ARTICLE_LIST_URL, b.build());
      if (getActivity() != null) {
        getActivity().runOnUiThread(() -> ApiResponse.dispatchResult(responseBody, new ArticleMoreCallback(this)));
      }
    });
  }

  /**
   * Up to four cached sources are read in a fixed order: top flipper, two news flippers, then
   * banner. Each one adds a header only when its JSON is non-empty and has at least one article.
   */
  public final void loadCachedHeaders() {
    if (!TextUtils.isEmpty(AppPrefs.getIndexHeadData())) {
      ArticleListBean localData = new Gson().fromJson(AppPrefs.getIndexHeadData(), ArticleListBean.class);
      if ((localData != null)
        && (localData.data != null) && (localData.data.size() > 0)) {
        headerViews.add(createTopFlipperView(localData.data));
      }
    }


    if (!TextUtils.isEmpty(AppPrefs.getIndexMutiData())) {
      ArticleListBean houseData = new Gson().fromJson(AppPrefs.getIndexMutiData(), ArticleListBean.class);
      if ((houseData != null)
        && (houseData.data != null) && (houseData.data.size() > 0)) {
        headerViews.add(createFlipperView(houseData.data));
      }
    }

    if (!TextUtils.isEmpty(AppPrefs.getIndexMutiData2())) {
      ArticleListBean houseData2 = new Gson().fromJson(AppPrefs.getIndexMutiData2(), ArticleListBean.class);
      if ((houseData2 != null)
        && (houseData2.data != null) && (houseData2.data.size() > 0)) {
        headerViews.add(createFlipperView(houseData2.data));
      }
    }

    if (!TextUtils.isEmpty(AppPrefs.getIndexTopData())) {
      ArticleListBean bannerData = new Gson().fromJson(AppPrefs.getIndexTopData(), ArticleListBean.class);
      if ((bannerData != null)
        && (bannerData.data != null) && (bannerData.data.size() > 0)) {
        headerViews.add(createBannerView(bannerData.data));
      }
    }

    // Runs even when no header was added; addHeaders then leaves the existing headers alone.
    addHeaders();
  }

  /**
   * Display 5 becomes classId 939 with two items. Any other value is sent as rootId 569 plus that
   * display, so 3 sends display=3. The value is also passed to ArticlePageCallback so it can tell
   * the replies apart.
   */
  public void loadDisplayData(int display) {
    AppExecutor.getInstance().execute(() -> {
      FormBody.Builder b = ClientFactory.newFormBuilder();

      if (display == 5) {
        b.add("classId", "939").add("start", "0").add("limit", "2");
      } else {
        b.add("rootId", "569").add("display", display + "");
      }

      String responseBody = HttpClient.getWithParams(ApiUrls.ARTICLE_LIST_URL, b.build());
      if (getActivity() != null) {
        getActivity().runOnUiThread(() -> ApiResponse.dispatchResult(responseBody, new ArticlePageCallback(this, display)));
      }
    });
  }

  public void loadNextPage(String url) {
    AppExecutor.getInstance().execute(() -> {
      // The start offset is page * 20, read when the task runs on the executor thread; for
      // example, page 2 gives start 40 with limit 20.
      String responseBody = HttpClient.getWithParams(url, ClientFactory.newFormBuilder()
        .add("start", String.valueOf(page * 20)).add("limit", "20")
        .add("classId", classId).add("displayNe", "5")
        .add("displayNe", "3").build());
      if (getActivity() != null) {
        getActivity().runOnUiThread(() -> ApiResponse.dispatchResult(responseBody, new RecommendRefreshCallback(this)));
      }
    });
  }

  /**
   * Asks for two articles of classId 632, with no start offset.
   */
  public final void loadCategoryList() {
    AppExecutor.getInstance().execute(() -> {
      FormBody.Builder b = ClientFactory.newFormBuilder().add("limit", "2").add("classId", "632");
      String responseBody = HttpClient.getWithParams(ApiUrls.ARTICLE_LIST_URL, b.build());
      if (getActivity() != null) {
        getActivity().runOnUiThread(() -> ApiResponse.dispatchResult(responseBody, new RecommendLoadCallback(this)));
      }
    });
  }

  /**
   * true selects classId 943 and false 944, one article each. The flag is passed on so the
   * callback knows which one replied.
   */
  public final void loadTabData(boolean isNews) {
    AppExecutor.getInstance().execute(() -> {
      FormBody.Builder b = ClientFactory.newFormBuilder()
        .add("limit", "1").add("classId", isNews ? "943" : "944");
      String responseBody = HttpClient.getWithParams(ApiUrls.ARTICLE_LIST_URL, b.build());
      if (getActivity() != null) {
        getActivity().runOnUiThread(() -> ApiResponse.dispatchResult(responseBody, new RecommendNewsRefreshCallback(this, isNews)));
      }
    });
  }

  /**
   * Since holders are created inside onBindView, the banner is configured again on every bind. It
   * auto-plays every 5000 ms, the same interval as the flippers.
   */
  public static class BannerHolder {
    public final Banner banner;

    public BannerHolder(View view) {
      banner = view.findViewById(R.id.banner);
      banner.setBannerStyle(6);
      banner.setImageLoader(new ArticleFallbackImageLoader());
      banner.isAutoPlay(true);
      banner.setDelayTime(5000);
      banner.setIndicatorGravity(7);
    }
  }

  public static class FlipperHolder {
    public final ViewFlipper flipper;

    public FlipperHolder(View view) {
      flipper = view.findViewById(R.id.flipper);
    }
  }

  /**
   * Shared by both title-flipper headers: createTopFlipperView uses image, and
   * createFlipperTitleView uses title.
   */
  public static class FlipperTitleHolder {
    public final ViewFlipper flipper;
    public final TextView title;
    public final ImageView image;

    public FlipperTitleHolder(View view) {
      flipper = view.findViewById(R.id.flipper);
      image = view.findViewById(R.id.iv_header_tip);
      title = view.findViewById(R.id.news_title);
    }
  }

  /**
   * A two-column grid that refuses vertical scrolling, so its rows are laid out inside the header
   * and do not scroll separately from the outer list.
   */
  public static class GridHolder {
    public final EasyRecyclerView recycler;

    public GridHolder(View view) {
      recycler = view.findViewById(R.id.recyclerview);
      recycler.setLayoutManager(new GridLayoutManager(recycler.getContext(), 2, GridLayoutManager.VERTICAL, false) {
        @Override
        public boolean canScrollVertically() {
          return false;
        }
      });
    }
  }
}

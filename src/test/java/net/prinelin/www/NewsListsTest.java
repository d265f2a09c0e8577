/*
 * Hosts the news list fragments and activities, the services tab and BaseNewsAdapter rows under
 * Robolectric on a fixed 360x640dp xhdpi screen, with data from the server started in setUp. Most
 * tests host a screen, wait for a row by its text using the ChannelNewsTest helpers, tap it, and
 * check the Intent it started through opened. The failure tests point static ApiUrls fields at a
 * missing path and restore them in finally, because every later test reads those same fields. The
 * row tests feed hand-made beans to a bare RecyclerView built by newsRows. executorDone drains the
 * app's executor for tests that race two loads.
 */
package net.prinelin.www;

import static net.prinelin.www.ChannelNewsTest.find;
import static net.prinelin.www.ChannelNewsTest.history;
import static net.prinelin.www.ChannelNewsTest.host;
import static net.prinelin.www.ChannelNewsTest.readTen;
import static net.prinelin.www.ChannelNewsTest.row;
import static net.prinelin.www.ChannelNewsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.HttpClient;

import net.prinelin.www.activity.ActivityWebViewActivity;
import net.prinelin.www.activity.FwWebViewActivity;
import net.prinelin.www.activity.GovernmentActivity;
import net.prinelin.www.activity.LocationNewsListActivity;
import net.prinelin.www.activity.MoreNewsActivity;
import net.prinelin.www.activity.SearchActivity;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.adapter.BaseNewsAdapter;
import net.prinelin.www.bean.ArticleClasses;
import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.fragment.ActivityFragment;
import net.prinelin.www.fragment.DiscoverPage;
import net.prinelin.www.fragment.LocationBaseNewsFragment;
import net.prinelin.www.fragment.LocationPage;
import net.prinelin.www.fragment.PictureFragment;
import net.prinelin.www.fragment.ServicePage;
import net.prinelin.www.fragment.SubjectFragment;
import net.prinelin.www.holder.EmptyHolder;
import net.prinelin.www.holder.VideoPicViewHoldere;
import net.prinelin.www.zxing.camera.open.CaptureActivity;

import okhttp3.FormBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.jude.easyrecyclerview.EasyRecyclerView;

import cn.jzvd.JZUtils;

/**
 * The other news lists, the services tab and the rows they show (issue 8), against the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsListsTest {

    @Before
    public void setUp() {
        TestEnv.server();
        TestEnv.deviceProcess();
    }

    @Test
    public void picturesChannelPagesItsArticlesAndATapOpensOne() {
        PictureFragment pictures = host(PictureFragment.newInstance(605, "图片"));
        View picture = row(pictures.recyclerView, "图片：古城街巷");
        // find gives null until the text is shown, so this waits for the end-of-list footer.
        TestEnv.await(() -> find(pictures.recyclerView, "没有更多了") != null);
        // The footer appears while page is still 1, so the first page is also the last.
        assertEquals(1, pictures.page);

        picture.performClick();
        Intent article = opened(pictures.getActivity(), WebViewActivity.class);
        // The article URL gets &from=1 appended, and the channel id travels as a string.
        assertEquals(pictures.adapter.getItem(0).url + "&from=1", article.getStringExtra("url"));
        assertEquals("605", article.getStringExtra("channelId"));
    }

    @Test
    public void localLifePutsThreePicturedArticlesInTheBannerAndItsTopicButtonsReloadByClass() {
        LocationBaseNewsFragment life = host(LocationBaseNewsFragment.newInstance(611, "生活"));
        EasyRecyclerView list = (EasyRecyclerView) life.getView();
        BaseNewsAdapter adapter = (BaseNewsAdapter) list.getRecyclerView().getAdapter();
        // Before a topic is chosen there are two headers and two rows. After the tap below, one
        // header remains.
        TestEnv.await(() -> adapter.getHeaderCount() == 2 && adapter.getCount() == 2);
        // The first child holds the banner pager, with one page per pictured article, three in
        // all.
        assertEquals(3, pages(list.getRecyclerView().getChildAt(0)));
        assertTrue(texts(list).contains("出行：五一假期高速免费通行"));

        // Tapping a topic button reloads the list with that topic's class.
        row(list, "出行").performClick();
        TestEnv.await(() -> adapter.getHeaderCount() == 1 && adapter.getCount() == 2
                && find(list, "出行：公交新增三条线路") != null);
        readTen();
        row(list, "出行：公交新增三条线路").performClick();
        assertEquals(92, history().get(0).id);
        assertEquals(37, history().get(9).id);
        Intent article = opened(life.getActivity(), WebViewActivity.class);
        assertEquals("37", article.getStringExtra("id"));
        // channelId is the topic class, 613, while channelName stays the fragment's own.
        assertEquals("613", article.getStringExtra("channelId"));
        assertEquals("生活", article.getStringExtra("channelName"));
    }

    @Test
    public void localListKeepsItsPicturedArticlesWhenTooFewForTheBanner() {
        // Nine articles, one of them with a picture.
        LocationBaseNewsFragment list = host(LocationBaseNewsFragment.newInstance(568, "首页板块"));
        BaseNewsAdapter adapter = (BaseNewsAdapter) ((EasyRecyclerView) list.getView()).getRecyclerView().getAdapter();
        TestEnv.await(() -> adapter.getCount() > 0);
        // With only one pictured article there is no banner, so all nine articles remain as rows.
        assertEquals(9, adapter.getCount());
    }

    @Test
    public void localPageHasATabForEachArea() {
        LocationPage areas = host(new LocationPage());
        ViewPager pager = areas.getView().findViewById(R.id.viewPager);
        // The pager adapter is set only after the areas load, so the test waits for it to exist
        // and to hold three tabs.
        TestEnv.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals("鹿城", pager.getAdapter().getPageTitle(0));
        row(areas.getView(), "鹿城：五马街改造完工");
    }

    @Test
    public void localPageStopsLoadingAndSaysWhyWhenItsAreasFail() {
        String areasUrl = ApiUrls.LOCATION_CLASSES;
        try {
            // The static URL is swapped for a path the server does not have, so the area load
            // fails.
            ApiUrls.LOCATION_CLASSES = TestEnv.server().baseUrl() + "/api/nothing";
            LocationPage areas = host(new LocationPage());
            View loading = areas.getView().findViewById(R.id.loadingLayout);
            // Even on failure the loading view is hidden, and the toast names the missing path.
            TestEnv.await(() -> loading.getVisibility() == View.GONE);
            assertEquals("接口不存在：/api/nothing", ShadowToast.getTextOfLatestToast());
        } finally {
            ApiUrls.LOCATION_CLASSES = areasUrl;
        }
    }

    @Test
    public void subjectsListTopicsAndATapOpensTheSubjectPage() {
        SubjectFragment subjects = host(SubjectFragment.newInstance(608, "专题"));
        row(subjects.recyclerView, "城市更新").performClick();
        Intent page = opened(subjects.getActivity(), WebViewActivity.class);
        // The subject URL is the server base plus the portal path with the subject id. The
        // fromSubject flag is also set.
        assertEquals(TestEnv.server().baseUrl() + "/source/portal/app_show.aspx?id=26", page.getStringExtra("url"));
        assertTrue(page.getBooleanExtra("fromSubject", false));
        assertEquals(2, subjects.adapter.getCount());
    }

    @Test
    public void eventsListOpensTheEventPageWithTheEvent() {
        ActivityFragment events = host(ActivityFragment.newInstance(610, "活动"));
        View walk = row(events.getView(), "活动：周末江滨健步走");
        assertTrue(texts(walk).contains("招募中"));
        walk.performClick();
        Intent event = opened(events.getActivity(), ActivityWebViewActivity.class);
        // The event bean is passed as a Serializable extra, and its address must survive the trip.
        assertEquals("江滨公园东门", ((ArticleListBean.ActivityBean) event.getSerializableExtra("activity")).address);
    }

    @Test
    public void discoverListsTheDiscoveredArticlesAndATapOpensOne() {
        DiscoverPage discover = host(new DiscoverPage());
        TestEnv.await(() -> discover.adapter.getCount() == 3);
        readTen();
        row(discover.recyclerView, "人文：百年老字号的新故事").performClick();
        assertEquals("18", opened(discover.getActivity(), WebViewActivity.class).getStringExtra("id"));
        // Opening the article adds its title to the stored history list.
        assertTrue(AppPrefs.getHisList().contains("百年老字号"));
        assertEquals(92, history().get(0).id);
    }

    @Test
    public void moreHotNewsListsTheClassItIsGiven() {
        MoreNewsActivity more = Robolectric.buildActivity(MoreNewsActivity.class,
                new Intent().putExtra("classesId", "602")).setup().get();
        TestEnv.await(() -> more.adapter.getCount() == 2);
        row(more.recyclerView, "要闻：全市营商环境再提升").performClick();
        assertEquals("11", opened(more, WebViewActivity.class).getStringExtra("id"));
    }

    @Test
    public void digitalPaperChannelListHasATabForEachClass() {
        LocationNewsListActivity paper = Robolectric.buildActivity(LocationNewsListActivity.class).setup().get();
        TestEnv.await(() -> paper.viewPager.getAdapter() != null);
        // Page titles joined by List.toString, in tab order.
        assertEquals("[鹿城, 瓯海, 龙湾]", titles(paper.viewPager));
        row(paper.viewPager, "鹿城：五马街改造完工");
    }

    // ---- the services tab ----

    @Test
    public void servicesShowTheClassSectionsWithTheirTilesAndTheFeaturedTiles() {
        ServicePage services = host(new ServicePage());
        TestEnv.await(() -> services.sectionAdapter.getCount() == 2 && services.featuredAdapter.getCount() == 3);
        // The search bar comes first, then the featured tiles, then each section heading with its
        // tiles. Repeated titles pass because inOrder searches past each earlier match.
        inOrder(texts(services.getView()), "搜索", "政务：居住证网上办理", "便民：水电气缴费指南", "问政：市民留言直通车",
                "【政务服务】", "政务：居住证网上办理", "问政：市民留言直通车", "【便民生活】", "便民：水电气缴费指南");

        row(services.classGrid, "问政：市民留言直通车").performClick();
        // The petition tile opens GovernmentActivity, while the other tiles and the article rows
        // open FwWebViewActivity.
        Intent petition = opened(services.getActivity(), GovernmentActivity.class);
        assertTrue(petition.getStringExtra("url").endsWith("id=39"));
        row(services.classGrid, "政务：居住证网上办理").performClick();
        assertEquals("政务：居住证网上办理", opened(services.getActivity(), FwWebViewActivity.class).getStringExtra("title"));
        row(services.articleList, "便民：水电气缴费指南").performClick();
        assertTrue(opened(services.getActivity(), FwWebViewActivity.class).getStringExtra("url").endsWith("id=33"));
    }

    @Test
    public void servicesSortClassesAndSectionsThatAnswerOutOfOrderByPosition() {
        List<ArticleClasses.DataBean> classes = new ArrayList<>();
        List<ArticleListBean> sections = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            classes.add(new ArticleClasses.DataBean());
            // 37 and 40 share no factor, so i * 37 % 40 visits each of 0 to 39 exactly once in
            // shuffled order. For example, i = 1, 2, 3 give 37, 34, 31.
            classes.get(i).sort = i * 37 % 40;
            sections.add(new ArticleListBean());
            sections.get(i).ids = i * 37 % 40;
        }
        // The sort uses the beans' own compareTo, which must order classes by sort and sections by
        // ids.
        Collections.sort(classes);
        Collections.sort(sections);
        for (int i = 0; i < 40; i++) {
            assertEquals(i, classes.get(i).sort);
            assertEquals(i, sections.get(i).ids);
        }
    }

    @Test
    public void servicesRefreshThatFailsStopsTheIndicator() {
        ServicePage services = host(new ServicePage());
        TestEnv.await(() -> services.sectionAdapter.getCount() == 2);
        String classes = ApiUrls.CLASS_LIST_URL;
        try {
            ApiUrls.CLASS_LIST_URL = TestEnv.server().baseUrl() + "/api/nothing";
            // Calling onRefresh directly does not show the indicator, so it is set first, the way
            // a swipe would.
            services.refreshLayout.setRefreshing(true); // as a swipe does
            services.onRefresh();
            // A failed class load clears the sections and must also turn the indicator off.
            TestEnv.await(() -> services.sectionAdapter.getCount() == 0);
            assertFalse(services.refreshLayout.isRefreshing());
        } finally {
            ApiUrls.CLASS_LIST_URL = classes;
        }
    }

    @Test
    public void anArticleWithItsPicturesAndChannelsCanBeSerialized() throws Exception {
        ArticleListBean.DataBean article = new Gson().fromJson(
                "{\"id\":7,\"resources\":{\"smallImg\":\"a.png\"},\"channels\":[{\"id\":1,\"name\":\"要闻\"}]}", ArticleListBean.DataBean.class);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Java serialization of the Gson-filled bean fails if a nested type such as resources or
        // channels is not Serializable.
        new ObjectOutputStream(bytes).writeObject(article);
        ArticleListBean.DataBean copy = (ArticleListBean.DataBean) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("a.png", copy.resources.smallImg);
        assertEquals("要闻", copy.channels.get(0).name);
    }

    @Test
    public void servicesRefreshedTwiceAtOnceCountTheSectionsOfTheLastLoadOnly() throws Exception {
        ServicePage services = host(new ServicePage());
        TestEnv.await(() -> services.sectionAdapter.getCount() == 2);
        services.onRefresh();
        services.onRefresh();
        // Both class lists arrive before the main thread takes either, so both loads' sections run.
        executorDone();
        shadowOf(Looper.getMainLooper()).idle();
        executorDone();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last load's two sections remain, not the sum of both loads.
        assertEquals(2, services.sectionResults.size());
    }

    @Test
    public void servicesButtonsOpenSearchTheDigitalPaperAndTheScanner() {
        ServicePage services = host(new ServicePage());
        // With the camera permission already granted, the scan button opens the scanner at once.
        shadowOf(services.getActivity().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        services.getView().findViewById(R.id.search_container).performClick();
        opened(services.getActivity(), SearchActivity.class);
        services.getView().findViewById(R.id.digital_paper_link).performClick();
        assertEquals("数字报链接", opened(services.getActivity(), WebViewActivity.class).getStringExtra("title"));
        services.getView().findViewById(R.id.scaner_link).performClick();
        opened(services.getActivity(), CaptureActivity.class);
    }

    // ---- the rows ----

    @Test
    public void newsAdapterShowsEachRowTypeWithItsFields() throws Exception {
        List<ArticleListBean.DataBean> rows = articles("601");
        // One 604 article is added and forced to type 7, the only way this list gets that type.
        rows.add(articles("604").get(0));
        rows.get(rows.size() - 1).type = 7;
        List<ArticleListBean.DataBean> slots = articles("632");
        for (int type = 8; type <= 13; type++) {
            // The int constructor sets the row type. Types 8 to 13 each group the same 632
            // articles.
            ArticleListBean.DataBean group = new ArticleListBean.DataBean(type);
            group.title = "组" + type;
            group.dataBeans = slots;
            rows.add(group);
        }
        RecyclerView list = newsRows(rows.toArray(new ArticleListBean.DataBean[0]));

        for (int i = 0; i < rows.size(); i++) {
            int position = i;
            // RecyclerView binds only the rows near the viewport, so each position is scrolled to
            // and awaited before its holder is read.
            list.scrollToPosition(position);
            TestEnv.await(() -> list.findViewHolderForAdapterPosition(position) != null);
            View shown = list.findViewHolderForAdapterPosition(position).itemView;
            ArticleListBean.DataBean bean = rows.get(position);
            // Banner rows are checked by their page count: type 6 by the article's images, type 11
            // by the grouped articles. Other group rows must show the first grouped title, and
            // plain rows their own title.
            if (bean.type == 6 || bean.type == 11) {
                // banners of the article's pictures, or of the grouped articles
                assertEquals(bean.type == 6 ? bean.resources.imgCollection.length : slots.size(), pages(shown));
            } else {
                assertTrue(bean.type + ": " + texts(shown), texts(shown).contains(bean.type >= 8 ? slots.get(0).title : bean.title));
            }
        }
    }

    @Test
    public void aFirstOneRowOpensTheArticleItShows() {
        // A type 9 row is tapped, and it must open the first of its grouped articles.
        ArticleListBean.DataBean group = new ArticleListBean.DataBean(9);
        group.dataBeans = articles("632");
        RecyclerView list = newsRows(group);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent article = opened((Activity) list.getContext(), WebViewActivity.class);
        assertEquals(group.dataBeans.get(0).url + "&from=1", article.getStringExtra("url"));
        assertEquals(group.dataBeans.get(0).title, article.getStringExtra("title"));
    }

    @Test
    public void aVideoRowBoundAgainToAnArticleWithoutVideoDropsTheVideo() {
        ArticleListBean.DataBean video = articles("604").stream().filter(bean -> bean.type == 4).findFirst().get();
        VideoPicViewHoldere row = (VideoPicViewHoldere) newsRows(video).findViewHolderForAdapterPosition(0);
        ArticleListBean.DataBean plain = new ArticleListBean.DataBean(4);
        plain.title = "无视频";
        // The same holder is rebound to a type 4 bean that has no video.
        row.setData(plain);
        // After the rebind, the player has no current URL left from the earlier video.
        assertNull(JZUtils.getCurrentFromDataSource(row.videoPlayer.dataSourceObjects, row.videoPlayer.currentUrlMapIndex));
    }

    @Test
    public void aMissingArticleGetsAnEmptyRow() {
        ArticleListBean.DataBean article = articles("601").get(0);
        // A null entry gets an EmptyHolder, and the real article still binds at position 1.
        RecyclerView list = newsRows(null, article);
        assertTrue(list.findViewHolderForAdapterPosition(0) instanceof EmptyHolder);
        assertTrue(texts(list.findViewHolderForAdapterPosition(1).itemView).contains(article.title));
    }

    // ---- helpers ----

    /** Waits, the main thread left alone, until the app's executor has no work (twice in a row). */
    static void executorDone() throws InterruptedException {
        ThreadPoolExecutor pool = AppExecutor.getInstance().executor;
        // idle counts consecutive checks that find no running task and an empty queue, and any
        // busy check resets it to 0. So the loop ends only after two idle checks 50 ms apart.
        // Busy, idle, busy, idle, idle stops on the last check.
        for (int idle = 0; idle < 2; idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? idle + 1 : 0) {
            Thread.sleep(50);
        }
    }

    static RecyclerView newsRows(ArticleListBean.DataBean... rows) {
        // A bare FragmentActivity hosts the list, so rows are bound without any news screen around
        // them.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        BaseNewsAdapter adapter = new BaseNewsAdapter(activity);
        list.setAdapter(adapter);
        adapter.addAll(Arrays.asList(rows));
        // Waiting for position 0 makes sure the first layout pass has bound the rows.
        TestEnv.await(() -> list.findViewHolderForAdapterPosition(0) != null); // laid out
        return list;
    }

    static Intent opened(Activity activity, Class<?> screen) {
        // Each call takes the next started activity from the queue, so successive calls check
        // launches in order.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Checks that the texts appear in this order in what is shown. */
    static void inOrder(String shown, String... texts) {
        int at = 0;
        for (String text : texts) {
            // Each search starts just past the previous match. For example, in abcab, texts a then
            // b are found at 0 and then 1.
            at = shown.indexOf(text, at);
            assertTrue(text + " in " + shown, at >= 0);
            at += text.length();
        }
    }

    /**
     * Depth-first search for the first ViewPager, which returns its page count. The search returns
     * -1 if there is none, and it descends only into ViewGroups.
     */
    static int pages(View root) {
        if (root instanceof ViewPager) {
            return ((ViewPager) root).getAdapter().getCount();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            int count = pages(((ViewGroup) root).getChildAt(i));
            if (count >= 0) {
                return count;
            }
        }
        return -1;
    }

    static String titles(ViewPager pager) {
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i));
        }
        return titles.toString();
    }

    static List<ArticleListBean.DataBean> articles(String classId) {
        // Fetches one class's article list from the server and parses it with Gson. It is copied
        // into an ArrayList so callers can add rows.
        String reply = HttpClient.getWithParams(ApiUrls.articleListUrl, new FormBody.Builder().add("classId", classId).build());
        return new ArrayList<>(new Gson().fromJson(reply, ArticleListBean.class).data);
    }
}

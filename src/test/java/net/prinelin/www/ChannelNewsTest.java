/*
 * Robolectric tests for the home screen's channel news, run against the HTTP server that TestEnv
 * provides. They build MainActivity, ColumnEditActivity, SearchActivity, or a single news fragment
 * hosted alone, then drive clicks and scrolls. They check the tabs, the adapters, the intents that
 * were started, AppPrefs and what the server has saved. Loading is asynchronous, so each check
 * polls with TestEnv.await instead of asserting at once. The static helpers at the end find live
 * fragments through the pager adapters and find on-screen text by walking the view tree.
 */
package net.prinelin.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.util.ApiUrls;
import app.util.AppPrefs;
import app.util.ArticleJsonUtils;
import app.util.HttpClient;

import net.prinelin.www.activity.ColumnEditActivity;
import net.prinelin.www.activity.MainActivity;
import net.prinelin.www.activity.PersonalActivity;
import net.prinelin.www.activity.SearchActivity;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.fragment.BaseNewsFragment;
import net.prinelin.www.fragment.RecommendNewsFragment;
import net.prinelin.www.fragment.SpecialPage;
import net.prinelin.www.zxing.camera.open.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Channel news on MainActivity's first tab (issue 7): the channel tabs, column edit, the channel
 * list, the home list and article search, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChannelNewsTest {

    /**
     * Runs before every test: it fetches the server first, then the device process, then installs
     * the device certificate.
     */
    @Before
    public void setUp() {
        TestEnv.server();
        TestEnv.deviceProcess();
        try {
            TestEnv.installDeviceCertificate();
        } catch (Exception e) {
            // The certificate call throws checked exceptions, so any failure is rethrown as an
            // AssertionError that keeps the cause, and the test fails in setup.
            throw new AssertionError(e);
        }
    }

    // ---- channel tabs ----

    @Test
    public void channelTabsComeFromTheServerEachWithTheListItsNameCallsFor() {
        // The theme flag is set before MainActivity is built, so the header colour asserted at the
        // end is the one this flag selects.
        AppPrefs.setThemeFlag(3);
        SpecialPage page = specialPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The tab pager fills only after the server's channel classes arrive, so the test waits
        // for all 11 before reading titles.
        TestEnv.await(() -> page.viewPager.getAdapter().getCount() == 11);

        // With withKind true, each entry is the tab title followed by the simple class name of its
        // fragment. This checks both the order and which fragment type each channel name produces.
        assertEquals("[推荐 RecommendNewsFragment, 要闻 BaseNewsFragment, 国内 BaseNewsFragment, 视频 BaseNewsFragment,"
                + " 图片 PictureFragment, 图集 PictureFragment, 人文 PictureFragment, 专题 SubjectFragment,"
                + " 专栏 SubjectFragment, 活动 ActivityFragment, 生活 LocationBaseNewsFragment]", tabs(page, true));
        // Index 2 is 国内 and index 3 is 视频, so the root flag and the video flag land on those two
        // channels' arguments.
        assertTrue(tab(page, 2).getArguments().getBoolean("isRoot"));
        assertTrue(tab(page, 3).getArguments().getBoolean("isVideo"));
        // The classes are kept for the next start, and the header takes the theme's colour.
        assertTrue(AppPrefs.getHomeIndex().contains("生活"));
        assertEquals(page.getResources().getColor(R.color.theme_white_head),
                ((ColorDrawable) page.getView().findViewById(R.id.specialPage_appBarLayout).getBackground()).getColor());
    }

    @Test
    public void headerButtonsOpenSearchPersonalCentreColumnEditAndScanner() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = specialPage(main).getView();
        // getNextStartedActivity removes one intent per call, so this empty loop drains everything
        // queued during startup. After it, each pop returns only what a click caused.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what MainActivity itself started
        }
        // Granted before the clicks, because the fourth button is expected to start
        // CaptureActivity immediately.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // These two arrays are parallel. Clicking buttons[i] must start opened[i], and each click
        // is checked by popping exactly one intent.
        int[] buttons = {R.id.activity_searchtitle_pop, R.id.ll_select, R.id.ll_sectionbar, R.id.img_qrcode};
        Class<?>[] opened = {SearchActivity.class, PersonalActivity.class, ColumnEditActivity.class, CaptureActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            view.findViewById(buttons[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void afterLoginTheSavedChannelsAreMergedInAndSavedBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SpecialPage page = specialPage(main);
        TestEnv.await(() -> page.viewPager.getAdapter().getCount() == 11);

        // A selection kept on the device with a channel the server no longer has, for a user with
        // none saved yet; logging in sends updateSele.
        TestEnv.logIn("13900000071");
        // The saved selection has three entries. Entry 699 is a channel the server no longer has,
        // and 视频 comes before 要闻.
        AppPrefs.setSeleList("[{\"id\":604,\"name\":\"视频\"},{\"id\":699,\"name\":\"旧频道\"},{\"id\":602,\"name\":\"要闻\"}]");
        main.sendBroadcast(new Intent("updateSele"));
        // The count drops from 11 to 2: the unknown channel is removed and only the two known ones
        // remain.
        TestEnv.await(() -> page.viewPager.getAdapter().getCount() == 2);

        // The tabs follow the server's order (要闻 before 视频), not the order of the saved list.
        assertEquals("[要闻, 视频]", tabs(page, false));
        // The merged selection is uploaded asynchronously, so the test polls the server until 视频
        // appears there.
        TestEnv.await(() -> HttpClient.get(ApiUrls.selectedClassesUrl).contains("视频"));
        String saved = HttpClient.get(ApiUrls.selectedClassesUrl);
        // The upload holds only channels the server knows. The dropped 旧频道 is not written back.
        assertTrue(saved.contains("要闻") && !saved.contains("旧频道"));
    }

    @Test
    public void aSavedSelectionWithNoChannelTheServerHasLeavesEveryChannel() {
        // The only saved channel is unknown to the server. Instead of producing zero tabs, the
        // page falls back to all 11 channels.
        AppPrefs.setSeleList("[{\"id\":699,\"name\":\"旧频道\"}]");
        SpecialPage page = specialPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        TestEnv.await(() -> page.viewPager.getAdapter().getCount() == 11);
    }

    // ---- column edit ----

    @Test
    public void columnEditMovesChannelsSavesThemAndTheTabsFollow() throws Exception {
        // The test logs in first, because submitting the edit is refused without a login (see the
        // next test).
        TestEnv.logIn("13900000072");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SpecialPage page = specialPage(main);
        TestEnv.await(() -> page.viewPager.getAdapter().getCount() == 11);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what MainActivity itself started
        }
        page.getView().findViewById(R.id.ll_sectionbar).performClick();
        // The captured intent is reused to build ColumnEditActivity, so the edit screen receives
        // the same extras MainActivity sent. The same intent is later used to return the result.
        Intent edit = shadowOf(main).getNextStartedActivity();
        ColumnEditActivity columns = Robolectric.buildActivity(ColumnEditActivity.class, edit).setup().get();
        RecyclerView selected = columns.findViewById(R.id.selected_pindao_recycler);
        RecyclerView recommended = columns.findViewById(R.id.recommend_pindao_recycler);
        TestEnv.await(() -> selected.getChildCount() == 11);

        // The first channel stays; 要闻 goes to the recommended ones and comes back at the end.
        selected.getChildAt(0).performClick();
        // Trace: 11 selected. Tapping index 0 changes nothing. Tapping index 1 moves 要闻 out,
        // leaving 10 selected and 1 recommended.
        tap(selected, 1);
        TestEnv.await(() -> recommended.getChildCount() == 1);
        assertEquals("要闻", text(recommended.getChildAt(0)));
        // Tapping the recommended 要闻 puts it back at the end, giving 11 selected and 0
        // recommended. Index 1 is now 国内, so the next tap moves 国内 out.
        tap(recommended, 0);
        tap(selected, 1);
        TestEnv.await(() -> recommended.getChildCount() == 1 && selected.getChildCount() == 10);
        assertEquals("国内", text(recommended.getChildAt(0)));

        columns.findViewById(R.id.submit_bt).performClick();
        TestEnv.await(columns::isFinishing);
        // Submitting ends the edit screen with result code 108. MainActivity gets that same code
        // at the next step.
        assertEquals(108, shadowOf(columns).getResultCode());
        String saved = HttpClient.get(ApiUrls.selectedClassesUrl);
        // The saved list keeps 要闻 after 生活, its new place at the end, and no longer contains 国内.
        assertTrue(saved.indexOf("生活") < saved.indexOf("要闻") && !saved.contains("国内"));

        // receiveResult delivers the edit's answer to MainActivity as the reply to the started
        // intent. MainActivity then rebuilds the tabs from the new selection.
        shadowOf(main).receiveResult(edit, 108, null);
        TestEnv.await(() -> page.viewPager.getAdapter().getCount() == 10);
        // There are 10 tabs: 国内 is gone and 要闻 is last. 推荐 is not in the saved order check but
        // still leads.
        assertEquals("[推荐, 视频, 图片, 图集, 人文, 专题, 专栏, 活动, 生活, 要闻]", tabs(page, false));
    }

    @Test
    public void columnEditKeepsTheFirstChannelAndSubmitsNothingWithoutLogin() {
        // Two channels are preset as the full list, with no user logged in.
        AppPrefs.setAllList("[{\"id\":601,\"name\":\"推荐\"},{\"id\":602,\"name\":\"要闻\"}]");
        ColumnEditActivity columns = Robolectric.buildActivity(ColumnEditActivity.class).setup().get();
        RecyclerView selected = columns.findViewById(R.id.selected_pindao_recycler);
        RecyclerView recommended = columns.findViewById(R.id.recommend_pindao_recycler);
        TestEnv.await(() -> selected.getChildCount() == 2);

        // Tapping the first channel leaves it in place. Only the tap at index 1 moves a channel,
        // giving 1 selected and 1 recommended.
        tap(selected, 0);
        tap(selected, 1);
        TestEnv.await(() -> selected.getChildCount() == 1 && recommended.getChildCount() == 1);
        assertEquals("推荐", text(selected.getChildAt(0)));
        columns.findViewById(R.id.submit_bt).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Without a login, submitting shows the toast and the screen stays open, so nothing is
        // saved or returned.
        assertFalse(columns.isFinishing());
    }

    // ---- the channel list ----

    @Test
    public void channelListPagesTwentyAtATimeUntilTheNoMoreFooter() {
        BaseNewsFragment list = host(BaseNewsFragment.newRootInstance(569, "频道", true));
        // The first page brings 20 rows.
        TestEnv.await(() -> list.adapter.getCount() == 20);
        RecyclerView rows = list.recyclerView.getRecyclerView();
        // Scrolling to the last adapter position triggers the next page. That page brings 5 rows,
        // for a total of 25.
        rows.scrollToPosition(list.adapter.getItemCount() - 1);
        TestEnv.await(() -> list.adapter.getCount() == 25);
        rows.scrollToPosition(list.adapter.getItemCount() - 1);
        TestEnv.await(() -> find(rows, "没有更多了") != null);
        // The second page has 5 rows, fewer than 20. Once the footer shows the end of the list,
        // the page counter stays at 2.
        assertEquals(2, list.page);
    }

    @Test
    public void aTapKeepsTenArticlesInTheHistoryAndOpensTheArticle() {
        BaseNewsFragment list = host(BaseNewsFragment.newInstance(601, "推荐"));
        TestEnv.await(() -> list.adapter.getCount() == 9);
        // Ten read before: eight of this list and two others.
        List<ArticleListBean.DataBean> read = new ArrayList<>(list.adapter.getAllData().subList(1, 9));
        // Ids 97 and 98 add two articles that are not in this list, bringing the history to ten,
        // with row 1 the oldest.
        for (int id = 97; id <= 98; id++) {
            read.add(new ArticleListBean.DataBean(0));
            read.get(read.size() - 1).id = id;
        }
        AppPrefs.setHisList(ArticleJsonUtils.articleListToJson(read));
        ArticleListBean.DataBean first = list.adapter.getItem(0);

        // Trace of the first tap: row 0 is added at the end, and the oldest entry (read[0]) is
        // dropped, so the size stays 10 and the head is read[1]. The second tap finds row 0
        // already present, so the size and the head stay the same.
        for (int i = 0; i < 2; i++) {
            row(list.recyclerView, first.title).performClick();
            List<ArticleListBean.DataBean> history = ArticleJsonUtils.jsonToArticleList(AppPrefs.getHisList());
            assertEquals(10, history.size());
            assertEquals(first.id, history.get(9).id);
            assertEquals(read.get(1).id, history.get(0).id); // the oldest went
        }
        Intent article = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        // The opened URL is the article's URL with "&from=1" appended. The channel id and name
        // come from the arguments passed to newInstance.
        assertEquals(first.url + "&from=1", article.getStringExtra("url"));
        assertEquals(first.title, article.getStringExtra("title"));
        assertEquals(first.id + "", article.getStringExtra("id"));
        assertEquals("601", article.getStringExtra("channelId"));
        assertEquals("推荐", article.getStringExtra("channelName"));
    }

    @Test
    public void videoChannelShowsTheNewestVideoAndADayPickedFromTheStripOrTheCalendar() {
        BaseNewsFragment videos = host(BaseNewsFragment.newVideoInstance(604, true, "视频"));
        // The header row and two items must both be there: item 1 has type 7.
        TestEnv.await(() -> videos.adapter.getHeaderCount() == 1 && videos.adapter.getCount() == 2);
        assertEquals(7, videos.adapter.getItem(1).type);
        View header = videos.recyclerView.getRecyclerView().getChildAt(0);
        assertEquals("今日视频快报", text(header.findViewById(R.id.tv_content_title)));
        // The first day on the date strip starts out selected.
        assertTrue(header.findViewById(R.id.tv_time_1).isSelected());

        // Four days before the newest video nothing was published.
        header.findViewById(R.id.tv_time_5).performClick();
        TestEnv.await(() -> videos.adapter.getCount() == 0);

        header.findViewById(R.id.ll_calendar).performClick();
        // The calendar opens a DatePickerDialog. The test sets it to the fragment's selectedDate
        // and confirms, which reloads the list for that day.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.setTime(videos.selectedDate);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.await(() -> videos.adapter.getCount() == 1);
        assertEquals("今日视频快报", videos.adapter.getItem(0).title);
    }

    // ---- the home list ----

    @Test
    public void homeListShowsItsHeadersAndTheEmbeddedBlockAndOpensArticles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SpecialPage page = specialPage(main);
        TestEnv.await(() -> page.viewPager.getAdapter().getCount() > 0);
        RecommendNewsFragment home = (RecommendNewsFragment) tab(page, 0);
        // The test waits until the adapter exists, all six headers are attached and the nine list
        // items have loaded.
        TestEnv.await(() -> home.adapter != null && home.adapter.getHeaderCount() == 6 && home.adapter.getCount() == 9);

        // The head flipper, the two news flippers, the banner, the title flipper, the two-news grid
        // (seen from the top: headers that arrive after the first page leave the list where it was).
        home.recyclerView.scrollToPosition(0);
        // This wait has an always-true condition and is used only to let the work queued after the
        // scroll run before the screen is read.
        TestEnv.await(() -> true);
        String shown = texts(home.recyclerView);
        String[] headers = {"头条：城市更新三年行动启动", "精选：十条骑行绿道推荐", "热点：新能源车下乡补贴",
                "置顶：全市重点项目集中开工", "轮播：春季招聘会", "快讯：城区部分路段今晚施工", "提示：社保年度缴费开始"};
        for (int i = 1; i < headers.length; i++) {
            // Each title must be present and must appear before the next one in the on-screen
            // text. The assertion message shows the full text when a check fails.
            assertTrue(shown, shown.indexOf(headers[i - 1]) >= 0 && shown.indexOf(headers[i - 1]) < shown.indexOf(headers[i]));
        }
        // The embedded block of recommended slots stands at position 5 of the list.
        assertEquals(8, home.adapter.getItem(5).type);
        // The adapter position is 6 headers plus item 5, which is 11. Scrolling there brings the
        // embedded block on screen so its slot text can be found.
        home.recyclerView.scrollToPosition(6 + 5);
        row(home.recyclerView, "推荐位：市民办事指南");
        // The home list's data is also kept in AppPrefs.
        assertTrue(AppPrefs.getIndexNewsData().contains("城市新地标亮灯"));

        while (shadowOf(main).getNextStartedActivity() != null) {
            // what MainActivity itself started
        }
        home.recyclerView.scrollToPosition(0);
        row(home.recyclerView, "快讯：城区部分路段今晚施工").performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        // The tapped header article opens with its own id and with the home channel's name.
        assertEquals("30", article.getStringExtra("id"));
        assertEquals("推荐", article.getStringExtra("channelName"));
    }

    @Test
    public void homeFlippersShowEachArticleOnceAfterScrollingBackToTheTop() {
        SpecialPage page = specialPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        TestEnv.await(() -> page.viewPager.getAdapter().getCount() > 0);
        RecommendNewsFragment home = (RecommendNewsFragment) tab(page, 0);
        TestEnv.await(() -> home.adapter != null && home.adapter.getHeaderCount() == 6 && home.adapter.getCount() == 9);
        RecyclerView list = home.recyclerView.getRecyclerView();
        // Scrolling to the end and back to the top makes the header views bind again. The check
        // below then sees the rebound flippers.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestEnv.await(() -> true);
        list.scrollToPosition(0);
        TestEnv.await(() -> true);

        int flippers = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup flipper = list.getChildAt(i).findViewById(R.id.flipper);
            if (flipper != null) {
                flippers++;
                List<String> titles = new ArrayList<>();
                for (int j = 0; j < flipper.getChildCount(); j++) {
                    titles.add(text(flipper.getChildAt(j).findViewById(R.id.text)));
                }
                // Each flipper's child titles must all be distinct, so no article is added twice
                // when the view binds again.
                assertEquals(titles.toString(), titles.stream().distinct().count(), titles.size());
            }
        }
        // Exactly four flipper headers are on screen at the top.
        assertEquals(4, flippers);
    }

    // ---- article search ----

    @Test
    public void searchShowsTheArticlesWithTheKeywordAndATapOpensOne() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_content)).setText(" 美食 ");
        search.findViewById(R.id.tv_search).performClick();
        TestEnv.await(() -> search.newsAdapter.getCount() == 3);
        for (ArticleListBean.DataBean found : search.newsAdapter.getAllData()) {
            assertTrue(found.title.contains("美食"));
        }
        row(search.resultRecyclerView, "美食：春笋上市").performClick();
        Intent article = shadowOf(search).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("38", article.getStringExtra("id"));
        // The channel name passed to the article comes from the search result itself, not from a
        // home channel.
        assertEquals("美食", article.getStringExtra("channelName"));
    }

    @Test
    public void searchRefusesAnEmptyKeywordAndRetriesAFailedPageFromTheErrorRow() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText keyword = search.findViewById(R.id.et_content);
        // A keyword of spaces only counts as empty: the search shows a toast and no progress
        // spinner.
        keyword.setText("   ");
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入关键字！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.resultRecyclerView.getProgressView().getVisibility());

        keyword.setText("：");
        search.findViewById(R.id.tv_search).performClick();
        // A broad keyword fills the first page with 20 results.
        TestEnv.await(() -> search.newsAdapter.getCount() == 20);
        String searchUrl = ApiUrls.SEARCH_ARTICLES;
        try {
            // The next page fails: the error row shows, and a tap on it asks for the page again.
            ApiUrls.SEARCH_ARTICLES = TestEnv.server().baseUrl() + "/api/nothing";
            RecyclerView rows = search.resultRecyclerView.getRecyclerView();
            rows.scrollToPosition(search.newsAdapter.getItemCount() - 1);
            TestEnv.await(() -> find(rows, "网络错误，点击重试") != null);
            ApiUrls.SEARCH_ARTICLES = searchUrl;
            row(search.resultRecyclerView, "网络错误，点击重试").performClick();
            TestEnv.await(() -> search.newsAdapter.getCount() > 20);
            assertEquals(2, search.page);
        } finally {
            // The URL is restored here too, so a failed assertion does not leave the broken URL in
            // a static field that later tests read.
            ApiUrls.SEARCH_ARTICLES = searchUrl;
        }
    }

    @Test
    public void aNewSearchDropsTheAnswerToTheLastSearchsNextPage() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText keyword = search.findViewById(R.id.et_content);
        keyword.setText("：");
        search.findViewById(R.id.tv_search).performClick();
        TestEnv.await(() -> search.newsAdapter.getCount() == 20);
        // onMoreShow is called directly to start the request for page 2 of the old search, before
        // the new search replaces it.
        search.onMoreShow(); // the list's end shows, and the next page is asked for
        keyword.setText(" 美食 ");
        search.findViewById(R.id.tv_search).performClick();
        TestEnv.await(() -> search.newsAdapter.getCount() == 3);
        PublishTest.settle();
        TestEnv.await(() -> true);
        // After the pending work has settled, the late page-2 answer has not been added. The count
        // stays 3 and the page stays 1.
        assertEquals(3, search.newsAdapter.getCount());
        for (ArticleListBean.DataBean found : search.newsAdapter.getAllData()) {
            assertTrue(found.title.contains("美食"));
        }
        assertEquals(1, search.page);
    }

    @Test
    public void aRecommendedChannelIsInsertedWhereItIsAdded() {
        AppPrefs.setAllList("[{\"id\":601,\"name\":\"推荐\"},{\"id\":602,\"name\":\"要闻\"}]");
        ColumnEditActivity columns = Robolectric.buildActivity(ColumnEditActivity.class).setup().get();
        RecyclerView selected = columns.findViewById(R.id.selected_pindao_recycler);
        RecyclerView recommended = columns.findViewById(R.id.recommend_pindao_recycler);
        TestEnv.await(() -> selected.getChildCount() == 2);
        // Removing 要闻 leaves one selected channel. The observer is registered only after that, so
        // it sees only the re-add.
        tap(selected, 1);
        TestEnv.await(() -> recommended.getChildCount() == 1);
        List<Integer> inserted = new ArrayList<>();
        selected.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        tap(recommended, 0);
        // Re-adding the channel is reported as one insert at position 1, the end of the one-item
        // list, rather than as any other kind of change.
        assertEquals(List.of(1), inserted);
    }

    // ---- helpers, also used by NewsListsTest ----

    /** Shows the fragment in a plain activity, as its pager shows a page. */
    static <T extends Fragment> T host(T fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction synchronously, so the fragment's view exists when this
        // method returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Keeps ten articles, ids 91 to 100, as read before, the oldest first. */
    static void readTen() {
        // The history is written oldest first: id 91 is the first entry that drops out when a new
        // article is read.
        List<ArticleListBean.DataBean> read = new ArrayList<>();
        for (int id = 91; id <= 100; id++) {
            read.add(new ArticleListBean.DataBean(0));
            read.get(read.size() - 1).id = id;
        }
        AppPrefs.setHisList(ArticleJsonUtils.articleListToJson(read));
    }

    static List<ArticleListBean.DataBean> history() {
        return ArticleJsonUtils.jsonToArticleList(AppPrefs.getHisList());
    }

    static SpecialPage specialPage(MainActivity main) {
        // MainActivity's first page is the SpecialPage. The test waits until that page has created
        // its own pager and adapter.
        SpecialPage page = (SpecialPage) ((MainActivity.HomePagerAdapter) main.viewPager.getAdapter()).getItem(0);
        TestEnv.await(() -> page.viewPager != null && page.viewPager.getAdapter() != null);
        return page;
    }

    static Fragment tab(SpecialPage page, int index) {
        return ((SpecialPage.ChannelPagerAdapter) page.viewPager.getAdapter()).getItem(index);
    }

    static String tabs(SpecialPage page, boolean withKind) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < page.viewPager.getAdapter().getCount(); i++) {
            // Titles are read from the tab strip's views, not from the adapter. With withKind
            // true, the simple class name of the fragment at the same index is appended.
            titles.add(page.tabLayout.getTitleView(i).getText() + (withKind ? " " + tab(page, i).getClass().getSimpleName() : ""));
        }
        return titles.toString();
    }

    /** Taps the list's row at the adapter position once the list has settled. */
    static void tap(RecyclerView list, int position) {
        // The tap waits until no layout pass is running and a view holder is bound at that
        // position. Otherwise the click could miss the row or hit a stale one.
        TestEnv.await(() -> !list.isComputingLayout() && list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestEnv.await(() -> true);
    }

    /** The row (of the innermost list) under root that shows the text, once it is there. */
    static View row(View root, String text) {
        TestEnv.await(() -> find(root, text) != null);
        View view = find(root, text);
        // The search climbs from the matched text to the ancestor whose parent is a RecyclerView.
        // That is the row of the nearest enclosing list, even when lists are nested.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The TextView on screen under root whose text holds the text, or null. */
    static View find(View root, String text) {
        // Views that are hidden or entirely off screen are skipped, along with their whole
        // subtrees. Rows scrolled out of view are therefore never matched.
        if (!root.isShown() || !root.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        // The match is a substring test. The search is depth-first in child order, so the first
        // matching TextView found is returned.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts on screen under the view, in layout order. */
    static String texts(View view) {
        // The same visibility rule as find applies. Each visible TextView contributes its text
        // followed by '|', in depth-first order.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    static String text(View view) {
        // A TextView returns its own text. Any other view returns its visible texts joined with no
        // separator, and every '|' is removed, including one inside a text.
        return view instanceof TextView ? ((TextView) view).getText().toString() : texts(view).replace("|", "");
    }
}

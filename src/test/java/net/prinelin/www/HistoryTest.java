/*
 * Robolectric tests cover HistoryActivity's favourites, likes and comments pages, filled through
 * the server and paged without repeats, and the local reading history kept in AppPrefs through
 * ArticleJsonUtils. Tests check how the local history is ordered, how it opens an article, how an
 * empty list round-trips, and how the list is capped when a new article is read. The helpers add
 * actions by form, scroll a list until its no-more row shows, and collect the distinct ids of a
 * list.
 */
package net.prinelin.www;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util.ApiUrls;
import app.util.AppPrefs;
import app.util.ArticleJsonUtils;
import app.util.HttpClient;

import net.prinelin.www.activity.HistoryActivity;
import net.prinelin.www.activity.LocalHistoryActivity;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.fragment.CommentFragment;
import net.prinelin.www.fragment.HistoryFragment;
import net.prinelin.www.fragment.RecommendNewsFragment;

import okhttp3.FormBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 12 job 6: favourites, likes and comments (HistoryActivity), and the local reading history. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() {
        TestEnv.server();
        TestEnv.deviceProcess();
    }

    /** Scrolls the list to its last row until the "no more" row shows. */
    static void scrollToNoMore(EasyRecyclerView page) {
        RecyclerView list = page.getRecyclerView();
        // The scroll is inside the wait. Each poll then scrolls to the newest last row after a
        // page loads, which fetches the next page, until the no-more row appears.
        TestEnv.await(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return ChannelNewsTest.find(page, "没有更多了") != null;
        });
    }

    static String put(String url, String... params) {
        FormBody.Builder body = new FormBody.Builder();
        // Params come in name, value pairs, such as "type", "2".
        for (int i = 0; i < params.length; i += 2) {
            body.add(params[i], params[i + 1]);
        }
        return HttpClient.putParams(url, body.build());
    }

    static Set<Integer> ids(RecyclerArrayAdapter<ArticleListBean.DataBean> adapter) {
        // A HashSet keeps distinct ids, so a list that repeats a row has fewer ids than rows.
        Set<Integer> ids = new HashSet<>();
        adapter.getAllData().forEach(a -> ids.add(a.id));
        return ids;
    }

    @Test
    public void favouritesLikesAndCommentsPageWithoutRepeats() throws Exception {
        TestEnv.logIn("13911000060");
        // Type "2" adds articles 1 to 25 to favourites, and type "1" likes only article 3.
        // Twenty-three comments go on article 1.
        for (int id = 1; id <= 25; id++) {
            put(ApiUrls.ARTICLE_ACTION, "type", "2", "article_id", String.valueOf(id));
        }
        put(ApiUrls.ARTICLE_ACTION, "type", "1", "article_id", "3");
        for (int i = 1; i <= 23; i++) {
            put(ApiUrls.ARTICLES + "1/comments", "content", "第" + i + "条评论");
        }

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, new Intent().putExtra("page", 0)).setup().get();
        List<?> pages = ((HistoryActivity.HistoryPagerAdapter) history.viewPager.getAdapter()).fragments;
        HistoryFragment favourites = (HistoryFragment) pages.get(0);
        // The first page holds 20. After scrolling to the end there are 25 rows and 25 distinct
        // ids, so the second page repeated nothing.
        TestEnv.await(() -> favourites.getAdapter().getCount() == 20);
        scrollToNoMore(favourites.getView().findViewById(R.id.history_recyclerView));
        assertEquals(25, favourites.getAdapter().getCount());
        assertEquals(25, ids(favourites.getAdapter()).size());

        history.viewPager.setCurrentItem(1, false);
        HistoryFragment likes = (HistoryFragment) pages.get(1);
        TestEnv.await(() -> likes.getAdapter().getCount() == 1);
        assertEquals(Set.of(3), ids(likes.getAdapter()));

        history.viewPager.setCurrentItem(2, false);
        CommentFragment comments = (CommentFragment) pages.get(2);
        // The comments page also loads 20 first. The end gives 23 rows with 23 distinct texts.
        TestEnv.await(() -> comments.adapter.getCount() == 20);
        scrollToNoMore(comments.recyclerView);
        Set<String> texts = new HashSet<>();
        comments.adapter.getAllData().forEach(c -> texts.add(c.content));
        assertEquals(23, texts.size());
        assertEquals(23, comments.adapter.getCount());
    }

    @Test
    public void theLocalHistoryShowsTheLastReadFirstAndOpensIt() {
        // Two articles of class 601 are saved in reading order.
        ArticleListBean read = new Gson().fromJson(HttpClient.get(ApiUrls.ARTICLE_LIST + "?classId=601&limit=2"), ArticleListBean.class);
        AppPrefs.setHisList(ArticleJsonUtils.articleListToJson(read.data)); // as a news list keeps what was read

        LocalHistoryActivity local = Robolectric.buildActivity(LocalHistoryActivity.class).setup().get();
        assertEquals(2, local.adapter.getCount());
        ArticleListBean.DataBean last = read.data.get(1);
        // The local history lists the last one read first, and opening it starts WebViewActivity
        // with "&from=1" added to its URL.
        assertEquals(last.id, local.adapter.getItem(0).id);
        ChannelNewsTest.row(local.recyclerView, last.title).performClick();
        Intent article = shadowOf(local).getNextStartedActivity();
        PersonalTest.assertOpens(WebViewActivity.class, article);
        assertEquals(last.url + "&from=1", article.getStringExtra("url"));
    }

    @Test
    public void anEmptyListSavedIsReadBackEmpty() {
        // Empty article and class lists must read back as lists of size zero.
        assertEquals(0, ArticleJsonUtils.jsonToArticleList(ArticleJsonUtils.articleListToJson(new ArrayList<>())).size());
        assertEquals(0, ArticleJsonUtils.jsonToClassList(ArticleJsonUtils.classesToJson(new ArrayList<>())).size());
    }

    @Test
    public void theHomeListDropsTheOldestReadWhenTheHistoryIsFull() {
        // The history is full with ten articles, 101 to 110. Reading one more drops 101, so the
        // list runs from 102 first to the newly read article 2 last, still ten long.
        List<ArticleListBean.DataBean> read = new ArrayList<>(); // ten, oldest first
        for (int id = 101; id <= 110; id++) {
            ArticleListBean.DataBean article = new ArticleListBean.DataBean(0);
            article.id = id;
            article.title = "读过" + id;
            read.add(article);
        }
        AppPrefs.setHisList(ArticleJsonUtils.articleListToJson(read));
        RecommendNewsFragment home = ChannelNewsTest.host(RecommendNewsFragment.newInstance(601, "推荐"));
        ChannelNewsTest.row(home.recyclerView, "社区食堂开到家门口").performClick();
        List<ArticleListBean.DataBean> history = ArticleJsonUtils.jsonToArticleList(AppPrefs.getHisList());
        assertEquals(10, history.size());
        assertEquals(102, history.get(0).id);
        assertEquals(2, history.get(9).id);
    }
}

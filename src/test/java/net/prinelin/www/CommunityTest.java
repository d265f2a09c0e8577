/*
 * Robolectric tests drive the community screens against the test server: the posts feed in
 * MainActivity's third tab, the keyword and topic search, and one author's post list. For each
 * check, both the views and the server's own record of a post are compared. feed() opens the tab
 * and waits for the first page, row() scrolls a post's holder into view, and post() reads the post
 * back from the server. item() hands tests the adapter's bean so they can poll its fields while a
 * request completes. Tests that act as a user call logIn() first, because the same clicks open
 * LoginActivity when nobody is logged in.
 */
package net.prinelin.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.HttpClient;

import net.prinelin.www.activity.DynamicSearchActivity;
import net.prinelin.www.activity.ImageDetailActivity;
import net.prinelin.www.activity.LoginActivity;
import net.prinelin.www.activity.MainActivity;
import net.prinelin.www.activity.PublishActivity;
import net.prinelin.www.activity.ReportActivity;
import net.prinelin.www.activity.UserDynamicListActivity;
import net.prinelin.www.bean.DynamicListBean;
import net.prinelin.www.fragment.DynamicPage;
import net.prinelin.www.holder.dynamic.BaseDynamicHolder;
import net.prinelin.www.holder.dynamic.DynamicPicHolder;
import net.prinelin.www.holder.dynamic.DynamicTextHolder;
import net.prinelin.www.holder.dynamic.DynamicTransHolder;
import net.prinelin.www.holder.dynamic.DynamicVideoHolder;
import net.prinelin.www.widget.ListItemMenu;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The community: the posts feed (MainActivity's third tab), post search and a user's posts, against
 * the stand-in server's posts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommunityTest {

    @Before
    public void setUp() {
        TestEnv.server();
        TestEnv.deviceProcess();
    }

    /** MainActivity's third tab, as the tab bar opens it. */
    static DynamicPage feed() throws Exception {
        // The certificate goes in before MainActivity is built, because setup() already runs
        // create, start and resume, and anything those steps need from it must be in place.
        TestEnv.installDeviceCertificate();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_more).performClick();
        // Position 2 of the pager is the third tab. The casts rely on the pager's adapter being a
        // FragmentPagerAdapter whose item there is a DynamicPage.
        DynamicPage page = (DynamicPage) ((FragmentPagerAdapter) main.viewPager.getAdapter()).getItem(2);
        // getCount() counts only post rows, not headers or footers, so the wait ends once at least
        // one post of the first page is bound.
        TestEnv.await(() -> DynamicPage.getAdapter(page).getCount() > 0);
        return page;
    }

    static void logIn(String phone, String userId) throws Exception {
        // The session comes from the phone number, and the user id is stored separately. Code that
        // compares a post's author to the current user, such as the delete button, then sees the
        // id given here, for example "2" for "13800000002".
        TestEnv.logIn(phone);
        AppPrefs.setUserId(userId);
    }

    /** The row that shows the post, scrolled into view. */
    static BaseDynamicHolder row(View root, int listId, RecyclerArrayAdapter<DynamicListBean.DataBean> adapter, int postId) {
        RecyclerView list = ((EasyRecyclerView) root.findViewById(listId)).getRecyclerView();
        int position = -1;
        // The loop keeps the last match and starts from -1, so a post that is not in the data
        // leaves the position negative and fails the assertion below with the post's id in the
        // message.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).id == postId) {
                // Adapter data indexes leave out header rows, but RecyclerView positions include
                // them. With one header, the post at data index 2 sits at position 3.
                position = i + adapter.getHeaderCount();
            }
        }
        assertTrue("post " + postId + " is listed", position >= 0);
        // The lambda below needs an effectively final copy of the position.
        int at = position;
        list.scrollToPosition(at);
        // scrollToPosition only requests a scroll, and the holder exists only after the next
        // layout pass, so the wait polls until the RecyclerView has bound it.
        TestEnv.await(() -> list.findViewHolderForAdapterPosition(at) != null);
        return (BaseDynamicHolder) list.findViewHolderForAdapterPosition(at);
    }

    static BaseDynamicHolder row(DynamicPage page, int postId) {
        return row(page.getView(), R.id.recycler, DynamicPage.getAdapter(page), postId);
    }

    static JSONObject post(int id) throws Exception {
        // The detail endpoint wraps the post in "data". The tests read its "comments", "likes" and
        // "isLiked" fields to check what the server stored.
        return new JSONObject(HttpClient.get(ApiUrls.DYNAMICS + "/" + id)).getJSONObject("data");
    }

    static int count(RecyclerView.Adapter<?> adapter) {
        // An adapter that is not attached yet counts as zero, so waits can poll before the nested
        // list is bound.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Test
    public void feedShowsEachKindOfPostInItsHolder() throws Exception {
        DynamicPage page = feed();

        // Post 1 is a text post. Its comment list shows three comments plus a footer row, four
        // rows in all, and a click on the footer at index 3 loads every comment. The target count
        // comes from the server's detail.
        BaseDynamicHolder text = row(page, 1);
        assertTrue(text instanceof DynamicTextHolder);
        assertEquals("阿明", text.nicknameView.getText().toString());
        assertEquals(2, count(text.likerList.getRecyclerView().getAdapter()));
        // three of the comments, and the footer that loads them all
        RecyclerView comments = text.commentList.getRecyclerView();
        assertEquals(4, count(comments.getAdapter()));
        comments.getChildAt(3).performClick();
        int all = post(1).getInt("comments");
        TestEnv.await(() -> count(comments.getAdapter()) == all);
        // Posts 2, 3 and 5 bind to the picture, video and forwarded holders. Post 2 carries three
        // pictures, and post 5's forwarded text arrives later, so it is awaited.
        assertTrue(row(page, 2) instanceof DynamicPicHolder);
        assertEquals(3, count(((DynamicPicHolder) row(page, 2)).picList.getRecyclerView().getAdapter()));
        assertTrue(row(page, 3) instanceof DynamicVideoHolder);
        DynamicTransHolder shared = (DynamicTransHolder) row(page, 5);
        TestEnv.await(() -> shared.contentView2.getText().toString().contains("今天的晚霞"));
    }

    @Test
    public void aCommentThatTheFooterLoadedHasItsMenu() throws Exception {
        DynamicPage page = feed();
        RecyclerView comments = row(page, 1).commentList.getRecyclerView();
        comments.getChildAt(3).performClick();
        int all = post(1).getInt("comments");
        // all the comments and no footer (the sent ones and the footer can count as many)
        TestEnv.await(() -> ((RecyclerArrayAdapter<?>) comments.getAdapter()).getCount() == all && comments.getChildCount() == all);
        comments.getChildAt(3).performLongClick();
        ((ListItemMenu) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).llCopy.performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The "|" marks on both sides make the check match a whole text of the row, so a copied
        // fragment of a longer text would not pass.
        assertTrue(copied, ChannelNewsTest.texts(comments.getChildAt(3)).contains("|" + copied + "|"));
    }

    @Test
    public void aCommentDeletedAsItsRowIsBoundToAnotherPostLeavesThatPost() throws Exception {
        logIn("13800000002", "2");
        // User 2 adds a comment to post 4. That comment is then the one in the row's first comment
        // child, and the same user may delete it.
        HttpClient.putJson(ApiUrls.DYNAMICS + "/4/comments", new JSONObject().put("content", "要删掉的评论"));
        DynamicPage page = feed();
        DynamicListBean.DataBean four = item(DynamicPage.getAdapter(page), 4), five = item(DynamicPage.getAdapter(page), 5);
        int comments = four.comments, fiveComments = five.comments;
        BaseDynamicHolder shared = row(page, 4);
        shared.commentList.getRecyclerView().getChildAt(0).performLongClick();
        ((ListItemMenu) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).llDelete.performClick();
        // The holder is rebound to post 5 while the delete is still in flight. The answer must
        // still change post 4's bean, so if post 4 had 3 comments it ends with 2 and post 5 keeps
        // its own count.
        shared.setData(five); // the row is recycled for another post before the answer comes
        TestEnv.await(() -> four.comments == comments - 1);
        assertEquals(comments - 1, four.commentList.size());
        assertEquals(fiveComments, five.comments);
        assertEquals(comments - 1, post(4).getInt("comments"));
    }

    @Test
    public void aForwardedPostsDetailComingAfterItsRowWasBoundAgainIsNotShown() throws Exception {
        DynamicPage page = feed();
        // The holder first shows post 5 with its forwarded text, which is awaited.
        DynamicTransHolder shared = (DynamicTransHolder) row(page, 5);
        TestEnv.await(() -> shared.contentView2.getText().toString().contains("今天的晚霞"));
        ThreadPoolExecutor executor = AppExecutor.getInstance().executor;
        shared.setData(item(DynamicPage.getAdapter(page), 4));
        // Polls until no worker is running and nothing is queued, so post 4's detail fetch has
        // finished before the row is rebound.
        while (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
            Thread.sleep(20);
        }
        // post 4's detail is in but not shown when the row is bound to post 5 again, whose fetch waits
        CountDownLatch busy = new CountDownLatch(1);
        // One blocking task per core thread occupies them all. Post 5's fetch, started by the next
        // setData, stays queued while the main looper runs what post 4's fetch posted.
        for (int i = 0; i < executor.getCorePoolSize(); i++) {
            executor.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        shared.setData(item(DynamicPage.getAdapter(page), 5));
        shadowOf(Looper.getMainLooper()).idle();
        // Releases the blocked workers so the executor can run the queued fetch and later work.
        busy.countDown();
        // The row must still show post 5's forwarded text, not post 4's detail that arrived after
        // the rebinding.
        assertTrue(shared.contentView2.getText().toString().contains("今天的晚霞"));
    }

    @Test
    public void feedPagesTenPostsAtATimeAndEndsWithTheNoMoreFooter() throws Exception {
        logIn("13800000003", "3");
        // User 3 adds ten posts, so the feed holds more than one page of ten.
        for (int i = 0; i < 10; i++) {
            HttpClient.putJson(ApiUrls.DYNAMICS, new JSONObject().put("content", "paging " + i));
        }
        try {
            // With limit=1 the reply is short, but its "count" still gives the total number of
            // posts.
            int total = new JSONObject(HttpClient.get(ApiUrls.DYNAMICS + "?limit=1")).getInt("count");
            DynamicPage page = feed();
            RecyclerView list = ((EasyRecyclerView) page.getView().findViewById(R.id.recycler)).getRecyclerView();
            assertEquals(10, DynamicPage.getAdapter(page).getCount());
            // getItemCount() includes header and footer rows, unlike getCount(). Scrolling to the
            // last one brings up the load-more footer, which fetches the next page.
            list.scrollToPosition(DynamicPage.getAdapter(page).getItemCount() - 1);
            TestEnv.await(() -> DynamicPage.getAdapter(page).getCount() == total);
            int last = DynamicPage.getAdapter(page).getItemCount() - 1;
            list.scrollToPosition(last);
            TestEnv.await(() -> list.findViewHolderForAdapterPosition(last) != null);
            // Once every post is loaded, the last row is the footer showing the no-more text.
            assertEquals("没有更多了", ((TextView) list.findViewHolderForAdapterPosition(last).itemView).getText().toString());
        } finally {
            // Deletes the posts found by the "paging " search even when an assertion fails, so
            // later tests see the feed without them.
            for (DynamicListBean.DataBean mine : mine()) {
                HttpClient.delete(ApiUrls.DYNAMICS + "/" + mine.id, new okhttp3.FormBody.Builder().build());
            }
        }
    }

    static DynamicListBean.DataBean item(RecyclerArrayAdapter<DynamicListBean.DataBean> adapter, int postId) {
        // Returns the first bean with the id, or null when none has it. Tests keep this object and
        // poll its fields, because the UI updates the same bean when a request answers.
        for (DynamicListBean.DataBean bean : adapter.getAllData()) {
            if (bean.id == postId) {
                return bean;
            }
        }
        return null;
    }

    @Test
    public void likeThenUnlikeAPost() throws Exception {
        logIn("13800000002", "2");
        DynamicPage page = feed();
        DynamicListBean.DataBean bean = item(DynamicPage.getAdapter(page), 1);
        int likes = post(1).getInt("likes");

        // The first click likes the post. The server's count rises by one, and the liker list
        // shows that many avatars.
        row(page, 1).likeLayout.performClick();
        TestEnv.await(() -> bean.isLiked);
        assertEquals(likes + 1, post(1).getInt("likes"));
        assertEquals(likes + 1, count(row(page, 1).likerList.getRecyclerView().getAdapter()));

        // The second click takes the like back; the server's flag clears and the liker list
        // returns to its size before the like.
        row(page, 1).likeLayout.performClick();
        TestEnv.await(() -> !bean.isLiked);
        assertFalse(post(1).getBoolean("isLiked"));
        assertEquals(likes, bean.likerList.size());
    }

    @Test
    public void commentOnAPostAndAnEmptyCommentIsRefused() throws Exception {
        logIn("13800000002", "2");
        DynamicPage page = feed();
        DynamicListBean.DataBean bean = item(DynamicPage.getAdapter(page), 2);
        int comments = post(2).getInt("comments");
        row(page, 2).commentLayout.performClick();
        TextView input = page.getView().findViewById(R.id.et_comment);

        // With the input empty, the send button shows the prompt toast and sends nothing.
        page.getView().findViewById(R.id.btn_send).performClick();
        assertEquals("说点什么吧...", ShadowToast.getTextOfLatestToast());

        input.setText("晚霞真好看");
        page.getView().findViewById(R.id.btn_send).performClick();
        // A comment that is sent goes to the front of the bean's list, raises the server's count
        // by one, and clears the input.
        TestEnv.await(() -> bean.comments == comments + 1);
        assertEquals("晚霞真好看", bean.commentList.get(0).content);
        assertEquals(comments + 1, post(2).getInt("comments"));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void onlyTheAuthorDeletesAPost() throws Exception {
        logIn("13800000002", "2");
        // User 2 creates a post and reads its id from the reply's "data". Post 3 belongs to
        // someone else, so its delete view stays gone.
        int id = new JSONObject(HttpClient.putJson(ApiUrls.DYNAMICS, new JSONObject().put("content", "要删掉的动态")))
                .getJSONObject("data").getInt("id");
        DynamicPage page = feed();
        assertEquals(View.GONE, row(page, 3).deleteView.getVisibility());
        BaseDynamicHolder mine = row(page, id);
        assertEquals(View.VISIBLE, mine.deleteView.getVisibility());

        mine.deleteView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.await(() -> item(DynamicPage.getAdapter(page), id) == null);
        assertEquals(4001, new JSONObject(HttpClient.get(ApiUrls.DYNAMICS + "/" + id)).getInt("code"));
    }

    @Test
    public void rowActionsOpenTheirScreens() throws Exception {
        logIn("13800000002", "2");
        DynamicPage page = feed();
        Activity host = page.getActivity();

        // Each action starts an activity. getNextStartedActivity() takes intents in the order they
        // started, so each check sees the intent from the click just before it.
        row(page, 3).actionBar.performClick();
        Intent report = shadowOf(host).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("3", report.getStringExtra("id"));

        row(page, 3).avatarView.performClick();
        Intent author = shadowOf(host).getNextStartedActivity();
        assertEquals(UserDynamicListActivity.class.getName(), author.getComponent().getClassName());
        // The avatar opens the author's list with the author's id as a string; post 3's author is
        // user 3.
        assertEquals("3", author.getStringExtra("authorId"));

        page.getView().findViewById(R.id.search).performClick();
        assertEquals(DynamicSearchActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        ((DynamicPicHolder) row(page, 2)).picList.getRecyclerView().getChildAt(1).performClick();
        Intent pictures = shadowOf(host).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(3, pictures.getStringArrayListExtra("imgs").size());
        assertEquals(1, pictures.getIntExtra("pos", -1));

        // a text post shares with the author's avatar as its picture
        row(page, 1).shareLayout.performClick();
        Dialog board = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) board).getListView().performItemClick(null, 0, 0);
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(ApiUrls.shareUrl + 1));
    }

    @Test
    public void aUserNotLoggedInIsSentToLogin() throws Exception {
        DynamicPage page = feed();
        Activity host = page.getActivity();
        // Without a login, each of these clicks, and a long press on publish, opens LoginActivity.
        View[] actions = {row(page, 1).likeLayout, row(page, 1).commentLayout, row(page, 1).actionBar,
                page.getView().findViewById(R.id.publish)};
        for (View action : actions) {
            action.performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
        page.getView().findViewById(R.id.publish).performLongClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressOnAVideoSavesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The storage permission is granted up front, so the save does not stop at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestEnv.fileDownloadService();
        DynamicPage page = feed();
        ((DynamicVideoHolder) row(page, 3)).thumbView.performLongClick();
        // The dialog with the save button appears asynchronously, so the wait checks both that a
        // dialog exists and that it has the button.
        TestEnv.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_save) != null);
        Button save = ShadowDialog.getLatestDialog().findViewById(R.id.btn_save);
        assertEquals("保存视频", save.getText().toString());

        long before = System.currentTimeMillis();
        save.performClick();
        TestEnv.await(() -> "视频已保存".equals(ShadowToast.getTextOfLatestToast()));
        // Saved videos are named by a millisecond timestamp. Keeping only names at or after the
        // moment before the click leaves out videos saved earlier, so exactly one file is
        // expected.
        File[] saved = new File(ApiUrls.mediaPath).listFiles((d, name) -> name.endsWith(".mp4")
                && Long.parseLong(name.replace(".mp4", "")) >= before);
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    static java.util.Set<Integer> ids(RecyclerArrayAdapter<DynamicListBean.DataBean> adapter) {
        // A TreeSet holds the ids, so the test compares which posts are listed, ignoring order and
        // repeats.
        java.util.Set<Integer> ids = new java.util.TreeSet<>();
        adapter.getAllData().forEach(bean -> ids.add(bean.id));
        return ids;
    }

    @Test
    public void searchFindsPostsByKeywordWithTheFeedsActions() throws Exception {
        logIn("13800000003", "3");
        DynamicSearchActivity search = Robolectric.buildActivity(DynamicSearchActivity.class).setup().get();
        // An empty keyword shows the prompt toast, and a plain search hides the publish button.
        search.searchButton.performClick();
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.publishButton.getVisibility());

        search.searchEdit.setText("晚霞");
        search.searchButton.performClick();
        TestEnv.await(() -> search.mAdapter.getCount() > 0);
        // The keyword matches exactly posts 2 and 5.
        assertEquals(java.util.Set.of(2, 5), ids(search.mAdapter));

        DynamicListBean.DataBean bean = item(search.mAdapter, 2);
        // The search list uses the feed's holders, so the like and unlike clicks reach the server
        // in the same way as in the feed.
        row(search.getWindow().getDecorView(), R.id.recycler_view, search.mAdapter, 2).likeLayout.performClick();
        TestEnv.await(() -> bean.isLiked);
        assertTrue(post(2).getBoolean("isLiked"));
        row(search.getWindow().getDecorView(), R.id.recycler_view, search.mAdapter, 2).likeLayout.performClick();
        TestEnv.await(() -> !bean.isLiked);
        assertFalse(post(2).getBoolean("isLiked"));
    }

    @Test
    public void sharingAVideoPostFromTheSearchLeavesNoDialogOpen() throws Exception {
        DynamicSearchActivity search = Robolectric.buildActivity(DynamicSearchActivity.class).setup().get();
        search.searchEdit.setText("五马街");
        search.searchButton.performClick();
        TestEnv.await(() -> search.mAdapter.getCount() > 0);
        // Nobody is logged in here. Sharing video post 3 from the results must leave the
        // activity's progress dialog hidden.
        row(search.getWindow().getDecorView(), R.id.recycler_view, search.mAdapter, 3).shareLayout.performClick();
        assertFalse(search.progressDialog.isShowing());
    }

    @Test
    public void aCancelledPermissionRequestInTheSearchDoesNothing() {
        DynamicSearchActivity search = Robolectric.buildActivity(DynamicSearchActivity.class).setup().get();
        // Request code 104 with empty arrays stands for a request cut off before an answer. The
        // activity must neither crash nor finish.
        search.onRequestPermissionsResult(104, new String[0], new int[0]); // what an interrupted request gives
        assertFalse(search.isFinishing());
    }

    @Test
    public void topicLinksAndTheUserBlogLinkOpenTheSearchForTheirTopicToPublishOn() throws Exception {
        logIn("13800000003", "3");
        DynamicPage page = feed();
        TextView content = row(page, 1).contentView;
        long now = android.os.SystemClock.uptimeMillis();
        // A press and release at (10, 10) falls on the topic link at the start of post 1's text.
        content.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        content.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        // A wait whose condition is already true lets pending work run once before the started
        // intent is read.
        TestEnv.await(() -> true);
        Intent topic = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DynamicSearchActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("周末去哪儿", topic.getStringExtra("word"));

        // The link's key is a topic. The search must show its word without the topic marks, show
        // the publish button, and list posts 2 and 5.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("prinelin://user-blog/search?key=%23%E6%99%9A%E9%9C%9E%23"))).setup().get();
        Intent link = shadowOf(main).getNextStartedActivity();
        DynamicSearchActivity search = Robolectric.buildActivity(DynamicSearchActivity.class, link).setup().get();
        assertEquals("晚霞", search.searchEdit.getText().toString());
        assertEquals(View.VISIBLE, search.publishButton.getVisibility());
        TestEnv.await(() -> search.mAdapter.getCount() > 0);
        assertEquals(java.util.Set.of(2, 5), ids(search.mAdapter));

        // Publish from a topic search opens PublishActivity with its text already holding the
        // topic in its marks.
        search.publishButton.performClick();
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        assertEquals("#晚霞#", ((TextView) publish.findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void aUsersPostsWithTheFeedsActions() throws Exception {
        logIn("13800000002", "2");
        // User 2 creates a post, so the author's list includes a post that user 2 may delete, next
        // to posts 1 and 4.
        int id = new JSONObject(HttpClient.putJson(ApiUrls.DYNAMICS, new JSONObject().put("content", "阿明的新动态")))
                .getJSONObject("data").getInt("id");
        UserDynamicListActivity list = Robolectric.buildActivity(UserDynamicListActivity.class,
                new Intent().putExtra("authorId", "2")).setup().get();
        TestEnv.await(() -> list.adapter.getCount() > 0);
        assertTrue(ids(list.adapter).containsAll(java.util.Set.of(1, 4, id)));
        // Every listed post must belong to author 2.
        list.adapter.getAllData().forEach(bean -> assertEquals(2, bean.author.id));
        View root = list.getWindow().getDecorView();

        DynamicListBean.DataBean bean = item(list.adapter, 4);
        row(root, R.id.recyclerView, list.adapter, 4).likeLayout.performClick();
        TestEnv.await(() -> bean.isLiked);
        row(root, R.id.recyclerView, list.adapter, 4).likeLayout.performClick();
        TestEnv.await(() -> !bean.isLiked);
        assertFalse(post(4).getBoolean("isLiked"));

        int comments = post(4).getInt("comments");
        row(root, R.id.recyclerView, list.adapter, 4).commentLayout.performClick();
        list.commentEditText.setText("我自己的评论");
        list.sendButton.performClick();
        // The list's own comment box sends the comment. Success shows the toast, and the server's
        // count for post 4 rises by one.
        TestEnv.await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(comments + 1, post(4).getInt("comments"));

        row(root, R.id.recyclerView, list.adapter, id).deleteView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.await(() -> item(list.adapter, id) == null);
        assertEquals(4001, new JSONObject(HttpClient.get(ApiUrls.DYNAMICS + "/" + id)).getInt("code"));
    }

    private static java.util.List<DynamicListBean.DataBean> mine() throws Exception {
        // The search term is the prefix of the posts the paging test creates; Gson reads the
        // reply's data list so those posts can be deleted.
        String reply = HttpClient.getWithParams(ApiUrls.DYNAMICS, new okhttp3.FormBody.Builder().add("search", "paging ").build());
        return new com.google.gson.Gson().fromJson(reply, DynamicListBean.class).data;
    }
}

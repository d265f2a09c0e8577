/*
 * Tests publishing posts with pictures, a recorded video or text, and reporting a post, against
 * the local HTTP server that TestEnv starts. Most tests open the feed's publish menu, answer the
 * picker or camera intent by hand, build the started PublishActivity or PublishTextActivity from
 * the feed's own intent, submit, and then read the server's newest post through HttpClient. Upload
 * failures are produced by deleting a file after the screen has taken its path and before the
 * upload reads it. settle polls AppExecutor's pool until it is idle without running the main
 * looper. The fixed qualifiers give a fixed screen size, so the recycler views lay out children
 * that getChildAt can reach.
 */
package net.prinelin.www;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.lcw.library.imagepicker.ImagePicker;

import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.HttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import net.prinelin.www.activity.PublishActivity;
import net.prinelin.www.activity.PublishTextActivity;
import net.prinelin.www.activity.ReportActivity;
import net.prinelin.www.fragment.DynamicPage;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Publishing posts with pictures, video or text, and reporting one, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublishTest {
    /**
     * The Robolectric application, used for cache files, permissions and started-activity shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestEnv.server();
        TestEnv.deviceProcess();
        // Camera, storage and audio are granted up front, so every test runs with them already
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /** Opens the feed's publish menu and picks the button. */
    static DynamicPage fromMenu(int button) throws Exception {
        // CommunityTest.feed returns the feed page, whose view holds the publish button.
        DynamicPage page = CommunityTest.feed();
        page.getView().findViewById(R.id.publish).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return page;
    }

    /** The screen the feed started for its result, as the system starts it. */
    static <T extends Activity> T started(Activity host, Class<T> type) {
        // peek leaves the intent on the queue, so a test can later take it with
        // getNextStartedActivityForResult and hand the result back to the feed.
        Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The newest post, as the server now lists it. */
    static JSONObject newest() throws Exception {
        // Asks for one post and takes index 0, so the test reads whichever post the server puts
        // first in the list.
        return new JSONObject(HttpClient.get(ApiUrls.DYNAMICS + "?limit=1")).getJSONArray("data").getJSONObject(0);
    }

    static int points() {
        // Checked exceptions are wrapped so points() can be called inside TestEnv.await's
        // condition lambdas.
        try {
            return new JSONObject(HttpClient.get(ApiUrls.USER_INFO)).getJSONObject("data").getInt("points");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void publishPicturesFromTheGalleryEarnsQuestPoints() throws Exception {
        CommunityTest.logIn("13800000001", "1");
        // The points before publishing; the last step waits until the server reports more.
        int points = points();
        DynamicPage page = fromMenu(R.id.btn_publish_gallery);
        Activity main = page.getActivity();

        // the picker answers with the pictures the user picked
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        ArrayList<String> picked = new ArrayList<>();
        // Kept to compare bytes later: only a.jpg is left after the second picture is removed.
        File first = new File(app.getCacheDir(), "a.jpg");
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File file = new File(app.getCacheDir(), name);
            // The server's /img PNG files are saved under .jpg names; the upload is compared byte
            // for byte, so the name does not matter.
            Files.write(file.toPath(), fetch(TestEnv.server.baseUrl() + "/img/" + name.replace(".jpg", ".png")));
            picked.add(file.getPath());
        }
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, picked));
        PublishActivity publish = started(main, PublishActivity.class);
        RecyclerView selected = publish.findViewById(R.id.select_recycler);
        // Two pictures plus the add cell give three items.
        assertEquals(3, selected.getAdapter().getItemCount()); // two pictures and the add cell
        // Waits for the three preset topics to be laid out before one is clicked.
        TestEnv.await(() -> ((EasyRecyclerView) publish.findViewById(R.id.tags_recycler)).getRecyclerView().getChildCount() == 3);

        // one picture removed, a preset topic and the text
        selected.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivDelete).performClick();
        ((EasyRecyclerView) publish.findViewById(R.id.tags_recycler)).getRecyclerView().getChildAt(0).performClick();
        TextView content = publish.findViewById(R.id.et_content);
        content.append(" 江边的银杏");
        publish.findViewById(R.id.submit).performClick();
        TestEnv.await(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        JSONObject post = newest();
        assertEquals("#周末去哪儿# 江边的银杏", post.getString("content"));
        JSONArray mediae = post.getJSONArray("mediae");
        assertEquals(1, mediae.length());
        assertArrayEquals(Files.readAllBytes(first.toPath()), fetch(mediae.getJSONObject(0).getString("url")));

        // the feed learns of it, awards the quest points and shows the post
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(publish).getResultCode(), null);
        int id = post.getInt("id");
        // The id is checked on the first item, so the new post must sit at the top of the feed.
        TestEnv.await(() -> DynamicPage.getAdapter(page).getCount() > 0 && DynamicPage.getAdapter(page).getItem(0).id == id);
        TestEnv.await(() -> points() > points);
    }

    @Test
    public void publishARecordedVideoCompressedAndUploaded() throws Exception {
        CommunityTest.logIn("13800000003", "3");
        // The device's part: its storage, mounted, at the one place the app keeps its media path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The external storage root becomes the parent of ApiUrls.mediaPath, so the app's media
        // path lies inside it.
        ShadowEnvironment.setExternalStorageDirectory(new File(ApiUrls.mediaPath).getParentFile().toPath());
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "").mkdirs();
        DynamicPage page = fromMenu(R.id.btn_publish_video);
        Activity main = page.getActivity();

        // the camera records into the file it is given
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] video = fetch(TestEnv.server.baseUrl() + "/media/sample.mp4");
        // The test writes the video where the camera would: the media path plus the last segment
        // of the output URI.
        Files.write(new File(ApiUrls.mediaPath, output.getLastPathSegment()).toPath(), video);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The path is read before the screen is built, because Robolectric's retriever returns
        // only metadata registered for that exact path; 5000 ms is well under the limit.
        String path = shadowOf(main).peekNextStartedActivityForResult().intent.getStringExtra("path");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        PublishActivity publish = started(main, PublishActivity.class);
        // The video is the only item: unlike pictures, no add cell follows it.
        assertEquals(1, ((RecyclerView) publish.findViewById(R.id.select_recycler)).getAdapter().getItemCount());

        ((TextView) publish.findViewById(R.id.et_content)).setText("五马街的夜景");
        publish.findViewById(R.id.submit).performClick();
        TestEnv.await(publish::isFinishing);

        JSONObject post = newest();
        assertEquals("五马街的夜景", post.getString("content"));
        JSONObject media = post.getJSONArray("mediae").getJSONObject(0);
        assertEquals("video/mp4", media.getString("type"));
        assertArrayEquals(video, fetch(media.getString("url")));
    }

    @Test
    public void aVideoFileThatIsGoneIsNotUploadedAsAnEmptyBody() {
        File gone = new File(app.getCacheDir(), "gone.mp4");
        // RequestBody.create with a File reads it only when writeTo runs, so the missing file
        // surfaces there.
        RequestBody video = RequestBody.create(gone, MediaType.get("video/mp4"));
        // Both ProgressRequestBody classes, from two packages, must fail with
        // FileNotFoundException instead of sending zero bytes.
        for (RequestBody upload : new RequestBody[]{new app.upload.ProgressRequestBody(video, null, gone),
                new net.prinelin.www.request.ProgressRequestBody(video, null, gone)}) {
            assertThrows(FileNotFoundException.class, () -> upload.writeTo(new Buffer()));
        }
        // Writing must not have created the file either.
        assertFalse(gone.exists());
    }

    @Test
    public void aVideoThatCannotBeReadEndsInTheUploadFailure() throws Exception {
        CommunityTest.logIn("13800000003", "3");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "").mkdirs();
        File video = new File(app.getCacheDir(), "short.mp4");
        // Sixteen zero bytes with a 5000 ms duration pass the length check; deleting the file
        // after the screen is built leaves the upload nothing to read.
        Files.write(video.toPath(), new byte[16]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("path", video.getPath())).setup().get();
        assertTrue(video.delete());
        ((TextView) publish.findViewById(R.id.et_content)).setText("夜景");
        publish.findViewById(R.id.submit).performClick();
        TestEnv.await(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aVideoOverTwoMinutesAndAPostWithoutTextAreRefused() throws Exception {
        File video = new File(app.getCacheDir(), "long.mp4");
        Files.write(video.toPath(), new byte[16]);
        // 120001 ms is one millisecond over two minutes (120000 ms), so the video is refused when
        // the screen opens.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "120001");
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("path", video.getPath())).setup().get();
        assertEquals("所选视频时长不能大于两分钟", ShadowToast.getTextOfLatestToast());
        // Only the add cell is left once the video is refused.
        assertEquals(1, ((RecyclerView) publish.findViewById(R.id.select_recycler)).getAdapter().getItemCount()); // the add cell

        // With no text, submit is refused before anything is sent, and the screen stays open.
        publish.findViewById(R.id.submit).performClick();
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        assertTrue(!publish.isFinishing());
    }

    @Test
    public void publishATextPostAndAnEmptyTextIsRefused() throws Exception {
        CommunityTest.logIn("13800000002", "2");
        DynamicPage page = CommunityTest.feed();
        // A long click on the publish button opens the text screen instead of the menu.
        page.getView().findViewById(R.id.publish).performLongClick();
        PublishTextActivity publish = started(page.getActivity(), PublishTextActivity.class);
        TestEnv.await(() -> publish.tagAdapter.getCount() == 3);

        publish.findViewById(R.id.tv_publish).performClick();
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        assertTrue(!publish.isFinishing());

        // Choosing the second topic prefixes it in hash marks, as the expected content shows.
        publish.tagRecyclerView.getRecyclerView().getChildAt(1).performClick();
        publish.contentEditText.append(" 今天的晚霞也很好");
        publish.findViewById(R.id.tv_publish).performClick();
        TestEnv.await(publish::isFinishing);
        assertEquals(app.getString(R.string.public_check), ShadowToast.getTextOfLatestToast());
        // The text screen finishes with result code 897.
        assertEquals(897, shadowOf(publish).getResultCode());
        assertEquals("#随手拍# 今天的晚霞也很好", newest().getString("content"));
    }

    @Test
    public void reportAPostAndAnEmptyReasonIsRefused() throws Exception {
        CommunityTest.logIn("13800000002", "2");
        // The post id is passed as the string "3", together with the text the report screen shows.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, new Intent()
                .putExtra("id", "3").putExtra("content", "五马街改造完工，来看看新样子。")).setup().get();
        assertEquals("五马街改造完工，来看看新样子。", ((TextView) report.findViewById(R.id.tv_content)).getText().toString());

        report.submitButton.performClick();
        // An empty reason is refused with a toast and nothing is sent.
        assertEquals("请输入举报理由...", ShadowToast.getTextOfLatestToast());

        report.reasonEditText.setText("广告");
        report.submitButton.performClick();
        TestEnv.await(report::isFinishing);
        assertEquals("已举报", ShadowToast.getTextOfLatestToast());
    }

    /** Waits, the main thread left alone, until the app's executor has no work left. */
    static void settle() throws InterruptedException {
        // AppExecutor's pool; the loop polls every 20 ms until no task runs and none waits in the
        // queue.
        ThreadPoolExecutor pool = AppExecutor.getInstance().executor;
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            Thread.sleep(20);
        }
    }

    @Test
    public void aRetryAfterAFailedUploadSendsOnlyThePicturesStillPicked() throws Exception {
        CommunityTest.logIn("13800000001", "1");
        ArrayList<String> picked = new ArrayList<>();
        for (String name : new String[]{"c.jpg", "d.jpg"}) {
            File file = new File(app.getCacheDir(), name);
            Files.write(file.toPath(), fetch(TestEnv.server.baseUrl() + "/img/" + name.replace(".jpg", ".png")));
            picked.add(file.getPath());
        }
        // The hasValue and selectItems extras open the screen with the two pictures already
        // picked, without the picker.
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("hasValue", true)
                .putStringArrayListExtra("selectItems", picked)).setup().get();
        RecyclerView selected = publish.findViewById(R.id.select_recycler);
        File first = new File(picked.get(0));
        // The second picture's file is deleted, so its upload must fail.
        new File(picked.get(1)).delete(); // gone from the device before the upload
        ((TextView) publish.findViewById(R.id.et_content)).setText("一张照片");
        publish.findViewById(R.id.submit).performClick();
        // Returns once the executor has no work left; main-thread callbacks are still pending
        // then.
        settle(); // both upload addresses are back
        synchronized (TestEnv.server) { // the server is slow to take the first picture
            // The failure toast is awaited while this thread holds TestEnv.server's monitor.
            TestEnv.await(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        }
        settle();
        TestEnv.await(() -> true);

        // the user drops the picture that is gone and sends again
        selected.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivDelete).performClick();
        publish.findViewById(R.id.submit).performClick();
        TestEnv.await(publish::isFinishing);
        JSONArray mediae = newest().getJSONArray("mediae");
        // Exactly one media item, and its bytes match the remaining picture.
        assertEquals(1, mediae.length());
        assertArrayEquals(Files.readAllBytes(first.toPath()), fetch(mediae.getJSONObject(0).getString("url")));
    }

    @Test
    public void removingTheOnlyVideoBringsBackTheAddCell() throws Exception {
        File video = new File(app.getCacheDir(), "short.mp4");
        Files.write(video.toPath(), new byte[16]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("path", video.getPath())).setup().get();
        RecyclerView selected = publish.findViewById(R.id.select_recycler);
        // Waits until the single video cell is laid out before its delete button is reached.
        TestEnv.await(() -> selected.getChildCount() == 1);
        List<String> told = new ArrayList<>();
        // Records each removal and insertion the adapter reports, in order.
        selected.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                told.add("removed " + positionStart);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                told.add("inserted " + positionStart);
            }
        });
        View delete = selected.getChildAt(0).findViewById(R.id.ivDelete);
        delete.performClick();
        // The second tap must not remove anything more: the list must show one removal at 0, then
        // the add cell inserted at 0.
        delete.performClick(); // a second tap while the cell goes
        assertEquals(List.of("removed 0", "inserted 0"), told);
        TestEnv.await(() -> selected.findViewHolderForAdapterPosition(0) != null && !selected.isAnimating());
        assertEquals(1, selected.getAdapter().getItemCount());
        // Back to one item, the add cell, whose delete button is hidden.
        assertEquals(View.GONE, selected.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).getVisibility());
    }

    @Test
    public void presetTagsThatFailToLoadHideTheTagRows() {
        // BLOG_PRESET_TAGS is a static field, so the real value is saved here and restored in
        // finally for the tests that follow.
        String tags = ApiUrls.BLOG_PRESET_TAGS;
        try {
            // The address answers 404 with plain text, so loading the tags fails.
            ApiUrls.BLOG_PRESET_TAGS = TestEnv.server().baseUrl() + "/appsetting.gone.json"; // a plain-text 404
            PublishTextActivity publish = Robolectric.buildActivity(PublishTextActivity.class).setup().get();
            TestEnv.await(() -> publish.presetTagLayout.getVisibility() == View.GONE);
            // Both the preset row and the flow tag group are hidden when the tags cannot be
            // loaded.
            assertEquals(View.GONE, publish.flowTagGroup.getVisibility());
        } finally {
            ApiUrls.BLOG_PRESET_TAGS = tags;
        }
    }
}

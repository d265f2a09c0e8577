/*
 * Robolectric tests cover FeedActivity's feedback form: picking up to three pictures from the
 * camera or the gallery, removing them with their delete marks, and uploading and submitting them.
 * They also check the failure paths: an upload answered with code 2, which logs the user out, and
 * a picture file that is gone. setUp grants storage and camera permissions. addPicture() taps the
 * add tile, picks a source in the chooser dialog, and feeds back the result the activity waits
 * for.
 */
package net.prinelin.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.util.ApiUrls;
import app.util.AppPrefs;
import app.util.HttpClient;

import net.prinelin.www.activity.FeedActivity;
import net.prinelin.www.activity.LoginActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 12 job 5: feedback with pictures; and the forced logout after a code 2 (issue 11 job 4). */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Before
    public void setUp() {
        TestEnv.server();
        TestEnv.deviceProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    static View tile(FeedActivity feed, int position) {
        // The list is measured at an exact 1080 by 300 and laid out by hand, so holders exist for
        // every tile. Without this, findViewHolderForAdapterPosition returns null and the chain
        // fails.
        feed.recy.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        feed.recy.layout(0, 0, 1080, 300);
        return feed.recy.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the add tile and picks from the camera (which writes the bytes) or the gallery. */
    static void addPicture(FeedActivity feed, boolean camera, byte[] bytes) throws Exception {
        // The add tile follows the picture tiles, so its position equals the number of pictures;
        // with two pictures it is position 2.
        tile(feed, feed.imagePaths.size()).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(camera ? R.id.dialog_selectphoto_selectFromCamera : R.id.dialog_selectphoto_selectFromPhoto).performClick();
        ShadowActivity.IntentForResult started = shadowOf(feed).getNextStartedActivityForResult();
        // The same launch is also drained from the plain started-activity record, so later checks
        // of started activities see only new launches.
        shadowOf(feed).getNextStartedActivity();
        if (camera) {
            // The camera writes to the Uri that the activity put in EXTRA_OUTPUT. The bytes go
            // into the activity's dir under that Uri's last path segment, then the activity gets
            // RESULT_OK with no data.
            Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.write(new File(feed.dir, output.getLastPathSegment()).toPath(), bytes);
            shadowOf(feed).receiveResult(started.intent, Activity.RESULT_OK, null);
        } else {
            // the device's gallery: the picture's file is its _data column
            File picture = File.createTempFile("gallery", ".jpg");
            Files.write(picture.toPath(), bytes);
            Uri uri = Uri.parse("content://gallery/picture/7");
            RoboCursor cursor = new RoboCursor();
            cursor.setColumnNames(List.of(MediaStore.Images.Media.DATA));
            cursor.setResults(new Object[][]{{picture.getAbsolutePath()}});
            // The cursor registered for the Uri gives the temp file's path in the _data column, so
            // the activity resolves the gallery Uri to that file.
            shadowOf(feed.getContentResolver()).setCursor(uri, cursor);
            shadowOf(feed).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        }
    }

    static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void feedbackWithPicturesFromCameraAndGalleryIsUploadedAndSent() throws Exception {
        TestEnv.logIn("13911000050");
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        feed.submit.performClick();
        assertEquals("请描述遇到的问题", ShadowToast.getTextOfLatestToast());

        addPicture(feed, true, bytes("photo one"));
        addPicture(feed, false, bytes("photo two"));
        addPicture(feed, true, bytes("photo three"));
        assertEquals(3, feed.imagePaths.size());
        // At three pictures the adapter shows only the picture tiles, with no add tile.
        assertEquals(3, feed.photoAdapter.getItemCount()); // no add tile once the three are chosen

        // a picture's tile is no add tile; its delete mark takes it away
        tile(feed, 2).performClick();
        // A tap on a picture's tile opens no chooser, so there is either no dialog or none
        // showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        tile(feed, 2).findViewById(R.id.delete_view).performClick();
        assertEquals(2, feed.imagePaths.size());

        feed.et_content.setText("路灯坏了");
        feed.submit.performClick();
        TestEnv.await(feed::isFinishing);
        assertEquals("提交成功！感谢您的建议!", ShadowToast.getTextOfLatestToast());
        // Photo three was removed, so two URLs were uploaded. Fetching each must give back the
        // bytes of photo one or photo two.
        assertEquals(2, feed.imgArray.length());
        for (int i = 0; i < 2; i++) {
            byte[] served = new OkHttpClient().newCall(new Request.Builder().url(feed.imgArray.getString(i)).build()).execute().body().bytes();
            assertTrue(new String(served, StandardCharsets.UTF_8).matches("photo (one|two)"));
        }
    }

    @Test
    public void deletingTheFirstOfTwoPicturesKeepsTheSecondAndTheAddTile() throws Exception {
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        addPicture(feed, true, bytes("photo one"));
        addPicture(feed, false, bytes("photo two"));
        String second = feed.imagePaths.get(1);
        tile(feed, 0).findViewById(R.id.delete_view).performClick();
        assertEquals(List.of(second), feed.imagePaths);
        // the picture left keeps its delete mark, and the add tile follows it
        assertEquals(View.VISIBLE, tile(feed, 0).findViewById(R.id.delete_view).getVisibility());
        assertEquals(View.GONE, tile(feed, 1).findViewById(R.id.delete_view).getVisibility());
    }

    @Test
    public void anUploadAnsweredWithCode2LogsOut() throws Exception {
        TestEnv.logIn("13911000051");
        // Logging out on the server ends the session the device still holds, so the upload is
        // answered with code 2.
        HttpClient.post(ApiUrls.LOGOUT, null); // the session ends elsewhere
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        addPicture(feed, true, bytes("photo"));
        feed.et_content.setText("text");
        feed.submit.performClick();
        // The code 2 answer clears the stored token and opens LoginActivity with the message,
        // while the form stays open.
        TestEnv.await(() -> AppPrefs.getToken().isEmpty());

        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PersonalTest.assertOpens(LoginActivity.class, login);
        assertEquals("请先登录！", login.getStringExtra("info"));
        assertEquals("", AppPrefs.getToken());
        assertFalse(feed.isFinishing());
    }

    @Test
    public void aPictureThatCannotBeUploadedShowsTheFailure() throws Exception {
        TestEnv.logIn("13911000052");
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        addPicture(feed, true, bytes("photo"));
        // The picture is deleted before submitting, so the upload fails. The failure toast shows,
        // the progress dialog closes and the form stays open.
        new File(feed.imagePaths.get(0)).delete(); // gone from the device before the upload
        feed.et_content.setText("路灯坏了");
        feed.submit.performClick();
        TestEnv.await(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feed.progressUtil.isShowing());
        assertFalse(feed.isFinishing());
    }
}

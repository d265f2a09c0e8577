/*
 * Tests the profile edit screen: its rows, changing the avatar through the gallery or camera and a
 * crop, renaming, binding through LoginTest.wechat and binding a phone. profileShown builds the
 * screen and waits until the member name reaches AppPrefs, so later reads see the server's
 * profile. Robolectric records started intents without delivering results, so each test carries a
 * result back by hand with receiveResult: picker or camera, then the uCrop screen, then the
 * upload. Effects on the server are checked through LoginTest.profile, and the avatar bytes are
 * fetched back with OkHttp.
 */
package net.prinelin.www;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.util.AppPrefs;

import net.prinelin.www.activity.BindPhoneActivity;
import net.prinelin.www.activity.RenameActivity;
import net.prinelin.www.activity.UserEditActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 12 job 2: the profile edit screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        TestEnv.server();
        TestEnv.deviceProcess();
        // Granted once on the application, so every test runs with camera and storage access
        // already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static UserEditActivity profileShown() {
        UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();
        // The text rows read before this point could still hold the values shown before the reply.
        TestEnv.await(() -> !TextUtils.isEmpty(AppPrefs.getMemberName())); // the profile reply has come
        return edit;
    }

    /**
     * Clicks the avatar row, then the given button in the dialog it opens, and takes the
     * for-result intent that button started off the queue.
     */
    static ShadowActivity.IntentForResult pickAvatar(UserEditActivity edit, int button) {
        edit.findViewById(R.id.ll_reset_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(edit).getNextStartedActivityForResult();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the crop screen's image matrix needs real graphics
    public void avatarFromTheGalleryIsCroppedUploadedAndSaved() throws Exception {
        TestEnv.logIn("13911000020");
        UserEditActivity edit = profileShown();
        // The default nickname ends with the number's last four digits: 13911000020 gives 0020.
        assertEquals("用户0020", text(edit, R.id.tv_reset_name));
        assertEquals("13911000020", text(edit, R.id.tv_reset_mobile));

        ShadowActivity.IntentForResult pick = pickAvatar(edit, R.id.btn_gallery);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A solid green 40x30 PNG in a temp file serves as the picture the gallery returns.
        File picture = File.createTempFile("picked", ".png");
        Bitmap green = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.fromFile(picture);
        // The gallery's answer is delivered by hand: RESULT_OK with the file URI as the data.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // The screen must pass on exactly the picked URI as the crop's input.
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // the crop screen loads the picture, and its crop button writes the crop and hands it back
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        GestureCropImageView image = (GestureCropImageView) cropScreen.findViewById(R.id.image_view_crop);
        // The crop button is pressed only once the picture is loaded and the view has finished its
        // layout.
        TestEnv.await(() -> image.getDrawable() != null && !image.isLayoutRequested());
        shadowOf(cropScreen).clickMenuItem(R.id.menu_crop);
        TestEnv.await(cropScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        Intent result = shadowOf(cropScreen).getResultIntent();
        byte[] cropped = Files.readAllBytes(new File(UCrop.getOutput(result).getPath()).toPath());
        Bitmap square = BitmapFactory.decodeByteArray(cropped, 0, cropped.length);
        // The 40x30 picture comes back as a square of the shorter side, 30x30.
        assertEquals("30x30", square.getWidth() + "x" + square.getHeight());
        // Handing the crop result to the profile screen starts the upload; the success toast marks
        // its end.
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, result);
        TestEnv.await(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));

        // The screen sets result code 105 after the avatar change.
        assertEquals(105, shadowOf(edit).getResultCode());
        String avatar = LoginTest.profile().getString("avatar");
        assertEquals(avatar, AppPrefs.getAvatar());
        // The server must serve exactly the cropped bytes at the new avatar URL.
        assertArrayEquals(cropped, new OkHttpClient().newCall(new Request.Builder().url(avatar).build()).execute().body().bytes());
        // the profile screen shows the new avatar
        ImageView shown = edit.findViewById(R.id.iv_avatar);
        // One pixel of the shown bitmap is compared with the cropped square, as the image may be
        // loaded after the toast.
        TestEnv.await(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 5) == square.getPixel(5, 5));
    }

    @Test
    public void avatarFromTheCameraGoesToTheCrop() throws Exception {
        TestEnv.logIn("13911000021");
        UserEditActivity edit = profileShown();
        ShadowActivity.IntentForResult camera = pickAvatar(edit, R.id.btn_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is given a file URI to write into, so its result carries no data and that URI
        // becomes the crop's input.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
    }

    @Test
    public void renameChangesTheNicknameAndRefusesAnEmptyOne() throws Exception {
        TestEnv.logIn("13911000022");
        UserEditActivity edit = profileShown();
        edit.findViewById(R.id.ll_reset_name).performClick();
        ShadowActivity.IntentForResult renameIntent = shadowOf(edit).getNextStartedActivityForResult();
        // The rename screen is built from the very intent the profile screen started, so it opens
        // with the current name filled in.
        RenameActivity rename = Robolectric.buildActivity(RenameActivity.class, renameIntent.intent).setup().get();
        assertEquals("用户0022", rename.inputEditText.getText().toString());

        // A name of spaces only counts as empty and is refused with a toast.
        rename.inputEditText.setText("  ");
        rename.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());

        rename.inputEditText.setText("新名字");
        rename.findViewById(R.id.btn_submit).performClick();
        TestEnv.await(rename::isFinishing);
        // The rename screen's own result code and intent are handed back, which updates the row
        // and sets 105.
        shadowOf(edit).receiveResult(renameIntent.intent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());

        assertEquals("新名字", text(edit, R.id.tv_reset_name));
        assertEquals(105, shadowOf(edit).getResultCode());
        assertEquals("新名字", LoginTest.profile().getString("nickName"));
    }

    @Test
    public void wechatIsBoundThroughTheSignIn() throws Exception {
        TestEnv.logIn("13911000023");
        UserEditActivity edit = profileShown();
        assertEquals("未绑定", text(edit, R.id.tv_reset_wechat));

        // The next sign-in answers with an id that is already tied to another account, so binding
        // fails and the row keeps its text.
        LoginTest.wechat("wx-union-0001"); // somebody else's
        edit.findViewById(R.id.ll_reset_wechat).performClick();
        TestEnv.await(() -> "该微信已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未绑定", text(edit, R.id.tv_reset_wechat));

        LoginTest.wechat("wx-union-1391102");
        edit.findViewById(R.id.ll_reset_wechat).performClick();
        TestEnv.await(() -> "已绑定".equals(text(edit, R.id.tv_reset_wechat)));
        assertEquals(true, LoginTest.profile().getBoolean("isBindWeixin"));
        // Clears the wechat.openid system property so it does not carry into later tests in the
        // same JVM.
        System.clearProperty("wechat.openid");
    }

    @Test
    public void onlyAnEmptyMobileOpensThePhoneBinding() throws Exception {
        TestEnv.logIn("13911000024");
        // Only create() runs here, not the whole setup, so the mobile row is clicked before the
        // profile has filled it.
        UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class).create().get();
        // nothing on the device yet: the row reads 未设置 until the profile arrives
        edit.findViewById(R.id.ll_reset_mobile).performClick();
        ShadowActivity.IntentForResult bind = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(BindPhoneActivity.class.getName(), bind.intent.getComponent().getClassName());

        // The test writes the number itself, in the place the binding screen keeps it.
        AppPrefs.setMobile("13911000025"); // as BindPhoneActivity stores it
        // Result code 105 makes the profile screen read the mobile again from AppPrefs.
        shadowOf(edit).receiveResult(bind.intent, 105, null);
        assertEquals("13911000025", text(edit, R.id.tv_reset_mobile));
        edit.findViewById(R.id.ll_reset_mobile).performClick();
        // With a mobile present the row starts nothing, so the queue is empty.
        assertNull(shadowOf(edit).getNextStartedActivityForResult());

        edit.findViewById(R.id.ll_back).performClick(); // the header's back arrow
        assertTrue(edit.isFinishing());
    }

    @Test
    public void anAvatarThatCannotBeUploadedShowsTheFailure() throws Exception {
        TestEnv.logIn("13911000026");
        UserEditActivity edit = profileShown();
        ShadowActivity.IntentForResult camera = pickAvatar(edit, R.id.btn_camera);
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        // the crop hands back a file that is gone before the upload reads it
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        // The crop hands back a URI to a cache file that does not exist, so the upload cannot read
        // it.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(gone)));
        TestEnv.await(() -> "头像修改失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress dialog must no longer be showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void renameDropsAnEmojiWhereItIsTypedAndKeepsFullWidthPunctuation() {
        // No login is needed: the filter acts on the text field alone.
        RenameActivity rename = Robolectric.buildActivity(RenameActivity.class).setup().get();
        rename.inputEditText.setText("小明");
        rename.inputEditText.setSelection(1);
        // The emoji is inserted at index 1, between the two characters; the field drops it and
        // shows a toast.
        rename.inputEditText.getText().insert(1, "\uD83D\uDE00");
        assertEquals("小明", rename.inputEditText.getText().toString());
        assertEquals("不支持输入表情符号", ShadowToast.getTextOfLatestToast());

        rename.inputEditText.setSelection(2);
        // A full-width exclamation mark is not filtered and stays in the text.
        rename.inputEditText.getText().insert(2, "！");
        assertEquals("小明！", rename.inputEditText.getText().toString());
    }
}

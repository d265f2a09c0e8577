/*
 * Checks the invite-code screen for a logged-in user who reaches it from PersonalActivity. The
 * first test checks that the shown code matches the server's code, that the QR bitmap decodes back
 * to the share link, and that copy and share pass on that code and link. The second test binds
 * friend codes through the bind dialog and waits for the toast each attempt produces. inviteScreen
 * gets there through the real personal screen, promoteInfo reads the server's record for the
 * stored token, and bindCode fills and confirms the dialog.
 */
package net.prinelin.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import app.util.ApiUrls;
import app.util.HttpClient;

import net.prinelin.www.activity.MyInviteCodeActivity;
import net.prinelin.www.activity.PersonalActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 12 job 3: the invite code, its QR image, copy, share and binding a friend's code. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Before
    public void setUp() {
        TestEnv.server();
        TestEnv.deviceProcess();
    }

    static MyInviteCodeActivity inviteScreen(String phone) throws Exception {
        TestEnv.logIn(phone);
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // The subtitle fills only once the profile has loaded, so the invite row is tapped after
        // that.
        TestEnv.await(() -> personal.subtitleView.getText().length() > 0);
        Intent intent = PersonalTest.opened(personal, R.id.ly_invite);
        MyInviteCodeActivity invite = Robolectric.buildActivity(MyInviteCodeActivity.class, intent).setup().get();
        // The code text fills asynchronously, so the screen is returned only once it shows a code.
        TestEnv.await(() -> invite.inviteCodeText.getText().length() > 0);
        return invite;
    }

    static JSONObject promoteInfo() throws Exception {
        // Uses the token left by logIn, so it reads the data of the user who is logged in.
        return new JSONObject(HttpClient.get(ApiUrls.INVITE_CODE)).getJSONObject("data");
    }

    static void bindCode(MyInviteCodeActivity invite, String code) {
        // The action view in the head layout opens the bind dialog, and the latest dialog is that
        // one.
        invite.headLayout.getCaozuoView().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_code)).setText(code);
        dialog.findViewById(R.id.tv_ok).performClick();
    }

    @Test
    public void theCodeItsQrImageCopyAndShare() throws Exception {
        MyInviteCodeActivity invite = inviteScreen("13911000030");
        String code = promoteInfo().getString("code");
        assertEquals(code, invite.inviteCodeText.getText().toString());

        Bitmap qr = ((BitmapDrawable) invite.qrCodeImage.getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied into an int array, the input RGBLuminanceSource
        // needs for ZXing to decode the QR code.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        String uid = String.valueOf(new JSONObject(HttpClient.get(ApiUrls.USER_INFO)).getJSONObject("data").getInt("id"));
        // The link is the share page followed by the user id, then &_inviteCode_= and the code.
        assertEquals(ApiUrls.INVITE_SHARE_PAGE + uid + "&_inviteCode_=" + code, link);
        // Fetching the link must return a page that contains the code.
        assertTrue(HttpClient.get(link).contains(code));

        invite.copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        invite.shareButton.performClick();
        // Item 0 of the share dialog leads to the system chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        // The chooser wraps the actual send intent in EXTRA_INTENT, and its text must end with the
        // link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
    }

    @Test
    public void bindingAFriendsCodeRefusesAnEmptyOwnOrSecondCode() throws Exception {
        MyInviteCodeActivity invite = inviteScreen("13911000031");
        // A lone space counts as empty. The dialog stays open with a prompt toast.
        bindCode(invite, " ");
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        bindCode(invite, invite.inviteCodeText.getText().toString());
        // The refusal of the user's own code arrives asynchronously, so the test waits for its
        // toast.
        TestEnv.await(() -> "不能填写自己的邀请码".equals(ShadowToast.getTextOfLatestToast()));

        bindCode(invite, "AM2002");
        TestEnv.await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the accepted bind, the server's invite record shows inviterId 2 for this user.
        assertEquals(2, promoteInfo().getInt("inviterId"));

        bindCode(invite, "LC3003");
        // A second bind is refused once a code is already bound.
        TestEnv.await(() -> "您已绑定过邀请码".equals(ShadowToast.getTextOfLatestToast()));
    }
}

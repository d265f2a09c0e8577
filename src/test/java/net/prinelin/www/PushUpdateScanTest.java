/*
 * Robolectric tests for push registration and routing of opened notifications, the app's content
 * provider for photos and APKs, the share callback, the update download and install, and the QR
 * scanner, all run against the local test server. setUp reads the server's base URL from TestEnv
 * and calls TestEnv.deviceProcess before it takes the Application. Background results are polled
 * with TestEnv.await, and work posted to the main looper is flushed with
 * shadowOf(Looper.getMainLooper()).idle(). The helpers opened and frame build two test inputs: a
 * broadcast for an opened notification, and a camera preview buffer that carries a QR code.
 */
package net.prinelin.www;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import app.util.ApiUrls;
import app.util.ApkDownloader;
import app.util.AppPrefs;

import net.prinelin.www.activity.FwWebViewActivity;
import net.prinelin.www.activity.MainActivity;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.app.App;
import net.prinelin.www.ddshare.DDShareActivity;
import net.prinelin.www.fragment.DynamicPage;
import net.prinelin.www.service.PushService;
import net.prinelin.www.zxing.camera.open.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Push, the file provider, the DingTalk callback, the APK update and the QR scanner (issue 14). */
@RunWith(RobolectricTestRunner.class)
public class PushUpdateScanTest {
    /**
     * The Robolectric application; its shadow records the activities and services that broadcasts
     * and SDK code start, so tests read them from here.
     */
    Application app;
    /**
     * Root URL of the test server; expected links and extras are built from it so they match what
     * the server hands out.
     */
    String base;

    @Before
    public void setUp() {
        base = TestEnv.server().baseUrl();
        TestEnv.deviceProcess();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void pushRegistrationIsStoredAndSentOnceConnected() throws Exception {
        String phone = "13900000014";
        // Login and the stored agreement come before initSdks; the idle then runs the main-looper
        // work the SDK start posted, after which a device token must be stored.
        TestEnv.logIn(phone);
        AppPrefs.setUserAgree(true);
        App.initSdks();
        shadowOf(Looper.getMainLooper()).idle();

        String token = AppPrefs.getDeviceToken();
        assertFalse(token.isEmpty());
        // The server gets the registration id asynchronously, so the test polls until the id
        // stored for this phone equals the local token.
        TestEnv.await(() -> token.equals(TestEnv.server.registrationId(phone)));
        // The first started service must resolve through the manifest to PushService; its onBind
        // gives no binder.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), app.getPackageManager().resolveService(service, 0).serviceInfo.name);
        assertNull(Robolectric.buildService(PushService.class, service).create().get().onBind(service));
    }

    @Test
    public void openedNotificationOpensMainAndItsArticle() {
        String link = base + "/source/portal/app_show.aspx?id=3";
        // The extra is the JSON payload the receiver parses: news_id names the article, and
        // news_link becomes the url extra with &from=1 appended.
        app.sendBroadcast(opened("{\"news_id\":\"3\",\"news_title\":\"城市新地标亮灯\",\"news_link\":\"" + link + "\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // Started activities come back latest first, so the article is read before MainActivity
        // although one notification starts both.
        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(link + "&from=1", article.getStringExtra("url"));
        assertEquals("3", article.getStringExtra("id"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A news_id of "0" opens only MainActivity; the null afterwards shows no article was
        // queued.
        app.sendBroadcast(opened("{\"news_id\":\"0\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cameraWritesThePhotoThroughTheFileProvider() throws Exception {
        TestEnv.installDeviceCertificate();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 2 of the pager's fragments is DynamicPage, matching the five-tab order checked in
        // StartTest.
        DynamicPage page = (DynamicPage) ((MainActivity.HomePagerAdapter) main.viewPager.getAdapter()).fragments.get(2);
        // The capture request must carry an output Uri from the app's own provider authority
        // rather than a plain file path.
        page.startPhotoCapture();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("net.prinelin.www.MyPhotoProvider", photo.getAuthority());

        // Writing through the content resolver plays the camera's part; the bytes must land in
        // ApiUrls.mediaPath under the Uri's last path segment, which ties the provider's path
        // mapping to that directory.
        try (OutputStream out = app.getContentResolver().openOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        }
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}, Files.readAllBytes(new File(ApiUrls.mediaPath, photo.getLastPathSegment()).toPath()));
    }

    @Test
    public void dingTalkShareReachesDDShareActivity() {
        // The page gets the same url and id extras that an opened article carries.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("url", base + "/source/portal/app_show.aspx?id=3").putExtra("id", "3")).setup().get();
        // Share opens a chooser dialog; clicking item 2 must show the progress dialog until the
        // share's result comes back.
        web.shareLayout.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 钉钉
        assertTrue(web.progressDialog.isShowing());

        // The share returns as an activity start that has to resolve through the manifest to
        // DDShareActivity.
        Intent callback = shadowOf(web).getNextStartedActivity();
        assertEquals(DDShareActivity.class.getName(), app.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
        // Running the callback through setup must finish DDShareActivity at once.
        DDShareActivity dd = Robolectric.buildActivity(DDShareActivity.class, callback).setup().get();
        assertTrue(dd.isFinishing());
        assertFalse(web.progressDialog.isShowing()); // the share's result reached the page
    }

    @Test
    public void acceptedUpdateIsDownloadedAndInstalledThroughTheFileProvider() throws Exception {
        TestEnv.installDeviceCertificate();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The update check runs in the background, so the test waits for the offer dialog before
        // pressing OK.
        TestEnv.await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Pressing OK replaces the offer with a ProgressDialog; the next started activity, the
        // installer intent, marks the end of the download.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestEnv.await(() -> shadowOf(main).peekNextStartedActivity() != null);

        // The download must end at 100 with the dialog closed before install starts.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content Uri from the same provider authority as the camera photo.
        assertEquals("net.prinelin.www.MyPhotoProvider", install.getData().getAuthority());
        // Reading the Uri back through the resolver proves the provider serves the downloaded
        // file; its first zip entry is the manifest, with versionCode 19060, the version the
        // server offers unless a test changes it.
        try (ZipInputStream apk = new ZipInputStream(app.getContentResolver().openInputStream(install.getData()))) {
            assertEquals("AndroidManifest.xml", apk.getNextEntry().getName());
            assertTrue(new String(apk.readAllBytes(), StandardCharsets.UTF_8).contains("versionCode=\"19060\""));
        }
    }

    @Test
    public void anUpdateDownloadAnsweredWithAnErrorIsAFailure() {
        List<String> calls = new ArrayList<>();
        // A path the server has no file for; the listener collects every call it gets.
        ApkDownloader.getInstance().download(base + "/app/missing.apk", app.getExternalCacheDir() + "/Download/",
                new ApkDownloader.DownloadListener() {
                    @Override
                    public void onFailure() {
                        calls.add("failure");
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(String path) {
                        calls.add("success " + path);
                    }
                });
        // The test waits for the first call and then compares the whole list, so an error response
        // must give exactly one onFailure and no onSuccess.
        TestEnv.await(() -> !calls.isEmpty());
        assertEquals(List.of("failure"), calls);
    }

    @Test
    public void scannerOpensAWebLinkAndShowsOtherText() throws Exception {
        // Camera permission is granted before setup so the activity opens the camera whose preview
        // callback the test drives.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Text that is not a web link is only shown in resultView.
        shadowOf(scan.camera).invokePreviewCallback(frame("WIFI:S:guest;T:WPA;P:12345678;;", scan));
        assertEquals("WIFI:S:guest;T:WPA;P:12345678;;", scan.resultView.getText().toString());

        scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // A link on the test server opens FwWebViewActivity with that link as its url and finishes
        // the scanner.
        shadowOf(scan.camera).invokePreviewCallback(frame(base + "/pages/welcome-ad.html", scan));
        Intent page = shadowOf(scan).getNextStartedActivity();
        assertEquals(FwWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(base + "/pages/welcome-ad.html", page.getStringExtra("url"));
        assertTrue(scan.isFinishing());
    }

    /** A push notification the user opened, as JPush hands it to the app. */
    Intent opened(String extra) {
        // The action, the package as category and the package as target make the app's own
        // receiver take the broadcast; the JSON goes in the extra that the receiver reads.
        return new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("cn.jpush.android.EXTRA", extra);
    }

    /** A camera preview frame (YUV, its luminance first) showing the text as a QR code. */
    static byte[] frame(String text, CaptureActivity scan) throws Exception {
        // The buffer uses the preview size CaptureActivity chose, so its layout matches what the
        // preview callback expects.
        int width = scan.previewSize.width, height = scan.previewSize.height;
        // QRCodeWriter scales the code to fill width by height; code.get is true on dark modules.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // YUV 4:2:0 size: width*height luminance bytes followed by half as many chroma bytes left
        // at zero; for 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] yuv = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules become luminance 0 and light ones 255.
                yuv[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return yuv;
    }
}

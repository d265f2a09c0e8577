/*
 * Robolectric tests of the article screen WebViewActivity and the screens it opens. They cover
 * likes, favourites, comments, sharing and event sign-up against the server from TestEnv, the
 * image gallery and video player, the page's JavaScript bridges, link handling and the comment
 * list. Server state is read back through HttpClient and ApiUrls to check what the app sent. Small
 * helpers build the article Intent, compare background drawables by resource id, read the last
 * JavaScript the page evaluated and wait for toasts. Several tests log in as seeded users, so
 * their results depend on the server's seed data.
 */
package net.prinelin.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import app.util.ApiUrls;
import app.util.AppPrefs;
import app.util.HttpClient;

import net.prinelin.www.activity.BindPhoneActivity;
import net.prinelin.www.activity.ImageDetailActivity;
import net.prinelin.www.activity.LoginActivity;
import net.prinelin.www.activity.NewsCommentListActivity;
import net.prinelin.www.activity.PlayVideoActivity;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.bean.NewsDetailBean;
import net.prinelin.www.bean.WebViewJsInterface;
import net.prinelin.www.ddshare.DDShareActivity;

import okhttp3.FormBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The article page (issue 9): WebViewActivity and what opens from it, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /**
     * Runs before each test, ahead of any article() call, which reads TestEnv.server.baseUrl().
     */
    @Before
    public void setUp() {
        TestEnv.server();
        TestEnv.deviceProcess();
    }

    /**
     * Builds the Intent for an article by id; for "2" the url ends in
     * /source/portal/app_show.aspx?id=2&from=1, with channel 601.
     */
    static Intent article(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("id", id).putExtra("title", "t")
                .putExtra("url", TestEnv.server.baseUrl() + "/source/portal/app_show.aspx?id=" + id + "&from=1")
                .putExtra("channelId", "601").putExtra("channelName", "推荐");
    }

    static WebViewActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume to visible, so its views
        // exist when this returns.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    static int background(View view) {
        // Gives the drawable resource the background was created from, so icon states are checked
        // by resource id rather than by pixels.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static void awaitToast(String text) {
        TestEnv.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** How many comments the server holds for the article. */
    static int comments(String id) {
        // Counts occurrences of the "content" key in the comments JSON: n occurrences split the
        // text into n+1 pieces, so two comments give 3 pieces and a count of 2, and none gives one
        // piece and 0.
        return HttpClient.get(ApiUrls.ARTICLES + id + "/comments").split("\"content\"").length - 1;
    }

    @Test
    public void readLikeAndFavourite() throws Exception {
        TestEnv.logIn("13800000001");
        // Set before the page opens; checked below as the WebView's text zoom.
        AppPrefs.setTextSize(120);
        // The expected like count is read from the server first, so the checks do not depend on a
        // fixed seed value.
        String likes = String.valueOf(new Gson().fromJson(HttpClient.get(ApiUrls.NEWS_DETAIL + "1"), NewsDetailBean.class).data.likesCount);
        WebViewActivity page = open(article("1"));
        // user 1 has liked article 1 and not kept it (seed)
        TestEnv.await(() -> text(page.likesCountView).equals(likes) && text(page.commentCountView).equals(comments("1") + "")
                && background(page.likeImageView) == R.drawable.icon_like_on);
        // The WebView loads the url from the Intent.
        assertEquals(page.url, shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(120, page.webView.getSettings().getTextZoom());
        assertEquals(R.drawable.icon_favorite_off, background(page.favoriteImageView));

        page.favoriteImageView.performClick();
        TestEnv.await(() -> background(page.favoriteImageView) == R.drawable.icon_favorite_on);
        // The type 2 list now holds the article; the trailing comma keeps an id such as 10 or 12
        // from matching.
        assertTrue(HttpClient.get(ApiUrls.ARTICLE_ACTION + "?type=2&article_id=1").contains("\"id\":1,"));
        page.likeImageView.performClick();
        TestEnv.await(() -> background(page.likeImageView) == R.drawable.icon_like_off);
        // Unliking lowers the shown count by one, for example from 5 to 4.
        assertEquals(Integer.parseInt(likes) - 1 + "", text(page.likesCountView));
        // and back
        page.favoriteImageView.performClick();
        TestEnv.await(() -> background(page.favoriteImageView) == R.drawable.icon_favorite_off);
        page.likeImageView.performClick();
        TestEnv.await(() -> background(page.likeImageView) == R.drawable.icon_like_on);
        assertEquals(likes, text(page.likesCountView));
        // After the second round, both icons, the count and the server list are back as they
        // started.
        assertFalse(HttpClient.get(ApiUrls.ARTICLE_ACTION + "?type=2&article_id=1").contains("\"id\":1,"));
    }

    @Test
    public void withoutLoginThePageSendsToLogin() {
        WebViewActivity page = open(article("1"));
        // Starts LoginActivity straight away from the page itself, with no wait.
        page.writeCommentLayout.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // the like goes to the server, which refuses it; the app then opens the login
        page.likeImageView.performClick();
        // This login is started from the application context, so the test watches the
        // application's shadow, not the page's.
        TestEnv.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The refused like leaves the shown count unchanged.
        assertEquals("2", text(page.likesCountView));
    }

    @Test
    public void comment() throws Exception {
        TestEnv.logIn("13800000002");
        int before = comments("2");
        WebViewActivity page = open(article("2"));
        TestEnv.await(() -> text(page.commentCountView).equals(before + ""));
        page.writeCommentLayout.performClick();
        page.commentEditText.setText("希望早点开到我们这里");
        // Ten characters typed, against a limit of 800.
        assertEquals("10/800", text(page.wordCountView));
        page.submitView.performClick();
        // A successful post raises the shown count by one; the input is then cleared and a points
        // toast follows.
        TestEnv.await(() -> text(page.commentCountView).equals(before + 1 + ""));
        assertEquals("", text(page.commentEditText));
        awaitToast("积分加 2");
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        TestEnv.logIn("13800000002");
        int before = comments("2");
        WebViewActivity page = open(article("2"));
        // Input made only of spaces counts as empty.
        page.commentEditText.setText("   ");
        page.submitView.performClick();
        // Refused at once with no wait: a toast is shown, the submit button stays enabled and
        // nothing reaches the server.
        assertEquals("说点什么吧...", ShadowToast.getTextOfLatestToast());
        assertTrue(page.submitView.isEnabled());
        assertEquals(before, comments("2"));
    }

    @Test
    public void share() throws Exception {
        TestEnv.logIn("13800000002");
        WebViewActivity page = open(article("3"));
        page.shareLayout.performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The share board lists three targets; item 0 shares through the system chooser.
        assertEquals(3, board.getListView().getCount());
        shadowOf(board).clickOnItem(0);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND Intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(page.url));
        awaitToast("积分加 2");

        page.shareLayout.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // DingTalk answers by starting the app's DDShareActivity, which reports the result
        Intent callback = shadowOf(page).getNextStartedActivity();
        assertEquals(DDShareActivity.class.getName(), callback.getComponent().getClassName());
        // The progress dialog stays up until DDShareActivity runs with the callback Intent, and
        // running it closes the dialog.
        assertTrue(page.progressDialog.isShowing());
        Robolectric.buildActivity(DDShareActivity.class, callback).setup();
        assertFalse(page.progressDialog.isShowing());
    }

    /** User 3 starts not signed up for the event (other tests sign up for it too). */
    static void cancelSignUp(int id) {
        // Cancels the sign-up with a PUT of a form that carries activity_id.
        HttpClient.putParams(ApiUrls.CANCEL_SIGN_UP, new FormBody.Builder().add("activity_id", id + "").build());
    }

    @Test
    public void eventSignUp() throws Exception {
        // The activity extra opens the page as an event, which hides the comment bar; signing up
        // without login opens LoginActivity.
        WebViewActivity page = open(article("19").putExtra("activity", true));
        assertEquals(View.GONE, page.commentBar.getVisibility());
        page.signUpButton.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        TestEnv.logIn("13800000003");
        // Cancelling first gives a known starting state whatever order the tests run in.
        cancelSignUp(19);
        Button button = open(article("19").putExtra("activity", true)).signUpButton;
        // The button becomes enabled once the sign-up state has loaded.
        TestEnv.await(() -> button.isEnabled());
        assertEquals("报   名", text(button));
        button.performClick();
        TestEnv.await(() -> text(button).equals("已报名"));
        // Once signed up, the button stays disabled.
        assertFalse(button.isEnabled());
        // the state read shows it on the next visit
        Button again = open(article("19").putExtra("activity", true)).signUpButton;
        TestEnv.await(() -> text(again).equals("已报名"));
        assertFalse(again.isEnabled());
    }

    @Test
    public void gallerySaveAndResult() throws Exception {
        TestEnv.fileDownloadService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<String> imgs = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            // Three image URLs at positions 0 to 2, all on the test server.
            imgs.add(TestEnv.server.baseUrl() + "/img/a4-" + i + ".png");
        }
        ImageDetailActivity gallery = Robolectric.buildActivity(ImageDetailActivity.class,
                new Intent().putExtra("pos", 0).putStringArrayListExtra("imgs", imgs)).setup().get();
        // Jumps from 0 straight to 2, so page 1 is not among the viewed URLs.
        gallery.viewPager.setCurrentItem(2);
        // The last child is long-pressed as the current page; btn_choose in the dialog that opens
        // saves the image.
        gallery.viewPager.getChildAt(gallery.viewPager.getChildCount() - 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose).performClick();
        awaitToast("图片已保存");
        gallery.onBackPressed();
        // Back returns result code 189 with the viewed URLs, in the order visited, and the saved
        // ones.
        assertEquals(189, shadowOf(gallery).getResultCode());
        assertEquals(List.of(imgs.get(0), imgs.get(2)), shadowOf(gallery).getResultIntent().getStringArrayListExtra("viewed"));
        assertEquals(List.of(imgs.get(2)), shadowOf(gallery).getResultIntent().getStringArrayListExtra("saved"));
    }

    @Test
    public void videoPlaysAndSaves() throws Exception {
        TestEnv.fileDownloadService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String path = TestEnv.server.baseUrl() + "/media/sample.mp4";
        PlayVideoActivity video = Robolectric.buildActivity(PlayVideoActivity.class, new Intent().putExtra("path", path)).setup().get();
        // The player is given the path from the Intent.
        assertEquals(path, video.videoPlayer.getCurrentUrl());
        video.videoPlayer.thumbImageView.performLongClick();
        // The long press opens a sheet whose btn_content_1 saves the video.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_content_1).performClick();
        awaitToast("视频已保存");
    }

    static String lastJs(WebViewActivity page) {
        // The bridges answer the page by evaluating javascript:callback(json), so tests compare
        // this string.
        return shadowOf(page.webView).getLastEvaluatedJavascript();
    }

    static WebViewJsInterface bridge(WebViewActivity page) {
        // The bridge object registered on the WebView under the name JsInterface.
        return (WebViewJsInterface) shadowOf(page.webView).getJavascriptInterface("JsInterface");
    }

    /** The device gets a fix at 28.0, 120.6 from the provider. */
    static void arrive(LocationManager manager, String provider) {
        Location here = new Location(provider);
        here.setLatitude(28.0);
        here.setLongitude(120.6);
        // In bridgeLocates the location arrives before the call and the answer is checked at once,
        // without idling the looper.
        shadowOf(manager).simulateLocation(here);
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void bridgeLoginAndBindPhone() throws Exception {
        WebViewActivity page = open(article("1"));
        WebViewJsInterface bridge = bridge(page);
        // A set device id lets the reply be matched exactly.
        Settings.Secure.putString(page.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        bridge.getDeviceInfo("device");
        // The reply must carry that id, os android, and a signature of 64 word characters.
        assertTrue(lastJs(page).matches("javascript:device\\(\\{\"deviceNo\":\"9774d56d682e549c\",\"os\":\"android\",.*\"signature\":\"\\w{64}\".*\\}\\)"));
        bridge.getUserToken("cb");
        // Before login, the token is JSON null.
        assertEquals("javascript:cb({\"token\":null})", lastJs(page));
        bridge.showLogin("cb");
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Login is started for a result with request code 107.
        assertEquals(107, login.requestCode);
        // LoginActivity logs in and says so: the page gets the token and the article's states load
        TestEnv.logIn("13800000001");
        // The broadcast action "login" makes the page send the token to the pending callback;
        // idling the main looper delivers the broadcast.
        page.sendBroadcast(new Intent("login"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:cb({\"token\":\"" + AppPrefs.getToken() + "\"})", lastJs(page));
        TestEnv.await(() -> background(page.likeImageView) == R.drawable.icon_like_on);

        // An empty mobile makes showBindMobile open BindPhoneActivity.
        AppPrefs.setMobile("");
        bridge.showBindMobile("bind");
        ShadowActivity.IntentForResult bind = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(BindPhoneActivity.class.getName(), bind.intent.getComponent().getClassName());
        AppPrefs.setMobile("13800000001");
        // Result code 105 arrives with no data; the reply reads the mobile from AppPrefs, which
        // was set just before.
        shadowOf(page).receiveResult(bind.intent, 105, null);
        assertEquals("javascript:bind({\"mobile\":\"13800000001\"})", lastJs(page));
    }

    @Test
    public void bridgePicksImagesAndShowsSlides() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewActivity page = open(article("4"));
        WebViewJsInterface bridge = bridge(page);
        bridge.selectImages("{\"count\":2}", "cb");
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        // Image picking starts for a result with request code 106.
        assertEquals(106, pick.requestCode);
        File file = new File(page.getCacheDir(), "a.png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> picked = new ArrayList<>(List.of(file.getPath()));
        // The picker returns file paths under selectItems.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", picked));
        // Each picked file comes back as a base64 data URI; the bytes 1, 2, 3 written above encode
        // as AQID.
        assertEquals("javascript:cb({\"urls\":[\"data:image/png;base64,AQID\"]})", lastJs(page));

        bridge.showSlides("{\"imageUrls\":[\"u0\",\"u1\"],\"current\":1}", "slides");
        ShadowActivity.IntentForResult slides = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ImageDetailActivity.class.getName(), slides.intent.getComponent().getClassName());
        // current 1 becomes the gallery's start position pos.
        assertEquals(1, slides.intent.getIntExtra("pos", 0));
        shadowOf(page).receiveResult(slides.intent, 189, new Intent().putStringArrayListExtra("viewed", new ArrayList<>(List.of("u1", "u0")))
                .putStringArrayListExtra("saved", new ArrayList<>(List.of("u0"))));
        // Result code 189 passes viewed and saved back as given, in the same order.
        assertEquals("javascript:slides({\"viewed\":[\"u1\",\"u0\"],\"saved\":[\"u0\"]})", lastJs(page));
    }

    @Test
    public void bridgeRecordsVoice() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        WebViewActivity page = open(article("4"));
        bridge(page).inputVoice("cb");
        Dialog sheet = ShadowDialog.getLatestDialog();
        View record = sheet.findViewById(R.id.record_button);
        // Press, hold for two seconds of looper time, then release; MotionEvent.obtain takes
        // downTime, eventTime, action, x, y and metaState.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        View send = sheet.findViewById(R.id.send_record_view);
        // The send view appears after release.
        assertEquals(View.VISIBLE, send.getVisibility());
        // Three known bytes are written to the recording file so the reply's audio/mp4 data URI
        // can be checked.
        Files.write(new File(page.recordUri.getPath()).toPath(), new byte[]{1, 2, 3});
        send.performClick();
        assertEquals("javascript:cb({\"url\":\"data:audio/mp4;base64,AQID\"})", lastJs(page));
    }

    @Test
    public void bridgeLocates() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WebViewActivity page = open(article("4"));
        LocationManager manager = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network provider is on and already has a location before the bridge asks.
        arrive(manager, LocationManager.NETWORK_PROVIDER);
        bridge(page).getLocation("cb");
        assertEquals("javascript:cb({\"lat\":\"28.0\",\"lon\":\"120.6\"})", lastJs(page));
    }

    @Test
    public void bridgeLocatesAgain() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WebViewActivity page = open(article("4"));
        LocationManager manager = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        for (String cb : new String[]{"cb", "again"}) {
            // Clearing the last known location makes each round wait for a new one after the call;
            // idle then delivers it to the pending request.
            shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
            bridge(page).getLocation(cb);
            arrive(manager, LocationManager.NETWORK_PROVIDER);
            shadowOf(Looper.getMainLooper()).idle();
            // Both rounds must be answered, each under its own callback name.
            assertEquals("javascript:" + cb + "({\"lat\":\"28.0\",\"lon\":\"120.6\"})", lastJs(page));
        }
    }

    @Test
    public void bridgeLocatesByGpsAloneOrAnswersWithNone() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WebViewActivity page = open(article("4"));
        LocationManager manager = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        // Network is off and GPS is on, so the answer must come from the GPS location.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        bridge(page).getLocation("cb");
        arrive(manager, LocationManager.GPS_PROVIDER);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:cb({\"lat\":\"28.0\",\"lon\":\"120.6\"})", lastJs(page));

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        // With GPS and passive also off, the bridge still answers the callback; only the call
        // prefix is checked, not the payload.
        bridge(page).getLocation("none");
        assertTrue(lastJs(page).startsWith("javascript:none("));
    }

    @Test
    public void bridgeShares() throws Exception {
        TestEnv.logIn("13800000002");
        WebViewActivity page = open(article("4"));
        WebViewJsInterface bridge = bridge(page);
        bridge.setShareInfo("{\"target\":\"QQ\"}", "cb");
        // A target the bridge does not handle is answered with "not supported".
        assertEquals("javascript:cb({\"result\":\"not supported\"})", lastJs(page));
        bridge.setShareInfo("{\"title\":\"花海\",\"mediaUrl\":\"http://pages.example/flowers\",\"target\":\"AppMessage\"}", "cb");
        // AppMessage is accepted, and the share button then uses what the page set.
        assertEquals("javascript:cb({\"result\":\"success\"})", lastJs(page));
        // the share button now shares what the page set, to the platform it named
        page.shareLayout.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a newline, then the media URL.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("花海\nhttp://pages.example/flowers"));

        bridge.shareTo("{\"title\":\"花海\",\"mediaUrl\":\"http://pages.example/flowers\",\"target\":\"Timeline\"}", "shared");
        assertEquals("javascript:shared({\"result\":\"success\"})", lastJs(page));
        // shareTo shares at once; for Timeline, the started Intent's title names the platform.
        assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra(Intent.EXTRA_TITLE).contains("微信朋友圈"));
    }

    @Test
    public void pageOwnBridge() {
        WebViewActivity page = open(article("4"));
        // local_obj is the activity itself, registered on its own WebView.
        WebViewActivity own = (WebViewActivity) shadowOf(page.webView).getJavascriptInterface("local_obj");
        own.openWeb("外链", "http://pages.example/a");
        Intent web = shadowOf(page).getNextStartedActivity();
        // openWeb starts a page for the given URL.
        assertEquals("http://pages.example/a", web.getStringExtra("url"));
        own.download("http://pages.example/app.apk");
        // download starts an Intent whose data is the file URL.
        assertEquals(Uri.parse("http://pages.example/app.apk"), shadowOf(page).getNextStartedActivity().getData());
    }

    static WebResourceRequest link(String url) {
        // A main-frame GET with a user gesture and no headers, enough for
        // shouldOverrideUrlLoading.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void outsideLinkOpensWithoutTheBridges() {
        WebViewActivity page = open(article("4"));
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, link("http://pages.example/b"));
        // The page keeps its own url, and a new WebViewActivity is started for the link.
        assertEquals(page.url, shadowOf(page.webView).getLastLoadedUrl());
        WebViewActivity outside = open(shadowOf(page).getNextStartedActivity());
        assertEquals("http://pages.example/b", shadowOf(outside.webView).getLastLoadedUrl());
        // The new page has neither bridge registered.
        assertNull(shadowOf(outside.webView).getJavascriptInterface("JsInterface"));
        assertNull(shadowOf(outside.webView).getJavascriptInterface("local_obj"));
    }

    @Test
    public void chooserIsAnsweredWhenThePermissionDialogIsClosed() {
        WebViewActivity page = open(article("4"));
        // Starts as an empty array, so a null afterwards shows the callback ran.
        Uri[][] chosen = {new Uri[0]};
        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, value -> chosen[0] = value,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
        // Closing the permission dialog must answer the file chooser with null.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close_update).performClick();
        assertNull(chosen[0]);
    }

    @Test
    public void articleLinkWithoutItsLinkOpensNothing() {
        WebViewActivity page = open(article("4"));
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, link("prinelin://article?news_id=3"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void commentListLike() throws Exception {
        TestEnv.logIn("13800000003");
        NewsCommentListActivity list = Robolectric.buildActivity(NewsCommentListActivity.class,
                new Intent().putExtra("articleId", "1")).setup().get();
        // Waits until the list holds every comment the server has for the article.
        TestEnv.await(() -> list.commentAdapter.getCount() == comments("1"));
        // user 1's comment, liked once (by user 2), not by user 3
        int position = list.commentAdapter.getAllData().stream().map(c -> c.content).collect(Collectors.toList()).indexOf("已经去过了，推荐！");
        RecyclerView recycler = ((EasyRecyclerView) list.findViewById(R.id.recyclerView)).getRecyclerView();
        // The holder is looked up again on each call, so each check sees the one currently bound
        // at that position.
        Supplier<NewsCommentListActivity.CommentViewHolder> row = () ->
                (NewsCommentListActivity.CommentViewHolder) recycler.findViewHolderForAdapterPosition(position);
        assertEquals("1", text(row.get().likeCountText));
        row.get().itemView.findViewById(R.id.ll_like).performClick();
        // The count goes from 1 to 2 and the icon switches to the liked drawable.
        TestEnv.await(() -> text(row.get().likeCountText).equals("2") && background(row.get().likeIcon) == R.drawable.icon_dianzan_yes);
        // The server's copy agrees: likeCount 2 and isLiked true for user 3.
        assertTrue(HttpClient.get(ApiUrls.ARTICLES + "1/comments").contains("\"content\":\"已经去过了，推荐！\",\"likeCount\":2,\"isLiked\":true"));
    }
}

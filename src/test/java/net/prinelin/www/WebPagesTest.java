package net.prinelin.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.FragmentPagerAdapter;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.ApiUrls;
import app.util.AppPrefs;
import app.util.HttpClient;

import net.prinelin.www.activity.ActivityWebViewActivity;
import net.prinelin.www.activity.BindPhoneActivity;
import net.prinelin.www.activity.FwWebViewActivity;
import net.prinelin.www.activity.GovernmentActivity;
import net.prinelin.www.activity.LoginActivity;
import net.prinelin.www.activity.MainActivity;
import net.prinelin.www.activity.SetWebViewActivity;
import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.bean.MarketWebViewJsInterface;
import net.prinelin.www.bean.WebViewJsInterface;
import net.prinelin.www.fragment.BmPage;
import net.prinelin.www.fragment.MarketWebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The other web screens and the points market tab (issue 10), on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Before
    public void setUp() {
        // Runs before anything touches ApiUrls, because the server's address is put in api.base
        // when it first starts, and ApiUrls reads that property when it loads.
        TestEnv.server();
        // Resets the process and storage state the app keeps in static fields, so no player or
        // storage root is left from the previous test.
        TestEnv.deviceProcess();
    }

    /** The event list's item for the article, put as ActivityFragment puts it. */
    static ActivityWebViewActivity event(int id) {
        // Fetches the live event list for class 610 from the server and parses it as the app does,
        // so the item's fields match what ActivityFragment would hold.
        ArticleListBean list = new Gson().fromJson(HttpClient.get(ApiUrls.ARTICLE_LIST + "?classId=610"), ArticleListBean.class);
        // get() throws NoSuchElementException when the server's list has no item with this id,
        // which ends the test at once.
        ArticleListBean.DataBean item = list.data.stream().filter(a -> a.id == id).findFirst().get();
        // The `+ ""` turns whatever item.url holds into a String, so a null url would arrive as
        // the text "null".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWebViewActivity.class)
                .putExtra("title", item.title).putExtra("url", item.url + "").putExtra("activity", item.activityInfo);
        // setup() takes the activity through create, start and resume, so its views are filled
        // before any assertion.
        return Robolectric.buildActivity(ActivityWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void eventPageSignUp() throws Exception {
        TestEnv.logIn("13800000003");
        // The server keeps sign-ups across tests, so event 19 is cleared for this user before the
        // page is built and its button state checked.
        ArticleTest.cancelSignUp(19);
        ActivityWebViewActivity page = event(19);
        assertEquals("活动：周末江滨健步走", page.titleView.getText().toString());
        assertEquals("市体育局", page.organizerView.getText().toString());
        assertEquals("江滨公园东门", page.addressView.getText().toString());
        assertEquals("2030-06-01 08:00", page.beginTimeView.getText().toString());
        assertEquals("2030-05-30 18:00", page.signUpEndView.getText().toString());
        // The button is only checked once it is enabled, which happens on the app's background
        // work. await keeps the main looper running for up to 15 seconds.
        TestEnv.await(() -> page.signUpButton.isEnabled());
        assertEquals("我要报名", page.signUpButton.getText().toString());
        page.signUpButton.performClick();
        TestEnv.await(() -> page.signUpButton.getText().toString().equals("已报名"));
        // Confirms the sign-up reached the server, not just the button text.
        assertTrue(HttpClient.get(ApiUrls.JOIN_ACTIVITY + "?activity_id=19").contains("\"activity_id\":19"));
    }

    @Test
    public void eventPageRefusals() throws Exception {
        ActivityWebViewActivity page = event(20);
        page.signUpButton.performClick();
        // Clicking while logged out sends the user to LoginActivity instead of calling the server.
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        TestEnv.logIn("13800000003");
        page.signUpButton.performClick();
        // After logging in, event 20 is refused by the server. The refusal shows only as a toast,
        // and the button keeps its text.
        TestEnv.await(() -> "活动已结束".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("我要报名", page.signUpButton.getText().toString());
    }

    @Test
    public void eventPageTokenOverHttpsOnly() {
        // A token is set directly, so the injection can be checked without a server login.
        AppPrefs.setToken("t3");
        ActivityWebViewActivity page = Robolectric.buildActivity(ActivityWebViewActivity.class,
                new Intent().putExtra("url", TestEnv.server.baseUrl() + "/pages/services.html")).setup().get();
        // A plain http page gets nothing evaluated, so the token is not passed to it.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, "http://webapp.example/event");
        assertNull(shadowOf(page.webView).getLastEvaluatedJavascript());
        // The same page over https receives appLogin with the stored token.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, "https://webapp.example/event");
        assertEquals("javascript:AppInterface.appLogin('t3')", shadowOf(page.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void plainPages() throws Exception {
        Intent intent = new Intent().putExtra("title", "用户服务协议").putExtra("url", ApiUrls.USER_AGREEMENT);
        SetWebViewActivity set = Robolectric.buildActivity(SetWebViewActivity.class, intent).setup().get();
        assertEquals("用户服务协议", set.titleView.getText().toString());
        assertEquals(ApiUrls.USER_AGREEMENT, shadowOf(set.webView).getLastLoadedUrl());
        // Starting the page and reporting progress 40 shows the bar at 40. Finishing it hides the
        // bar again.
        shadowOf(set.webView).getWebViewClient().onPageStarted(set.webView, ApiUrls.USER_AGREEMENT, null);
        shadowOf(set.webView).getWebChromeClient().onProgressChanged(set.webView, 40);
        assertEquals(View.VISIBLE, set.progressBar.getVisibility());
        assertEquals(40, set.progressBar.getProgress());
        shadowOf(set.webView).getWebViewClient().onPageFinished(set.webView, ApiUrls.USER_AGREEMENT);
        assertEquals(View.GONE, set.progressBar.getVisibility());
        // While the WebView can go back, the back button goes back in the page; once it can't, the
        // container click finishes the screen.
        shadowOf(set.webView).setCanGoBack(true);
        set.backButton.performClick();
        assertEquals(1, shadowOf(set.webView).getGoBackInvocations());
        shadowOf(set.webView).setCanGoBack(false);
        set.backContainer.performClick();
        assertTrue(set.isFinishing());

        // a title over 16 characters is cut
        String url = TestEnv.server.baseUrl() + "/pages/services.html";
        // This title has 18 characters: the first 16 are kept and "..." is added.
        FwWebViewActivity fw = Robolectric.buildActivity(FwWebViewActivity.class,
                new Intent().putExtra("title", "政务服务便民生活一站办理网上办事大厅").putExtra("url", url)).setup().get();
        assertEquals("政务服务便民生活一站办理网上办事...", fw.titleView.getText().toString());
        assertEquals(url, shadowOf(fw.webView).getLastLoadedUrl());
        // a login made meanwhile refreshes the profile the app keeps
        TestEnv.logIn("13800000003");
        // The "login" broadcast makes the page reload the member profile in the background. The
        // await waits for the name from the server to land in AppPrefs.
        fw.sendBroadcast(new Intent("login"));
        TestEnv.await(() -> "鹿城发布".equals(AppPrefs.getMemberName()));
        fw.backButton.performClick();
        assertTrue(fw.isFinishing());
    }

    @Test
    public void governmentPage() throws Exception {
        String url = TestEnv.server.baseUrl() + "/pages/petition.html";
        GovernmentActivity page = Robolectric.buildActivity(GovernmentActivity.class, new Intent().putExtra("url", url)).setup().get();
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        // The page exposes its bridge to JavaScript under the name JsInterface. The page's calls
        // are made on that object directly.
        WebViewJsInterface bridge = (WebViewJsInterface) shadowOf(page.webView).getJavascriptInterface("JsInterface");
        // showLogin takes the name of a JavaScript callback, here "cb". It starts LoginActivity
        // for a result.
        bridge.showLogin("cb");
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        TestEnv.logIn("13800000001");
        page.sendBroadcast(new Intent("login"));
        // The login broadcast is answered on the main looper, and idle() runs it. cb then receives
        // the token as JSON.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:cb({\"token\":\"" + AppPrefs.getToken() + "\"})", shadowOf(page.webView).getLastEvaluatedJavascript());
        // the political binding info is loaded and kept
        TestEnv.await(() -> "13800000001".equals(AppPrefs.getMobile()));

        // With the stored mobile cleared, a bind screen that ends with code 105 and no data
        // reports a null mobile to the bind callback.
        AppPrefs.setMobile("");
        bridge.showBindMobile("bind");
        ShadowActivity.IntentForResult bind = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(BindPhoneActivity.class.getName(), bind.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(bind.intent, 105, null);
        assertEquals("javascript:bind({\"mobile\":null})", shadowOf(page.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void governmentFileChooser() {
        // The storage permission is granted before the screen is built. The file chooser's
        // GET_CONTENT intent is then the next activity started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GovernmentActivity page = Robolectric.buildActivity(GovernmentActivity.class,
                new Intent().putExtra("url", TestEnv.server.baseUrl() + "/pages/petition.html")).setup().get();
        // A one-slot array lets the lambda hand back what the chooser delivers.
        Uri[][] chosen = new Uri[1][];
        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, value -> chosen[0] = value, null);
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // An OK result carrying one Uri is passed to the callback as a one-element array.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, chosen[0][0]);
    }

    @Test
    public void governmentPageVideoSharesAndSlides() {
        String url = TestEnv.server.baseUrl() + "/pages/petition.html";
        GovernmentActivity page = Robolectric.buildActivity(GovernmentActivity.class, new Intent().putExtra("url", url)).setup().get();
        View video = new View(page);
        // A custom view is put into the fullscreen container and shown there. Hiding it removes
        // the view and hides the container.
        shadowOf(page.webView).getWebChromeClient().onShowCustomView(video, null);
        assertEquals(View.VISIBLE, page.fullscreenContainer.getVisibility());
        assertEquals(video, page.fullscreenContainer.getChildAt(0));
        shadowOf(page.webView).getWebChromeClient().onHideCustomView();
        assertEquals(View.GONE, page.fullscreenContainer.getVisibility());
        assertEquals(0, page.fullscreenContainer.getChildCount());

        String[][] links = {{"wx", "微信"}, {"circle", "微信朋友圈"}, {"dx", "短信"}, {"QQ", "QQ"}, {"dingding", "钉钉"}};
        for (String[] link : links) {
            shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "toshare://" + link[0]);
            Intent chooser = shadowOf(page).getNextStartedActivity();
            // For the "dingding" key, the app's callback screen is started before the chooser.
            // That intent is checked and skipped first.
            if (link[0].equals("dingding")) {
                // DingTalk answers through the app's callback screen, started after the chooser
                assertTrue(chooser.getComponent().getClassName().endsWith("ddshare.DDShareActivity"));
                chooser = shadowOf(page).getNextStartedActivity();
            }
            assertEquals("分享到" + link[1], chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // Every share sends the page's own URL in the text.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
        }

        WebViewJsInterface bridge = (WebViewJsInterface) shadowOf(page.webView).getJavascriptInterface("JsInterface");
        // current 1 in the JSON becomes the pos extra of the slide screen.
        bridge.showSlides("{\"imageUrls\":[\"u0\",\"u1\"],\"current\":1}", "slides");
        ShadowActivity.IntentForResult slides = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1, slides.intent.getIntExtra("pos", 0));
        // Result code 189 with viewed and saved lists is sent back to the "slides" callback as one
        // JSON object.
        shadowOf(page).receiveResult(slides.intent, 189, new Intent().putStringArrayListExtra("viewed", new ArrayList<>(List.of("u1")))
                .putStringArrayListExtra("saved", new ArrayList<>(List.of("u1"))));
        assertEquals("javascript:slides({\"viewed\":[\"u1\"],\"saved\":[\"u1\"]})", shadowOf(page.webView).getLastEvaluatedJavascript());
    }

    /**
     * Opens the market tab the way a user would and returns its fragment for the tests below.
     */
    static MarketWebFragment market() throws Exception {
        // The certificate must be in place before MainActivity is built, since the package's
        // signature is read from the package info it changes.
        TestEnv.installDeviceCertificate();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the tab and idling lets the pager put the market fragment in place. The
        // fragment sits at index 3 of the adapter.
        main.findViewById(R.id.tab_market).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MarketWebFragment) ((FragmentPagerAdapter) main.viewPager.getAdapter()).getItem(3);
    }

    @Test
    public void marketPage() throws Exception {
        TestEnv.logIn("13800000002");
        MarketWebFragment market = market();
        WebView webView = market.webView;
        assertEquals(ApiUrls.marketUrl, shadowOf(webView).getLastLoadedUrl());
        // pages of the app's hosts get the stored scripts and then the login
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://m.integral.city-portal.example/goods", null);
        assertEquals("javascript:AppInterface.appLogin('" + AppPrefs.getToken() + "')", shadowOf(webView).getLastEvaluatedJavascript());
        // links open in FwWebViewActivity
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://m.integral.city-portal.example/goods/3"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
        Intent link = shadowOf(market.getActivity()).getNextStartedActivity();
        assertEquals(FwWebViewActivity.class.getName(), link.getComponent().getClassName());
    }

    /**
     * The last script the market WebView evaluated is the main thing checked after each bridge
     * call.
     */
    static String lastJs(MarketWebFragment market) {
        return shadowOf(market.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void marketBridgeLoginAndShare() throws Exception {
        MarketWebFragment market = market();
        MarketWebViewJsInterface bridge = (MarketWebViewJsInterface) shadowOf(market.webView).getJavascriptInterface("JsInterface");
        bridge.showLogin("cb");
        ShadowActivity.IntentForResult login = shadowOf(market.getActivity()).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // LoginActivity finishes with 111 after logging in; the result reaches the tab through MainActivity
        TestEnv.logIn("13800000002");
        // Result code 111 is what LoginActivity ends with after a login. MainActivity passes it on
        // to the tab, which answers cb with the token.
        shadowOf(market.getActivity()).receiveResult(login.intent, 111, null);
        assertEquals("javascript:cb({\"token\":\"" + AppPrefs.getToken() + "\"})", lastJs(market));

        // A share target the bridge doesn't handle is answered "not supported" through the given
        // callback.
        bridge.setShareInfo("{\"target\":\"QQ\"}", "info");
        assertEquals("javascript:info({\"result\":\"not supported\"})", lastJs(market));
        // An AppMessage share answers "success" and starts a chooser whose text is the title, a
        // newline, then the media URL.
        bridge.shareTo("{\"title\":\"积分兑好礼\",\"mediaUrl\":\"http://pages.example/gift\",\"target\":\"AppMessage\"}", "shared");
        assertEquals("javascript:shared({\"result\":\"success\"})", lastJs(market));
        Intent send = shadowOf(market.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("积分兑好礼\nhttp://pages.example/gift"));
    }

    @Test
    public void marketBridgeImageVoiceAndPlace() throws Exception {
        // All four permissions are granted up front, so image picking, recording and location
        // start without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MarketWebFragment market = market();
        MarketWebViewJsInterface bridge = (MarketWebViewJsInterface) shadowOf(market.webView).getJavascriptInterface("JsInterface");
        bridge.selectImages("{\"count\":1}", "img");
        ShadowActivity.IntentForResult pick = shadowOf(market.getActivity()).getNextStartedActivityForResult();
        assertEquals("image/*", pick.intent.getType());
        File file = new File(market.getActivity().getCacheDir(), "gift.png");
        // The three bytes 1, 2, 3 are 24 bits, which base64-encode to "AQID", as the data URL
        // below shows.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        shadowOf(market.getActivity()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("javascript:img({\"urls\":[\"data:image/png;base64,AQID\"]})", lastJs(market));

        bridge.inputVoice("voice");
        Dialog sheet = ShadowDialog.getLatestDialog();
        View record = sheet.findViewById(R.id.record_button);
        // Holds the record button for two seconds of looper time and then releases it. Cancelling
        // the sheet sends the voice callback a null url.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        sheet.findViewById(R.id.record_cancel_view).performClick();
        assertEquals("javascript:voice({\"url\":null})", lastJs(market));

        LocationManager manager = (LocationManager) market.getActivity()
                .getSystemService(Context.LOCATION_SERVICE);
        // The network provider must be enabled before the location request, or the simulated fix
        // would not reach the app's listener.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(28.1);
        here.setLongitude(120.7);
        bridge.getLocation("place");
        shadowOf(manager).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        // Latitude and longitude come back as strings in the callback's JSON.
        assertEquals("javascript:place({\"lat\":\"28.1\",\"lon\":\"120.7\"})", lastJs(market));
    }

    @Test
    public void marketChooserIsAnsweredWhenThePermissionDialogIsClosed() throws Exception {
        MarketWebFragment market = market();
        // chosen starts as an empty array, so a null afterwards shows the callback ran and was
        // given null.
        Uri[][] chosen = {new Uri[0]};
        shadowOf(market.webView).getWebChromeClient().onShowFileChooser(market.webView, value -> chosen[0] = value, null);
        // With no permissions granted, a dialog appears instead of the picker. Closing it still
        // answers the chooser, so the WebView is not left waiting.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close_update).performClick();
        assertNull(chosen[0]);
    }

    @Test
    public void bmPagePullsToRefreshOnlyFromTheTop() {
        BmPage page = ChannelNewsTest.host(new BmPage());
        // At the top of the page the refresh layout may pull. After the WebView scrolls 100 pixels
        // down, it reports the child can scroll up, which blocks the pull.
        assertFalse(page.swipeRefreshLayout.canChildScrollUp());
        page.webView.scrollTo(0, 100);
        assertTrue(page.swipeRefreshLayout.canChildScrollUp());
    }
}

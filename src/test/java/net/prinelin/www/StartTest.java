/*
 * Robolectric tests of the start sequence: LaunchActivity's splash with its stored config, ad tap,
 * skip and back; StartActivity's agreement gate and SDK start; MainActivity's tabs, update offer,
 * deep links and login refresh; and the signature check. Splash tests wait with TestEnv.await for
 * the config or a click listener, then advance the main looper ten seconds so any pending skip
 * timer fires before the started activities are counted. MainActivity is built through createMain,
 * which installs the device certificate and switches on receiver export-flag checks only for
 * onCreate. olderVersionOnTheServerIsNotOffered changes the server's update version and restores
 * it in a finally block, because the tests share the server.
 */
package net.prinelin.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.umeng.commonsdk.UMConfigure;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.HttpClient;
import app.util.SignatureVerifier;

import net.prinelin.www.activity.DynamicSearchActivity;
import net.prinelin.www.activity.FwWebViewActivity;
import net.prinelin.www.activity.LaunchActivity;
import net.prinelin.www.activity.MainActivity;
import net.prinelin.www.activity.SetWebViewActivity;
import net.prinelin.www.activity.StartActivity;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.fragment.DigitalNewsFragment;
import net.prinelin.www.fragment.DynamicPage;
import net.prinelin.www.fragment.MarketWebFragment;
import net.prinelin.www.fragment.ServicePage;
import net.prinelin.www.fragment.SpecialPage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start (issue 6): splash, privacy gate, main screen and the signature check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Test server root; expected config URLs and links are built from it.
     */
    String base;

    @Before
    public void setUp() {
        base = TestEnv.server().baseUrl();
        TestEnv.deviceProcess();
    }

    @Test
    public void splashStoresConfigScriptsAndThemeThenMovesOn() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The splash fetches its config in the background; a started activity shows the config was
        // stored and the splash moved on.
        TestEnv.await(() -> shadowOf(launch).peekNextStartedActivity() != null);

        assertEquals(base + "/pages/petition.html", AppPrefs.getPetitionUrl());
        assertEquals(base + "/pages/services.html", AppPrefs.getServicesUrl());
        assertEquals(base + "/pages/discovery.html", AppPrefs.getDiscoveryUrl());
        assertTrue(AppPrefs.getJs1().contains("window.AppBridge"));
        assertTrue(AppPrefs.getJs2().contains("window.TianMu"));
        assertTrue(AppPrefs.getJs3().contains("window.VConsole"));
        assertEquals(1, AppPrefs.getThemeFlag()); // themeRed
        assertEquals(StartActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void tapOnTheAdOpensItsLinkAndCancelsTheSkip() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The ad image gets its click listener only after its data loads, so the test waits before
        // clicking.
        TestEnv.await(() -> launch.splashImage.hasOnClickListeners());
        launch.splashImage.performClick();
        // The tap starts StartActivity and then the ad page; ten seconds of looper time would fire
        // any skip timer still pending, and none adds a second StartActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        Intent ad = shadowOf(launch).getNextStartedActivity(); // the latest first
        assertEquals(StartActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(launch).getNextStartedActivity());
        // Building FwWebViewActivity from the ad's intent checks its title and url extras end to
        // end.
        FwWebViewActivity page = Robolectric.buildActivity(FwWebViewActivity.class, ad).setup().get();
        assertEquals("春季招聘会", page.titleView.getText().toString());
        assertEquals(base + "/pages/welcome-ad.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void skipGoesStraightOnOnce() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The skip text becomes clickable only once the timer is set; after the click, ten more
        // seconds still yield a single StartActivity.
        TestEnv.await(() -> launch.skipText.hasOnClickListeners());
        launch.skipText.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(StartActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void backOnTheSplashOpensNothingLater() {
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        TestEnv.await(() -> launch.get().skipText.hasOnClickListeners()); // the skip timer waits
        // Back and a full destroy while the timer waits; ten seconds later nothing has started, so
        // the pending start is dropped on the way out.
        launch.get().onBackPressed();
        launch.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(launch.get()).getNextStartedActivity());
    }

    @Test
    public void firstRunAsksForAgreementAndAgreeOpensMain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // On a first run without agreement, setup shows the dialog at once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.dialog_content);
        Spanned text = (Spanned) content.getText();
        // The two clickable spans come in text order: user agreement, then privacy policy.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        links[0].onClick(content);
        links[1].onClick(content);
        // Started activities come back latest first, so the privacy click is read before the
        // agreement.
        Intent policy = shadowOf(start).getNextStartedActivity(), agreement = shadowOf(start).getNextStartedActivity();
        assertEquals(SetWebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(ApiUrls.USER_AGREEMENT, agreement.getStringExtra("url"));
        assertEquals(ApiUrls.PRIVACY_POLICY, policy.getStringExtra("url"));

        // Agree stores the choice and starts the SDKs; the idle runs the main-looper work they
        // post.
        dialog.findViewById(R.id.dialog_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPrefs.isUserAgreed());
        // the SDKs started: JPush's registration reached MyReceiver
        assertFalse(AppPrefs.getDeviceToken().isEmpty());
        // Umeng's start went through, with no toast of a missing library or an older share SDK
        assertTrue(UMConfigure.getInitStatus());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());

        // A second start with the agreement stored goes straight to MainActivity; the shown-dialog
        // count stays at one, the dialog from the first run.
        StartActivity later = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void disagreeClosesTheAppAndAsksAgainNextTime() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Disagree finishes without opening anything and stores neither agreement nor device
        // token, so the next start asks again.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_disagree).performClick();
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(AppPrefs.isUserAgreed());
        assertTrue(AppPrefs.getDeviceToken().isEmpty());
    }

    @Test
    public void mainBuildsTheFiveTabsAndSwitches() throws Exception {
        // An empty intent carries no deep link for MainActivity to handle.
        MainActivity main = createMain(new Intent());
        List<Class<?>> tabs = new ArrayList<>();
        for (Fragment f : ((MainActivity.HomePagerAdapter) main.viewPager.getAdapter()).fragments) {
            tabs.add(f.getClass());
        }
        assertEquals(List.of(SpecialPage.class, ServicePage.class, DynamicPage.class, MarketWebFragment.class,
                DigitalNewsFragment.class), tabs);
        assertTrue(main.mHomePageIv.isSelected());

        // The tab_stroe view selects pager index 4, the fifth tab.
        main.findViewById(R.id.tab_stroe).performClick();
        assertEquals(4, main.getCurrentTabIndex());
        assertTrue(main.mWebIv.isSelected());
        TestEnv.await(() -> true);
        // instantiateItem returns the fragment the adapter holds for position 4, so its WebView
        // can be checked.
        DigitalNewsFragment paper = (DigitalNewsFragment) main.viewPager.getAdapter().instantiateItem(main.viewPager, 4);
        assertEquals("http://epaper.example", shadowOf(paper.webView).getLastLoadedUrl());
        assertFalse(main.mHomePageIv.isSelected());
        main.findViewById(R.id.tab_tools).performClick();
        assertEquals(1, main.getCurrentTabIndex());
        assertTrue(main.mToolsIv.isSelected());
        assertFalse(main.mWebIv.isSelected());
    }

    @Test
    public void newerVersionOnTheServerIsOffered() throws Exception {
        createMain(new Intent());
        // With the server's default version the offer appears, and its cancel button is visible.
        TestEnv.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, update.findViewById(R.id.btn_cancel).getVisibility()); // must is "0"
        update.findViewById(R.id.btn_cancel).performClick();
        assertFalse(update.isShowing());
    }

    @Test
    public void olderVersionOnTheServerIsNotOffered() throws Exception {
        // Set below the version the app accepts; the finally restores the default so later tests
        // still get an offer.
        TestEnv.server.setUpdateVersion("19040");
        try {
            createMain(new Intent());
            // No fixed moment exists for a dialog to appear, so the test waits until the app's
            // executor is idle and the looper is drained, then checks that none was shown.
            ThreadPoolExecutor executor = AppExecutor.getInstance().executor;
            TestEnv.await(() -> executor.getQueue().isEmpty() && executor.getActiveCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            TestEnv.server.setUpdateVersion("19060");
        }
    }

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        String link = base + "/source/portal/app_show.aspx?id=3";
        // news_title and news_link are URL-encoded query values; the article intent gets them
        // decoded, with &from=1 appended to the link.
        MainActivity main = createMain(new Intent(Intent.ACTION_VIEW, Uri.parse("prinelin://article?news_id=3&news_title="
                + URLEncoder.encode("标题", "UTF-8") + "&news_link=" + URLEncoder.encode(link, "UTF-8"))));
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("3", article.getStringExtra("id"));
        assertEquals("标题", article.getStringExtra("title"));
        assertEquals(link + "&from=1", article.getStringExtra("url"));

        // The key #随手拍# arrives as the search word with its # marks removed.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("prinelin://user-blog?key=" + URLEncoder.encode("#随手拍#", "UTF-8"))));
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(DynamicSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("随手拍", search.getStringExtra("word"));

        // A web link goes to WebViewActivity with the link unchanged.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("prinelin://web?link=" + URLEncoder.encode(link, "UTF-8"))));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("url"));
    }

    @Test
    public void deepLinksToOutsideAddressesOpenNothing() throws Exception {
        // A link outside the test server is refused both as a web link at create and as an article
        // link on a new intent.
        String outside = URLEncoder.encode("http://pages.example/a", "UTF-8");
        MainActivity main = createMain(new Intent(Intent.ACTION_VIEW, Uri.parse("prinelin://web?link=" + outside)));
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("prinelin://article?news_id=3&news_title=t&news_link=" + outside)));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loginRefreshesTheUserAndSendsDeviceTokenAndInviteCode() throws Exception {
        String phone = "13900000006";
        MainActivity main = createMain(new Intent());
        // The refresh is done when the member name is loaded, the invite code has been cleared
        // after sending, and the server holds the device token.
        TestEnv.logIn(phone);
        AppPrefs.setDeviceToken("device-0006");
        AppPrefs.setInviteCode("LC3003");
        main.sendBroadcast(new Intent("login"));
        TestEnv.await(() -> "用户0006".equals(AppPrefs.getMemberName()) && AppPrefs.getInviteCode().isEmpty()
                && "device-0006".equals(TestEnv.server.registrationId(phone)));

        JSONObject me = new JSONObject(HttpClient.get(ApiUrls.USER_INFO)).getJSONObject("data");
        assertEquals(5, me.getInt("points")); // quest 11, 每日签到
        // The server now records an inviter for this user, so the invite code reached it.
        assertEquals(3, new JSONObject(HttpClient.get(ApiUrls.INVITE_CODE)).getJSONObject("data").getInt("inviterId"));
    }

    @Test
    public void signatureCheckRefusesAForeignCertificate() throws Exception {
        TestEnv.installDeviceCertificate();
        // With the device certificate installed, verify against ApiUrls.VERIFY fails, and
        // MainActivity finishes itself during create.
        assertFalse(new SignatureVerifier(RuntimeEnvironment.getApplication(), ApiUrls.VERIFY).verify());
        assertTrue(Robolectric.buildActivity(MainActivity.class).create().get().isFinishing());
    }

    /**
     * MainActivity as created, before the signature check's refusal closes it; its onCreate runs
     * with the receiver rules of a device (targetSdk 34 needs a receiver's export flag).
     */
    MainActivity createMain(Intent intent) throws Exception {
        TestEnv.installDeviceCertificate();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent);
        // Export flags are checked only while create runs; clearing the property in finally keeps
        // the check off for other code even if create throws.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            main.create();
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        // The rest of the lifecycle runs afterwards so tests get a resumed, visible activity.
        return main.start().postCreate(null).resume().visible().get();
    }
}

/*
 * Drives the personal-centre screen under Robolectric against the local HTTP server that TestEnv
 * starts, checking what it shows to a signed-in and a signed-out user and which screen each row
 * starts. Two static helpers click a row, take the intent Robolectric recorded for it and compare
 * that intent's component class name. The last test ends the session on the server, lets another
 * screen's request run into the resulting 401, and follows the login intent back to the personal
 * centre that is still open.
 */
package net.prinelin.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.util.ApiUrls;
import app.util.AppPrefs;
import app.util.HttpClient;

import net.prinelin.www.activity.FeedActivity;
import net.prinelin.www.activity.HistoryActivity;
import net.prinelin.www.activity.LocalHistoryActivity;
import net.prinelin.www.activity.LoginActivity;
import net.prinelin.www.activity.MyInviteCodeActivity;
import net.prinelin.www.activity.PersonalActivity;
import net.prinelin.www.activity.SetActivity;
import net.prinelin.www.activity.SetWebViewActivity;
import net.prinelin.www.activity.UserEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 12 job 1 and issue 11 job 4: the personal centre, its rows, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    /**
     * Runs before each test, so every test starts with the server up and with whatever device
     * state TestEnv.deviceProcess prepares.
     */
    @Before
    public void setUp() {
        TestEnv.server();
        TestEnv.deviceProcess();
    }

    static Intent opened(Activity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        // getNextStartedActivity takes the recorded intent off the queue, so each call sees only
        // the screen that this click started.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void thePersonalCentreShowsTheUsersProfileAndEachRowOpensItsScreen() throws Exception {
        TestEnv.logIn("13911000010");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // The profile arrives asynchronously, so the subtitle is read only after the reply has
        // filled it.
        TestEnv.await(() -> personal.subtitleView.getText().length() > 0);
        // The expected default nickname ends with the last four digits of the signed-in number:
        // 13911000010 gives 0010.
        assertEquals("用户0010", personal.titleView.getText().toString());
        assertEquals("我的积分：0", personal.subtitleView.getText().toString());
        // The stored avatar is the server's base URL plus /img/avatar-, the user id and .png.
        assertEquals(TestEnv.server.baseUrl() + "/img/avatar-" + AppPrefs.getUserId() + ".png", AppPrefs.getAvatar());
        assertEquals(View.VISIBLE, personal.logoutButton.getVisibility());

        assertOpens(LocalHistoryActivity.class, opened(personal, R.id.ly_lishistory));
        // All three rows open HistoryActivity and differ only in the "page" extra, which must
        // equal the row's index in this array (0, 1, 2); the default -1 would show a missing
        // extra.
        int[] pages = {R.id.ly_xihuan, R.id.ly_cuoti, R.id.ly_shoucang};
        for (int page = 0; page < pages.length; page++) {
            Intent history = opened(personal, pages[page]);
            assertOpens(HistoryActivity.class, history);
            assertEquals(page, history.getIntExtra("page", -1));
        }
        assertOpens(FeedActivity.class, opened(personal, R.id.ly_myfeedback));
        assertOpens(MyInviteCodeActivity.class, opened(personal, R.id.ly_invite));
        // These three rows are checked only by the url extra they pass, not by the screen class
        // they start.
        assertEquals(ApiUrls.contactUrl, opened(personal, R.id.ly_aboutus).getStringExtra("url"));
        assertEquals(ApiUrls.serviceAgreementUrl, opened(personal, R.id.ly_user_policy).getStringExtra("url"));
        assertEquals(ApiUrls.privacyPolicyUrl, opened(personal, R.id.ly_privacy_policy).getStringExtra("url"));
        assertOpens(SetWebViewActivity.class, opened(personal, R.id.ly_report_center));
        assertOpens(SetActivity.class, opened(personal, R.id.ly_my_setting));
        assertOpens(UserEditActivity.class, opened(personal, R.id.iv_avatar));
    }

    @Test
    public void loggedOutRowsAskForLoginAndTheLocalLogoutEndsTheSession() throws Exception {
        // No logIn call comes first, so the screen is built signed out.
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals("立即登录", personal.titleView.getText().toString());
        assertEquals(View.GONE, personal.logoutButton.getVisibility());
        for (int row : new int[]{R.id.ly_xihuan, R.id.ly_invite, R.id.ly_myfeedback, R.id.iv_avatar}) {
            assertOpens(LoginActivity.class, opened(personal, row));
        }

        TestEnv.logIn("13911000011");
        PersonalActivity loggedIn = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // The local logout both finishes the screen and leaves an empty token behind.
        loggedIn.logoutButton.performClick();
        assertTrue(loggedIn.isFinishing());
        assertEquals("", AppPrefs.getToken());
    }

    @Test
    public void a401LogsOutAndTheLoginScreenResetsThePersonalCentre() throws Exception {
        TestEnv.logIn("13911000012");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        TestEnv.await(() -> personal.subtitleView.getText().length() > 0);
        // Logging out through HttpClient ends the session on the server while the device still
        // keeps its token, so the next authorised request gets a 401.
        HttpClient.post(ApiUrls.LOGOUT, null); // the session ends elsewhere

        Robolectric.buildActivity(MyInviteCodeActivity.class).setup();
        // The login screen is started from the application, not an activity, so the application's
        // shadow is read; peek leaves the intent queued for the next line.
        TestEnv.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertOpens(LoginActivity.class, login);
        assertEquals("", AppPrefs.getToken());

        // Opening the login screen with that exact intent shows the toast, and the earlier
        // personal centre, still alive, switches back to its signed-out state.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        TestEnv.await(() -> personal.titleView.getText().toString().equals("立即登录"));
        assertEquals(View.GONE, personal.logoutButton.getVisibility());
    }
}

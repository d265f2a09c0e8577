package net.prinelin.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import app.util.ApiUrls;
import app.util.AppPrefs;

import net.prinelin.www.activity.LaunchActivity;
import net.prinelin.www.activity.SetActivity;
import net.prinelin.www.activity.SetWebViewActivity;
import net.prinelin.www.activity.WebViewActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 12 job 4: settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        TestEnv.server();
        TestEnv.deviceProcess();
    }

    /** Which of the three sizes is marked. */
    static int checked(SetActivity set) {
        // Identifies the marked size by the resource each background was created from: the first
        // mark showing R.mipmap.select_3 gives 0 for small, 1 for medium, 2 for large, and -1 when
        // none is marked.
        View[] marks = {set.smallFontCheck, set.mediumFontCheck, set.largeFontCheck};
        for (int i = 0; i < marks.length; i++) {
            if (shadowOf(marks[i].getBackground()).getCreatedFromResId() == R.mipmap.select_3) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theChosenFontSizeIsMarkedAndUsedByTheArticlePage() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Medium is marked when no size has been chosen.
        assertEquals(1, checked(set));
        set.findViewById(R.id.small_font_layout).performClick();
        assertEquals(0, checked(set));
        set.findViewById(R.id.large_font_layout).performClick();
        assertEquals(2, checked(set));
        // A newly built SetActivity still marks large, so the choice is stored, not only shown.
        assertEquals(2, checked(Robolectric.buildActivity(SetActivity.class).setup().get()));

        Intent article = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", ApiUrls.BASE + "/source/portal/app_show.aspx?id=1").putExtra("id", "1").putExtra("title", "t");
        // Only create() runs, so the text zoom must already be applied during onCreate.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, article).create().get();
        assertEquals(130, page.webView.getSettings().getTextZoom());
    }

    @Test
    public void clearCacheEmptiesTheCaches() throws Exception {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // One file in a subfolder of the internal cache and one at the top of the external cache,
        // so both roots and a nested folder are covered.
        File inner = new File(set.getCacheDir(), "pages/a.html"), outer = new File(set.getExternalCacheDir(), "b.png");
        for (File file : new File[]{inner, outer}) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{1, 2, 3});
        }
        // The toast appears at once but deletion finishes later, so the test waits; the pages
        // folder itself must be gone, not just emptied.
        set.findViewById(R.id.clear_cache_layout).performClick();
        assertEquals("已清除", ShadowToast.getTextOfLatestToast());
        TestEnv.await(() -> !inner.getParentFile().exists() && !outer.exists());
    }

    @Test
    public void copyrightAndPrivacyOpenTheirPages() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        String[] titles = {"版权声明", "隐私政策"};
        int[] rows = {R.id.copyright_layout, R.id.privacy_layout};
        for (int i = 0; i < rows.length; i++) {
            Intent intent = PersonalTest.opened(set, rows[i]);
            PersonalTest.assertOpens(SetWebViewActivity.class, intent);
            assertEquals(titles[i], intent.getStringExtra("title"));
        }
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndRestarts() throws Exception {
        // Without a login the logout row is hidden.
        assertEquals(View.GONE, Robolectric.buildActivity(SetActivity.class).setup().get().logoutLayout.getVisibility());

        TestEnv.logIn("13911000040");
        // The token is kept so the server can later be shown to reject it.
        String token = AppPrefs.getToken();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.logoutLayout.performClick();
        // Logout asks for confirmation first; the sure button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // Logout reaches the server before restarting, so the test waits for the started activity.
        TestEnv.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PersonalTest.assertOpens(LaunchActivity.class, restart);
        // CLEAR_TASK makes the restart drop the old task's activities.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", AppPrefs.getToken());
        // A 401 for the old token shows the session ended on the server as well as in the local
        // prefs.
        assertEquals(401, new OkHttpClient().newCall(new Request.Builder().url(ApiUrls.USER_INFO)
                .header("Authorization", "Bearer " + token).build()).execute().code());
    }
}

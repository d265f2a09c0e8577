package net.prinelin.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.util.AppPrefs;

import net.prinelin.www.activity.LaunchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestEnv.server();
        TestEnv.deviceProcess();
    }

    @Test
    public void numericIdsArePinned() {
        assertEquals(0x7f0c001c, R.layout.activity_web_activity);
        assertEquals(0x7f090079, R.id.user_login_button);
        assertEquals(0x7f110094, R.string.record_cancel);
    }

    @Test
    public void loggedInUserHasToken() throws Exception {
        TestEnv.logIn("13800000001");
        assertTrue(AppPrefs.getToken().length() > 0);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(activity.splashImage != null);
    }
}

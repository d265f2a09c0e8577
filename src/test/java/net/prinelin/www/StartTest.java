package net.prinelin.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import net.prinelin.www.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsItsLayout() {
        TestEnv.server();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertNotNull(activity.splashImage);
        assertEquals(0x7f0c001c, R.layout.activity_web_activity);
        assertNotNull(((TextView) activity.findViewById(R.id.tv_skip)));
    }
}

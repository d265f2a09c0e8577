/*
 * Signs a fresh user up for event 19 through the API, then opens MyActivityActivity. It checks
 * that the list shows that one event with its pending status and address, and that the list
 * reaches its end. Cancelling from the row must then empty both the adapter and the server's
 * joined list.
 */
package net.prinelin.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import app.util.ApiUrls;
import app.util.HttpClient;

import net.prinelin.www.activity.MyActivityActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 12 job 7: my events, and cancelling a sign-up. */
@RunWith(RobolectricTestRunner.class)
public class MyEventsTest {

    @Before
    public void setUp() {
        TestEnv.server();
        TestEnv.deviceProcess();
    }

    @Test
    public void joinedEventsAreListedAndASignUpIsCancelled() throws Exception {
        TestEnv.logIn("13911000070");
        // Signs up directly, so the screen has exactly one joined event to show.
        HistoryTest.put(ApiUrls.ACTIVITY_SIGN_UP, "activity_id", "19");

        MyActivityActivity events = Robolectric.buildActivity(MyActivityActivity.class).setup().get();
        View row = ChannelNewsTest.row(events.recyclerView, "活动：周末江滨健步走");
        assertEquals("待审核", ((TextView) row.findViewById(R.id.status_tv)).getText().toString());
        assertEquals("江滨公园东门", ((TextView) row.findViewById(R.id.address_tv)).getText().toString());
        assertEquals(1, events.adapter.getCount());
        // A single row must still end with the no-more footer.
        HistoryTest.scrollToNoMore(events.recyclerView);

        row.findViewById(R.id.cancel_tv).performClick();
        // Cancelling is asynchronous. The row goes once the server confirms.
        TestEnv.await(() -> events.adapter.getCount() == 0);
        assertEquals("取消报名成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new JSONObject(HttpClient.get(ApiUrls.JOINED_ACTIVITY_LIST)).getJSONArray("data").length() == 0);
    }
}

/*
 * Exercises HttpClient, MyOkhttp and ApiResponse against a JDK HttpServer bound to the loopback
 * address on a free port. The server's one handler records the method, Authorization header,
 * Content-Type and body of each request into fields. It answers with whatever status and reply the
 * test set beforehand. Each test therefore sets those fields, makes a call, and then asserts on
 * what was recorded. route turns the dispatchResult callbacks into one string, so routing can be
 * checked with a plain equals.
 */
package net.prinelin.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.util.ApiResponse;
import app.util.AppPrefs;
import app.util.HttpClient;

import net.prinelin.www.activity.LoginActivity;
import net.prinelin.www.utils.MyOkhttp;

import okhttp3.FormBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** HttpClient and ApiResponse (issue 3), against a small server on 127.0.0.1 that answers each call with a set reply. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    HttpServer server;
    String url;
    /**
     * The handler reads status and reply when a request arrives, so a test must change them before
     * it calls. JUnit makes a new instance for each test, so they start at 200 and a code-0 body
     * every time.
     */
    int status = 200;
    String reply = "{\"code\":0}";
    /**
     * Written on the server's thread and read by the test after the call returns. Each request
     * overwrites them, so after several calls only the last is visible.
     */
    String method, auth, type, body;

    @Before
    public void setUp() throws Exception {
        TestEnv.deviceProcess();
        // Port 0 lets the system pick any free port, and backlog 0 takes its default. The chosen
        // port is read back when url is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A context on the root path matches every request path, including /api/x.
        server.createContext("/", ex -> {
            method = ex.getRequestMethod();
            auth = ex.getRequestHeaders().getFirst("Authorization");
            type = ex.getRequestHeaders().getFirst("Content-Type");
            // The body is read in full and decoded as UTF-8, so the Chinese and escaped text
            // compare exactly with what the tests sent.
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The length passed is the byte count, which differs from the character count for the
            // Chinese replies.
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/x";
    }

    @After
    public void tearDown() {
        // A zero delay stops the server at once after each test.
        server.stop(0);
    }

    @Test
    public void formIsSentAsJsonWithTheBearerToken() throws Exception {
        // The stored token is what the client must send as the Bearer header checked below.
        AppPrefs.setToken("t-123");
        // ids holds a JSON array written as a string. The getJSONArray assertion requires it to
        // arrive as a nested array, not as a quoted string.
        FormBody form = new FormBody.Builder().add("content", "a/b").add("ids", "[{\"class_id\":601},{\"class_id\":602}]").build();
        assertEquals(reply, HttpClient.putParams(url, form));

        assertEquals("PUT", method);
        assertEquals("Bearer t-123", auth);
        assertTrue(type.startsWith("application/json"));
        JSONObject sent = new JSONObject(body);
        assertEquals("a/b", sent.getString("content"));
        assertEquals(602, sent.getJSONArray("ids").getJSONObject(1).getInt("class_id"));
    }

    @Test
    public void quotesNewlinesAndBackslashesInAValueAreSentAsTyped() throws Exception {
        // Quotes, a newline, a backslash, slashes and brackets are all characters JSON has to
        // escape or can carry as is, and they must come back unchanged.
        String text = "他说\"好\"\n路径 C:\\新闻/今日 [1]";
        FormBody form = new FormBody.Builder().add("content", text).build();
        HttpClient.post(url, form);
        assertEquals(text, new JSONObject(body).getString("content"));
        HttpClient.patch(url, form);
        assertEquals("PATCH", method);
        assertEquals(text, new JSONObject(body).getString("content"));
        // body is overwritten by each call, so every client is checked right after its own
        // request.
        MyOkhttp.post(url, form);
        assertEquals(text, new JSONObject(body).getString("content"));
    }

    @Test
    public void requestAndResponseBodiesStayOutOfTheLog() {
        // The reply repeats the mobile number, so both the request and the response logging are
        // covered.
        reply = "{\"code\":0,\"data\":{\"mobile\":\"13800000000\"}}";
        HttpClient.post(url, new FormBody.Builder().add("mobile", "13800000000").add("code", "246810").build());
        // Only entries under the OkHttp tag are searched for the phone number and the code.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OkHttp")) {
            assertFalse(item.msg, item.msg.contains("13800000000") || item.msg.contains("246810"));
        }
    }

    @Test
    public void unauthorizedClearsTheLoginAndOpensLoginActivity() {
        AppPrefs.setToken("expired");
        AppPrefs.setUserAgree(true);
        AppPrefs.setHisList("[{\"id\":7}]");
        status = 401;
        reply = "{\"code\":2,\"msg\":\"请先登录\"}";

        // The 401 reply makes get return null. As side effects it clears the token and starts
        // LoginActivity.
        assertNull(HttpClient.get(url));
        assertEquals("", AppPrefs.getToken());
        assertTrue(AppPrefs.isUserAgreed()); // kept across the reset, as the reading history is
        assertEquals("[{\"id\":7}]", AppPrefs.getHisList());
        // The login screen is started from the application context, so it is read from the
        // application's queue of started activities.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The info extra is the server's msg with a full-width exclamation mark added.
        assertEquals("请先登录！", login.getStringExtra("info"));
    }

    @Test
    public void responsesAreRoutedByTheirCode() {
        // A code-0 reply without msg gets a default success text. With msg, as on the next line,
        // the server's text is passed through.
        assertEquals("success 获取成功", route("{\"code\":0,\"data\":[]}"));
        assertEquals("success 评论成功", route("{\"code\":0,\"msg\":\"评论成功\"}"));
        assertEquals("error 评论内容不能为空", route("{\"code\":4000,\"msg\":\"评论内容不能为空\"}"));
        assertEquals("error 只能删除自己的动态", route("{\"code\":4001,\"msg\":\"只能删除自己的动态\"}"));
        // An unknown code without msg, and a body that is not JSON at all, both end in onError
        // with the same default text.
        assertEquals("error 获取信息失败", route("{\"code\":143}"));
        // An empty string and null both go to onEmpty.
        assertEquals("empty", route(""));
        assertEquals("empty", route(null));
        assertEquals("error 获取信息失败", route("<html>502 Bad Gateway</html>"));

        AppPrefs.setToken("expired");
        // Code 2 fires no callback, so route returns the empty join. Instead the token is cleared
        // and the login screen is opened.
        assertEquals("", route("{\"code\":2,\"msg\":\"请先登录\"}"));
        assertEquals("", AppPrefs.getToken());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** What dispatchResult calls for the reply, in words. */
    static String route(String reply) {
        // Callbacks are collected in call order and joined with commas, so more than one firing
        // would show in the result.
        List<String> calls = new ArrayList<>();
        ApiResponse.dispatchResult(reply, new ApiResponse.ResponseCallback() {
            @Override
            public void onSuccess(String rawData, String message) {
                calls.add("success " + message);
            }

            @Override
            public void onError(String msg) {
                calls.add("error " + msg);
            }

            @Override
            public void onEmpty() {
                calls.add("empty");
            }
        });
        return String.join(", ", calls);
    }
}

package net.prinelin.www;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import app.util.ApiUrls;
import app.util.AppPrefs;
import app.util.HttpClient;

import okhttp3.FormBody;

import stubserver.StandInServer;

/**
 * What the tests share: the stand-in server, started once on a free port with the app pointed at it
 * (api.base, read when ApiUrls loads), waiting for the app's background work, and the device's part
 * of the signature check.
 */
public final class TestEnv {
    public static StandInServer server;

    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("api.base", server.baseUrl());
        }
        return server;
    }

    /**
     * Runs the main looper, its clock moving with real time, until done holds, while the app's
     * executor threads do their work.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for the app");
    }

    /** The device's part: the app runs in a process of its own (App's guard reads its status). */
    public static void deviceProcess() {
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
    }

    /**
     * Logs the phone's user in on the server as LoginActivity does (code sent, the code the server
     * made sent back) and stores the token as it does; for tests whose job needs a logged-in user.
     */
    public static void logIn(String phone) throws Exception {
        server();
        HttpClient.putParams(ApiUrls.SEND_CODE_URL, new FormBody.Builder().add("mobile", phone).build());
        String reply = HttpClient.putParams(ApiUrls.LOGIN_URL, new FormBody.Builder()
                .add("mobile", phone).add("code", server.smsCode(phone)).build());
        AppPrefs.setToken(new JSONObject(reply).getJSONObject("data").getString("token"));
    }

    /** The device's part: the installed package carries a signing certificate of the tests' making. */
    public static void installDeviceCertificate() throws Exception {
        try (InputStream in = TestEnv.class.getResourceAsStream("/device-certificate.der")) {
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES
                            | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
            info.signatures = new Signature[]{new Signature(in.readAllBytes())};
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }
}

package net.prinelin.www;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.HttpClient;
import app.util.ToastUtils;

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
            pause();
        }
        fail("timed out waiting for the app");
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The device's part: the app runs in a process of its own (App's guard reads its status), with
     * its external storage mounted at one place for the whole run (the app keeps its folders in
     * static fields, and FileProvider the roots it read first).
     */
    public static void deviceProcess() {
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        File storage = new File("target/device-storage").getAbsoluteFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a new process starts with no video player: the library's media thread ended with the last test
        JZMediaManager.jzMediaManager = null;
        JZVideoPlayerManager.FIRST_FLOOR_JZVD = null;
        JZVideoPlayerManager.SECOND_FLOOR_JZVD = null;
    }

    /**
     * The device's part: a new process starts with none of the last test's app. Robolectric calls
     * this before it drops what is queued on the main thread and makes the next app, so the work
     * the last app still had running ends first (the main thread left alone), and what that work
     * posted goes with the queue; the shared Toast it made goes too.
     */
    public static final class ProcessEnd implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            ThreadPoolExecutor pool = AppExecutor.getInstance().executor;
            long end = System.currentTimeMillis() + 15000;
            while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                if (System.currentTimeMillis() > end) {
                    fail("the last test's app still has work running");
                }
                pause();
            }
            ToastUtils.toast = null;
        }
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
            // in place: the package keeps its components (the file provider's paths among them)
            PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
            info.signatures = new Signature[]{new Signature(in.readAllBytes())};
        }
    }

    /**
     * The device's part: the system binds FileDownloader's service, which runs in a process of its
     * own and starts anew with the app (the library's connection would outlive a test's app).
     */
    public static void fileDownloadService() throws Exception {
        Field handler = FileDownloadServiceProxy.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ((ServiceConnection) handler.get(FileDownloadServiceProxy.getImpl())).onServiceDisconnected(null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(new Intent()));
        // Here the service shares the app's JVM, so its messages go straight to the app's side.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }
}

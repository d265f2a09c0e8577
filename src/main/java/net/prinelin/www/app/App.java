/*
 * Application class that sets up process-wide services in onCreate, in a fixed order. It stores
 * the singleton, gives WebView a per-process data directory, then configures layout density, the
 * video player and download timeouts. Third-party SDKs are initialised only once AppPrefs records
 * user agreement. Last, a background watcher ends the process if a debugger or tracer shows up.
 * Static helpers clear preferences, keeping chosen keys, and the logout helper restarts at
 * LaunchActivity. initSdks and logoutAndRestart use the static instance, so they depend on
 * onCreate having set it.
 */
package net.prinelin.www.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;
import androidx.multidex.MultiDex;

import base.util.DensityUtil;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import cn.jzvd.JZVideoPlayer;

import com.getui.gs.ias.core.GsConfig;
import com.getui.gs.sdk.GsManager;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import app.util.AnalyticsTracker;
import app.util.AppPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Locale;

import net.prinelin.www.activity.LaunchActivity;

public class App extends Application {

    public static String appType= "2";
    public static App instance;

    /**
     * Returns the object stored by onCreate; if called before that, it builds one with new and
     * keeps it.
     */
    public static App getInstance(){
        if(instance == null){
            instance = new App();
        }
        return instance;
    }

    public static void initSdks(){
        // Does nothing until the user has agreed, so no SDK below is started before consent.
        if (AppPrefs.isUserAgreed()){
            JCollectionAuth.setAuth(instance, true);
            JPushInterface.setDebugMode(false);
            JPushInterface.init(instance);
            UMConfigure.init(instance, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
            CrashReport.initCrashReport(instance.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            // sdk初始化
            GsManager.getInstance().init(instance);
            // 设置Log输出开关
            GsConfig.setDebugEnable(false);

            PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
            PlatformConfig.setDing("YOUR_DINGTALK_APP_ID");

            initAppUpdate();
        }

    }

    /**
     * Only records a startup event through AnalyticsTracker.
     */
    public static void initAppUpdate(){
        AnalyticsTracker.logStartupEvent();
    }

    public static void resetPreferences() {
        // Every value to keep is read before the clear below, which would otherwise wipe it; all
        // other keys are dropped.
        boolean userAgreed = AppPrefs.isUserAgreed();
        String deviceToken = AppPrefs.getDeviceToken();
        String hisList = AppPrefs.getHisList();
        String longitude = AppPrefs.getLongitude();
        String latitude = AppPrefs.getLatitude();
        String js1 = AppPrefs.getJs1();
        String js2 = AppPrefs.getJs2();
        String js3 = AppPrefs.getJs3();

        AppPrefs.getEditor().clear().apply();

        AppPrefs.setHisList(hisList);
        AppPrefs.setUserAgree(userAgreed);
        AppPrefs.setDeviceToken(deviceToken);
        AppPrefs.setLatitude(latitude);
        AppPrefs.setLongitude(longitude);
        AppPrefs.setJs1(js1);
        AppPrefs.setJs2(js2);
        AppPrefs.setJs3(js3);
    }

    public static void logoutAndRestart() {
        // Unlike resetPreferences, only the device token survives the clear.
        String deviceToken = AppPrefs.getDeviceToken();
        AppPrefs.getEditor().clear().apply();
        AppPrefs.setDeviceToken(deviceToken);
        Intent intent = new Intent(instance, LaunchActivity.class);
        // NEW_TASK is required when starting an activity from the application context, and
        // CLEAR_TASK removes the existing activities, so the user lands in a fresh LaunchActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        instance.startActivity(intent);
    }

    // exits the process when the app is debuggable or a debugger/tracer is attached
    public final void startSafeGuard() {
        // A debuggable build exits at once, before the watcher thread is started.
        if (isDebuggable()){
            System.exit(0);
        }
        new Thread(() -> {
            // Polls every 100 ms for the process's life, exiting on an attached debugger or a
            // non-zero tracer; an interrupt is only printed and the loop goes on.
            while (true){
                try {
                    Thread.sleep(100);
                    if (Debug.isDebuggerConnected()){
                        System.exit(0);
                    }
                    if (isTracerPresent()){
                        System.exit(0);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        },"SafeGuardThread").start();

        // One immediate tracer check, so the process need not wait for the thread's first 100 ms
        // sleep.
        if (isTracerPresent()){
            System.exit(0);
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before any other class in them is needed, which is why
        // it runs in attachBaseContext rather than onCreate.
        MultiDex.install(this);
    }

    /**
     * Finds this process's name by matching its pid against the running processes; returns null
     * for a null context or when no entry matches.
     */
    public String getCurrentProcessName(Context context){
        if (context==null){
            return null;
        }
        ActivityManager activityManager=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList=activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process:processInfoList){
            if (process.pid== android.os.Process.myPid()){
                return process.processName;
            }
        }
        return null;
    }

    public boolean isDebuggable() {
        // Tests the FLAG_DEBUGGABLE bit of the application flags; any set bit there means a
        // debuggable build.
        return 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    // a non-zero TracerPid in /proc/<pid>/status means another process is tracing this one
    public final boolean isTracerPresent() {
        String pid = String.format(Locale.US,"/proc/%d/status", android.os.Process.myPid());
        File status = new File(pid);
        try {
            BufferedReader reader = new BufferedReader(new FileReader(status));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("TracerPid")){
                    // Example: "TracerPid:\t1234" splits into two parts, and the trimmed 1234 is
                    // non-zero, so it returns true; "TracerPid:\t0" does not. Any read or parse
                    // exception ends in false.
                    String[] args = line.split(":");
                    if (args.length == 2 && Integer.parseInt(args[1].trim()) != 0){
                        return true;
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    public void setWebViewDataSuffix(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getCurrentProcessName(context);

            // Since Android P, processes of one app may not share a WebView data directory, so
            // every process other than the main package process gets its own name as suffix.
            if (!"net.prinelin.www".equals(processName)) {

                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The suffix has to be set before any WebView is created in the process, so this call
        // comes before the WebView built on the next line.
        setWebViewDataSuffix(this);
        new WebView(this);
        DensityUtil.setDesignWidth(360);
        // Marks the player's Wi-Fi tip dialog as already shown.
        JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;

        //文件下载初始化
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000) // set read timeout.
                ))
                .commit();
        // Pre-initialisation runs on every start; the full analytics init is left to initSdks,
        // after agreement.
        UMConfigure.preInit(instance, "YOUR_UMENG_APP_KEY", "umeng");
        initSdks();
        // Starts the watcher last, after all setup above has run.
        startSafeGuard();
    }
}

/*
 * Splash screen that starts several background requests as soon as it is created. Three script
 * strings are fetched and stored raw in AppPrefs, and the config reply is handed to ConfigCallback
 * on the main thread. A theme-and-welcome request sets the stored theme flag and either shows a
 * remote ad image for its duration or the bundled welcome image for three seconds. Every way
 * forward opens StartActivity and finishes. A single skipRunnable posted on a single handler lets
 * the timer be cancelled on skip, on ad click and in onDestroy.
 */
package net.prinelin.www.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import app.callback.ConfigCallback;
import app.glide.ImageLoadUtils;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.HttpClient;
import app.util.StatusBarUtil2;

import net.prinelin.www.R;
import net.prinelin.www.bean.DynamicTopicBean;

public class LaunchActivity extends BaseActivity {
    public ImageView splashImage;
    public TextView skipText;
    /**
     * Created with the activity on the main thread, so posted runnables run there. Shared by
     * scheduleSkip and every removeCallbacks call.
     */
    public final Handler handler = new Handler();
    /**
     * Kept as one instance so that removeCallbacks can find and cancel the pending post.
     */
    public Runnable skipRunnable = () -> {
        startActivity(new Intent(LaunchActivity.this,
                StartActivity.class));
        finish();
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        StatusBarUtil2.setStatusBarColor(this, Color.TRANSPARENT);
        StatusBarUtil2.setTransparentStatusBar(this);

        initView();
        // 后台加载数据
        saveSettings();
        loadStartupData();
        // 显示欢迎广告页
        showWelcomeAd();
    }

    public final void initView() {
        splashImage = findViewById(R.id.launch);
        skipText = findViewById(R.id.tv_skip);
    }

    public final void loadStartupData() {
        AppExecutor.getInstance().execute(() -> {
            // The raw reply, even if empty, goes to dispatchResult on the main thread, since
            // ConfigCallback receives this activity.
            String result = HttpClient.get(ApiUrls.configUrl);
            runOnUiThread(() -> ApiResponse.dispatchResult(result, new ConfigCallback(LaunchActivity.this)));
        });
    }

    public final void saveSettings() {
        // Three independent fetches that may finish in any order. Each stores its reply as
        // returned, including an empty one.
        AppExecutor.getInstance().execute(() -> {
            String result = HttpClient.get(ApiUrls.jsUrl1);
            AppPrefs.setJs1(result);
        });
        AppExecutor.getInstance().execute(() -> {
            String result = HttpClient.get(ApiUrls.jsUrl2);
            AppPrefs.setJs2(result);
        });
        AppExecutor.getInstance().execute(() -> {
            String result = HttpClient.get(ApiUrls.jsUrl3);
            AppPrefs.setJs3(result);
        });
    }

    public final void showWelcomeAd() {
        AppExecutor.getInstance().execute(() -> {
            String result = HttpClient.get(ApiUrls.themeUrl);
            // 切回主线程处理 UI
            runOnUiThread(() -> {
                // An empty reply (failed request) falls back to theme flag 0 and a three-second
                // splash.
                if (TextUtils.isEmpty(result)) {
                    applyDefaultTheme();
                    scheduleSkip(3000L);
                    return;
                }

                DynamicTopicBean welcomeAd = new Gson().fromJson(result, DynamicTopicBean.class);
                if (welcomeAd == null) {
                    applyDefaultTheme();
                    scheduleSkip(3000L);
                    return;
                }
                // Theme mapping: themeBlue→2, themeRed→1, themeGray→3. themeWhite, any other name,
                // an empty name or a missing currentTheme all store 0 through applyDefaultTheme.
                if (welcomeAd.currentTheme != null) {
                    if (!TextUtils.isEmpty(welcomeAd.currentTheme.currentTheme)) {
                        switch (welcomeAd.currentTheme.currentTheme) {
                            case "themeBlue":
                                AppPrefs.setThemeFlag(2);
                                break;

                            case "themeRed":
                                AppPrefs.setThemeFlag(1);
                                break;
                            case "themeGray":
                                AppPrefs.setThemeFlag(3);
                                break;
                            case "themeWhite":
                                applyDefaultTheme();
                                break;
                            default:
                                applyDefaultTheme();
                                break;
                        }
                    } else {
                        applyDefaultTheme();
                    }
                } else {
                    applyDefaultTheme();
                }
                // Without an ad URL, the bundled welcome drawable stays for three seconds.
                if (welcomeAd.welcome == null || TextUtils.isEmpty(welcomeAd.welcome.adurl)) {
                    splashImage.setBackgroundResource(R.drawable.welcome);
                    scheduleSkip(3000L);
                    return;
                }
                // Stops Glide from loading into an activity that is already closing.
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                ImageLoadUtils.loadUrlNoCache(LaunchActivity.this, welcomeAd.welcome.adurl,
                        splashImage);
                // The duration is used unchanged as a delay in milliseconds; for example, 5000
                // keeps the ad up for five seconds.
                scheduleSkip(welcomeAd.welcome.duration);

                // A click on an ad with no link does nothing, and the timer still runs. With a
                // link, the timer is cancelled, StartActivity opens with the web page above it,
                // and the splash finishes.
                splashImage.setOnClickListener(view -> {
                    if (TextUtils.isEmpty(welcomeAd.welcome.link)) {
                        return;
                    }
                    handler.removeCallbacks(skipRunnable);
                    startActivity(new Intent(LaunchActivity.this, StartActivity.class));
                    startActivity(new Intent(LaunchActivity.this, FwWebViewActivity.class)
                            .putExtra("url", welcomeAd.welcome.link)
                            .putExtra("title", welcomeAd.welcome.title));
                    finish();
                });
                // This skip listener is set only on the remote-ad path; in the fallback paths the
                // splash simply waits for the timer.
                skipText.setOnClickListener(view -> {
                    handler.removeCallbacks(skipRunnable);
                    startActivity(new Intent(LaunchActivity.this,
                            StartActivity.class));
                    finish();
                });
            });
        });
    }

    public final void applyDefaultTheme() {
        AppPrefs.setThemeFlag(0);
    }

    public final void scheduleSkip(long delay) {
        // a reply that comes after the splash is gone schedules nothing
        if (!isDestroyed()) {
            handler.postDelayed(skipRunnable, delay);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a pending skip so StartActivity is not opened after the splash is gone.
        handler.removeCallbacks(skipRunnable);
        super.onDestroy();
    }
}

package net.prinelin.www.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;

import com.google.gson.Gson;

import app.callback.MainActivityNoopCallback;
import app.callback.MainActivityUserInfoCallback;
import app.callback.MainCallback;
import app.util.AnalyticsTracker;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.CacheCleaner;
import app.util.ClientFactory;
import app.util.HttpClient;
import app.util.QuestRewardHelper;
import app.util.SignatureVerifier;
import app.util.StatusBarUtil2;
import app.util.ToastUtils;
import app.util.UrlParamUtils;
import app.util.ApkDownloader;

import okhttp3.FormBody;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.prinelin.www.R;
import net.prinelin.www.bean.UpdateBean;
import net.prinelin.www.fragment.DigitalNewsFragment;
import net.prinelin.www.fragment.DynamicPage;
import net.prinelin.www.fragment.MarketWebFragment;
import net.prinelin.www.fragment.ServicePage;
import net.prinelin.www.fragment.SpecialPage;
import net.prinelin.www.widget.CostomViewPager;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout mMarketLayout;
    //首页、数字化老字号切换
    public LinearLayout mHomePageLayout, mToolsLayout, mMoreLayout, mStorePlayout;
    /**
     * Page index doubles as tab index in HomePagerAdapter order: 0 SpecialPage, 1 ServicePage, 2
     * DynamicPage, 3 MarketWebFragment, 4 DigitalNewsFragment.
     */
    public CostomViewPager viewPager;
    public ImageView mHomePageIv, mToolsIv, mMoreIv, mStoreIv, mWebIv;
    /**
     * Uptime stamps of the last two back presses, oldest first. onBackPressed shifts them left and
     * compares the newest with the oldest to detect a second press within 2000 ms.
     */
    public long[] mHits = new long[2];
    //设置登录状态广播
    public BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The app's own "login" broadcast reloads user info, uploads the device token, awards
            // quest points and, when an invite code is stored, uploads that code. "loginOut" is
            // received but does nothing here.
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "login":
                        getData();
                        uploadRegistrationId();
                        QuestRewardHelper.awardQuestPoints(11, MainActivity.this);
                        if (!TextUtils.isEmpty(AppPrefs.getInviteCode())) {
                            uploadCode(AppPrefs.getInviteCode());
                        }

                        break;
                    case "loginOut":
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Fetches ApiUrls.UPDATE on AppExecutor and shows the dialog on the UI thread only when the
     * response has code 1, a non-empty vesion that parses as an integer above 19050, and a
     * non-empty url. For example, "19051" with a url opens the dialog; "19050" does not, and "abc"
     * ends in the caught parse exception.
     */
    public final void checkUpdate() {
        AppExecutor.getInstance().execute(() -> {
            String response = HttpClient.get(ApiUrls.UPDATE);
            if (!TextUtils.isEmpty(response)) {
                UpdateBean data = new Gson().fromJson(response, UpdateBean.class);
                if (data != null && data.code == 1) {
                    if (data.data != null) {
                        String versionCode = data.data.vesion;
                        if (!TextUtils.isEmpty(versionCode)) {
                            try {
                                //如果线上版本大于当前版本，弹出更新框
                                if (Integer.parseInt(versionCode) > 19050) {

                                    if (!TextUtils.isEmpty(data.data.url)) {
                                        runOnUiThread(() -> showUpdateDialog(data.data.url, data.data.must));
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                }
            }
        });

    }

    /**
     * 展示升级提示框
     */
    public final void showUpdateDialog(String url, String must) {
        // Back and outside touches cannot close this dialog. When must is exactly "1" the cancel
        // button is hidden, so the OK button, which starts downloadApk with the given url, is the
        // only way forward.
        final Dialog dialog = new Dialog(this, R.style.TransparentDialog);
        dialog.setContentView(R.layout.update_dialog);
        dialog.setCancelable(false);
        AppCompatTextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        if (!TextUtils.isEmpty(must) && must.equals("1")) {
            btnCancel.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
        }
        dialog.findViewById(R.id.btn_cancel).setOnClickListener((v) -> dialog.dismiss());
        dialog.findViewById(R.id.btn_ok).setOnClickListener((v) -> {
            //网络下载apk，并实现安装
            downloadApk(url);

        });
        dialog.show();
    }

    /**
     * 上传devicetoken
     */
    public final void uploadRegistrationId() {
        // Nothing is sent while no device token is stored.
        if (TextUtils.isEmpty(AppPrefs.getDeviceToken())) {
            return;
        }
        //上传设备的唯一标志
        AppExecutor.getInstance().execute(() -> {
            FormBody.Builder params = ClientFactory.newFormBuilder().add("registrationId", AppPrefs.getDeviceToken());
            // The result reaches MainActivityNoopCallback straight from the executor thread,
            // without runOnUiThread, unlike getData and uploadCode.
            String responseData = HttpClient.patch(ApiUrls.REGISTRATION_ID, params.build());
            ApiResponse.dispatchResult(responseData, new MainActivityNoopCallback(this));
        });
    }

    /**
     * Only a change of the stored service flag is reported. Switching to true begins the
     * service-duration event, and switching back to false logs it. A repeated call with the same
     * value does nothing, so each tab click can call this unconditionally.
     */
    public final void setServiceTabShown(boolean shown) {
        if (shown) {
            if (!AppPrefs.isService()) {
                AnalyticsTracker.beginServiceDurationEvent();
                AppPrefs.setService(true);
            }
        } else {
            if (AppPrefs.isService()) {
                AnalyticsTracker.logServiceDurationEvent();
                AppPrefs.setService(false);
            }
        }
    }

    /**
     * Builds the five page fragments once in the constructor, and getItem hands back those same
     * instances. The list order fixes the indices used by selectTab, onClick, onActivityResult and
     * onBackPressed.
     */
    public static class HomePagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> fragments;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
            fragments.add(new SpecialPage());
            fragments.add(new ServicePage());
            fragments.add(new DynamicPage());
            fragments.add(new MarketWebFragment());
            fragments.add(new DigitalNewsFragment());

        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Marks only the icon for the given page as selected and clears the rest: 0 home, 1 tools, 2
     * more, 3 store, 4 web. Any other value leaves every icon as it was.
     */
    public final void selectTab(int position) {
        switch (position) {
            case 0:
                mHomePageIv.setSelected(true);
                mToolsIv.setSelected(false);
                mMoreIv.setSelected(false);
                mStoreIv.setSelected(false);
                mWebIv.setSelected(false);
                break;
            case 1:
                mHomePageIv.setSelected(false);
                mToolsIv.setSelected(true);
                mMoreIv.setSelected(false);
                mStoreIv.setSelected(false);
                mWebIv.setSelected(false);
                break;
            case 2:
                mHomePageIv.setSelected(false);
                mToolsIv.setSelected(false);
                mMoreIv.setSelected(true);
                mStoreIv.setSelected(false);
                mWebIv.setSelected(false);
                break;
            case 3:
                mHomePageIv.setSelected(false);
                mToolsIv.setSelected(false);
                mMoreIv.setSelected(false);
                mStoreIv.setSelected(true);
                mWebIv.setSelected(false);
                break;
            case 4:
                mHomePageIv.setSelected(false);
                mToolsIv.setSelected(false);
                mMoreIv.setSelected(false);
                mStoreIv.setSelected(false);
                mWebIv.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Loads ApiUrls.USER_INFO in the background, then passes the raw response to
     * MainActivityUserInfoCallback on the UI thread.
     */
    public final void getData() {
        AppExecutor.getInstance().execute(() -> {

            String response = HttpClient.get(ApiUrls.USER_INFO);
            runOnUiThread(() -> {
                ApiResponse.dispatchResult(response, new MainActivityUserInfoCallback(this));
            });
        });
    }

    /**
     * Closes this activity when SignatureVerifier, built with this activity and ApiUrls.VERIFY,
     * returns false; on true nothing happens.
     */
    public final void checkLoginState() {
        if (!new SignatureVerifier(this, ApiUrls.VERIFY).verify()) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Theme flag 1 tints the status bar with colorMain and flag 3 with black22; any other flag
        // keeps the default status bar.
        if (AppPrefs.getThemeFlag() == 1) {
            StatusBarUtil2.setColor(this, getResources().getColor(
                    R.color.colorMain), 0);
            StatusBarUtil2.applyStyle(this);
        } else if (AppPrefs.getThemeFlag() == 3) {
            StatusBarUtil2.setColor(this, getResources().getColor(
                    R.color.black22), 0);
            StatusBarUtil2.applyStyle(this);
        }
        initView();
        // The receiver is registered here and unregistered in onDestroy, so login broadcasts are
        // handled for the whole life of this activity.
        registerLoginReceiver();
        //处理从浏览器传递过来的参数

        handleDeepLink(getIntent().getDataString());
        // Stores the first tab's label as the current navigation entry, matching page 0, which the
        // pager opens on.
        AppPrefs.setCurrentNov(getResources().getString(R.string.first_in_rb));
        checkLoginState();
        QuestRewardHelper.awardQuestPoints(11, this);
        //检查更新
        checkUpdate();
        initSdk();
    }

    public final void initSdk() {
        CacheCleaner.clean(this);

    }

    public final void initView() {
        viewPager = findViewById(R.id.viewPager);
        mMarketLayout = findViewById(R.id.tab_market);
        mHomePageLayout = findViewById(R.id.tab_homepage);
        mToolsLayout = findViewById(R.id.tab_tools);
        mMoreLayout = findViewById(R.id.tab_more);
        mStorePlayout = findViewById(R.id.tab_stroe);
        mHomePageIv = findViewById(R.id.iv_homepage);
        mToolsIv = findViewById(R.id.iv_tools);
        mMoreIv = findViewById(R.id.iv_more);
        mStoreIv = findViewById(R.id.iv_store);
        mWebIv = findViewById(R.id.iv_web);

        // With five pages, an offscreen limit of 4 keeps every created page within range of the
        // current one, so switching tabs does not destroy their views.
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        viewPager.setOffscreenPageLimit(4);
        mHomePageLayout.setOnClickListener(this);
        mMarketLayout.setOnClickListener(this);
        mToolsLayout.setOnClickListener(this);
        mMoreLayout.setOnClickListener(this);
        mStorePlayout.setOnClickListener(this);
        // Only the home icon starts selected because the pager begins at page 0; later changes go
        // through selectTab.
        mHomePageIv.setSelected(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setNoScroll(true);
        // Starting video orientations match what the home tab sets in onClick: landscape in full
        // screen, portrait otherwise.
        JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        JZVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Theme flag 3 swaps every tab icon for its night variant; all other flags use the normal
        // icons.
        if (AppPrefs.getThemeFlag() == 3) {

            mHomePageIv.setBackgroundResource(R.drawable.ic_home_page_night);
            mToolsIv.setBackgroundResource(R.drawable.ic_service_night);
            mMoreIv.setBackgroundResource(R.drawable.ic_dynamic_night);
            mStoreIv.setBackgroundResource(R.drawable.ic_store_night);
            mWebIv.setBackgroundResource(R.drawable.ic_web_night);
        } else {

            mHomePageIv.setBackgroundResource(R.drawable.ic_home_page);
            mToolsIv.setBackgroundResource(R.drawable.ic_service);
            mMoreIv.setBackgroundResource(R.drawable.ic_dynamic);
            mStoreIv.setBackgroundResource(R.drawable.ic_store);
            mWebIv.setBackgroundResource(R.drawable.ic_web);
        }

    }

    /**
     * 现在展示的界面
     *
     * @return 当前页的下标
     */
    public int getCurrentTabIndex() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onDestroy() {
        if (loginReceiver != null) {
            // Unregistering before super.onDestroy keeps the receiver from outliving the activity.
            unregisterReceiver(loginReceiver);
        }
        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request 102 with RESULT_OK is forwarded, and only to page 2, the DynamicPage
        // instance held in the adapter's list. Every result still reaches super afterwards.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            if (viewPager.getAdapter() != null) {
                ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(2).onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // On page 3 a back press first walks back through the MarketWebFragment's web history and
        // is consumed while history remains. The cast requires the fragment manager's fourth
        // fragment to be that page.
        if (viewPager.getCurrentItem() == 3) {
            MarketWebFragment fragment = (MarketWebFragment) getSupportFragmentManager().getFragments().get(3);
            if (fragment.webView.canGoBack()) {
                fragment.webView.goBack();
                return;
            }
        }
        // When the video player does not take the press, mHits makes it an exit-on-double-press. A
        // press at 10000 ms after none compares with 0, is too far apart and only shows the hint.
        // A next press at 11500 ms compares with 10000, is 1500 ms apart and closes the activity.
        // When the player takes the press, the activity returns to the player's normal
        // orientation.
        if (!JZVideoPlayer.backPress()) {
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();
            if (SystemClock.uptimeMillis() - mHits[0] <= 2000) {
                // The pending hint toast is cancelled so it does not stay on screen after the
                // activity closes.
                if (ToastUtils.getToast() != null) {
                    ToastUtils.getToast().cancel();
                }
                super.onBackPressed();

            } else {

                ToastUtils.showMessage("再按一次退出~");
            }
        } else {
            JZUtils.setRequestedOrientation(this, JZVideoPlayer.NORMAL_ORIENTATION);
        }

    }

    /**
     * 跳转到三方浏览器中传递过来的参数
     *
     * @param scheme uri
     */
    public final void handleDeepLink(String scheme) {

        if (TextUtils.isEmpty(scheme)) {
            return;
        }
        try {
            if (scheme.startsWith("prinelin://web")) {
                // The whole link is decoded before the prefix is stripped, so what remains is the
                // decoded target url. It opens in WebViewActivity with dismissComm set, but only
                // when WebViewActivity.isOwnUrl accepts it.
                String result = URLDecoder.decode(scheme);
                result = result.replace("prinelin://web?link=", "");
                //只打开本应用的页面
                if (WebViewActivity.isOwnUrl(result)) {

                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", result);
                    intent.putExtra("dismissComm", true);
                    startActivity(intent);
                }

            } else if (scheme.startsWith("prinelin://user-blog")) {
                // The key value is decoded and every # removed before it becomes the search word;
                // for example, key=%23tea%23 becomes tea.
                String result = getUrlParam(scheme, "key");
                if (!TextUtils.isEmpty(result)) {
                    result = URLDecoder.decode(result);
                    //跳转到动态搜索
                    Intent intent = new Intent(this, DynamicSearchActivity.class);
                    intent.putExtra("word", result.replace("#", ""));
                    intent.putExtra("show", true);
                    startActivity(intent);
                }

            } else if (scheme.startsWith("prinelin://article")) {
                // Article links are read for news_link, news_title and news_id. The decoded
                // news_link must pass isOwnUrl, and "&from=1" is appended to it, as in
                // MoreNewsActivity's item clicks.
                Map<String, String> params = UrlParamUtils.parseParams(scheme);
                String link = URLDecoder.decode(params.get("news_link"));
                if (WebViewActivity.isOwnUrl(link)) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("title", URLDecoder.decode(params.get("news_title")));
                    intent.putExtra("id", params.get("news_id"));
                    intent.putExtra("url", link + "&from=1");
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Splits the text after the first "?" on &, takes the first parameter that contains
     * parameterName anywhere, and removes "parameterName=" from it. With no "?" or no match the
     * result is an empty string. For example, "a?x=1&key=v" with "key" gives "v".
     */
    public String getUrlParam(String url, String parameterName) {
        int index = url.indexOf("?");
        if (index < 0) {
            return "";
        }
        String[] parameters = url.substring(1 + index).split("&");

        for (String parameter : parameters) {
            if (parameter.contains(parameterName)) {
                return parameter.replace(parameterName + "=", "");
            }
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        // Each tab first updates the service flag and logs the click with its label, then jumps
        // without animation and reselects its icon. Only pages 0 and 2 reset the video
        // orientations, so the other tabs keep whichever values were set last. tab_market opens
        // page 3 and tab_stroe opens page 4.
        switch (v.getId()) {
            case R.id.tab_homepage://人间
                setServiceTabShown(false);
                AnalyticsTracker.logNavClickEvent(getString(R.string.first_in_rb));
                viewPager.setCurrentItem(0, false);
                selectTab(0);
                JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                JZVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case R.id.tab_tools://非遗音像
                setServiceTabShown(true);
                AnalyticsTracker.logNavClickEvent(getString(R.string.second_in_rb));
                viewPager.setCurrentItem(1, false);

                selectTab(1);
                break;
            case R.id.tab_more://动态
                setServiceTabShown(false);
                AnalyticsTracker.logNavClickEvent(getString(R.string.third_in_rb));
                viewPager.setCurrentItem(2, false);
                selectTab(2);
                JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                JZVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case R.id.tab_market://手册
                setServiceTabShown(false);
                AnalyticsTracker.logNavClickEvent(getString(R.string.fourth_in_rb));
                viewPager.setCurrentItem(3, false);
                selectTab(3);
                break;
            case R.id.tab_stroe://老字号
                setServiceTabShown(false);
                AnalyticsTracker.logNavClickEvent(getString(R.string.fifth_in_rb));
                viewPager.setCurrentItem(4, false);
                selectTab(4);
                break;
            default:
                break;
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Links delivered to an existing instance go through the same handler as the launch intent
        // in onCreate.
        handleDeepLink(intent.getDataString());
    }

    public final void uploadCode(String code) {

        // Sends the invite code with PUT in the background and hands the response to MainCallback
        // on the UI thread.
        AppExecutor.getInstance().execute(() -> {

            FormBody.Builder params = ClientFactory.newFormBuilder().add("code", code);
            String responseData = HttpClient.putParams(ApiUrls.INVITE_CODE, params.build());
            runOnUiThread(() -> {
                ApiResponse.dispatchResult(responseData, new MainCallback(this));
            });


        });

    }

    // 注册广播
    public final void registerLoginReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("loginOut");
        intentFilter.addAction("login");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering the login and loginOut actions to
        // this receiver.
        ContextCompat.registerReceiver(this, loginReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    //下载apk
    public final void downloadApk(String url) {
        // A non-cancelable progress dialog running from 0 to 100 follows ApkDownloader's progress
        // and is dismissed on both success and failure; only success goes on to installApk.
        final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.downloading_patiently));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // 文件存储路径
        String fileSavePath = getExternalCacheDir() + "/Download/";
        ApkDownloader.getInstance().download(url, fileSavePath, new ApkDownloader.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                progressDialog.setProgress(progress);
            }

            @Override
            public void onSuccess(String apkPath) {
                ToastUtils.showMessage(MainActivity.this.getString(R.string.successful_downloading));
                progressDialog.dismiss();
                // 下载完成后，开始安装
                installApk(apkPath);
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
                ToastUtils.showMessage(MainActivity.this.getString(R.string.downloading_fail));
            }
        });
    }

    // 安装应用的流程
    public final void installApk(String apkPath) {
        // 7.0以上使用此方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 参数2 清单文件中provider节点里面的authorities ; 参数3 共享的文件，即apk包的file类
            File file = new File(apkPath);
            Uri fileUri = FileProvider.getUriForFile(MainActivity.this, "net.prinelin.www.MyPhotoProvider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            startActivity(intent);

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}

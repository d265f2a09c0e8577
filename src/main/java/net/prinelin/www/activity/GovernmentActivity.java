/*
 * Hosts a WebView page whose URL comes from the launching intent, and links it to native login,
 * phone binding, image viewing, sharing, downloads, file picking and fullscreen video. initView
 * configures the WebView and installs both clients before loadPageUrl loads the page, and the
 * login receiver is registered after that. When a page starts loading, and after a "login"
 * broadcast, injectScripts runs two stored scripts and pushes the saved token into pages on a
 * fixed set of domains. Native screens are opened with startActivityForResult, and
 * onActivityResult turns their result codes into calls on the stored jsCallback or
 * imageViewCallback. The file chooser callback is kept in filePathCallback across the permission
 * request and the picker activity, and is answered from onRequestPermissionsResult or
 * onActivityResult.
 */
package net.prinelin.www.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import net.prinelin.www.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import app.callback.GovernmentUserInfoCallback;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.HttpClient;
import app.util.RegexUtils;
import app.util.StatusBarUtil;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.Locale;

import net.prinelin.www.bean.WebViewJsInterface;

public class GovernmentActivity extends BaseWebViewActivity {

    public WebView webView;
    public ProgressBar progressBar;
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Only "login" does any work here: it refetches the bound user info, reports code 1 to the
     * pending page callback, and re-runs injectScripts on the current URL so the new token reaches
     * the page. "loginOut" is accepted by the filter but ignored.
     */
    public BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    case "loginOut":
                        break;
                    case "login":
                        loadGovernmentData();
                        if (jsCallback != null) {
                            jsCallback.nextDo(1, null);
                        }
                        injectScripts(webView.getUrl());
                        break;
                }
            }
        }
    };

    //监听视频播放全屏
    public View customView;
    /**
     * While a video plays fullscreen, the player's view is placed in this container and also kept
     * in customView so that onHideCustomView can remove it again.
     */
    public FrameLayout fullscreenContainer;

    @Override
    @SuppressLint("JavascriptInterface")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492952);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(2131034455));
        // initView must run before handleIntent, because loading the page needs the WebView found,
        // configured and given its clients first.
        initView();
        handleIntent(getIntent());
        registerLoginReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loginReceiver != null)
            unregisterReceiver(loginReceiver);
    }

    public final void registerLoginReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("loginOut");
        intentFilter.addAction("login");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app. The
        // filter lists exactly the two actions the receiver switches on.
        ContextCompat.registerReceiver(this, loginReceiver, intentFilter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Both callbacks are replaced on each selectItems or requestData call, so only the most recent
     * request receives an answer in onActivityResult.
     */
    public StringArrayCallback jsCallback;
    public StringListCallback imageViewCallback;

    @Override
    public void selectItems(ArrayList<String> items, int position, StringListCallback stringListCallback) {
        imageViewCallback = stringListCallback;
        // The image viewer opens at the given position. Its reply arrives in onActivityResult
        // under result code 189, carrying "viewed" and "saved" lists.
        startActivityForResult(new Intent(this, ImageDetailActivity.class)
                .putExtra("pos", position).putStringArrayListExtra("imgs", items), 109);
    }

    @Override
    public void requestData(int type, String data, StringArrayCallback stringArrayCallback) {
        this.jsCallback = stringArrayCallback;
        // Type 1 opens login and type 2 opens phone binding. Any other type only replaces the
        // stored callback and starts nothing.
        switch (type) {
            case 1://登录
                startActivityForResult(new Intent(this, LoginActivity.class), 107);
                break;
            case 2:
                startActivityForResult(new Intent(this, BindPhoneActivity.class), 109);
                break;
        }

    }

    /**
     * Counts appLoginFailed calls for the life of this activity and is never reset.
     */
    public int loginFailCount = 0;

    @JavascriptInterface
    public void appLoginFailed(String loginUrl) {
        loginFailCount++;
        // The first three failures (count 1, 2, 3) each open the login screen; the fourth and
        // later ones do nothing.
        if (loginFailCount < 4)

            startActivityForResult(new Intent(this, LoginActivity.class), 107);
    }

    @JavascriptInterface
    public void appLoginSuccess() {
    }

    @JavascriptInterface
    public void goBack() {
        finish();
    }

    @JavascriptInterface
    public void download(String downUrl) {
        // Hands the URL to whichever app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(downUrl));
        startActivity(intent);
    }

    @JavascriptInterface
    public void openWeb(String title, String url) {
        // Opens the link in a separate WebViewActivity, passing the title and url extras.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @JavascriptInterface
    public void throwError() {
    }

    @JavascriptInterface
    public void showSource(String html) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes are checked whatever request produced them. 105 and 101 report 2 to
        // jsCallback, 100 reports 1, and 189 returns the viewer's two lists.
        if (resultCode == 105) {
            if (jsCallback != null) {
                jsCallback.nextDo(2, null);
            }
        } else if (resultCode == 100) {
            if (jsCallback != null)
                jsCallback.nextDo(1, null);
        } else if (resultCode == 101) {

            if (jsCallback != null)
                jsCallback.nextDo(2, null);
        } else if (resultCode == 189) {
            if (imageViewCallback != null)
                imageViewCallback.nextDo(data.getStringArrayListExtra("viewed"), data.getStringArrayListExtra("saved"));
        }
        // The file picker is handled apart from the result codes above, keyed on request code 146.
        // RESULT_OK delivers the chosen Uri as a one-element array. Any other result answers null,
        // which the WebView treats as a cancel, and then clears the field.
        if (requestCode == 146) {
            if (resultCode == RESULT_OK) {
                if (filePathCallback == null) return;
                if (data == null) return;
                Uri uri = data.getData();
                filePathCallback.onReceiveValue(new Uri[]{uri});
            } else {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 146);
    }

    public final void initView() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        fullscreenContainer = findViewById(R.id.fullscreen_container);
        configureWebSettings();
        setupWebViewClient();
        setupChromeClient();
    }

    public final void injectLoginState(String url) {
        // The token is wrapped in single quotes so that it becomes a JavaScript string literal;
        // with no token, the bare literal null is passed. For example, token abc yields
        // AppInterface.appLogin('abc'), and an empty token yields AppInterface.appLogin(null). The
        // script's return value is ignored.
        String token = !TextUtils.isEmpty(AppPrefs.getToken()) ? "'" + AppPrefs.getToken() + "'" : null;
        String jsCode = "javascript:" + "AppInterface.appLogin(" + token + ")";
        webView.evaluateJavascript(jsCode, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }




    public final void checkStoragePermission() {
        // Runtime permissions exist only from M onward; below that they are granted at install
        // time, so the picker opens at once. The permission request reuses 146, which
        // onRequestPermissionsResult checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 146);
            } else {
                openFilePicker();
            }
        } else {
            openFilePicker();
        }
    }

    public final void loadGovernmentData() {
        // The HTTP call runs on the executor to keep it off the main thread. runOnUiThread then
        // hands the response to the callback on the main thread.
        AppExecutor.getInstance().execute(() -> {
            String responseData = HttpClient.get(ApiUrls.POLITICAL_BIND_INFO);
            runOnUiThread(() -> {
                ApiResponse.dispatchResult(responseData, new GovernmentUserInfoCallback(this));
            });
        });
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history and leaves the activity only from the
        // first page. clearCache(false) drops the in-memory cache but keeps files on disk.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            webView.clearCache(false);
            super.onBackPressed();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 添加WebView配置
     */
    public final void configureWebSettings() {
        // These settings must be in place before loadPageUrl runs, because the first page load
        // uses them.
        WebSettings settings = webView.getSettings();
        webView.requestFocusFromTouch();
        settings.setJavaScriptEnabled(true);//支持js
        settings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setSupportZoom(false);//支持缩放，默认为true
        settings.setDisplayZoomControls(false);//隐藏原声的缩放控件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局
        settings.supportMultipleWindows();//多窗口
        settings.setDomStorageEnabled(true);//开启本地DOM storage
        settings.setDatabaseEnabled(true); //启用或禁用H5 本地缓存
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//默认缓存模式
        settings.setAppCacheEnabled(true);//启用或禁用H5 应用缓存
        settings.setAppCachePath(webView.getContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(false); // 禁止访问文件数据
        settings.setNeedInitialFocus(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName("UTF-8"); // 设置编码格式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //设置文字大小
        settings.setTextZoom(AppPrefs.getTextSize());
        //添加客户端支持
        settings.setUserAgentString(settings.getUserAgentString() + "Lwnews");
        // These three names are built-in bridge objects that some older system WebViews add.
        // Removing them leaves only the interfaces added explicitly.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }


    public void handleIntent(Intent intent) {
        // The page URL is read from getIntent() inside loadPageUrl, not from this argument.
        loadPageUrl();
    }

    public String getQueryParam(String url, String name) {
        int start = url.indexOf("?");
        String queryString = url.substring(start + 1);
        String[] keyValuePairs = queryString.split("&");
        String value = "";
        for (String kv : keyValuePairs) {
            // Keys are matched by substring, and the first pair that contains the name wins. If no
            // pair matches, the result is "".
            if (kv.contains(name)) {
                value = kv.replace(name + "=", "");
                break;
            }
        }
        return value;
    }

    @SuppressLint("JavascriptInterface")
    public final void loadPageUrl() {
        String url = getIntent().getStringExtra("url");
        // The bridge is added before loadUrl so that page scripts can reach "JsInterface" from the
        // first load.
        webView.addJavascriptInterface(new WebViewJsInterface(this, webView), "JsInterface");
        webView.loadUrl(url);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    public final void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Scripts are injected as soon as a page starts, before the default handling, and
                // the progress bar is shown until onPageFinished hides it.
                injectScripts(url);
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Nullable
            @org.jetbrains.annotations.Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (RegexUtils.isImageUrl(url)) {
                    if (url.startsWith("http://img3.dailypaper.example")) {
                    }
                }
                // Every request, image or not, ends in the default handling, so the WebView
                // fetches resources normally.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (url.startsWith("article://")) {
                        String id = getQueryParam(url, "id");
                        if (TextUtils.isEmpty(id)) {
                        } else {
                        }
                        view.loadUrl(url.replace("article://", ""));
                    } else if (url.startsWith("toshare://wx")) {
                        doShare(true, SHARE_MEDIA.WEIXIN);
                    } else if (url.startsWith("toshare://circle")) {
                        doShare(true, SHARE_MEDIA.WEIXIN_CIRCLE);
                    } else if (url.startsWith("toshare://dx")) {
                        doShare(true, SHARE_MEDIA.SMS);
                    } else if (url.startsWith("toshare://QQ")) {
                        doShare(true, SHARE_MEDIA.QQ);
                    } else if (url.startsWith("toshare://dingding")) {
                        doShare(true, SHARE_MEDIA.DINGTALK);
                    } else {
                        view.loadUrl(url);
                    }
                } else {
                    if (url.startsWith("article://")) {
                        view.loadUrl(url.replace("article://", ""));
                        String id = getQueryParam(url, "id");
                        if (TextUtils.isEmpty(id)) {
                        } else {
                        }
                    } else if (url.startsWith("toshare://wx")) {
                        doShare(true, SHARE_MEDIA.WEIXIN);
                    } else if (url.startsWith("toshare://circle")) {
                        doShare(true, SHARE_MEDIA.WEIXIN_CIRCLE);
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Gives the same mapping as the String overload for the request-based callback,
                // reading the URL from the request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    if (url.startsWith("article://")) {
                        String id = getQueryParam(request.getUrl().toString(), "id");
                        if (TextUtils.isEmpty(id)) {
                        } else {
                        }
                        view.loadUrl(url.replace("article://", ""));
                    } else if (url.startsWith("toshare://wx")) {
                        doShare(true, SHARE_MEDIA.WEIXIN);
                    } else if (url.startsWith("toshare://circle")) {
                        doShare(true, SHARE_MEDIA.WEIXIN_CIRCLE);
                    } else if (url.startsWith("toshare://dx")) {
                        doShare(true, SHARE_MEDIA.SMS);
                    } else if (url.startsWith("toshare://QQ")) {
                        doShare(true, SHARE_MEDIA.QQ);
                    } else if (url.startsWith("toshare://dingding")) {
                        doShare(true, SHARE_MEDIA.DINGTALK);
                    } else {
                        view.loadUrl(url);
                    }
                } else {
                    String url = request.toString();
                    if (url.startsWith("article://")) {
                        view.loadUrl(url.replace("article://", ""));
                        String id = getQueryParam(url, "id");
                        if (TextUtils.isEmpty(id)) {
                        } else {
                        }
                    } else if (url.startsWith("toshare://wx")) {
                        doShare(true, SHARE_MEDIA.WEIXIN);
                    } else if (url.startsWith("toshare://circle")) {
                        doShare(true, SHARE_MEDIA.WEIXIN_CIRCLE);
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }
        });

        // Downloads are not handled in the app; the URL goes to an external viewer through
        // ACTION_VIEW.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });
    }

    public final void doShare(boolean b, SHARE_MEDIA media) {
        // Shares whatever page is loaded when the link is tapped: its current URL and title, a
        // fixed drawable thumbnail, and the chosen ShareAction platform.
        UMWeb web = new UMWeb(webView.getUrl());
        web.setTitle(webView.getTitle());
        web.setThumb(new UMImage(this, 2131623938));
        new ShareAction(this).withMedia(web).setPlatform(media).share();
    }

    public final void injectScripts(String url) {
        // Empty URLs or hosts stop here. The host is lowercased so that the domain checks ignore
        // case.
        if (TextUtils.isEmpty(url)) return;
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) return;
        host = host.toLowerCase(Locale.ROOT);
        // Only the five listed domains and their subdomains get the scripts and the token.
        if (hostMatches(host, "mediacloud.example") || hostMatches(host, "points.newsportal.example") || hostMatches(host, "cms.dailypaper.example") || hostMatches(host, "eventhost.example") || hostMatches(host, "wenzhou.gov.cn")) {//加载js脚本
            // Both stored scripts are run in order with their results ignored, then
            // injectLoginState pushes the token.
            webView.evaluateJavascript(AppPrefs.getJs1(), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
            webView.evaluateJavascript(AppPrefs.getJs2(), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });

            injectLoginState(url);
        }
    }

    private static boolean hostMatches(String host, String domain) {
        // The leading dot means "news.site.example" matches the domain "site.example", but
        // "newssite.example" does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request 146 is handled. An empty grantResults, meaning an interrupted request,
        // leaves the callback pending. Granted opens the picker. Denied shows a toast and answers
        // null so the WebView treats it as a cancel.
        if (requestCode == 146) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFilePicker();
                } else {
                    ToastUtils.showToast(this, "您拒绝赋予此权限");
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    public final void setupChromeClient() {
        // 设置 WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {
            public Bitmap defaultPoster;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Mirrors the WebView's 0–100 load progress on the bar.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                if (defaultPoster == null) {
                    return defaultPoster;
                }

                return super.getDefaultVideoPoster();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Puts the player's view in the fullscreen container, brings the container above
                // the page, and switches to landscape with the fullscreen window flag set.
                customView = view;
                fullscreenContainer.setVisibility(View.VISIBLE);
                fullscreenContainer.addView(customView);
                fullscreenContainer.bringToFront(); // 确保处于最前
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  //设置横屏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏
            }

            @Override
            public void onHideCustomView() {
                // Returns at once if no custom view was shown. Otherwise it removes the view,
                // hides the container and restores portrait without fullscreen.
                if (customView == null) {
                    return;
                }
                fullscreenContainer.removeView(customView);
                fullscreenContainer.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //设置竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //清除全屏
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // 在这里处理文件选择器
                requestFileChooser(filePathCallback);
                // Returning true tells the WebView that the app will answer this callback, which
                // requestFileChooser's flow does.
                return true;
            }

        });
    }

    public final void requestFileChooser(ValueCallback<Uri[]> filePathCallback) {
        // Stores the callback so that onRequestPermissionsResult or onActivityResult can answer
        // it, then goes through the permission check to the picker.
        this.filePathCallback = filePathCallback;
        checkStoragePermission();
    }
}

/*
 * Hosts one web page inside a fragment, with a progress bar and pull-to-refresh around the
 * WebView. onCreateView inflates the layout, and initViews wires everything in a fixed order:
 * WebView settings, the page client, the chrome client, then the first load of either the stored
 * services URL or homeUrl. Every link the page tries to open is handed to FwWebViewActivity
 * instead of loading here, with a title cut from the URL. A file-chooser request from the page
 * parks its callback in filePathCallback, and onActivityResult later answers it with the picked
 * Uri.
 */
package net.prinelin.www.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AppPrefs;
import app.util.UriUtil;

import net.prinelin.www.R;
import net.prinelin.www.activity.FwWebViewActivity;
import net.prinelin.www.view.MyWebView;
import net.prinelin.www.widget.CustomSwipeToRefresh;

@SuppressLint("SetJavaScriptEnabled")
public class BmPage extends BaseFragment {
    /**
     * Set by onShowFileChooser and answered in onActivityResult under request code 146; it stays
     * null until the page asks for a file.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public MyWebView webView;
    public ProgressBar progressBar;
    public CustomSwipeToRefresh swipeRefreshLayout;
    /**
     * filePath and fileUri hold the last result read in onActivityResult; filePath is filled only
     * for request code 147.
     */
    public String filePath;
    public Uri fileUri;
    /**
     * Start page used whenever AppPrefs has no services URL stored.
     */
    public String homeUrl = "http://cms.example/source/news/pagetpl.html";

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the fragment container are not
        // applied to the root view.
        View mainView = inflater.inflate(R.layout.activity_bmpage, null);
        initViews(mainView);
        return mainView;
    }

    /**
     * Settings and both clients are installed before loadHomePage, so the first request already
     * runs with JavaScript on, no cache and the link redirect in place.
     */
    public final void initViews(View mainView) {
        progressBar = mainView.findViewById(R.id.progressBar);
        swipeRefreshLayout = mainView.findViewById(R.id.swipe_refresh);
        //下拉刷新的颜色,可以设定多色
        swipeRefreshLayout.setColorSchemeResources(R.color.head_bg);
        webView = mainView.findViewById(R.id.webView);
        initWebSettings();
        initWebViewClient();
        initWebChromeClient();
        loadHomePage();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the current page; the spinner is stopped in onPageFinished, not here.
                webView.reload();
            }
        });
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                // Pull-to-refresh starts only when the page is scrolled to its top.
                return webView.getScrollY() > 0;
            }
        });
    }

    public final void initWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            public Bitmap defaultPoster;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, matching the max set in onPageStarted.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String errorMsg = consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId();
                // Returning true marks the console message as handled, so WebView does not log it
                // itself.
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            // 对于 Android 5.0 及以上版本上传文件的支持
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Keeps the callback for onActivityResult; returning true tells WebView that the
                // app will deliver the chosen files itself.
                BmPage.this.setFilePathCallback(filePathCallback);
                return true;
            }

            // 设置全屏视频播放的默认海报
            @Override
            public Bitmap getDefaultVideoPoster() {
                Bitmap poster = defaultPoster;
                if (poster == null) {
                    return poster;
                }
                return super.getDefaultVideoPoster();
            }
        });
    }

    public final void initWebSettings() {
        WebSettings mWebSettings = webView.getSettings();
        webView.requestFocusFromTouch();
        // 与js交互(重要)
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        mWebSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        mWebSettings.setSupportZoom(false);
        mWebSettings.setDisplayZoomControls(false);
        //自适应屏幕
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // supportMultipleWindows() 多窗口
        mWebSettings.supportMultipleWindows();
        //设置支持多窗口
        mWebSettings.setSupportMultipleWindows(true);
        // DOM storage and databases are off, so page scripts cannot persist data through
        // localStorage or Web SQL.
        mWebSettings.setDomStorageEnabled(false);
        mWebSettings.setDatabaseEnabled(false);
        // 是否使用缓存
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setAppCacheEnabled(false);
        mWebSettings.setAppCachePath(webView.getContext().getCacheDir().getAbsolutePath());
        // 允许访问文件
        mWebSettings.setAllowFileAccess(true);
        // 自动获取焦点
        mWebSettings.setNeedInitialFocus(true);
        // Images load automatically only from KitKat on; on older releases automatic image loading
        // is switched off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebSettings.setLoadsImagesAutomatically(true);
        } else {
            mWebSettings.setLoadsImagesAutomatically(false);
        }
        mWebSettings.setNeedInitialFocus(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Android 5.0 以上默认不支持Mixed Content
            // Compatibility mode lets a secure page load some insecure sub-resources, such as
            // images, while blocking others.
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Drops any JavaScript interfaces registered under these three names, so page scripts no
        // longer see them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * The stored services URL is read twice, once for the empty test and once to load it; a null
     * or empty value falls back to homeUrl.
     */
    public final void loadHomePage() {
        // 加载主页
        webView.loadUrl(TextUtils.isEmpty(AppPrefs.getServicesUrl()) ? this.homeUrl : AppPrefs.getServicesUrl());
    }

    public final void initWebViewClient() {
        // 点击网页中的链接时，交给 FwWebViewActivity 打开，而非默认的弹出手机浏览器。
        webView.setWebViewClient(new WebViewClient() {
            // 该方法提供了某个资源加载出错时候的回调
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // Returning true at the end means the WebView never navigates itself; each URL opens
            // in a new FwWebViewActivity instead.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.getUrl().toString().startsWith("lwnews://")) {
                        String url = request.getUrl().toString();
                        String title = "";
                        if (url.contains("title=")) {
                            // The title is everything after the last title=, so later parameters
                            // stay in it: ...?title=News&x=1 gives News&x=1. Six is the length of
                            // title=.
                            int titleIndex = url.lastIndexOf("title=");
                            title = url.substring(titleIndex + 6);
                        }
                        startActivity(new Intent(getActivity(), FwWebViewActivity.class).putExtra("url", url.replace("lwnews", "http")).putExtra("title", title));
                    } else {
                        String url = request.getUrl().toString();
                        String title = "";
                        if (url.contains("title=")) {
                            int titleIndex = url.lastIndexOf("title=");
                            title = url.substring(titleIndex + 6);
                        }
                        startActivity(new Intent(getActivity(), FwWebViewActivity.class).putExtra("url", url).putExtra("title", title));
                    }
                } else {
                    if (request.toString().startsWith("lwnews://")) {
                        String url = request.toString();
                        String title = "";
                        if (url.contains("title=")) {
                            int titleIndex = url.lastIndexOf("title=");
                            title = url.substring(titleIndex + 6);
                        }
                        startActivity(new Intent(getActivity(), FwWebViewActivity.class).putExtra("url", url.replace("lwnews", "http")).putExtra("title", title));
                    } else {
                        String url = request.toString();
                        String title = "";
                        if (url.contains("title=")) {
                            int titleIndex = url.lastIndexOf("title=");
                            title = url.substring(titleIndex + 6);
                        }
                        startActivity(new Intent(getActivity(), FwWebViewActivity.class).putExtra("url", url).putExtra("title", title));
                    }
                }
                return true;
            }

            // 页面加载完成时调用
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the bar and stops the pull-to-refresh spinner, which the first load and
                // every swipe reload both end in.
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }

            // 页面开始加载时调用
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is shown again for each new page, including ones started by a reload.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
            }
        });
    }

    public final void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    // 拿到回传数据
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 146 and 147 are handled; other codes fall through with nothing done.
        switch (requestCode) {
            case 146:
                // Without a pending callback or returned data, nothing is delivered to the page.
                if (this.filePathCallback == null) return;
                if (data == null) return;
                fileUri = data.getData();
                // Build.VERSION.SDK is the API level as a string, so it is parsed before the
                // KitKat comparison; below KitKat no value is delivered.
                if (Integer.valueOf(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.KITKAT) {
                    this.filePathCallback.onReceiveValue(new Uri[]{fileUri});
                }
                break;
            case 147:
                if (data == null) return;
                fileUri = data.getData();
                if (Integer.valueOf(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.KITKAT) {
                    // The path comes from UriUtil, with a different helper used on KitKat and
                    // newer than on older releases.
                    filePath = fileUri.getPath();
                    filePath = UriUtil.getPathAboveKitKat(getActivity(), fileUri);
                } else {
                    filePath = UriUtil.getPathBelowKitKat(getActivity(), fileUri);
                }
                // Takes the text after the last slash: /sdcard/Download/a.pdf gives a.pdf; a path
                // with no slash is kept whole, because lastIndexOf returns -1.
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                break;
        }
    }
}

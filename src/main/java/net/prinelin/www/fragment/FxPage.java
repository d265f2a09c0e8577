/*
 * Shows a discovery web page inside a WebView, with a title bar, a load progress bar, a back
 * button and a swipe-refresh wrapper. onCreateView inflates the layout, and initViews applies the
 * settings, the WebViewClient and the WebChromeClient before it loads the home address, so the
 * first load already runs with them. The WebViewClient stops every navigation the page starts and
 * opens that address in FwWebViewActivity instead. The page start, progress and finish callbacks
 * drive the progress bar, the back icon and the refresh indicator. A file-chooser callback stored
 * by the chrome client is answered later from onActivityResult.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.prinelin.www.R;

import app.util.AppPrefs;
import app.util.UriUtil;

import net.prinelin.www.activity.FwWebViewActivity;
import net.prinelin.www.view.MyWebView;
import net.prinelin.www.widget.CustomSwipeToRefresh;

@SuppressLint("SetJavaScriptEnabled")
public class FxPage extends BaseFragment {
    /**
     * The back icon is shown or hidden by onPageFinished according to the WebView history, while
     * clicks are taken by backLayout, which holds it.
     */
    ImageView backIcon;
    TextView titleView;
    ProgressBar progressBar;
    MyWebView webView;
    LinearLayout backLayout;
    CustomSwipeToRefresh refreshLayout;

    // 首页的URL地址
    private String homeUrl = "http://vr.example/discovery/?from=singlemessage&isappinstalled=0";


    /**
     * The WebView's pending file-chooser reply: onShowFileChooser stores it and onActivityResult
     * answers it for request code 146.
     */
    private ValueCallback<Uri[]> filePathCallback;
    // 用户选择的图片的路径
    private String filePath;
    // 选择的图片的URI
    private Uri fileUri;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the layout is not attached here; the fragment framework
        // adds the returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_fx_home, null);
        initViews(view);
        return view;
    }

    // 初始化View
    private void initViews(View view) {
        backIcon = view.findViewById(R.id.imageBack);
        titleView = view.findViewById(R.id.titleView);
        progressBar = view.findViewById(R.id.progressBar);
        backLayout = view.findViewById(R.id.back_layout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        webView = view.findViewById(R.id.webView);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first page there is no history, so a click does nothing; onPageFinished
                // hides the icon in that state.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        titleView.setText("发现");
        // Settings and both clients are installed before loadHomeUrl, so JavaScript is on and the
        // progress callbacks are wired for the very first load.
        setupWebSettings();
        setupWebViewClient();
        setupWebChromeClient();
        // 加载出首页
        loadHomeUrl();
        // 下拉刷新控件
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A reload started by the refresh gesture ends in onPageFinished, which turns the
                // refresh indicator off again.
                webView.reload();
            }
        });
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                // Answering true tells the layout the child can always scroll further up, so a
                // downward drag goes to the page and never starts the refresh gesture on its own.
                return true;
            }
        });
    }


    // 配置 WebSettings
    private void setupWebSettings() {
        WebSettings webSettings = webView.getSettings();
        // Takes focus even in touch mode, so text fields in the page can receive keyboard input.
        webView.requestFocusFromTouch();
        // 支持Javascript
        webSettings.setJavaScriptEnabled(true);
        // One of the most important settings you may need to set for your WebView is:
        // with this flag enabled, the WebView honors the viewport
        // HTML <META> tag, if one is present in the page.
        webSettings.setUseWideViewPort(true);
        // If you need only fit the content, not device’s screen size, use this method:
        webSettings.setLoadWithOverviewMode(true);
        // 设置可以支持缩放
        webSettings.setSupportZoom(false);
        // 设置出现缩放工具(当SetSupportZoom为true 这个方法默认为true)
        webSettings.setDisplayZoomControls(false);
        // 设置单列布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置是否支持多视窗口
        webSettings.supportMultipleWindows();
        // 多窗口
        webSettings.setSupportMultipleWindows(true);
        // 设置是否允许 DOM storage API, 是否开启本地DOM存储
        webSettings.setDomStorageEnabled(false);
        // 是否开启本地数据库
        webSettings.setDatabaseEnabled(false);

        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置应用HTML5 AppCache
        webSettings.setAppCacheEnabled(false);

        // 设置应用缓存路径
        webSettings.setAppCachePath(webView.getContext().getCacheDir().getAbsolutePath());
        // 设置是否允许文件访问
        webSettings.setAllowFileAccess(true);
        // 默认值true。设置是否允许webview初次被创建的时候获取焦点，如果该设置允许webview获取focus，webview可能会自动滚
        // 动到该视图上一次被选中的锚点横杆或者点击的连接点，如果为false，则视图不会滚动到跟视图选中的锚点或连接点，如果webview被以前的
        // 历史记录恢复，则setNeedsInitialFocus参数没有效果，遇到这种情况，所有的webview都将自动获取到焦点，浏览器和嵌入webview的应用可以通过使用该设置来优化页面被打开的体验
        webSettings.setNeedInitialFocus(true);

        // 设置是否自动加载图片资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, images load with the page; on older versions automatic image loading
            // is switched off.
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        webSettings.setNeedInitialFocus(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("UTF-8");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // In compatibility mode a secure page may still load some insecure subresources, such
            // as images, instead of having all of them blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Removing these interface names ensures page scripts cannot reach any object registered
        // under them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }
    // 设置WebViewClient
    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            // 重写 shouldOverrideUrlLoading 并返回true代表禁止这次调转
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // lwnews:// 链接换成 http 后打开
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.getUrl().toString().startsWith("lwnews://")) {
                        String url = request.getUrl().toString();
                        String title = url.substring(url.lastIndexOf("title=")+6);
                        Intent intent = new Intent(getActivity(), FwWebViewActivity.class);
                        intent.putExtra("url", url.replace("lwnews", "http"));
                        intent.putExtra("title", title);
                        startActivity(intent);
                    } else {
                        String url = request.getUrl().toString();
                        String title = url.substring(url.lastIndexOf("title=")+6);
                        Intent intent = new Intent(getActivity(), FwWebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        startActivity(intent);
                    }

                } else {
                    // Below Lollipop the same two cases are decided on the request's string form
                    // instead of its Uri.
                    if (request.toString().startsWith("lwnews://")) {
                        String url = request.toString();
                        String title = url.substring(url.lastIndexOf("title=")+6);
                        Intent intent = new Intent(getActivity(), FwWebViewActivity.class);
                        intent.putExtra("url", url.replace("lwnews", "http"));
                        intent.putExtra("title", title);
                        startActivity(intent);
                    } else {
                        String url = request.toString();
                        String title = url.substring(url.lastIndexOf("title=")+6);
                        Intent intent = new Intent(getActivity(), FwWebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        startActivity(intent);
                    }


                }
                // Returning true cancels the navigation in this WebView, so the discovery page
                // stays where it is and every followed link appears only in the new activity.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // WebChromeClient reports progress from 0 to 100, so a maximum of 100 makes each
                // reported value map directly to the bar.
                progressBar.setVisibility(View.VISIBLE);
                // 设置进进度条的 Max 为 100
                progressBar.setMax(100);
            }

            // 监听 onPageFinished 当前页面是否可以后退，如果可以后退则显示标题栏的返回按钮
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 关闭加载ProgressBar
                progressBar.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the icon's space, so the title bar does not
                // shift when history appears. The refresh indicator is cleared after this,
                // whatever the outcome of the load.
                if (view.canGoBack()) {
                    backIcon.setVisibility(View.VISIBLE);
                } else {
                    backIcon.setVisibility(View.INVISIBLE);
                }
                // 刷新结束
                refreshLayout.setRefreshing(false);
            }

            // 访问失败
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the default handling runs for a failed load; nothing in the title bar or
                // the progress bar changes here.
                super.onReceivedError(view, request, error);

            }
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

            }
        });
    }
    // 加载首页，未配置地址时使用默认地址
    @SuppressLint("JavascriptInterface")
    private void loadHomeUrl() {
        // TextUtils.isEmpty treats both null and "" as empty, so the built-in homeUrl is used
        // unless a discovery address has been stored in AppPrefs.
        webView.loadUrl(TextUtils.isEmpty(AppPrefs.getDiscoveryUrl()) ? homeUrl : AppPrefs.getDiscoveryUrl());
    }


    // 设置WebChromeClient
    private void setupWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            private Bitmap videoPoster;

            // 更新当前进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The value from 0 to 100 goes straight into the bar, whose maximum onPageStarted
                // set to 100.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            // 获取当前页面标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }

            // 获取Console内容
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId();
                // Returning true marks each console message as handled, so the WebView does not
                // log it itself.
                return true;
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                Bitmap bitmap;
                if (videoPoster == null) {
                    bitmap = videoPoster;
                } else {
                    bitmap = super.getDefaultVideoPoster();
                }
                return bitmap;
            }

            // 设置选择图片路径Callback
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the chooser is being handled and that the
                // stored callback will be answered later.
                setFilePathCallback(filePathCallback);
                return true;
            }
        });
    }
    /**
     * A new chooser request replaces any callback that is still waiting.
     */
    private void setFilePathCallback(ValueCallback<Uri[]> callback) {
        filePathCallback = callback;
    }


    // android的文件选择结果回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reply is sent only when a callback is waiting and the result carries data. The API
        // level comes from parsing the string Build.VERSION.SDK, and below KitKat the URI is kept
        // in fileUri but not delivered.
        if (requestCode == 146) {
            if (filePathCallback == null) {
                return;
            }
            if (data == null) {
                return;
            }
            fileUri = data.getData();
            if(Integer.valueOf(Build.VERSION.SDK)>=Build.VERSION_CODES.KITKAT){
                filePathCallback.onReceiveValue(new Uri[]{fileUri});
            }
        }else if (requestCode == 147) {
            if (data == null) {
                return;
            }
            // For request 147, the picked content URI is resolved to a file-system path with the
            // UriUtil helper that matches the API level.
            fileUri = data.getData();

            if(Integer.valueOf(Build.VERSION.SDK)>=Build.VERSION_CODES.KITKAT){
                filePath = fileUri.getPath();
                filePath = UriUtil.getRealPathFromUriAboveApi19(getActivity(), fileUri);
            }else{
                filePath = UriUtil.getRealPathFromUri(getActivity(), fileUri);

            }
            // The name is the text after the last slash, e.g. "/storage/pics/a.jpg" gives "a.jpg".
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

        }
    }


}

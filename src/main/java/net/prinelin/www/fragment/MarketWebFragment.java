package net.prinelin.www.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.umeng.R;

import app.util.ApiUrls;
import app.util.AppPrefs;
import app.util.DialogUtils;
import app.util.ToastUtils;
import app.util.UriUtil;

import net.prinelin.www.activity.BaseWebViewActivity;
import net.prinelin.www.activity.BindPhoneActivity;
import net.prinelin.www.activity.FwWebViewActivity;
import net.prinelin.www.activity.LoginActivity;
import net.prinelin.www.bean.MarketWebViewJsInterface;

import java.util.Locale;

/**
 * Hosts the market page in a WebView, exposes a JS bridge to it, runs app scripts on listed hosts,
 * and routes file-chooser and login or bind-phone results back to the page.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MarketWebFragment extends BaseFragment {
    public WebView webView;
    public ProgressBar progressBar;
    public Uri photoUri;
    /**
     * Held from onShowFileChooser until the chooser or permission result; the cancel and denial
     * paths answer it with null and clear it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Stored by startAccountAction and called from onActivityResult with 1 or 2 depending on the
     * result code.
     */
    public BaseWebViewActivity.NextDoListener resultCallback;

    /**
     * Page loading waits for lazyLoad, so the bridge and URL are set only when the base class
     * decides this fragment should load.
     */
    @Override
    public void lazyLoad() {
        loadMarketPage();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131493003, container, false);

        initViews(view);
        return view;
    }

    /**
     * Settings and both clients are installed before any URL is loaded; loadMarketPage runs later,
     * from lazyLoad.
     */
    public final void initViews(View view) {
        webView = view.findViewById(R.id.webView);
        progressBar = view.findViewById(2131296710);

        initWebSettings();
        initWebViewClient();
        initWebChromeClient();
    }

    public final void initWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId();
                // Returning true marks the message as handled, so WebView does not print it to
                // logcat itself.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                startFileChooser(filePathCallback);
                // Returning true means the app owns the request; the callback must then receive
                // exactly one onReceiveValue, null on cancel, or later chooser requests from the
                // page do not work.
                return true;
            }
        });
    }

    public final void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        // 使WebView得到当前的焦点。
        webView.requestFocusFromTouch();
        // 是否支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 自适应屏幕大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // 支持缩放，默认为true。
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);

        // 设置排版引擎
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // The getter has no effect; the setter below turns the feature on.
        webSettings.supportMultipleWindows();
        webSettings.setSupportMultipleWindows(true);
        // 设置网页加载的数据缓存
        webSettings.setDomStorageEnabled(false);
        webSettings.setDatabaseEnabled(false);

        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //关闭 Application Caches 功能
        webSettings.setAppCacheEnabled(false);
        webSettings.setAppCachePath(webView.getContext().getCacheDir().getAbsolutePath());
        // 禁止访问文件数据
        webSettings.setAllowFileAccess(false);
        // 当webview调用requestFocus时为webview设置节点
        webSettings.setNeedInitialFocus(true);
        // Images load automatically on KITKAT and later, and are off below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        // 设置 http 和 https 混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources, such as images.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The suffix is appended directly to the stock user agent, with no space before it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "PortalApp");
        // These interfaces are registered by default on some older WebView versions; removing them
        // keeps pages from reaching them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    public final void loadMarketPage() {
        // The bridge is named "JsInterface" in page script; it is added before loadUrl so the
        // first loaded page already sees it.
        webView.addJavascriptInterface(new MarketWebViewJsInterface(this, webView), "JsInterface");
        webView.loadUrl(ApiUrls.marketUrl);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    public final void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                openWebPage(url);

                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs on every page start, including reloads, so the app scripts and login token
                // are sent again each time.
                injectAppScripts(url);

                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 在应用内网页中打开链接
     * @param url 网址
     */
    public final void openWebPage(String url) {
        startActivity(new Intent(getActivity(), FwWebViewActivity.class).putExtra("url", url));
    }

    /**
     * Null or empty URLs and hosts outside isAppHost get nothing; otherwise the two stored scripts
     * are queued before the login call.
     */
    public final void injectAppScripts(String url) {
        if (TextUtils.isEmpty(url))
            return;

        if (isAppHost(url)) {
            webView.evaluateJavascript(AppPrefs.getAppScript(), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
            webView.evaluateJavascript(AppPrefs.getAppBridgeScript(), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
            injectLoginToken(url);
        }
    }

    /**
     * Matches a listed domain exactly or as a subdomain, case-insensitively;
     * "m.media-events.example" matches, "xmedia-events.example" does not because the dot is
     * required. A URL without a host returns false.
     */
    private static boolean isAppHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null)
            return false;
        host = host.toLowerCase(Locale.ROOT);
        String[] domains = {"media-cloud.example", "integral.city-portal.example", "cms.daily-paper.example", "media-events.example", "wenzhou.gov.cn"};
        for (String domain : domains) {
            if (host.equals(domain) || host.endsWith("." + domain))
                return true;
        }
        return false;
    }

    public final void startFileChooser(ValueCallback<Uri[]> valueCallback1) {
        // Stored before the permission check so both the permission result and the activity result
        // can answer it.
        filePathCallback = valueCallback1;
        checkStoragePermission();
    }

    public final void checkStoragePermission() {
        // Below M, permissions are granted at install time, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Request code 146 is also the picker's activity request code; the two
                        // arrive through different callbacks, so they do not collide.
                        requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 146);
                    }
                };
                // The permission is requested only if the user confirms the dialog.
                DialogUtils.showConfirmDialog(getActivity(), 2131820739, runnable);
            } else {
                pickImage();
            }
        } else {
            pickImage();
        }
    }

    public final void pickImage() {
        // Offers only images, and only content that can be opened as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 146);
    }

    /**
     * Example: token abc gives "javascript:AppInterface.appLogin('abc')"; with no token the
     * unquoted text null is passed, so the page receives JS null.
     */
    public final void injectLoginToken(final String from) {
        String param = null;
        if (!TextUtils.isEmpty(AppPrefs.getToken())) {
            param = "'" + AppPrefs.getToken() + "'";
        }
        String javascript = "javascript:AppInterface.appLogin(" + param + ")";
        webView.evaluateJavascript(javascript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 146) {
            // An empty result array, as from an interrupted request, is ignored.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //允许权限，打开图片选择。
                    pickImage();
                } else {
                    //拒绝权限
                    ToastUtils.showToast(getActivity(), "您拒绝赋予此权限");
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 146) {
            if (resultCode == Activity.RESULT_OK) {
                if (filePathCallback == null)
                    return;
                if (null == data)
                    return;

                photoUri = data.getData();
                filePathCallback.onReceiveValue(new Uri[]{photoUri});
            } else {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        } else if (requestCode == 147) {
            if (null == data)
                return;

            photoUri = data.getData();
            String photoPath = "";
            // 19 is KITKAT; the SDK string field is parsed to compare it.
            if (Integer.valueOf(Build.VERSION.SDK) >= 19) {
                photoPath = photoUri.getPath();
                photoPath = UriUtil.getPathForKitKat(getActivity(), photoUri);
            } else {
                photoPath = UriUtil.getPathLegacy(getActivity(), photoUri);
            }
        }

        // Checked for every request code, so any child activity finishing with these codes drives
        // resultCallback; 111 and 100 pass 1, 105 and 101 pass 2. Code 111 also reinjects scripts
        // and token into the current page first.
        if (resultCode == 111) {
            injectAppScripts(webView.getUrl());
            if (resultCallback != null)
                resultCallback.nextDo(1, null);
        } else if (resultCode == 105) {
            if (resultCallback != null)
                resultCallback.nextDo(2, null);
        } else if (resultCode == 100) {
            if (resultCallback != null)
                resultCallback.nextDo(1, null);
        } else if (resultCode == 101) {
            if (resultCallback != null)
                resultCallback.nextDo(2, null);
        }
    }

    /**
     * Type 1 opens login with request 107, type 2 opens phone binding with 109; any other type
     * only stores the callback.
     */
    public void startAccountAction(final int type, final String data, final BaseWebViewActivity.NextDoListener resultCallback) {
        this.resultCallback = resultCallback;

        if (type == 1) {
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 107);
        } else if (type == 2) {
            startActivityForResult(new Intent(getActivity(), BindPhoneActivity.class), 109);
        }
    }
}

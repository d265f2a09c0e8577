package net.prinelin.www.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.callback.WebUserInfoCallback;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.HttpClient;

import net.prinelin.www.R;

/**
 * 应用内网页：读取 url 与 title，返回键先在网页历史中后退。
 */
@SuppressLint({"SetJavaScriptEnabled"})
public class FwWebViewActivity extends BaseActivity implements View.OnClickListener {
    public ImageView backButton;

    public LinearLayout backContainer;

    public ProgressBar progressBar;

    public TextView titleView;

    public String url;

    public WebView webView;

    public String title;

    //登录后刷新缓存的用户信息
    public BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("login".equals(intent.getAction())) {
                loadUserInfo();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_web_view);
        initView();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login");
        ContextCompat.registerReceiver(this, loginReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    public final void initView() {
        this.backButton = (ImageView) findViewById(R.id.backButton);
        this.titleView = (TextView) findViewById(R.id.title);
        this.webView = (WebView) findViewById(R.id.webView);
        this.progressBar = (ProgressBar) findViewById(R.id.progresebar);
        this.backContainer = (LinearLayout) findViewById(R.id.backContainer);
        this.url = getIntent().getStringExtra("url");
        this.title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(this.title)) {
            if (this.title.length() > 16) {
                this.titleView.setText(this.title.substring(0, 16) + "...");
            } else {
                this.titleView.setText(this.title);
            }
        }
        this.backButton.setOnClickListener(this);
        this.backContainer.setOnClickListener(this);
        initWebSettings();
        initWebViewClient();
        initWebChromeClient();
        this.webView.loadUrl(this.url);
    }

    public final void initWebSettings() {
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setTextZoom(AppPrefs.getTextSize());
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "Prinelin");
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.webView.removeJavascriptInterface("accessibility");
        this.webView.removeJavascriptInterface("accessibilityTraversal");
    }

    public final void initWebViewClient() {
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                super.onPageStarted(view, pageUrl, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
    }

    public final void initWebChromeClient() {
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                super.onProgressChanged(view, progress);
            }
        });
    }

    public final void loadUserInfo() {
        AppExecutor.getInstance().execute(() -> {
            String response = HttpClient.get(ApiUrls.USER_INFO);
            runOnUiThread(() -> ApiResponse.dispatchResult(response, new WebUserInfoCallback(this)));
        });
    }

    @Override
    public void onBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backButton || id == R.id.backContainer) {
            onBackPressed();
        }
    }
}

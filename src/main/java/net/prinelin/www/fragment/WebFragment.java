/*
 * Hosts a WebView page in a fragment. onCreateView builds the layout and configures the WebView,
 * and lazyLoad then opens getUrl(), which subclasses override. Links open within this WebView, and
 * the progress bar follows page loading. A back button attached through setBackButton is shown
 * only while there is history to go back to.
 */
package net.prinelin.www.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AppPrefs;

import net.prinelin.www.R;

/**
 * 网页页面（问政）：页面内的链接在本页打开，返回按钮只在能后退时显示，点击后在网页历史中后退。
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebFragment extends BaseFragment {
    public WebView webView;
    public ProgressBar progressBar;
    public ImageView backButton;

    /**
     * The click handler uses webView, so clicks work only once onCreateView has created it. The
     * button starts hidden until a page finishes loading with history behind it.
     */
    public void setBackButton(ImageView backButton) {
        this.backButton = backButton;
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(v -> {
            if (webView.canGoBack()) {
                webView.goBack();
                // Refreshes at once because going back may use up the history, and onPageFinished
                // refreshes it again after the page loads.
                updateBackButton();
            }
        });
    }

    /**
     * 能后退时显示返回按钮
     */
    public void updateBackButton() {
        // Does nothing until setBackButton has attached a button.
        if (backButton != null) {
            backButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 要打开的网址
     */
    public String getUrl() {
        // Defaults to the petition address stored in AppPrefs, and subclasses return their own
        // address.
        return AppPrefs.getPetitionUrl();
    }

    @Override
    public void lazyLoad() {
        // Depends on webView already existing, so it can only run after onCreateView.
        webView.loadUrl(getUrl());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market_web, container, false);
        webView = view.findViewById(R.id.webView);
        progressBar = view.findViewById(R.id.progressBar);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Text zoom is a percentage, taken from the user's text size setting.
        webSettings.setTextZoom(AppPrefs.getTextSize());
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Loads every link in this same WebView and returns true, so no other app takes it
                // over. Each page added this way becomes history that the back button can walk.
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // Checks the history once loading ends, when canGoBack includes the page just
                // loaded.
                updateBackButton();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, which matches the ProgressBar's default maximum.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        return view;
    }
}

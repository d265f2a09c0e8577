/*
 * Shows one web page in a WebView, taking its address and heading from the launching Intent's
 * "url" and "title" extras. onCreate sets the layout and status-bar color, then initView binds the
 * views, applies the settings, installs the page and chrome clients and loads the address, in that
 * order. The clients drive a progress bar, and every followed link loads back into the same
 * WebView, so back navigation walks the page history before it closes the screen. Methods marked
 * @JavascriptInterface can be called from page script once this object is added to a WebView as a
 * bridge.
 */
package net.prinelin.www.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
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

import androidx.annotation.Nullable;

import app.aspect.ActivityTracer;

import net.prinelin.www.R;

import app.util.AppPrefs;
import app.util.StatusBarUtil;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@SuppressLint({"SetJavaScriptEnabled"})
public class SetWebViewActivity extends BaseActivity implements View.OnClickListener {
  public ImageView backButton;
  
  public LinearLayout backContainer;
  
  public ProgressBar progressBar;
  
  public TextView titleView;
  
  public String url;
  
  public WebView webView;

  public String title;

  // Filled by the static initializer before any instance exists, and passed to Factory.makeJP on
  // every onCreate.
  public static JoinPoint.StaticPart onCreateJoinPoint = null;

  static {
      initJoinPoints();
  }

  // Builds the static join point used by the aspect woven into onCreate.
  public static void initJoinPoints() {
      Factory joinPointFactory = new Factory("SetWebViewActivity.java", SetWebViewActivity.class);
        onCreateJoinPoint= joinPointFactory.makeSJP("method-execution", joinPointFactory.makeMethodSig("4", "onCreate", "net.prinelin.www.activity.SetWebViewActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 48);
  }

  // WebView reports load progress from 0 to 100, and that value goes straight into progressBar;
  // received titles get only the default handling, so titleView keeps the title from the Intent.
  public final void initWebChromeClient() {
    this.webView.setWebChromeClient(new WebChromeClient() {
          @Override
          public void onProgressChanged(WebView view, int progress) {
            progressBar.setProgress(progress);
            super.onProgressChanged(view, progress);
          }
          
          @Override
          public void onReceivedTitle(WebView view, String receivedTitle) {
            super.onReceivedTitle(view, receivedTitle);
          }
        });
  }

  // initView runs this before loadUrl, so JavaScript, DOM storage and the other settings already
  // apply to the first page.
  public final void initWebSettings() {
    WebSettings webSettings = this.webView.getSettings();
    this.webView.requestFocusFromTouch();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setSupportZoom(false);
    webSettings.setDisplayZoomControls(false);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    webSettings.supportMultipleWindows();
    webSettings.setSupportMultipleWindows(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setDatabaseEnabled(true);
    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    webSettings.setAppCacheEnabled(true);
    webSettings.setAppCachePath(this.webView.getContext().getCacheDir().getAbsolutePath());
    webSettings.setAllowFileAccess(true);
    webSettings.setNeedInitialFocus(true);
    // Images load automatically only on API 19 and later; on older versions automatic image
    // loading is turned off.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      webSettings.setLoadsImagesAutomatically(true);
    } else {
      webSettings.setLoadsImagesAutomatically(false);
    } 
    webSettings.setNeedInitialFocus(true);
    webSettings.setDefaultTextEncodingName("UTF-8");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); 
    // setTextZoom takes a percentage, so the stored preference scales page text, and 100 means
    // unscaled.
    webSettings.setTextZoom(AppPrefs.getTextSize());
    webSettings.setUserAgentString(webSettings.getUserAgentString() + "Prinelin");
    this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
    this.webView.removeJavascriptInterface("accessibility");
    this.webView.removeJavascriptInterface("accessibilityTraversal");
  }


  public final void loadUrl() {
    this.webView.loadUrl(this.url);
  }

  // progressBar is shown when each page starts and hidden when it finishes, so every navigation
  // shows it again; HTTP and load errors get only the default handling.
  public final void initWebViewClient() {
    this.webView.setWebViewClient(new WebViewClient() {
          @Override
          @TargetApi(Build.VERSION_CODES.M)
          public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            super.onReceivedHttpError(view, request, response);
          }
          
          @Override
          public void onPageFinished(WebView view, String pageUrl) {
            super.onPageFinished(view, pageUrl);
            progressBar.setVisibility(View.GONE);
          }
          
          @Override
          public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
            super.onPageStarted(view, pageUrl, favicon);
            progressBar.setVisibility(View.VISIBLE);
          }
          
          @Override
          public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
          }
          
          // Returning true after view.loadUrl keeps each navigation inside this WebView and its
          // history instead of letting the WebView load it itself.
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              view.loadUrl(request.getUrl().toString());
              return true;
            } 
            view.loadUrl(request.toString());
            return true;
          }
        });
  }
  
  @JavascriptInterface
  @SuppressLint({"JavascriptInterface"})
  public void download(String downloadUrl) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(downloadUrl));
    startActivity(intent);
  }
  
  @JavascriptInterface
  @SuppressLint({"JavascriptInterface"})
  public void getShare(String shareTitle, String shareText, String shareUrl, String shareImage) {}
  
  @JavascriptInterface
  @SuppressLint({"JavascriptInterface"})
  public void goBack() {
    finish();
  }
  
  // Example: a 20-character title shows its first 16 characters plus "..." (19 in all), a
  // 16-character title appears whole, and an empty or missing extra leaves titleView's layout
  // text. Settings and both clients are installed before loadUrl.
  public final void initView() {
    this.backButton = findViewById(R.id.backButton);
    this.titleView = findViewById(R.id.title);
    this.webView = findViewById(R.id.webView);
    this.progressBar = findViewById(R.id.progresebar);
    this.backContainer = findViewById(R.id.backContainer);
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
    loadUrl();
  }
  
  @JavascriptInterface
  @SuppressLint({"JavascriptInterface"})
  public void openWeb(String pageTitle, String pageUrl) {
    Intent intent = new Intent(this, SetWebViewActivity.class);
    intent.putExtra("title", pageTitle);
    intent.putExtra("url", pageUrl);
    startActivity(intent);
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @JavascriptInterface
  @SuppressLint({"JavascriptInterface"})
  public void upLoadfile(int type) {}
  
  // With pages A, then B, then C followed, the first press returns to B, the second to A, and only
  // the third reaches super.onBackPressed.
  @Override
  public void onBackPressed() {
    if (this.webView.canGoBack()) {
      this.webView.goBack();
      return;
    } 
    super.onBackPressed();
  }
  
  // Any other view id returns at once; the two back ids break out of the switch to reach
  // onBackPressed, so a tap follows the same history-first rule as the system back key.
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      default:
        return;
      case R.id.backButton:
      case R.id.backContainer:
        break;
    } 
    onBackPressed();
  }
  
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
        JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        ActivityTracer.aspectOf().onActivityCreate(joinPoint);
        super.onCreate(savedInstanceState);
    setContentView(R.layout.set_web_view);
    StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.yuse));
    initView();
  }
}

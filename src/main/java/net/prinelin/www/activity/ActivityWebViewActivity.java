/*
 * Shows one activity's web page in a WebView, with a native panel below it for signing up to that
 * activity. initView reads the url, title and serialized activity from the launching Intent, sets
 * up the WebView, loads the page and, when a login token exists, asks the server whether the user
 * has already joined. The sign-up button's text and enabled state carry the joined status between
 * checkSignUpStatus, the click handler and submitSignUp. Network calls run on AppExecutor and post
 * their results back with runOnUiThread, so views are only touched on the main thread. Portal
 * pages loaded over https receive the token by script once they finish loading.
 */
package net.prinelin.www.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.ClientFactory;
import app.util.HttpClient;
import app.util.StatusBarUtil;
import app.util.ToastUtils;

import com.google.gson.Gson;
import net.prinelin.www.R;

import okhttp3.FormBody;

import java.util.List;

import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.bean.JoinActivityListBean;

@SuppressLint("SetJavaScriptEnabled")
public class ActivityWebViewActivity extends BaseActivity implements View.OnClickListener {
    public ImageView backButton;
    public TextView titleView;
    public ProgressDialog progressDialog;
    public WebView webView;


    /**
     * Page address and header text, both taken from Intent extras in initView; url is what
     * loadPage passes to the WebView.
     */
    public String url;
    public String title;
    public ProgressBar progressBar;
    public LinearLayout closeLayout;

    /**
     * Activity record from the "activity" extra; it stays null when this screen is opened through
     * openWeb, which sends no such extra.
     */
    public ArticleListBean.ActivityBean activityBean;
    public TextView organizerView;
    public TextView addressView;
    public TextView beginTimeView;
    public TextView endTimeView;
    public TextView signUpEndView;
    public LinearLayout dataLayout;
    public Button signUpButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492892);
        StatusBarUtil.setColor(this, getResources().getColor(2131034455));

        initView();
    }


    public final void initView() {
        progressDialog = new ProgressDialog(this, 2131886083);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("报名中...");


        backButton = findViewById(R.id.leftImgBtn);
        titleView = findViewById(R.id.tv_title);
        webView = findViewById(R.id.webView);
        closeLayout = findViewById(R.id.closeLayout);
        progressBar = findViewById(R.id.progressBar);

        organizerView = findViewById(R.id.tv_organizer);
        addressView = findViewById(R.id.tv_address);
        beginTimeView = findViewById(R.id.tv_begin_time);
        endTimeView = findViewById(R.id.tv_end_time);
        signUpEndView = findViewById(R.id.tv_sign_up_end);
        dataLayout = findViewById(R.id.dataLayout);
        signUpButton = findViewById(R.id.btn_sign_up);

        // All three extras are optional; each later use checks for empty or null, except the url
        // passed to loadPage.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        activityBean = (ArticleListBean.ActivityBean) getIntent().getSerializableExtra("activity");

        // Titles longer than 16 characters are cut for the header; for example, a 20-character
        // title shows its first 16 characters plus "...", making 19, while a 16-character title is
        // shown whole.
        if (!TextUtils.isEmpty(title)) {
            if (title.length() > 16) {
                titleView.setText(title.substring(0, 16) + "...");
            } else {
                titleView.setText(title);
            }
        }
        backButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);

        // Settings and both clients are installed before loadPage, so the first load already uses
        // them and fires the progress-bar callbacks.
        configWebSettings();
        setupWebViewClient();
        setupWebChromeClient();
        loadPage();

        // Both conditions are needed: the status query is tied to a logged-in user, and
        // checkSignUpStatus reads activityBean.id.
        if (!TextUtils.isEmpty(AppPrefs.getToken()) && activityBean != null) {
            checkSignUpStatus();
        }
        // Fills the detail panel only when an activity was passed; otherwise those views keep
        // their layout text.
        if (activityBean != null) {
            organizerView.setText(activityBean.organizer + "");
            beginTimeView.setText(activityBean.beginTime + "");
            signUpEndView.setText(activityBean.signUpEnd + "");
            addressView.setText(activityBean.address + "");
            endTimeView.setText(activityBean.endTime + "");
        }
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(AppPrefs.getToken())) {
                    startActivity(new Intent(ActivityWebViewActivity.this, LoginActivity.class));
                } else {
                    // Text containing "已" is set by checkSignUpStatus and submitSignUp once the
                    // user has joined, so this check blocks a second submission even while the
                    // button is still enabled.
                    if (!signUpButton.getText().toString().contains("已")) {
                        submitSignUp();
                    }
                }
            }
        });
    }

    /**
     * Queries whether the current user has joined this activity and sets the button to match. It
     * expects activityBean to be non-null.
     */
    public final void checkSignUpStatus() {
        // Disabled until the answer arrives, so a tap cannot submit before the joined state is
        // known.
        signUpButton.setEnabled(false);
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder params = ClientFactory.newFormBuilder();
                params.add("activity_id", activityBean.id + "");
                final String result = HttpClient.getWithParams(ApiUrls.JOIN_ACTIVITY, params.build());
                // The HTTP call has already finished on the worker thread; only the view updates
                // are posted to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApiResponse.dispatchResult(result, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onSuccess(String data, String msg) {
                                // The detail panel becomes visible only after a successful status
                                // reply; on error or an empty reply it keeps its layout
                                // visibility.
                                dataLayout.setVisibility(View.VISIBLE);
                                Gson gson = new Gson();
                                JoinActivityListBean bean = gson.fromJson(data, JoinActivityListBean.class);
                                List<JoinActivityListBean.DataBean> list = bean.data;
                                // Any non-empty join list means the user has joined; a null or
                                // empty list leaves the button open for sign-up.
                                if (list != null && list.size() > 0) {
                                    signUpButton.setText("已报名");
                                    signUpButton.setEnabled(false);
                                    signUpButton.setBackgroundResource(2131165305);
                                } else {
                                    signUpButton.setText("我要报名");
                                    signUpButton.setEnabled(true);
                                    signUpButton.setBackgroundResource(2131165446);
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                // On failure only the button is re-enabled; its text and
                                // background stay as they were, so the user can still try to sign
                                // up.
                                signUpButton.setEnabled(true);
                            }

                            @Override
                            public void onEmpty() {
                                signUpButton.setEnabled(true);
                            }
                        });
                    }
                });
            }
        });
    }

    public final void setupWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The progress value runs from 0 to 100 while a page loads; the bar's visibility
                // is switched by the WebViewClient.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
    }

    /**
     * Enables JavaScript, DOM storage and the database, fits pages to the view width in one
     * column, turns zoom off and applies the text size the user saved.
     */
    public final void configWebSettings() {
        final WebSettings settings = webView.getSettings();
        webView.requestFocusFromTouch();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.supportMultipleWindows();
        settings.setSupportMultipleWindows(true);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(this.webView.getContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true);
        // Images load automatically only on KitKat and later; older versions start with automatic
        // image loading off.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(false);
        } else {
            settings.setLoadsImagesAutomatically(true);
        }
        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //设置字体
        settings.setTextZoom(AppPrefs.getTextSize());

        // Removing these names means page script cannot reach any objects the platform may have
        // registered under them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }


    public final void loadPage() {
        webView.loadUrl(url);
    }

    public final void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hand the login token to the portal page
                if (isPortalUrl(url)) {
                    // Calls the page's AppInterface.appLogin with the stored token; the value
                    // returned by the script is ignored.
                    webView.evaluateJavascript("javascript:AppInterface.appLogin('" + AppPrefs.getToken() + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on each page start and hidden in onPageFinished, so the bar is visible
                // only while a page loads.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @TargetApi(23)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every navigation is loaded back into this same WebView and true is returned, so
                // links never leave the screen for another app.
                if (Build.VERSION.SDK_INT >= 21) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                return true;//true：WebView不执行任何url加载操作，需由开发者加载；
            }
        });
    }

    /**
     * Returns true only for an https URL whose host is the fixed portal host or one of its
     * subdomains. A null URL, a URL with no host, or any other scheme such as http returns false.
     */
    private static boolean isPortalUrl(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri uri = Uri.parse(pageUrl);
        String host = uri.getHost();
        // the token goes over https only
        if (host == null || !"https".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        // Lower-casing with Locale.ROOT makes a mixed-case host match regardless of device locale;
        // the leading dot in the suffix check stops a host that merely ends in the same letters
        // from matching.
        host = host.toLowerCase(java.util.Locale.ROOT);
        return host.equals("webapp.example") || host.endsWith(".webapp.example");
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void getShare(String title, String content, String shareImg, String url) {

    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void download(final String url) {
        // Hands the URL to whatever app handles ACTION_VIEW for it, instead of loading it in this
        // WebView.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void upLoadfile(int max) {

    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void openWeb(String titles, String urls) {

        // Opens a new copy of this screen with only a title and URL, so in that copy activityBean
        // is null: the sign-up check is skipped and the detail panel is left unfilled.
        Intent intent = new Intent(this, ActivityWebViewActivity.class);
        intent.putExtra("title", titles);
        intent.putExtra("url", urls);
        startActivity(intent);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void goBack() {
        // Closes this screen, returning to the one beneath it.
        finish();
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void appLoginSuccess() {

    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void appLoginFailed(String message) {
        // A LoginActivity result with code 111 makes onActivityResult reload the page, and
        // onPageFinished then sends the new token again.
        startActivityForResult(new Intent(this, LoginActivity.class), 107);
    }

    /**
     * Joins this activity with a PUT of activity_id and, on success, sets the button to its joined
     * state.
     */
    public final void submitSignUp() {
        // The dialog is not shown on a screen that is already finishing.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.show();
        }
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder params = ClientFactory.newFormBuilder();
                params.add("activity_id", activityBean.id + "");
                final String result = HttpClient.putParams(ApiUrls.JOIN_ACTIVITY, params.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before the result is handled, so the dialog closes whichever
                        // callback runs.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ApiResponse.dispatchResult(result, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onSuccess(String data, String msg) {
                                // The joined state matches what checkSignUpStatus sets when it
                                // finds the user already joined.
                                ToastUtils.showMessage("报名成功");
                                signUpButton.setText("已报名");
                                signUpButton.setEnabled(false);
                                signUpButton.setBackgroundResource(2131165305);
                            }

                            @Override
                            public void onError(String msg) {
                                // Error replies show the server's message; an empty reply shows a
                                // fixed failure text instead, and the button stays enabled in both
                                // cases.
                                ToastUtils.showMessage(msg);
                            }

                            @Override
                            public void onEmpty() {
                                ToastUtils.showMessage("报名失败");
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The reload depends only on the result code, not on the request code, so any child screen
        // returning 111 refreshes the page.
        if (resultCode == 111) {
            webView.reload();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The close area and the back image both just finish the screen.
        switch (v.getId()) {
            case R.id.closeLayout:
            case R.id.leftImgBtn:
                finish();
                break;
        }
    }
}

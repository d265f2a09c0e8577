/*
 * Hosts a web page in a WebView and bridges it to native features: login, phone binding, sharing
 * through the Umeng share library, image picking, voice recording, location and file choosing. A
 * page request enters through requestData, which stores the page's StringArrayCallback in
 * jsCallback. The native flow then ends in onActivityResult, onRequestPermissionsResult, a share
 * listener, the location listener or a dialog button, which calls nextDo with the same action
 * number. Around the page, a bottom bar offers like, favorite, comment and share for an article
 * id, or a sign-up button for activity pages; their server calls run on AppExecutor and apply
 * results on the UI thread. Bridges and injected scripts reach only hosts matched by isOwnUrl or
 * SCRIPT_DOMAINS, and scroll depth and page height feed a read-rate event.
 */
package net.prinelin.www.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.lcw.library.imagepicker.ImagePicker;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import com.lqr.audio.AudioRecordManager;
import com.lqr.audio.IAudioRecordListener;

import okhttp3.FormBody;

import java.io.File;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.prinelin.www.R;
import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.bean.ArticleStatusBean;
import net.prinelin.www.bean.JoinActivityListBean;
import net.prinelin.www.bean.NewsDetailBean;
import net.prinelin.www.bean.WebViewJsInterface;
import net.prinelin.www.utils.Contast;
import app.callback.CommentCountCallback;
import app.callback.NewsCommentCallback;
import app.callback.UserInfoCallback;
import app.imageloader.GlideImageLoader;
import app.util.AnalyticsTracker;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.ClientFactory;
import app.util.DataUriUtils;
import app.util.DensityUtils;
import app.util.DialogUtils;
import app.util.HttpClient;
import app.util.KeyboardUtil;
import app.util.QuestRewardHelper;
import app.util.RegexUtils;
import app.util.StatusBarUtil;
import app.util.ToastUtils;
import app.util.UriUtil;
import app.util.UrlParamUtils;
import app.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements click handling for the bar's buttons and touch handling for the hold-to-record
 * button. requestData and selectItems override hooks of BaseWebViewActivity; their
 * StringArrayCallback and StringListCallback carry results back to the page.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseWebViewActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * View references filled once by initView from the layout; every later method assumes initView
     * has already run.
     */
    public ProgressBar progressBar;
    public ImageView backImageView;
    public TextView titleTextView;
    public LinearLayout commentBar;
    public WebView webView;
    public ImageView favoriteImageView;
    public ImageView likeImageView;
    public LinearLayout writeCommentLayout;
    public LinearLayout signUpLayout;
    public LinearLayout inputLayout;
    public EditText commentEditText;
    public TextView wordCountView;
    public TextView submitView;
    public ConstraintLayout rootLayout;
    public LinearLayout commentListLayout;
    public AppCompatTextView likesCountView;
    public LinearLayout shareLayout;
    public Button signUpButton;
    public TextView commentCountView;

    public View customView;// 播放view
    public boolean isActivity;// 是否是报名类型\投票、报名
    public FrameLayout fullscreenContainer;//播放窗口
    public String articleId;//资讯id
    public String thumbUrl;//资讯缩略图地址
    public String title;//资源标题
    public String channelId;//资讯频道id
    public String channelName;//资讯所属频道名称
    public boolean dismissComment = false;//是否隐藏评论
    /**
     * Set by measureWebViewHeight after each page finishes. It stays zero until then, and zero
     * makes reportReadRate log a rate of 0.
     */
    public int webViewHeight;//webview高度
    /**
     * Only grows: the scroll listener keeps the largest scrollY seen, and nothing resets it when a
     * new page or a new intent loads.
     */
    public int maxScrollY = 0;//记录统计滑动高度
    /**
     * 是否来自专题
     */
    public boolean from = false;
    /**
     * Uri of the last finished recording. The recorder's onFinish sets it; starting a new
     * recording, closing the dialog and sending all clear it.
     */
    public Uri recordUri = null;
    /**
     * Kept by checkImagePermission so the picker can open with the same limit once the storage
     * permission is granted.
     */
    public String imageMaxCount;
    /**
     * Callback of the most recent requestData call. Every native reply goes through it, so a newer
     * request replaces the target of any reply still pending.
     */
    public StringArrayCallback jsCallback;
    /**
     * Set by selectItems and answered from onActivityResult when the image viewer returns result
     * code 189.
     */
    public StringListCallback imageViewCallback;

    /**
     * Both views are looked up from the recording dialog in showRecordDialog. The recorder
     * listener writes to them, so recording can only start once that dialog exists.
     */
    public TextView recordTextView;//录音提示
    public TextView sendRecordView;//发送录音
    /**
     * Assigned in startLocation. It stays null until location is first requested, which
     * stopLocationUpdates checks for.
     */
    public LocationManager locationManager;//定位
    /**
     * Replies to action 8 when a fix arrives or when the provider is disabled. The reply itself
     * carries no data; coordinates reach the page only through AppPrefs.
     */
    public LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
            if (jsCallback != null) {
                jsCallback.nextDo(8, null);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            // Coordinates are stored as decimal strings before the page is told. Updates stop
            // after the first non-null fix, so one request yields at most one stored position.
            if (location != null) {
                AppPrefs.setLatitude(location.getLatitude() + "");
                AppPrefs.setLongitude(location.getLongitude() + "");
                if (jsCallback != null) {
                    jsCallback.nextDo(8, null);
                }
                stopLocationUpdates();
            }
        }
    };

    /**
     * Registered in onCreate for "login" and "loginOut". Only "login" has a case, so a logout
     * broadcast is received and ignored.
     */
    public BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "login":
                        refreshArticleStatus();
                        //登录，对于活动页面可报名
                        if (isActivity || TextUtils.isEmpty(articleId)) {
                            if (!TextUtils.isEmpty(articleId)) {
                                refreshSignupState();
                            }
                        } else if (!TextUtils.isEmpty(articleId)) {
                            loadFavoriteStatus("1");
                            loadFavoriteStatus("2");
                        }
                        // Answers a pending login request, action 1, from the page.
                        if (jsCallback != null) {
                            jsCallback.nextDo(1, null);
                        }
                        // Pushes the stored scripts and the new token into the page now shown, so
                        // it sees the login without a reload.
                        injectScriptsForUrl(webView.getUrl());
                        break;
                }
            }
        }
    };

    /**
     * Script text read from AppPrefs once in onCreate and evaluated by injectScriptsForUrl on
     * matching hosts.
     */
    public String jsScript1;
    public String jsScript2;
    /**
     * Share settings accepted by configureShare. The share button passes them to openShareBoard,
     * where null means the current page is shared instead.
     */
    public String shareJson;

    /**
     * The WebView's pending file-chooser callback, set by requestFileChooser. Cancel, permission
     * denial and closing the permission dialog each answer it with null and clear it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * 文件类型
     * 0 图片
     * 1 语音
     * 2 视频
     * -1 不指定类型
     */
    public int fileChooserType = 0;
    /**
     * Starting page URL from the intent. isOwnUrl on this value decides whether the bridges are
     * added and how off-site links are routed.
     */
    public String url;
    /**
     * Created in initView. Sign-up and share start show it; share outcomes, sign-up results and
     * onResume dismiss it.
     */
    public ProgressDialog progressDialog;

    /**
     * One listener serves every ShareAction in this activity. Each outcome replies to the page
     * with action 3 and a status string: success, fail or cancel.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // Quest points are awarded as soon as sharing starts, before any outcome is known.
            QuestRewardHelper.awardQuestPoints(14, WebViewActivity.this);
            if (progressDialog != null && !WebViewActivity.this.isFinishing() && !progressDialog.isShowing()) {
                progressDialog.setMessage("处理中...");
                progressDialog.show();
            }
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            AnalyticsTracker.logShareMediaEvent(platform, articleId, channelId, channelName, title, url, "C01");

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (jsCallback != null) {
                jsCallback.nextDo(3, new String[]{"success"});
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // An error whose message contains the Chinese "not installed" text gets a
            // platform-specific toast; the DINGTALK platform gets its own text and all others
            // share one. Any other error shows its message unchanged.
            if (t.getMessage().contains("没有安装")) {
                if (platform == SHARE_MEDIA.DINGTALK) {
                    ToastUtils.showMessage("很抱歉，您尚未安装钉钉应用");
                } else {
                    ToastUtils.showMessage("很抱歉，您尚未安装微信");
                }
            } else {
                ToastUtils.showMessage(t.getMessage());
            }
            if (jsCallback != null) {
                jsCallback.nextDo(3, new String[]{"fail"});
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ToastUtils.showMessage("取消分享");
            if (jsCallback != null) {
                jsCallback.nextDo(3, new String[]{"cancel"});
            }
        }
    };

    public static TextView getCommentCountView(WebViewActivity activity) {
        return activity.commentCountView;
    }

    public static EditText getCommentEditText(WebViewActivity activity) {
        return activity.commentEditText;
    }

    public static TextView getSubmitCommentView(WebViewActivity activity) {
        return activity.submitView;
    }

    public static void refreshComments(WebViewActivity activity) {
        activity.loadCommentCount();
    }

    public static String getArticleId(WebViewActivity activity) {
        return activity.articleId;
    }

    public static String getChannelId(WebViewActivity activity) {
        return activity.channelId;
    }

    public static String getChannelName(WebViewActivity activity) {
        return activity.channelName;
    }

    public static String getArticleTitle(WebViewActivity activity) {
        return activity.title;
    }

    public static String getPageUrl(WebViewActivity activity) {
        return activity.url;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData writes to titleTextView and to the
        // bars that initView looks up.
        setContentView(2131492898);

        // The scripts are read once here, so a later change in AppPrefs only reaches activities
        // created after it. The value from getJs3 is discarded.
        jsScript1 = AppPrefs.getJs1();
        jsScript2 = AppPrefs.getJs2();
        AppPrefs.getJs3();

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(2131034455));

        initView();
        initData(getIntent());
        registerLoginReceiver();
        // The comment count loads here and again in onRestart.
        loadCommentCount();
        AnalyticsTracker.beginReadDurationEvent();
        // Caps each recording at 120 in the recorder library's duration unit.
        AudioRecordManager.getInstance(this).setMaxVoiceDuration(120);
    }

    public final void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("loginOut");
        filter.addAction("login");
        // Registered as not exported, so only broadcasts from inside the app arrive. onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, loginReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 停止定位
     */
    public void stopLocationUpdates() {
        // Does nothing before startLocation has created the manager. It runs after a fix and again
        // in onDestroy.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * 从js页面中获取url中的指定参数
     *
     * @param url
     * @param param
     * @return
     */
    public String getUrlParam(String url, String param) {
        // Works on the raw URL without decoding. Example: "a?id=42&x=1" with param "id" gives
        // query "id=42&x=1", pairs "id=42" and "x=1", and the result "42".
        String value = "";
        int start = url.indexOf("?");
        if (start < 0) {
            return value;
        }
        String query = url.substring(start + 1);
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            // Takes the first pair that contains the name anywhere and strips "name=" from it.
            // With no '?' or no matching pair the result is the empty string, never null.
            if (pair.contains(param)) {
                value = pair.replace(param + "=", "");
                break;
            }
        }
        return value;
    }

    public final void initView() {
        // Progress dialog with a theme resource; outside touches cannot cancel it.
        progressDialog = new ProgressDialog(this, 2131886083);
        progressDialog.setCanceledOnTouchOutside(false);

        fullscreenContainer = findViewById(2131296487);
        LinearLayout backLayout = findViewById(2131296606);
        backImageView = findViewById(2131296528);
        titleTextView = findViewById(2131296982);
        webView = findViewById(R.id.webView);
        commentBar = findViewById(2131296602);
        favoriteImageView = findViewById(2131296530);
        likeImageView = findViewById(2131296557);
        writeCommentLayout = findViewById(2131296644);
        inputLayout = findViewById(2131296604);
        commentEditText = findViewById(2131296467);
        wordCountView = findViewById(2131296978);
        submitView = findViewById(2131296926);
        rootLayout = findViewById(R.id.root);
        commentListLayout = findViewById(2131296603);
        likesCountView = findViewById(2131296952);
        shareLayout = findViewById(2131296641);
        signUpLayout = findViewById(2131296617);
        signUpButton = findViewById(2131296376);
        commentCountView = findViewById(2131296931);
        progressBar = findViewById(2131296710);

        // Both back controls and the bar buttons route to onClick, which switches on the view id.
        favoriteImageView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        findViewById(2131296597).setOnClickListener(this);
        likeImageView.setOnClickListener(this);
        commentListLayout.setOnClickListener(this);
        writeCommentLayout.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        shareLayout.setOnClickListener(this);

        // Sets up settings, then the page client, then the chrome client. The page itself loads
        // later, from initData.
        initWebSettings();
        initWebViewClient();
        initWebChromeClient();

        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 800; for example, 12 typed characters show as
                // 12/800.
                wordCountView.setText(commentEditText.getText().length() + "/800");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        submitView.setOnClickListener(this);

        //API23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The scroll listener needs API 23. On older devices maxScrollY stays 0, so a page
            // taller than the screen reports a read rate of 0.
            webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (maxScrollY < scrollY) {
                        maxScrollY = scrollY;
                    }
                }
            });
        }
        initListener();
    }

    public final void initListener() {
        // AudioRecordManager is a shared instance, so setting its listener here ties its callbacks
        // to this activity and its dialog views.
        AudioRecordManager.getInstance(this).setAudioRecordListener(new IAudioRecordListener() {

            @Override
            public void initTipView() {
                // A new recording clears any earlier uri, so the send button cannot deliver a
                // previous recording.
                WebViewActivity.this.recordUri = null;
                recordTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void setCancelTipView() {
                // Cancel and too-short recordings hide the tip and show a string resource as a
                // toast. No uri is stored, so a later send delivers nothing.
                ToastUtils.showMessage(WebViewActivity.this.getString(2131820692));
                recordTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void destroyTipView() {
                recordTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStartRecord() {

            }

            @Override
            public void setRecordingTipView() {

            }

            @Override
            public void setAudioShortTipView() {
                recordTextView.setVisibility(View.INVISIBLE);
                ToastUtils.showMessage(WebViewActivity.this.getString(2131820693));
            }

            @Override
            public void onAudioDBChanged(int db) {

            }

            @Override
            public void setTimeoutTipView(int counter) {

            }

            @Override
            public void onFinish(Uri uri, int duration) {
                // Only a finished recording reveals the send button, whose click sends recordUri.
                WebViewActivity.this.recordUri = uri;
                recordTextView.setVisibility(View.INVISIBLE);
                sendRecordView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void initData(Intent intent) {
        // Also runs from onNewIntent, so every field is overwritten by the new intent. Extras that
        // are absent become null or false.
        url = intent.getStringExtra("url");
        articleId = intent.getStringExtra("id");
        channelId = intent.getStringExtra("channelId");
        channelName = intent.getStringExtra("channelName");
        title = intent.getStringExtra("title");
        from = intent.getBooleanExtra("fromSubject", false);
        titleTextView.setText("掌上瓯海");
        getIntent().getBooleanExtra("share", false);
        isActivity = intent.getBooleanExtra("activity", false);
        dismissComment = intent.getBooleanExtra("dismissComm", false);
        // Chooses the bar in priority order: hidden on request, then sign-up for activity pages,
        // then nothing when there is no article id, else the comment bar. In the no-id case the
        // sign-up layout keeps its current visibility.
        if (dismissComment) {//允许指定隐藏
            commentBar.setVisibility(View.GONE);
            signUpLayout.setVisibility(View.GONE);
        } else if (isActivity) {//如果是报名/投票类型，显示报名按钮
            if (!TextUtils.isEmpty(AppPrefs.getToken())) {
                refreshSignupState();//判断是否报过名
            }
            commentBar.setVisibility(View.GONE);
            signUpLayout.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(articleId)) {
            commentBar.setVisibility(View.GONE);
        } else {
            commentBar.setVisibility(View.VISIBLE);
            signUpLayout.setVisibility(View.GONE);
        }

        // Like (type 1) and favorite (type 2) status need both a login token and an article id,
        // and are skipped for activity pages.
        if (!TextUtils.isEmpty(AppPrefs.getToken())) {
            if (!isActivity && !TextUtils.isEmpty(articleId)) {
                loadFavoriteStatus("1");
                loadFavoriteStatus("2");
            }
        }
        // loadPage adds the bridges before loading the URL. The like count is fetched whatever the
        // bar shows.
        loadPage();
        loadLikesCount();
    }

    /**
     * 检测文件选择的打开权限
     */
    public final void checkFileChooserPermission() {
        // Below API 23 permissions are granted at install time, so the chooser opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Confirming requests storage permission under code 786, the same code the chooser
                // uses. onRequestPermissionsResult opens the chooser when the permission is
                // granted.
                DialogUtils.showConfirmDialog(this, 2131820739, new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 786);
                    }

                    @Override
                    public void onClose() {
                        // Closing the dialog answers the page's chooser with nothing, as a denial does.
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(null);
                            filePathCallback = null;
                        }
                    }
                });
            } else {
                openFileChooser();
            }
        } else {
            openFileChooser();
        }
    }

    public final void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        switch (fileChooserType) {
            case 0:
                intent.setType("image/*");
                break;
            case 1:
                intent.setType("audio/*");
                break;
            case 2:
                intent.setType("video/*");
                break;
            default:
                intent.setType("*/*");
                break;
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The pick returns to onActivityResult under 786 and is passed on to filePathCallback.
        startActivityForResult(intent, 786);
    }

    public final void initWebChromeClient() {
        // WebChromeClient是用于辅助WebView处理Javascript的对话框、网站图标、网站标题等
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public Bitmap getDefaultVideoPoster() {
                // 视频播放前默认显示的图片.
                if (defaultPoster == null) {
                    return defaultPoster;
                }
                return super.getDefaultVideoPoster();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Mirrors the WebView's 0 to 100 progress. The page client shows the bar on page
                // start and hides it on finish.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            /**
             * 横屏播放
             */
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Full-screen video puts the player view in fullscreenContainer above everything
                // and switches the activity to landscape and full screen. onHideCustomView
                // reverses each of these steps.
                customView = view;
                fullscreenContainer.setVisibility(View.VISIBLE);
                fullscreenContainer.addView(customView);
                fullscreenContainer.bringToFront();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置横屏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            private Bitmap defaultPoster;

            @Override
            public void onHideCustomView() {
                // Ignores a hide request that was never preceded by a show.
                if (customView == null) {
                    return;
                }
                fullscreenContainer.removeView(customView);
                fullscreenContainer.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // Finishes the activity when the page closes its own window.
                finish();
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cmd) {
                String msg = "";
                msg = cmd.message() + " -- From line "
                        + cmd.lineNumber() + " of "
                        + cmd.sourceId();
                // Returning true marks each console message as handled, so the WebView does not
                // log it itself.
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Only the first accept type is examined. An empty list, or a type naming none of
                // audio, video or image (".jpg", for example), keeps the previous fileChooserType.
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if (acceptTypes.length > 0) {
                    String accept = acceptTypes[0];
                    if (!TextUtils.isEmpty(accept)) {
                        if (accept.toLowerCase().contains("audio")) {
                            fileChooserType = 1;
                        } else if (accept.toLowerCase().contains("video")) {
                            fileChooserType = 2;
                        } else if (accept.toLowerCase().contains("image")) {
                            fileChooserType = 0;
                        }
                    }
                }
                // Returning true takes ownership of the callback. The WebView waits until the
                // chooser, cancel or denial path answers it.
                WebViewActivity.this.requestFileChooser(filePathCallback);
                return true;
            }
        });
    }

    public final void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        //请求焦点
        webView.requestFocusFromTouch();
        // 设置是否开启javascript脚本执行，默认为false
        webSettings.setJavaScriptEnabled(true);

        // A wide viewport plus overview mode fits the page to the screen width, and zoom is turned
        // off entirely.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);//不支持缩放
        webSettings.setDisplayZoomControls(false);//隐藏缩放操作
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();

        //设置DOM存储API是否开启
        webSettings.setDomStorageEnabled(true);
        //启用数据库缓存
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //启用缓存
        webSettings.setAppCacheEnabled(true);
        //设置可以访问文件
        webSettings.setAllowFileAccess(true);

        //焦点处于输入框的位置
        webSettings.setNeedInitialFocus(true);
        // From API 19 on, images load automatically; older devices do not load them automatically.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 自动加载图片
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        webSettings.setNeedInitialFocus(true);
        // 设置编码格式
        webSettings.setDefaultTextEncodingName("UTF-8");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some http resources load inside https pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Text zoom is a percentage taken from the size stored in AppPrefs.
        webSettings.setTextZoom(AppPrefs.getTextSize());
        //设置webview自定义ua
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " Prinelin/1.9.5");

        // Removes interfaces that some older system WebViews add on their own. loadPage repeats
        // this removal after each load.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    public final void loadPage() {
        // the app's bridges go to its own pages only
        if (isOwnUrl(url)) {
            // Adds two bridges: WebViewJsInterface as JsInterface, and this activity as local_obj,
            // which exposes its @JavascriptInterface methods, including the showSource hook that
            // onPageFinished calls.
            webView.addJavascriptInterface(new WebViewJsInterface(this, webView), "JsInterface");
            webView.addJavascriptInterface(this, "local_obj");
        }
        // Bridges stay attached across navigations inside this WebView. That is why
        // shouldOverrideUrlLoading sends off-site links from an own page to a new activity, which
        // does not add them.
        webView.loadUrl(url);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    public final void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //注入js
                injectScriptsForUrl(url);
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Custom schemes are checked in order. Every branch returns true, so the WebView
                // never loads a link on its own.
                String url = request.getUrl().toString();
                if (url.startsWith("article://")) {
                    String articleId = getUrlParam(url, "id");
                    if (!TextUtils.isEmpty(articleId)) {
                        WebViewActivity.this.articleId = articleId;
                        commentBar.setVisibility(View.VISIBLE);
                    }
                    view.loadUrl(url.replace("article://", ""));
                } else if (url.startsWith("prinelin://user-blog/search")) {
                    //话题
                    String wordStr = getUrlParam(url, "key");
                    if (!TextUtils.isEmpty(wordStr)) {
                        wordStr = URLDecoder.decode(wordStr);
                        wordStr = wordStr.replace("#", "");
                        startActivity(new Intent(WebViewActivity.this, DynamicSearchActivity.class)
                                .putExtra("word", wordStr).putExtra("show", true));
                    }
                } else if (url.startsWith("prinelin://web")) {
                    // Decodes the whole link first and then drops the "web?link=" prefix. The
                    // target opens in a new activity with the comment bar hidden.
                    url = URLDecoder.decode(url);
                    url = url.replace("prinelin://web?link=", "");
                    if (!TextUtils.isEmpty(url)) {
                        startActivity(new Intent(WebViewActivity.this, WebViewActivity.class)
                                .putExtra("url", url).putExtra("dismissComm", true));
                    }
                } else if (url.startsWith("prinelin://article")) {
                    // The article scheme reads news_title, news_link and news_id. Title and link
                    // are URL-decoded, and "&from=1" is appended to the link as is, so a link
                    // ending in ?a=1 becomes ?a=1&from=1.
                    Map<String, String> params = UrlParamUtils.parseParams(url);
                    String newsTitle = params.get("news_title");
                    String newsLink = params.get("news_link");
                    if (!TextUtils.isEmpty(newsLink)) {
                        Intent articleIntent = new Intent(WebViewActivity.this, WebViewActivity.class);
                        articleIntent.putExtra("title", newsTitle == null ? null : URLDecoder.decode(newsTitle));
                        articleIntent.putExtra("id", params.get("news_id"));
                        String articleUrl = URLDecoder.decode(newsLink);
                        articleUrl += "&from=1";
                        articleIntent.putExtra("url", articleUrl);
                        startActivity(articleIntent);
                    }
                } else if (!url.startsWith("http")) {
                    return true;
                } else if (isOwnUrl(WebViewActivity.this.url) && !isOwnUrl(url)) {
                    //站外链接在新页面打开，不带桥接
                    startActivity(new Intent(WebViewActivity.this, WebViewActivity.class)
                            .putExtra("url", url).putExtra("dismissComm", true));
                } else {
                    // Same-site links, and links on a page that started off-site, load in place.
                    // isOwnUrl checks the activity's starting url, not the page now shown.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String pageUrl) {
                progressBar.setVisibility(View.GONE);

                // Passes the document's inner html to the showSource method of the local_obj
                // bridge. Pages that did not get the bridge have no window.local_obj.
                webView.loadUrl("javascript:window.local_obj.showSource('<head>'"
                        + "+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                super.onPageFinished(webView, pageUrl);
                // Measures after every page finish, so reportReadRate uses the last page loaded.
                // measure(0, 0) passes unspecified specs, since 0 is MeasureSpec.UNSPECIFIED with
                // size 0.
                measureWebViewHeight();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Nullable
            @org.jetbrains.annotations.Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
                // 拦截图片请求，记录分享封面
                String url = request.getUrl().toString();
                // Remembers the first image request from that image host as thumbUrl for sharing.
                // Later images are ignored while thumbUrl is set, and the request itself is passed
                // through unchanged.
                if (RegexUtils.isImageUrl(url) && url.startsWith("http://images.daily-paper.example")
                        && TextUtils.isEmpty(thumbUrl)) {
                    thumbUrl = url;
                }
                return super.shouldInterceptRequest(webView, request);
            }
        });

        // Hands each download URL to an app that can view it. If no app can, the exception is
        // printed and nothing happens.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public final void measureWebViewHeight() {
        webView.measure(0, 0);
        webViewHeight = webView.getMeasuredHeight();
    }

    @Override
    public void selectItems(ArrayList<String> viewedList, int viewedPos, StringListCallback callback) {
        imageViewCallback = callback;
        // Opens the image viewer at viewedPos with the list. Request code 109 is also used for
        // phone binding; onActivityResult tells the two apart only by result code.
        startActivityForResult(new Intent(this, ImageDetailActivity.class)
                .putExtra("pos", viewedPos).putStringArrayListExtra("imgs", viewedList), 109);
    }

    @Override
    public void requestData(int action, String jsonStr, StringArrayCallback callback) {
        // The callback is stored before the switch, so every later reply reaches the page that
        // made this request.
        this.jsCallback = callback;
        switch (action) {
            // Login: result code 100 from LoginActivity answers action 1, and the login broadcast
            // answers it too.
            case 1:
                Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                WebViewActivity.this.startActivityForResult(intent, 107);
                // The read rate is logged before the user leaves for login.
                reportReadRate();
                break;
            case 2:
                //BindPhoneActivity
                Intent bindIntent = new Intent(WebViewActivity.this, BindPhoneActivity.class);
                // Phone binding: result codes 105 and 101 both answer action 2.
                WebViewActivity.this.startActivityForResult(bindIntent, 109);
                break;
            case 3:
                //分享功能
                shareWeb(jsonStr);
                break;
            case 4:
                //JsInterface
                configureShare(jsonStr);
                break;
            case 5:
                //读取图片，默认触发图片选择
                checkImagePermission(jsonStr);
                break;
            case 6:
                //录音
                runOnUiThread(() -> checkRecordPermission(null));
                break;
            case 8:
                //定位
                checkLocationPermission();
                break;
            // Unknown actions, including 7, get no reply.
            default:
                break;
        }
    }

    /**
     * 分享功能（非JsInterface通道）
     *
     * @param jsonObject
     */
    public final void shareWeb(String jsonObject) {
        // Empty input does nothing and sends no reply to the page.
        if (TextUtils.isEmpty(jsonObject)) {
            return;
        }
        try {
            // Expects the keys mediaUrl, title, thumbUrl, summary and target. A missing key reads
            // as an empty string.
            JSONObject object = new JSONObject(jsonObject);

            String url = object.optString("mediaUrl");
            String title = object.optString("title");
            String imgUrl = object.optString("thumbUrl");
            String desc = object.optString("summary");
            String target = object.optString("target");

            UMImage image;
            if (!TextUtils.isEmpty(imgUrl)) {
                image = new UMImage(WebViewActivity.this, imgUrl);
            } else {
                image = new UMImage(WebViewActivity.this, 2131623938);
            }
            UMWeb web;
            web = new UMWeb(url);
            web.setTitle(title);
            web.setThumb(image);
            web.setDescription(desc);

            // A target other than exactly Timeline or AppMessage leaves media null and opens the
            // board for the three listed platforms. A target containing neither word also replies
            // "not supported" before that.
            if (TextUtils.isEmpty(target)) {
                target = "";
            } else if (!target.contains("Timeline") && !target.contains("AppMessage")) {
                jsCallback.nextDo(3, new String[]{"not supported"});
            }
            SHARE_MEDIA media = null;
            // Timeline maps to WEIXIN_CIRCLE and AppMessage to WEIXIN. A fixed platform shares at
            // once, with no board.
            if ("Timeline".equals(target)) {
                media = SHARE_MEDIA.WEIXIN_CIRCLE;
            } else if ("AppMessage".equals(target)) {
                media = SHARE_MEDIA.WEIXIN;
            }

            if (media == null) {
                new ShareAction(WebViewActivity.this).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.DINGTALK)
                        .setCallback(shareListener).open();
            } else {
                new ShareAction(WebViewActivity.this)
                        .withMedia(web)
                        .setPlatform(media)
                        .setCallback(shareListener).share();
            }
        } catch (JSONException e) {
            // Invalid JSON is only printed; the page gets no reply.
            e.printStackTrace();
        }
    }

    /**
     * 判断是否支持JsInterface分享配置
     * 支持微信好友分享、微信朋友圈分享及未指定平台的分享
     *
     * @param jsonObject target 参数为JsInterface约定的特定参数（Timeline/AppMessage）
     */
    public final void configureShare(String jsonObject) {
        // Stores the JSON only when target is empty, Timeline or AppMessage, and answers action 4
        // with success. Other targets get "not supported", while bad or empty JSON gets "fail".
        // Nothing is shared here; the share button later uses shareJson.
        if (!TextUtils.isEmpty(jsonObject)) {
            try {
                JSONObject object = new JSONObject(jsonObject);
                String target = object.optString("target");
                if (TextUtils.isEmpty(target) || target.equals("Timeline") || target.equals("AppMessage")) {
                    shareJson = jsonObject;
                    if (jsCallback != null) {
                        jsCallback.nextDo(4, new String[]{"success"});
                    }
                } else {
                    if (jsCallback != null) {
                        jsCallback.nextDo(4, new String[]{"not supported"});
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (jsCallback != null) {
                    jsCallback.nextDo(4, new String[]{"fail"});
                }
            }
        } else {
            if (jsCallback != null) {
                jsCallback.nextDo(4, new String[]{"fail"});
            }
        }
    }

    public final void openShareBoard(String jsonObject) {
        // With no stored settings, the page now shown is shared instead.
        if (TextUtils.isEmpty(jsonObject)) {
            shareCurrentPage();
            return;
        }
        try {
            JSONObject object = new JSONObject(jsonObject);
            String target = object.optString("target");
            if (TextUtils.isEmpty(target)) {
                target = "";
            }
            final SHARE_MEDIA fixed;
            switch (target) {
                case "Timeline":
                    fixed = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case "AppMessage":
                    fixed = SHARE_MEDIA.WEIXIN;
                    break;
                default:
                    fixed = null;
                    break;
            }
            // Shows the board with three platforms; the click decides the content. Without a fixed
            // target, the JSON content goes to the picked platform. With one, only that platform
            // gets the JSON content and the others get createPageWeb. Example: target Timeline and
            // a pick of WEIXIN shares the page now shown.
            new ShareAction(WebViewActivity.this).setShareboardclickCallback(new ShareBoardlistener() {
                @Override
                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                    // Fields are read at click time from the JSON parsed when the board opened.
                    String url = object.optString("mediaUrl");
                    String title = object.optString("title");
                    String imgUrl = object.optString("thumbUrl");
                    String desc = object.optString("summary");

                    UMImage image;
                    if (!TextUtils.isEmpty(imgUrl)) {
                        image = new UMImage(WebViewActivity.this, imgUrl);
                    } else {
                        image = new UMImage(WebViewActivity.this, 2131623938);
                    }
                    UMWeb web;
                    web = new UMWeb(url);
                    web.setTitle(title);
                    web.setThumb(image);
                    web.setDescription(desc);

                    if (fixed == null) {
                        //未指定分享平台
                        new ShareAction(WebViewActivity.this)
                                .withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(WebViewActivity.this.shareListener).share();
                    } else {
                        if (fixed == share_media) {
                            new ShareAction(WebViewActivity.this)
                                    .withMedia(web)
                                    .setPlatform(share_media)
                                    .setCallback(WebViewActivity.this.shareListener).share();
                        } else {
                            new ShareAction(WebViewActivity.this)
                                    .withMedia(WebViewActivity.this.createPageWeb())
                                    .setPlatform(share_media)
                                    .setCallback(WebViewActivity.this.shareListener).share();
                        }
                    }

                }
            }).setDisplayList(SHARE_MEDIA.WEIXIN,
                    SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.DINGTALK)
                    .open();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public UMWeb createPageWeb() {
        // Uses the first image seen on the page as the thumbnail, or a bundled drawable when none
        // was seen. The description is a fixed line.
        UMImage image;
        if (!TextUtils.isEmpty(thumbUrl)) {
            image = new UMImage(this, thumbUrl);
        } else {
            image = new UMImage(this, 2131623938);
        }
        UMWeb web;
        web = new UMWeb(webView.getUrl());
        web.setTitle(webView.getTitle());
        web.setThumb(image);
        web.setDescription("来自掌上瓯海客户端");

        return web;
    }

    public final void shareCurrentPage() {
        // Builds the same content as createPageWeb, but opens the board itself and lets the user
        // pick among the three platforms.
        UMImage image;
        if (!TextUtils.isEmpty(thumbUrl)) {
            image = new UMImage(this, thumbUrl);
        } else {
            image = new UMImage(this, 2131623938);
        }

        UMWeb web;
        web = new UMWeb(webView.getUrl());
        web.setTitle(webView.getTitle());
        web.setThumb(image);
        web.setDescription("来自掌上瓯海客户端");
        new ShareAction(WebViewActivity.this).
                withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.DINGTALK)
                .setCallback(shareListener).open();
    }

    /**
     * 选择图片
     *
     * @param maxCount 最大图片张数
     */
    public final void checkImagePermission(String maxCount) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Confirming requests the permission under PERMISSION_REQUEST_CODE_IMAGE, and
                // onRequestPermissionsResult continues the flow.
                DialogUtils.showConfirmDialog(this, 2131820739, () ->
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSION_REQUEST_CODE_IMAGE));
            } else {
                openImagePicker(maxCount);
            }
        } else {
            openImagePicker(maxCount);
        }
        // Stored after the branch. When the permission is already held, the picker has already
        // opened with maxCount, so the stored value only serves the grant path.
        imageMaxCount = maxCount;
    }

    private static final int PERMISSION_REQUEST_CODE_IMAGE = 789;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For images, audio (123) and location (120), any denied permission shows a toast and
        // answers the matching action with null. If all are granted the flow continues, and an
        // empty grant array also counts as granted.
        if (requestCode == PERMISSION_REQUEST_CODE_IMAGE) {
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showToast(this, "您拒绝赋予此权限");
                    if (jsCallback != null) {
                        jsCallback.nextDo(5, null);
                    }
                    return;
                }
            }
            //加载图片
            openImagePicker(imageMaxCount);
        } else if (requestCode == 123) {
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showToast(this, "您拒绝赋予此权限");
                    if (jsCallback != null) {
                        jsCallback.nextDo(6, null);
                    }
                    return;
                }
            }
            showRecordDialog();
        } else if (requestCode == 120) {
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showToast(this, "您拒绝赋予此权限");
                    if (jsCallback != null) {
                        jsCallback.nextDo(8, null);
                    }
                    return;
                }
            }
            //定位
            startLocation();
        } else if (requestCode == 786) {
            // For the file chooser only the first result is checked. A denial answers the chooser
            // with null and clears it.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFileChooser();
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

    /**
     * 获取文件路径
     */
    public final void requestFileChooser(ValueCallback<Uri[]> filePathCallback) {
        // Stores the callback so that openFileChooser's result, or a denial, can answer it.
        this.filePathCallback = filePathCallback;
        checkFileChooserPermission();
    }

    /***
     * 图片选择
     * @param maxCount 最大可选图片个数
     */
    public final void openImagePicker(final String maxCount) {
        ImagePicker.getInstance()
                .setTitle("选择图片")//设置标题
                .showCamera(false)//设置是否显示拍照按钮
                .showImage(true)//设置是否展示图片
                .showVideo(false)//设置是否展示视频
                .setMaxCount(TextUtils.isEmpty(maxCount) ? 1 : Integer.parseInt(maxCount))//设置最大选择图片数目(默认为1，单选)
                .setSingleType(true)//设置图片视频不能同时选择
                .setImageLoader(new GlideImageLoader())//设置自定义图片加载器
                .start(this, 106);//REQ_SELECT_IMAGE
    }

    public final void showRecordDialog() {
        // Recordings are saved in a Prinelin folder on external storage, which is created if
        // missing.
        File dir = new File(Environment.getExternalStorageDirectory(), "Prinelin");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        AudioRecordManager.getInstance(this).setAudioSavePath(dir.getAbsolutePath());
        // 弹出底部录音弹窗
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        // Views come from the dialog's layout. recordTextView and sendRecordView are reassigned on
        // every show, so the recorder listener always updates the current dialog.
        dialog.setContentView(2131493073);
        recordTextView = dialog.findViewById(2131296967);
        ImageView record = dialog.findViewById(2131296559);
        sendRecordView = dialog.findViewById(2131296927);
        // Closing the dialog discards any recording and answers action 6 with null.
        dialog.findViewById(2131296921).setOnClickListener(v -> {
            dialog.dismiss();
            recordUri = null;
            if (jsCallback != null) {
                jsCallback.nextDo(6, null);
            }
        });

        record.setOnTouchListener(this);

        sendRecordView.setOnClickListener(v -> {
            dialog.dismiss();
            // 传递给JsInterface
            sendRecordView.setVisibility(View.INVISIBLE);
            // Only a finished recording is sent, as an audio data URI built from its file path. A
            // send with no recording just closes the dialog.
            if (jsCallback != null && recordUri != null) {
                String pathFromUri = UriUtil.getPath(WebViewActivity.this, recordUri);
                jsCallback.nextDo(6, new String[]{DataUriUtils.audioToDataUri(pathFromUri)});
            }
            recordUri = null;
        });

        // Back and outside touches cannot dismiss the dialog, so it ends only through close or
        // send, and both reset recordUri.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Pressing starts recording. Release or cancel stops and releases the recorder, which
            // reports the result through the listener set in initListener.
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundResource(2131165374);
                AudioRecordManager.getInstance(WebViewActivity.this).startRecord();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                v.setBackgroundResource(2131165373);
                AudioRecordManager.getInstance(WebViewActivity.this).stopRecord();
                AudioRecordManager.getInstance(WebViewActivity.this).destroyRecord();
                break;
            // Dragging out of the button marks the recording for cancel, and moving back in
            // resumes it. The background resource shows which state holds.
            case MotionEvent.ACTION_MOVE:
                if (isOutsideView(v, event)) {
                    AudioRecordManager.getInstance(WebViewActivity.this).willCancelRecord();
                    v.setBackgroundResource(2131165373);
                } else {
                    AudioRecordManager.getInstance(WebViewActivity.this).continueRecord();
                    v.setBackgroundResource(2131165374);
                }
                break;
        }
        // Always consumes the event, so the later move and up events reach this listener.
        return true;
    }

    public final boolean isOutsideView(View v, MotionEvent event) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Outside means left or right of the view, or more than 40 pixels above its top; below the
        // view still counts as inside. Example: with the view at y=500, a touch at rawY 455 is
        // outside because 455 < 460.
        return (event.getRawX() < location[0]) || (event.getRawX() > location[0] + v.getWidth())
                || (event.getRawY() < location[1] - 40);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses initData for the new intent. Listeners and the receiver registered in onCreate
        // are kept.
        initData(intent);
    }

    public final void refreshSignupState() {
        // The button stays disabled until the server answers, so a tap cannot sign up before the
        // state is known.
        signUpButton.setEnabled(false);
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = ClientFactory.newFormBuilder();
                builder.add("activity_id", articleId);
                // A GET on the sign-up endpoint. A non-empty data list is treated as already
                // signed up.
                String response = HttpClient.getWithParams(ApiUrls.ACTIVITY_SIGN_UP, builder.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onSuccess(String responseString, String message) {
                                Gson gson = new Gson();
                                JoinActivityListBean listBean = gson.fromJson(responseString, JoinActivityListBean.class);
                                List<JoinActivityListBean.DataBean> data = listBean.data;
                                if (data != null && data.size() > 0) {
                                    signUpButton.setText("已报名");
                                    signUpButton.setEnabled(false);
                                    signUpButton.setBackgroundResource(2131165305);
                                } else {
                                    signUpButton.setText("报   名");
                                    signUpButton.setEnabled(true);
                                    signUpButton.setBackgroundResource(2131165446);
                                }
                            }

                            @Override
                            public void onEmpty() {
                                // On empty or error the button is only re-enabled, and its text
                                // stays as it was.
                                signUpButton.setEnabled(true);
                            }

                            @Override
                            public void onError(String error) {
                                signUpButton.setEnabled(true);
                            }
                        });
                    }
                });
            }
        });
    }

    public final void submitComment(String content) {
        AppExecutor.getInstance().execute(() -> {
            FormBody.Builder builder = ClientFactory.newFormBuilder();
            builder.add("content", content);
            builder.add("replyToId", "");
            // PUT to the article's comments path. onClick disabled submitView before this call,
            // and NewsCommentCallback receives the activity to handle the result.
            String response = HttpClient.putParams(ApiUrls.ARTICLES + articleId + "/comments", builder.build());
            runOnUiThread(() -> ApiResponse.dispatchResult(response, new NewsCommentCallback(WebViewActivity.this)));
        });
    }

    public final void signUp() {
        // The progress dialog shows only while the activity is not finishing.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.setMessage("报名中...");
            progressDialog.show();
        }
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = ClientFactory.newFormBuilder();
                builder.add("activity_id", articleId);
                // Same endpoint as refreshSignupState, but sent with PUT.
                String response = HttpClient.putParams(ApiUrls.ACTIVITY_SIGN_UP, builder.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onSuccess(String responseString, String message) {
                                ToastUtils.showMessage("报名成功");
                                signUpButton.setText("已报名");
                                signUpButton.setEnabled(false);
                                signUpButton.setBackgroundResource(2131165305);
                            }

                            @Override
                            public void onError(String error) {
                                ToastUtils.showMessage(error);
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

    public final void loadCommentCount() {
        AppExecutor.getInstance().execute(() -> {
            // Runs in onCreate and onRestart. CommentCountCallback gets the activity, and the
            // static accessors above let it reach commentCountView.
            String response = HttpClient.get(ApiUrls.ARTICLES + articleId + "/comments");
            runOnUiThread(() -> ApiResponse.dispatchResult(response, new CommentCountCallback(WebViewActivity.this)));
        });
    }

    public final void loadLikesCount() {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String response = HttpClient.get(ApiUrls.NEWS_DETAIL + articleId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onSuccess(String responseString, String message) {
                                Gson gson = new Gson();
                                // Only data.likesCount from the news detail is shown. Empty or
                                // error leaves the count as it was.
                                NewsDetailBean bean = gson.fromJson(response, NewsDetailBean.class);
                                if (bean != null && bean.data != null) {
                                    likesCountView.setText(bean.data.likesCount + "");
                                }
                            }

                            @Override
                            public void onEmpty() {

                            }

                            @Override
                            public void onError(String error) {

                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Type "1" is like and "2" is favorite. A non-empty data list switches the matching icon to
     * its active drawable, and any other result leaves the icon unchanged.
     */
    public final void loadFavoriteStatus(final String type) {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = ClientFactory.newFormBuilder();
                builder.add("type", type);
                builder.add("article_id", articleId);

                String response = HttpClient.getWithParams(ApiUrls.ARTICLE_ACTION, builder.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onSuccess(String responseString, String message) {
                                Gson gson = new Gson();
                                ArticleListBean listBean = gson.fromJson(responseString, ArticleListBean.class);
                                CopyOnWriteArrayList<ArticleListBean.DataBean> data = listBean.data;
                                if (data != null && data.size() > 0) {
                                    if (type.equals("1")) {//点赞
                                        likeImageView.setBackgroundResource(2131165525);
                                    } else {//收藏
                                        favoriteImageView.setBackgroundResource(2131165309);
                                    }
                                }
                            }

                            @Override
                            public void onError(String error) {

                            }

                            @Override
                            public void onEmpty() {

                            }
                        });
                    }
                });
            }
        });
    }

    public final void refreshArticleStatus() {
        AppExecutor.getInstance().execute(() -> {
            // Fetches the user-info endpoint and hands the response to UserInfoCallback on the UI
            // thread.
            String response = HttpClient.get(ApiUrls.USER_INFO);
            runOnUiThread(() ->
                    ApiResponse.dispatchResult(response, new UserInfoCallback(WebViewActivity.this)));
        });
    }

    /**
     * Bridge methods exposed as local_obj. Only pages that got the bridge in loadPage can call
     * them.
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void appLoginFailed(String error) {
        Intent intent = new Intent(this, LoginActivity.class);
        // The page's own login request. Result code 100 answers jsCallback if one is set.
        this.startActivityForResult(intent, 107);
        reportReadRate();
    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void appLoginSuccess() {
    }

    /**
     * 关闭窗口回调
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void goBack() {
        finish();
    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void throwError() {
    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void download(String url) {
        // Both download methods hand the URL to a viewing app; no file is saved here.
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void downloadFile(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void openWeb(String title, String url) {
        // Opens the URL in a new activity of this class. With no id or activity extra, initData
        // there hides the comment bar.
        Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        WebViewActivity.this.startActivity(intent);
    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void showSource(String html) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes are checked first, whatever the request: 105 and 101 answer action 2, 100
        // answers action 1, and 189 returns the viewer's lists. Request codes are then checked
        // separately.
        if (resultCode == 105) {
            if (jsCallback != null) {
                jsCallback.nextDo(2, null);
            }
        } else if (resultCode == 100) {
            if (jsCallback != null) {
                jsCallback.nextDo(1, null);
            }
        } else if (resultCode == 101) {
            if (jsCallback != null) {
                jsCallback.nextDo(2, null);
            }
        } else if (resultCode == 189) {
            if (imageViewCallback != null) {
                ArrayList<String> viewedList = data.getStringArrayListExtra("viewed");
                ArrayList<String> newList = data.getStringArrayListExtra("saved");
                imageViewCallback.nextDo(viewedList, newList);
            }
        }

        // Each picked path becomes one data URI string, so two picks give a two-element array for
        // action 5. Cancel or an empty pick gives null.
        if (requestCode == 106) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> images = data.getStringArrayListExtra("selectItems");
                if (images != null && images.size() > 0) {
                    String[] strings = new String[images.size()];
                    for (int i = 0; i < images.size(); i++) {
                        strings[i] = DataUriUtils.imageToDataUri(images.get(i));
                    }
                    if (jsCallback != null) {
                        jsCallback.nextDo(5, strings);
                    }
                } else {
                    if (jsCallback != null) {
                        jsCallback.nextDo(5, null);
                    }
                }
            } else {
                if (jsCallback != null) {
                    jsCallback.nextDo(5, null);
                }
            }
        } else if (requestCode == 456) {
            // Request 456 answers action 6 with the returned content uri as text, or with null
            // when there is none.
            if (data != null && data.getData() != null) {
                if (jsCallback != null) {
                    jsCallback.nextDo(6, new String[]{data.getData().toString()});
                }
            } else {
                if (jsCallback != null) {
                    jsCallback.nextDo(6, null);
                }
            }
        } else if (requestCode == 786) {
            // A successful pick passes a one-element array. Cancel answers with null and clears
            // the callback.
            if (resultCode == Activity.RESULT_OK) {
                if (filePathCallback == null) {
                    return;
                }
                if (data == null) {
                    return;
                }
                Uri result = data.getData();
                filePathCallback.onReceiveValue(new Uri[]{result});
            } else {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any progress dialog still showing, such as the one from share start, closes when the
        // activity returns to the front.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location, logs the read rate and unregisters the receiver registered in onCreate.
        stopLocationUpdates();
        reportReadRate();
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);//解注册
        }
    }

    @Override
    public void onBackPressed() {
        // Only pages opened from a subject walk back through WebView history; others leave at
        // once. Both paths clear the in-memory cache only, since false excludes disk files.
        if (from) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                webView.clearCache(false);
                super.onBackPressed(); //执行退出
            }
        } else {
            webView.clearCache(false);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Switches on the raw view ids that initView looked up: favorite, like, write comment,
        // submit, sign up, comment list, two back controls and share.
        switch (v.getId()) {
            case 2131296530:
                toggleArticleStatus(true);
                break;
            case 2131296557:
                toggleArticleStatus(false);
                break;
            case 2131296644:
                // Writing a comment needs a token. Without one, login opens with no result
                // expected, so no page callback follows, and the read rate is logged.
                if (TextUtils.isEmpty(AppPrefs.getToken())) {
                    Intent authIntent = new Intent(WebViewActivity.this, LoginActivity.class);
                    WebViewActivity.this.startActivity(authIntent);
                    reportReadRate();
                    return;
                }
                // The keyboard watcher swaps the bar for the input row. Focus is requested after
                // layout through post.
                observeKeyboard(rootLayout);
                KeyboardUtil.showSoftInput(this, commentEditText);
                commentEditText.post(() -> commentEditText.requestFocus());

                break;
            case 2131296926:
                String comment = commentEditText.getText().toString().trim();
                // Blank or whitespace-only text is refused. Submit is then disabled while the
                // comment is sent.
                if (TextUtils.isEmpty(comment)) {
                    ToastUtils.showMessage("说点什么吧...");
                    return;
                }
                submitView.setEnabled(false);
                submitComment(comment);
                break;
            case 2131296376:
                if (TextUtils.isEmpty(AppPrefs.getToken())) {
                    Intent authIntent = new Intent(WebViewActivity.this, LoginActivity.class);
                    WebViewActivity.this.startActivity(authIntent);
                    reportReadRate();
                    return;
                }
                // Signs up only while the label lacks 已, the character that refreshSignupState and
                // signUp put in after success.
                if (!signUpButton.getText().toString().contains("已")) {
                    signUp();
                }
                break;
            case 2131296603:
                startActivity(new Intent(WebViewActivity.this, NewsCommentListActivity.class)
                        .putExtra("articleId", articleId));
                break;
            case 2131296597:
                onBackPressed();
                break;
            case 2131296528:
                onBackPressed();
                break;
            case 2131296641:
                openShareBoard(shareJson);
                break;
            default:
                break;
        }
    }

    /**
     * 监听软键盘弹起/收起，切换评论栏与输入栏
     */
    public final void observeKeyboard(View v) {
        // The keyboard counts as shown whenever the visible frame ends above the display height,
        // and any gap counts. Example: with a 2000 display, bottom 1200 shows the input row and
        // bottom 2000 shows the bar.
        int screenHeight = ViewUtil.getDisplay(this).getHeight();

        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            Rect visibleFrame = new Rect();

            @Override
            public void onGlobalLayout() {
                //获取当前可见区域
                getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
                if ((screenHeight - visibleFrame.bottom) > 0) {//键盘弹起
                    if (commentBar.getVisibility() != View.GONE) {
                        commentBar.setVisibility(View.GONE);
                    }
                    if (inputLayout.getVisibility() != View.VISIBLE) {
                        inputLayout.setVisibility(View.VISIBLE);
                    }
                } else {//键盘收起
                    if (commentBar.getVisibility() != View.VISIBLE) {
                        commentBar.setVisibility(View.VISIBLE);
                    }
                    if (inputLayout.getVisibility() != View.GONE) {
                        inputLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 上报阅读进度
     */
    public final void reportReadRate() {
        // The rate is (maxScrollY + screen height) / page height, capped at 1. Example: page 5000,
        // screen 2000 and deepest scroll 1000 give 0.6. Pages no taller than the screen count as
        // fully read, while unmeasured or unscrolled tall pages give 0.
        double rate = 0;
        if (webViewHeight != 0) {
            if (webViewHeight > DensityUtils.getScreenHeight(WebViewActivity.this)) {
                if (maxScrollY != 0) {
                    rate = (double) (maxScrollY + DensityUtils.getScreenHeight(WebViewActivity.this)) / webViewHeight;
                    if (rate > 1) {   //预防页面内存在按钮时，会出现滚动到底部，计算的值会大于1的情况出现
                        rate = 1;
                    }
                }
            } else {
                // 页面高度小于屏幕高度，则默认已读完
                rate = 1;
            }
        }
        // Formats up to four fraction digits in the default locale, such as 0.6 or 0.3333.
        NumberFormat nt = NumberFormat.getInstance();
        nt.setMaximumFractionDigits(4);

        AnalyticsTracker.logReadDurationEvent(articleId, channelId, channelName, title, url, "C01", nt.format(rate));
    }

    /**
     * 处理页面登录
     */
    public final void notifyPageLogin(String url) {
        // Calls AppInterface.appLogin with the token as a quoted string, for example
        // appLogin('abc'), or with JavaScript null when there is no token.
        String function = "javascript:AppInterface.appLogin(" +
                (!TextUtils.isEmpty(AppPrefs.getToken()) ? ("'" + AppPrefs.getToken() + "'") : null) + ")";
        webView.evaluateJavascript(function, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    public final void checkRecordPermission(String maxCount) {
        // Collects only the missing permissions, storage and microphone, and asks for them
        // together under 123. With both held, the dialog opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionPool = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionPool.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission
                    .RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionPool.add(Manifest.permission.RECORD_AUDIO);
            }
            if (permissionPool.size() > 0) {
                String[] permissions = new String[permissionPool.size()];
                for (int i = 0; i < permissionPool.size(); i++) {
                    permissions[i] = permissionPool.get(i);
                }
                DialogUtils.showConfirmDialog(WebViewActivity.this, 2131820577, () ->
                        requestPermissions(permissions, 123));
            } else {
                showRecordDialog();
            }
        } else {
            showRecordDialog();
        }
    }

    public final void checkLocationPermission() {
        // Collects the missing fine and coarse location permissions and asks for them together
        // under 120. With both held, location starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionPool = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission
                    .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionPool.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission
                    .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionPool.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (permissionPool.size() > 0) {
                String[] permissions = new String[permissionPool.size()];
                for (int i = 0; i < permissionPool.size(); i++) {
                    permissions[i] = permissionPool.get(i);
                }
                DialogUtils.showConfirmDialog(WebViewActivity.this, 2131820623, () ->
                        requestPermissions(permissions, 120));
            } else {
                startLocation();
            }
        } else {
            startLocation();
        }
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are considered; network wins over GPS, and GPS over passive.
        List<String> providers = locationManager.getProviders(true);
        String locationProvider = "";
        //网络定位
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        }
        //GPS定位
        else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        }
        //被动定位
        else if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
            locationProvider = LocationManager.PASSIVE_PROVIDER;
        }
        //无可用定位，同定位关闭时一样回复页面
        else {
            // With no usable provider, the page gets the same empty reply as when location is
            // switched off.
            if (jsCallback != null) {
                jsCallback.nextDo(8, null);
            }
            return;
        }
        // A cached fix answers at once. Otherwise updates come every 3000 ms or 1 m until
        // locationListener gets a fix.
        Location location = locationManager.getLastKnownLocation(locationProvider);
        if (location != null) {
            AppPrefs.setLatitude(location.getLatitude() + "");
            AppPrefs.setLongitude(location.getLongitude() + "");
            stopLocationUpdates();
            if (jsCallback != null) {
                jsCallback.nextDo(8, null);
            }
        } else {
            locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        loadCommentCount();
    }

    public final void toggleArticleStatus(boolean isFav) {
        // true sends a favorite and false a like; the work runs on AppExecutor.
        AppExecutor.getInstance().execute(new ToggleFavoriteTask(this, isFav));
    }

    /**
     * 页面注入
     *
     * @param url
     */
    public final void injectScriptsForUrl(String url) {
        // Runs on page start and after login. Hosts in SCRIPT_DOMAINS get both stored scripts,
        // evaluated in order, followed by the login call.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (isHostInDomains(url, SCRIPT_DOMAINS)) {
            webView.evaluateJavascript(jsScript1, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
            webView.evaluateJavascript(jsScript2, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
            notifyPageLogin(url);
        }
    }

    /**
     * The hosts whose pages get the app's scripts and login.
     */
    private static final String[] SCRIPT_DOMAINS = {"media-cloud.example", "points.city-news.example",
            "editor.daily-paper.example", "campaign-cloud.example", "wenzhou.gov.cn"};

    /**
     * The app's own pages: http or https on the server's host (api.base), on the host of the app's
     * own pages and bridge script, or on a host whose pages get the app's scripts.
     */
    public static boolean isOwnUrl(String url) {
        if (TextUtils.isEmpty(url) || !url.matches("(?i)https?://.*")) {
            return false;
        }
        // Hosts of ApiUrls.BASE and Contast.js_link1 are parsed again on every call.
        return isHostInDomains(url, Uri.parse(ApiUrls.BASE).getHost(), Uri.parse(Contast.js_link1).getHost())
                || isHostInDomains(url, SCRIPT_DOMAINS);
    }

    private static boolean isHostInDomains(String url, String... domains) {
        // Matches the host itself or any subdomain, ignoring case. The dot before the domain keeps
        // look-alike hosts out: news.a.example matches a.example, but evila.example does not.
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        for (String domain : domains) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The background half of a like or favorite. It sends a PUT with type 2 for favorite or 1 for
     * like, then hands the raw response to FavoriteStatusTask on the UI thread.
     */
    private static class ToggleFavoriteTask implements Runnable {
        final WebViewActivity activity;
        final boolean favorite;

        ToggleFavoriteTask(WebViewActivity activity, boolean favorite) {
            this.activity = activity;
            this.favorite = favorite;
        }

        @Override
        public void run() {
            FormBody.Builder builder = ClientFactory.newFormBuilder();
            builder.add("article_id", activity.articleId + "");
            builder.add("type", favorite ? "2" : "1");
            String response = HttpClient.putParams(ApiUrls.ARTICLE_ACTION, builder.build());
            activity.runOnUiThread(new FavoriteStatusTask(this, response));
        }
    }

    /**
     * UI-thread step that dispatches the response. The chain keeps the activity and the favorite
     * flag reachable for the callback.
     */
    private static class FavoriteStatusTask implements Runnable {
        final ToggleFavoriteTask toggleTask;
        final String response;

        FavoriteStatusTask(ToggleFavoriteTask toggleTask, String response) {
            this.toggleTask = toggleTask;
            this.response = response;
        }

        @Override
        public void run() {
            ApiResponse.dispatchResult(response, new FavoriteStatusCallback(this));
        }
    }

    private static class FavoriteStatusCallback implements ApiResponse.ResponseCallback {
        final FavoriteStatusTask statusTask;

        FavoriteStatusCallback(FavoriteStatusTask statusTask) {
            this.statusTask = statusTask;
        }

        @Override
        public void onSuccess(String responseString, String message) {
            Gson gson = new Gson();
            ArticleStatusBean bean = gson.fromJson(responseString, ArticleStatusBean.class);
            // Status 201 means the action took effect. Any other status is handled as a removal:
            // the icon returns to its inactive drawable.
            if (bean.status == 201) {//处理成功
                if (statusTask.toggleTask.favorite) {
                    // Favorite success logs analytics, sets the active icon, shows a toast and
                    // awards quest points.
                    AnalyticsTracker.logShareEvent(statusTask.toggleTask.activity.articleId,
                            statusTask.toggleTask.activity.channelId, statusTask.toggleTask.activity.channelName,
                            statusTask.toggleTask.activity.title,
                            statusTask.toggleTask.activity.url, "C01");
                    statusTask.toggleTask.activity.favoriteImageView.setBackgroundResource(2131165309);
                    ToastUtils.showMessage("已收藏");
                    QuestRewardHelper.awardQuestPoints(16, statusTask.toggleTask.activity);
                } else {
                    AnalyticsTracker.logDetailEvent(statusTask.toggleTask.activity.articleId,
                            statusTask.toggleTask.activity.channelId, statusTask.toggleTask.activity.channelName,
                            statusTask.toggleTask.activity.title,
                            statusTask.toggleTask.activity.url, "C01");
                    statusTask.toggleTask.activity.likeImageView.setBackgroundResource(2131165525);
                    ToastUtils.showMessage("已点赞");
                    // Reads the like count back from the label and adds one, so the label must
                    // hold digits, as loadLikesCount writes them.
                    int i = Integer.parseInt(statusTask.toggleTask.activity.likesCountView.getText().toString());
                    statusTask.toggleTask.activity.likesCountView.setText(++i + "");
                    QuestRewardHelper.awardQuestPoints(15, statusTask.toggleTask.activity);
                }
            } else {
                if (statusTask.toggleTask.favorite) {
                    AnalyticsTracker.logContentEvent(statusTask.toggleTask.activity.articleId,
                            statusTask.toggleTask.activity.channelId, statusTask.toggleTask.activity.channelName,
                            statusTask.toggleTask.activity.title,
                            statusTask.toggleTask.activity.url, "C01");
                    statusTask.toggleTask.activity.favoriteImageView.setBackgroundResource(2131165308);
                } else {
                    // A removal lowers the shown count by one but never below 0, so 0 stays 0.
                    int i = Integer.parseInt(statusTask.toggleTask.activity.likesCountView.getText().toString()) - 1;
                    i = i < 0 ? 0 : i;
                    statusTask.toggleTask.activity.likesCountView.setText(i + "");
                    statusTask.toggleTask.activity.likeImageView.setBackgroundResource(2131165524);
                }
            }
        }

        @Override
        public void onError(String error) {
            // Errors are shown as a toast; the icons and count stay unchanged.
            ToastUtils.showMessage(error);
        }

        @Override
        public void onEmpty() {

        }
    }
}

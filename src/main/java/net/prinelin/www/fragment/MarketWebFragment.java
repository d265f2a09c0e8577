/*
 * Hosts the market web page in a WebView and answers the requests that page makes through the
 * "JsInterface" bridge object. onCreateView sets up the view, the WebView settings and both
 * clients, while lazyLoad attaches the bridge and loads the page. Links the page follows open in
 * FwWebViewActivity instead of in place. At each page start, pages on the listed hosts get two
 * stored scripts and the login token injected. requestData keeps one shared resultCallback that
 * the share, file, record and location paths answer, with permission and activity results routed
 * back to it by request code.
 */
package net.prinelin.www.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import net.prinelin.www.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import com.lqr.audio.AudioRecordManager;
import com.lqr.audio.IAudioRecordListener;

import app.util.ApiUrls;
import app.util.AppPrefs;
import app.util.DataUriUtils;
import app.util.DialogUtils;
import app.util.ToastUtils;
import app.util.UriUtil;

import net.prinelin.www.activity.BaseWebViewActivity;
import net.prinelin.www.activity.BindPhoneActivity;
import net.prinelin.www.activity.FwWebViewActivity;
import net.prinelin.www.activity.LoginActivity;
import net.prinelin.www.bean.MarketWebViewJsInterface;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MarketWebFragment extends BaseFragment {
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Written by the image chooser result (request 146) and by request 147; each write replaces
     * the earlier Uri.
     */
    public Uri photoUri;
    /**
     * Held from onShowFileChooser until the chooser or permission result; the cancel, denial and
     * permission-dialog close paths answer it with null and clear it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Stored by requestData and called with the request's type once its result is known.
     */
    public BaseWebViewActivity.StringArrayCallback resultCallback;

    @Override
    public void lazyLoad() {
        // loadMarketPage uses webView, which initViews sets during onCreateView.
        loadMarketPage();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the container's layout parameters apply and the fragment
        // manager attaches the view itself.
        View view = inflater.inflate(2131493003, container, false);

        initViews(view);
        return view;
    }

    public final void initViews(View view) {
        webView = view.findViewById(R.id.webView);
        progressBar = view.findViewById(2131296710);

        // Settings and both clients are in place before any page loads, because the load only
        // happens later in loadMarketPage.
        initWebSettings();
        initWebViewClient();
        initWebChromeClient();
    }

    public final void initWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks the message as handled, so WebView does not print it to the
                // default log.
                String message = consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports progress from 0 to 100, which matches the setMax(100) call in
                // onPageStarted.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true keeps the callback pending. WebView expects it to be answered
                // once, with null on cancel, before the page can open another chooser.
                startFileChooser(filePathCallback);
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

        // supportMultipleWindows() only reads the current value. The next call is the one that
        // turns the setting on.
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        // 设置 http 和 https 混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The marker is appended with no separating space, so it runs straight on from the default
        // agent's last token.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "PortalApp");
        // These names are built-in bridge objects on some older WebView versions. Removing a name
        // that is not present has no effect.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    public final void loadMarketPage() {
        // The bridge is added before loadUrl because an added interface only becomes visible to
        // the page from the next load. Adding it again under the same name replaces the earlier
        // object.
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

                // Every navigation the page starts goes to openWebPage, and returning true cancels
                // it in this WebView, so the market page stays loaded.
                openWebPage(url);

                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Injection runs before super and before the progress bar shows, right as the new
                // page starts.
                injectAppScripts(url);

                super.onPageStarted(view, url, favicon);
                // The bar is shown on each page start and hidden again in onPageFinished.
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
        // Each link opens a new FwWebViewActivity with the full URL as its "url" extra.
        startActivity(new Intent(getActivity(), FwWebViewActivity.class).putExtra("url", url));
    }

    public final void injectAppScripts(String url) {
        // A null or empty URL returns without injecting anything. This covers webView.getUrl()
        // before any page has loaded.
        if (TextUtils.isEmpty(url))
            return;

        // Only hosts accepted by isAppHost get the scripts and the token.
        if (isAppHost(url)) {
            // The two scripts from AppPrefs are queued in order, followed by the token call. Their
            // results are ignored through empty callbacks.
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
            injectLoginToken(url);
        }
    }

    private static boolean isAppHost(String url) {
        // Opaque or host-less URLs, such as about:blank, give a null host and are rejected.
        String host = Uri.parse(url).getHost();
        if (host == null)
            return false;
        // Locale.ROOT keeps the comparison independent of the device language; the Turkish dotless
        // i is one case where this matters.
        host = host.toLowerCase(Locale.ROOT);
        String[] domains = {"media-cloud.example", "integral.city-portal.example", "cms.daily-paper.example", "media-events.example", "wenzhou.gov.cn"};
        for (String domain : domains) {
            // A host matches the exact domain or any subdomain of it. The leading dot prevents
            // suffix look-alikes: with domain a.b, sub.a.b matches but xa.b does not.
            if (host.equals(domain) || host.endsWith("." + domain))
                return true;
        }
        return false;
    }

    public final void startFileChooser(ValueCallback<Uri[]> callback) {
        // The callback is stored first because the answer may come later, from
        // onRequestPermissionsResult or onActivityResult.
        filePathCallback = callback;
        checkStoragePermission();
    }

    public final void checkStoragePermission() {
        // Below Marshmallow, permissions are granted at install time, so picking starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                DialogUtils.ConfirmListener confirmListener = new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Request code 146 is shared with pickImage's activity request. Permission
                        // results and activity results arrive in separate callbacks, so the two do
                        // not clash.
                        requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 146);
                    }

                    @Override
                    public void onClose() {
                        // Closing the dialog answers the page's chooser with nothing, as a denial
                        // does, so the page can open it again.
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(null);
                            filePathCallback = null;
                        }
                    }
                };
                DialogUtils.showConfirmDialog(getActivity(), 2131820739, confirmListener);
            } else {
                pickImage();
            }
        } else {
            pickImage();
        }
    }

    public final void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 146);
    }

    public final void injectLoginToken(final String from) {
        // With no token, param stays null and the string concatenation writes the text null,
        // giving appLogin(null). A token of abc gives appLogin('abc') instead.
        String param = null;
        if (!TextUtils.isEmpty(AppPrefs.getToken())) {
            param = "'" + AppPrefs.getToken() + "'";
        }
        // The "javascript:" prefix parses as a JavaScript statement label, so evaluateJavascript
        // runs the call as written.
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
            // Android gives an empty result array when the request is interrupted; in that case
            // neither branch runs.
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
        } else if (requestCode == 123 || requestCode == 120) {
            // 123 recording (type 6), 120 location (type 8), as in WebViewActivity
            for (int i : grantResults) {
                // A single denied permission answers the type with null and stops: 6 for request
                // 123, 8 for request 120. The empty array that checkPermissions passes skips this
                // loop, so the code goes straight on to recording or locating.
                if (i != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showToast(getActivity(), "您拒绝赋予此权限");
                    resultCallback.nextDo(requestCode == 123 ? 6 : 8, null);
                    return;
                }
            }
            if (requestCode == 123) {
                showRecordDialog();
            } else {
                startLocation();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 146) {
            if (resultCode == Activity.RESULT_OK) {
                // These early returns also skip the result-code branches further down.
                if (filePathCallback == null)
                    return;
                if (null == data)
                    return;

                photoUri = data.getData();
                // The answer is a one-element array. For requestData type 5, the wrapping lambda
                // turns uris[0] into a data URI.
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
            // The SDK string field is parsed to compare it.
            if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
                photoPath = photoUri.getPath();
                // On KitKat and up, the getPath value is replaced by the getPathForKitKat result.
                // The path is kept only in this local variable.
                photoPath = UriUtil.getPathForKitKat(getActivity(), photoUri);
            } else {
                photoPath = UriUtil.getPathLegacy(getActivity(), photoUri);
            }
        }

        // These result codes are checked whatever the request code was. 111 re-injects the scripts
        // and token into the current page and reports type 1. 100 also reports type 1, and both
        // 105 and 101 report type 2. Types 1 and 2 are the login and phone-binding types of
        // requestData.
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
     * Type 1 opens login with request 107, type 2 opens phone binding with 109; the others are
     * handled as WebViewActivity.requestData does: 3 shares, 4 checks the share info, 5 picks an
     * image (through this page's file chooser), 6 records voice and 8 locates. Any other type only
     * stores the callback.
     */
    public void requestData(final int type, final String data, final BaseWebViewActivity.StringArrayCallback resultCallback) {
        // Each call replaces the stored callback, so answers from an earlier request that arrive
        // later go to the newest callback.
        this.resultCallback = resultCallback;

        if (type == 1) {
            // Request codes 107 and 109 are never checked. The reply reaches the page through the
            // result codes handled in onActivityResult.
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 107);
        } else if (type == 2) {
            startActivityForResult(new Intent(getActivity(), BindPhoneActivity.class), 109);
        } else if (type == 3) {
            shareWeb(data);
        } else if (type == 4) {
            configureShare(data);
        } else if (type == 5) {
            // The chooser's result is converted before being passed on. Null, from a cancel or
            // denial, stays null. Otherwise the first Uri is resolved to a path and encoded as a
            // data URI.
            startFileChooser(uris -> resultCallback.nextDo(5, uris == null ? null
                    : new String[]{DataUriUtils.imageToDataUri(UriUtil.getPath(getActivity(), uris[0]))}));
        } else if (type == 6) {
            // Type 6 is posted to the UI thread before checking. Type 8 checks on the calling
            // thread.
            getActivity().runOnUiThread(() -> checkPermissions(123, 2131820577, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO));
        } else if (type == 8) {
            checkPermissions(120, 2131820623, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * The permissions are asked for after the prompt when one is missing; with all granted, the
     * request goes on at once.
     */
    public final void checkPermissions(int requestCode, int promptId, String... permissions) {
        for (String permission : permissions) {
            // At the first missing permission, a prompt is shown. Confirming it requests the whole
            // list, including permissions that are already granted.
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                DialogUtils.showConfirmDialog(getActivity(), promptId, () -> requestPermissions(permissions, requestCode));
                return;
            }
        }
        // An empty grant array lets onRequestPermissionsResult go straight on without its denial
        // loop.
        onRequestPermissionsResult(requestCode, permissions, new int[0]);
    }

    /**
     * Timeline and AppMessage share straight to WeChat Moments or a WeChat friend; any other
     * target opens the share board.
     */
    public final void shareWeb(String jsonObject) {
        if (TextUtils.isEmpty(jsonObject)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(jsonObject);
            // optString returns an empty string for a missing key, so a missing thumbUrl falls
            // back to the bundled image.
            String imgUrl = object.optString("thumbUrl");
            UMWeb web = new UMWeb(object.optString("mediaUrl"));
            web.setTitle(object.optString("title"));
            web.setThumb(TextUtils.isEmpty(imgUrl) ? new UMImage(getActivity(), 2131623938) : new UMImage(getActivity(), imgUrl));
            web.setDescription(object.optString("summary"));
            String target = object.optString("target");
            // shareListener answers the outcome as type 3.
            ShareAction shareAction = new ShareAction(getActivity()).withMedia(web).setCallback(shareListener);
            if ("Timeline".equals(target) || "AppMessage".equals(target)) {
                shareAction.setPlatform("Timeline".equals(target) ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN).share();
            } else {
                shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.DINGTALK).open();
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed, and no answer is sent. Empty input above also
            // returns without answering.
            e.printStackTrace();
        }
    }

    /**
     * Each outcome answers type 3 with "success", "fail" or "cancel". onStart sends nothing.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // resultCallback is read when the share ends, so the latest stored callback gets the
            // answer.
            resultCallback.nextDo(3, new String[]{"success"});
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showMessage(t.getMessage());
            resultCallback.nextDo(3, new String[]{"fail"});
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showMessage("取消分享");
            resultCallback.nextDo(3, new String[]{"cancel"});
        }
    };

    /**
     * The page has no share button here, so the share info is only checked: no target, Timeline or
     * AppMessage is "success", another target "not supported", no or bad JSON "fail".
     */
    public final void configureShare(String jsonObject) {
        String result = "fail";
        if (!TextUtils.isEmpty(jsonObject)) {
            try {
                String target = new JSONObject(jsonObject).optString("target");
                result = TextUtils.isEmpty(target) || target.equals("Timeline") || target.equals("AppMessage") ? "success" : "not supported";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This runs on every path, so each call answers exactly once, including for empty input.
        resultCallback.nextDo(4, new String[]{result});
    }

    /**
     * The bottom sheet of WebViewActivity: hold the button to record, slide out and let go to
     * cancel; send hands the recording to the page as a data URI, cancel hands it null.
     */
    public final void showRecordDialog() {
        // Recordings are saved in a "Prinelin" folder at the root of external storage, which is
        // created if it is missing.
        File dir = new File(Environment.getExternalStorageDirectory(), "Prinelin");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The manager from getInstance gets its save path and listener set again every time this
        // dialog opens.
        AudioRecordManager recorder = AudioRecordManager.getInstance(getActivity());
        recorder.setAudioSavePath(dir.getAbsolutePath());
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(2131493073);
        TextView recordTextView = dialog.findViewById(2131296967);
        TextView sendRecordView = dialog.findViewById(2131296927);
        // A one-element array lets the listener and the click lambdas share a value that they can
        // change, since captured locals must be effectively final.
        Uri[] recordUri = new Uri[1];
        recorder.setAudioRecordListener(new IAudioRecordListener() {
            @Override
            public void initTipView() {
                // Each new recording clears the previous Uri, so send can only pass a finished
                // recording.
                recordUri[0] = null;
                recordTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void setCancelTipView() {
                ToastUtils.showMessage(getString(2131820692));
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
                ToastUtils.showMessage(getString(2131820693));
            }

            @Override
            public void onAudioDBChanged(int db) {
            }

            @Override
            public void setTimeoutTipView(int counter) {
            }

            @Override
            public void onFinish(Uri uri, int duration) {
                // The finished file's Uri is kept and the send view is revealed.
                recordUri[0] = uri;
                recordTextView.setVisibility(View.INVISIBLE);
                sendRecordView.setVisibility(View.VISIBLE);
            }
        });
        // This view closes the sheet and answers type 6 with null.
        dialog.findViewById(2131296921).setOnClickListener(v -> {
            dialog.dismiss();
            resultCallback.nextDo(6, null);
        });
        // Pressing starts recording, and lifting or a cancelled gesture stops and releases it.
        // While the finger moves, leaving the button sideways or going more than 40 px above its
        // top marks the recording for cancel, and coming back resumes it. For a button whose top
        // is at 500, rawY 459 cancels and rawY 460 continues. There is no lower bound, so sliding
        // below the button keeps recording.
        dialog.findViewById(2131296559).setOnTouchListener((v, event) -> {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(2131165374);
                recorder.startRecord();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setBackgroundResource(2131165373);
                recorder.stopRecord();
                recorder.destroyRecord();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // 手指移出按钮则松开取消
                if (event.getRawX() < location[0] || event.getRawX() > location[0] + v.getWidth() || event.getRawY() < location[1] - 40) {
                    recorder.willCancelRecord();
                    v.setBackgroundResource(2131165373);
                } else {
                    recorder.continueRecord();
                    v.setBackgroundResource(2131165374);
                }
            }
            // Consuming every event keeps the rest of the gesture coming to this view after the
            // initial press.
            return true;
        });
        sendRecordView.setOnClickListener(v -> {
            dialog.dismiss();
            // If no recording has finished, send only closes the sheet and does not answer.
            if (recordUri[0] != null) {
                resultCallback.nextDo(6, new String[]{DataUriUtils.audioToDataUri(UriUtil.getPath(getActivity(), recordUri[0]))});
            }
        });
        // Outside taps and back presses cannot close the sheet, so only the cancel and send views
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The last known place answers at once, else the first update does; either way it is stored
     * in AppPrefs, where the page's answer reads it.
     */
    @SuppressLint("MissingPermission")
    public final void startLocation() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        // If GPS or the network provider is enabled, the network provider is chosen, even when
        // only GPS is enabled. Otherwise the passive provider is used if it is enabled.
        String provider = providers.contains(LocationManager.GPS_PROVIDER) || providers.contains(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : providers.contains(LocationManager.PASSIVE_PROVIDER) ? LocationManager.PASSIVE_PROVIDER : "";
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            // A cached fix goes through the same listener, so storing the coordinates and
            // answering happen in one place.
            locationListener.onLocationChanged(location);
        } else {
            // Updates come at most every 3000 ms or every 1 m moved, until onLocationChanged
            // removes the listener.
            locationManager.requestLocationUpdates(provider, 3000, 1, locationListener);
        }
    }

    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            // A disabled provider answers type 8 without storing any coordinates.
            resultCallback.nextDo(8, null);
        }

        @Override
        public void onLocationChanged(Location location) {
            // Coordinates are stored as their decimal string form.
            AppPrefs.setLatitude(location.getLatitude() + "");
            AppPrefs.setLongitude(location.getLongitude() + "");
            ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            resultCallback.nextDo(8, null);
        }
    };
}

/*
 * Runs a login screen that signs the user in either with a phone number and an SMS code or through
 * WeChat authorization, and reports the outcome to the caller as the activity result. Each network
 * call runs on an AppExecutor thread and returns to the UI thread with runOnUiThread to dismiss
 * the shared progress dialog and handle the reply. Every success path sends the "login" and
 * "updateSele" broadcasts, sets resultCode to 111 and finishes; the phone and direct WeChat paths
 * also store the token first. initView must run before any click, because every handler uses the
 * views and dialog it assigns.
 */
package net.prinelin.www.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.aspect.ActivityTracer;

import com.google.gson.Gson;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.ClientFactory;
import app.util.HttpClient;
import app.util.RegexUtils;
import app.util.ToastUtils;

import okhttp3.FormBody;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.Map;

import net.prinelin.www.R;
import net.prinelin.www.app.App;
import net.prinelin.www.bean.LoginBean;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    // Join point metadata for the traced onCreate execution
    public static JoinPoint.StaticPart onCreateJoinPoint = null;
    /**
     * Receives the WeChat authorization callbacks. Cancel and error only dismiss the dialog and
     * show a toast. Completion passes the access_token, openid and unionid values from the result
     * map to loginByWechat, which dismisses the dialog later on the UI thread.
     */
    public UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {
            if (LoginActivity.this.progressDialog != null) {
                LoginActivity.this.progressDialog.dismiss();
            }
            Toast.makeText(LoginActivity.this.getApplicationContext(), "登录取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
            String accessToken = map.get("access_token");
            String openId = map.get("openid");
            String unionId = map.get("unionid");
            LoginActivity.this.loginByWechat(accessToken, openId, unionId);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
            if (LoginActivity.this.progressDialog != null) {
                LoginActivity.this.progressDialog.dismiss();
            }
            Toast.makeText(LoginActivity.this.getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // This is the only place the WeChat path shows the dialog, because loginByWechat does
            // not show it. The guard keeps it from being shown on a finishing activity or shown a
            // second time.
            if (LoginActivity.this.progressDialog != null && !LoginActivity.this.isFinishing() && !LoginActivity.this.progressDialog.isShowing()) {
                LoginActivity.this.progressDialog.setMessage("登录中...");
                LoginActivity.this.progressDialog.show();
            }
        }
    };
    public CheckBox agreementCheckBox;
    public EditText codeEditText;
    public TextView codeTextView;
    /**
     * Countdown value shown on codeTextView after a code is sent. The handler puts it back to 60
     * when it reaches zero, so each new countdown starts from 60.
     */
    public int countdownSeconds = 60;
    @SuppressLint({"HandlerLeak"})
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Each what-0 message shows the current value, decrements it and schedules the next
            // message one second later. From 60 the view reads 60, 59, ... 2. On the sixtieth
            // message, about 59 seconds after the first, the value shown is 1, it drops to 0, and
            // the view is at once re-enabled and relabelled, so 1 never stays visible.
            if (message.what == 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("剩余");
                sb.append(LoginActivity.this.countdownSeconds);
                LoginActivity.this.countdownSeconds = LoginActivity.this.countdownSeconds - 1;
                sb.append("秒");
                LoginActivity.this.codeTextView.setText(sb.toString());
                if (LoginActivity.this.countdownSeconds == 0) {
                    LoginActivity.this.codeTextView.setEnabled(true);
                    LoginActivity.this.codeTextView.setText("获取验证码");
                    LoginActivity.this.countdownSeconds = 60;
                    return;
                }
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
    public ImageView closeButton;
    public Button loginButton;
    public EditText phoneEditText;
    public ProgressDialog progressDialog;
    /**
     * Reported by finish through setResult. It stays 100 unless a login path sets it to 111, so
     * closing the screen without logging in returns 100.
     */
    public int resultCode = 100;
    public ImageView wechatLoginButton;

    /**
     * Clickable span over the privacy-policy title in the agreement text. A tap opens
     * SetWebViewActivity with a title and the privacy URL.
     */
    public class PrivacyPolicySpan extends ClickableSpan {
        public PrivacyPolicySpan() {
        }

        @Override
        public void onClick(@NotNull View view) {
            LoginActivity.this.startActivity(new Intent(LoginActivity.this, SetWebViewActivity.class).putExtra("title", "隐私政策").putExtra("url", ApiUrls.PRIVACY_URL));
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            // Only the text colour is set and super is not called, so the span drops
            // ClickableSpan's default link colour and underline.
            textPaint.setColor(App.getInstance().getResources().getColor(R.color.colorHighLightReminder));
        }
    }

    /**
     * Same as PrivacyPolicySpan, but for the user-agreement title and URL.
     */
    public class UserAgreementSpan extends ClickableSpan {
        public UserAgreementSpan() {
        }

        @Override
        public void onClick(@NotNull View view) {
            LoginActivity.this.startActivity(new Intent(LoginActivity.this, SetWebViewActivity.class).putExtra("title", "用户服务协议").putExtra("url", ApiUrls.USER_AGREEMENT_URL));
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setColor(App.getInstance().getResources().getColor(R.color.colorHighLightReminder));
        }
    }

    static {
        initJoinPoints();
    }

    /**
     * Runs from the static initializer, so onCreateJoinPoint is set before onCreate builds its join point.
     */
    public static void initJoinPoints() {
        Factory factory = new Factory("LoginActivity.java", LoginActivity.class);
        onCreateJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "net.prinelin.www.activity.LoginActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 64);
    }

    @Override
    public void finish() {
        setResult(this.resultCode);
        super.finish();
    }

    /**
     * Sends a PUT with the mobile form field to the send-code URL, adding App.appType as the appId
     * query parameter. The reply is dispatched on the UI thread. onClick has already disabled
     * codeTextView before calling this method, so the failure callbacks must re-enable it.
     */
    public final void sendSmsCode(final String phone) {
        if (this.progressDialog != null && !isFinishing()) {
            this.progressDialog.setMessage("发送中...");
            this.progressDialog.show();
        }
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder params = ClientFactory.newFormBuilder();
                params.add("mobile", phone);
                final String response = HttpClient.putParams(ApiUrls.SEND_CODE_URL + "?appId=" + App.appType, params.build());
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the login paths, this dismiss has no null check, so it relies on
                        // initView having created the dialog.
                        LoginActivity.this.progressDialog.dismiss();
                        ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onEmpty() {
                                ToastUtils.showMessage("获取验证码失败");
                                LoginActivity.this.codeTextView.setEnabled(true);
                            }

                            @Override
                            public void onError(String message) {
                                ToastUtils.showMessage(message);
                                LoginActivity.this.codeTextView.setEnabled(true);
                            }

                            @Override
                            public void onSuccess(String data, String message) {
                                ToastUtils.showMessage("验证码发送成功");
                                // On success the view stays disabled, and the countdown handler
                                // re-enables it when it reaches zero.
                                LoginActivity.this.countdownHandler.sendEmptyMessage(0);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Builds a new share config on each call and turns on authorization when getting user info.
     * The WeChat click uses this method before requesting platform info.
     */
    public UMShareAPI createShareApi() {
        UMShareAPI instance = UMShareAPI.get(this);
        UMShareConfig shareConfig = new UMShareConfig();
        shareConfig.isNeedAuthOnGetUserInfo(true);
        instance.setShareConfig(shareConfig);
        return instance;
    }

    public final void initView() {
        // The dialog cannot be dismissed by touching outside it, so only the network callbacks
        // close it.
        this.progressDialog = new ProgressDialog(this, R.style.FullScreenDialogStyle);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.phoneEditText = findViewById(R.id.user_phone_editText);
        this.codeEditText = findViewById(R.id.user_code_editText);
        this.codeTextView = findViewById(R.id.user_code_textView);
        this.loginButton = findViewById(R.id.user_login_button);
        this.closeButton = findViewById(R.id.login_close_imageView);
        this.wechatLoginButton = findViewById(R.id.wechat_login_imageView);
        this.agreementCheckBox = findViewById(R.id.agreement_checkbox);
        this.codeTextView.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        this.wechatLoginButton.setOnClickListener(this);
        this.agreementCheckBox.setHighlightColor(getResources().getColor(17170445));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getResources().getString(R.string.user_agreement_reminder));
        // Span bounds start at the first occurrence of each bracketed title in the reminder
        // string; the lengths 8 and 6 must match those titles, and if a title is absent indexOf
        // gives -1 and setSpan throws.
        spannableStringBuilder.setSpan(new UserAgreementSpan(), spannableStringBuilder.toString().indexOf("《用户"), spannableStringBuilder.toString().indexOf("《用户") + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new PrivacyPolicySpan(), spannableStringBuilder.toString().indexOf("《隐私"), spannableStringBuilder.toString().indexOf("《隐私") + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the spans are drawn but never receive taps.
        this.agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        this.agreementCheckBox.setText(spannableStringBuilder);
    }

    /**
     * Posts mobile and code to the login URL off the UI thread. On success it completes the login
     * as described for the activity. onEmpty and onError only show a toast and leave the screen
     * open.
     */
    public final void loginByPhone(final String phone, final String code) {
        if (this.progressDialog != null && !isFinishing()) {
            this.progressDialog.setMessage("登录中...");
            this.progressDialog.show();
        }
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder params = ClientFactory.newFormBuilder();
                params.add("mobile", phone);
                params.add("code", code);
                final String response = HttpClient.putParams(ApiUrls.LOGIN_URL + "?appId=" + App.appType, params.build());
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LoginActivity.this.progressDialog != null) {
                            LoginActivity.this.progressDialog.dismiss();
                        }
                        ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onEmpty() {
                                ToastUtils.showMessage("登录失败");
                            }

                            @Override
                            public void onError(String message) {
                                ToastUtils.showMessage(message);
                            }

                            @Override
                            public void onSuccess(String data, String message) {
                                // Parses the data string given to onSuccess as a LoginBean and
                                // saves its data.token before the broadcasts are sent and the
                                // screen finishes.
                                AppPrefs.setToken(new Gson().fromJson(data, LoginBean.class).data.token);
                                ToastUtils.showMessage("登录成功");
                                LoginActivity.this.sendBroadcast(new Intent("login"));
                                LoginActivity.this.sendBroadcast(new Intent("updateSele"));
                                LoginActivity.this.resultCode = 111;
                                LoginActivity.this.finish();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Sends the three WeChat values to the WeChat login URL. It does not go through ApiResponse;
     * it reads the numeric code field from the JSON reply itself.
     */
    public final void loginByWechat(final String accessToken, final String openId, final String unionId) {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder params = ClientFactory.newFormBuilder();
                params.add("unionid", unionId);
                params.add("access_token", accessToken);
                params.add("openid", openId);
                final String response = HttpClient.putParams(ApiUrls.WX_LOGIN_URL + "?appId=" + App.appType, params.build());
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LoginActivity.this.progressDialog != null) {
                            LoginActivity.this.progressDialog.dismiss();
                        }
                        // An empty or null reply stops here, after the dialog has already been
                        // dismissed.
                        if (TextUtils.isEmpty(response)) {
                            ToastUtils.showMessage("登录出错");
                            return;
                        }
                        try {
                            // optLong falls back to -1 when the field is missing or not numeric,
                            // so such replies reach the final else branch and its toast.
                            long code = new JSONObject(response).optLong("code", -1);
                            if (code == 0) {
                                ToastUtils.showMessage("登录成功");
                                AppPrefs.setToken(new Gson().fromJson(response, LoginBean.class).data.token);
                                LoginActivity.this.sendBroadcast(new Intent("login"));
                                LoginActivity.this.sendBroadcast(new Intent("updateSele"));
                                LoginActivity.this.resultCode = 111;
                                LoginActivity.this.finish();
                            } else if (code == 4000 || code == 4001) {
                                ToastUtils.showMessage("获取信息失败");
                            } else if (code == 143) {
                                // Code 143 leaves this screen open and starts
                                // BindPhoneFromWxActivity with the same three WeChat values and
                                // request code 123. The outcome returns through onActivityResult.
                                LoginActivity.this.startActivityForResult(new Intent(LoginActivity.this, BindPhoneFromWxActivity.class).putExtra("access_token", accessToken).putExtra("openid", openId).putExtra("unionid", unionId), 123);
                            } else {
                                ToastUtils.showMessage("获取信息失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showMessage("获取信息失败");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the child's result code is checked, not the request code. Result 105 from any child
        // is treated as a completed login: the broadcasts are sent and the screen finishes with
        // 111. No token is stored here.
        if (resultCode == 105) {
            sendBroadcast(new Intent("login"));
            sendBroadcast(new Intent("updateSele"));
            this.resultCode = 111;
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on raw view ids. The first id runs the phone login. The second id finishes.
        // The third id starts WeChat authorization. The fourth id falls through past the nested
        // ifs to the send-code block at the end. Any other id returns without doing anything.
        int id = view.getId();
        if (id != 2131296377) {
            if (id != 2131296528) {
                if (id == 2131296567) {
                    // Both login routes are refused until the agreement box is checked.
                    if (!this.agreementCheckBox.isChecked()) {
                        ToastUtils.showMessage(getString(R.string.user_agreement_remind));
                    } else {
                        // The first agreed login stores consent before calling App.initSdks. Later
                        // logins skip both calls because the preference is already set.
                        if (!AppPrefs.isUserAgreed()) {
                            AppPrefs.setUserAgree(true);
                            App.initSdks();
                        }
                        createShareApi().getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this.authListener);
                    }
                    return;
                } else if (id != 2131296941) {
                    return;
                }
            } else {
                finish();
                return;
            }
        } else if (!this.agreementCheckBox.isChecked()) {
            ToastUtils.showMessage(getString(R.string.user_agreement_remind));
            return;
        } else {
            // Validation order is the phone format first, then a non-empty code. Each failure
            // shows its own toast and stops before the dialog is shown.
            String phone = this.phoneEditText.getText().toString().trim();
            if (!RegexUtils.isPhoneNumber(phone)) {
                ToastUtils.showToast(this, "请输入正确的手机号码");
                return;
            }
            String code = this.codeEditText.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showToast(this, "请输入验证码");
                return;
            }
            if (!AppPrefs.isUserAgreed()) {
                AppPrefs.setUserAgree(true);
                App.initSdks();
            }
            loginByPhone(phone, code);
            return;
        }
        // The send-code branch, reached only by the fourth id. It validates the phone number the
        // same way as the login branch.
        String phone = this.phoneEditText.getText().toString().trim();
        if (RegexUtils.isPhoneNumber(phone)) {
            // Disabling here, before the request, blocks repeat taps while a code is in flight.
            // sendSmsCode re-enables the view on failure.
            this.codeTextView.setEnabled(false);
            sendSmsCode(phone);
            return;
        }
        ToastUtils.showMessage("请输入正确的手机号");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The join point is built from the static onCreateJoinPoint, and the tracer runs before
        // super.onCreate and the layout are set.
        JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        ActivityTracer.aspectOf().beforeOnCreate(joinPoint);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        // An optional "info" string extra is shown as a toast when the screen opens.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("info"))) {
            ToastUtils.showMessage(getIntent().getStringExtra("info"));
        }
        // "loginOut" is broadcast on every creation, before initView runs, including when the
        // activity is recreated.
        sendBroadcast(new Intent("loginOut"));
        initView();
    }
}

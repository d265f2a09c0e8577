/*
 * Completes a WeChat sign-in by binding a phone number. onCreate reads the unionid, openid and
 * access_token extras into fields before initView runs. The send view requests an SMS code and
 * starts a 60-second countdown on countdownHandler. Submitting starts two requests in sequence off
 * the UI thread. First, bindPhone logs in with the phone and code and stores the returned token;
 * then loginWithWechat sends the three WeChat values. Only when that second call succeeds is
 * resultCode set to 105 and the screen finished; if it fails, the stored token is overwritten.
 */
package net.prinelin.www.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.ClientFactory;
import app.util.HttpClient;
import app.util.RegexUtils;
import app.util.ToastUtils;

import com.google.gson.Gson;

import okhttp3.FormBody;

import net.prinelin.www.R;
import net.prinelin.www.app.App;
import net.prinelin.www.bean.LoginBean;
import net.prinelin.www.widget.HeadLayout;

/**
 * 绑定手机号
 */

public class BindPhoneFromWxActivity extends BaseActivity implements View.OnClickListener {

    public HeadLayout headLayout;
    public EditText phoneEditText;
    public EditText codeEditText;
    public TextView sendCodeView;
    public Button submitButton;
    public ProgressDialog progressDialog;
    public TextView tipView;
    public int countdown = 60;
    /**
     * Sent back by finish. It stays 101 unless loginWithWechat succeeds, which sets 105 before
     * finishing.
     */
    public int resultCode = 101;
    /**
     * These three WeChat values come from the launching intent's extras in onCreate, and only
     * loginWithWechat uses them.
     */
    public String unionId;
    public String openId;
    public String accessToken;


    @SuppressLint("HandlerLeak")
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick shows the count and then decrements it, so the label counts down from 60.
            // The tick that reaches 0 re-enables the send view, restores its label and resets the
            // count to 60 instead of scheduling another tick.
            if (msg.what == 0) {
                sendCodeView.setText("剩余" + (countdown--) + "秒");
                if (countdown == 0) {
                    sendCodeView.setEnabled(true);
                    sendCodeView.setText("获取验证码");
                    countdown = 60;
                    return;
                }
                // The next tick comes one second later.
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };


    @Override
    public void finish() {
        // The header back icon and the successful WeChat login both end here, passing on the
        // current resultCode.
        setResult(resultCode);
        super.finish();
    }

    public final void initView(){
        progressDialog = new ProgressDialog(this, R.style.ProcessDialogStyle);
        progressDialog.setCanceledOnTouchOutside(false);
        tipView = findViewById(R.id.tv_tip);
        headLayout = findViewById(R.id.head_view);
        phoneEditText = findViewById(R.id.et_phone);
        codeEditText = findViewById(R.id.et_code);
        sendCodeView = findViewById(R.id.tv_send);
        submitButton = findViewById(R.id.btn_send);
        submitButton.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        headLayout.setTitle("绑定手机号");
        tipView.setText("请输入您要绑定的手机号");
        headLayout.ivClick(v -> finish());
    }

    /**
     * Logs in with phone and code, stores the token, then links the WeChat account.
     */
    public final void bindPhone(String phone, String code){
        // On the login success path the dialog is not dismissed. It stays up through
        // loginWithWechat, which dismisses it when the second request returns.
        if (progressDialog != null && !isFinishing()){
            progressDialog.setMessage("绑定中...");
            progressDialog.show();
        }
        AppExecutor.getInstance().execute(() -> {
            FormBody.Builder params = ClientFactory.newFormBuilder();
            params.add("mobile", phone);
            params.add("code", code);
            // Phone login request, with appId in the query string and mobile and code as form
            // fields.
            String response = HttpClient.putParams(ApiUrls.MOBILE_LOGIN + "?appId=" + App.appType, params.build());
            runOnUiThread(() -> {
                ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                    @Override
                    public void onSuccess(String data, String message) {
                        // Parses data into LoginBean and stores its nested data.token, so the
                        // token is saved before the WeChat step begins.
                        LoginBean bean = new Gson().fromJson(data, LoginBean.class);
                        AppPrefs.setToken(bean.data.token);
                        // Starts the second request while the dialog is still showing.
                        loginWithWechat();
                    }

                    @Override
                    public void onError(String message) {
                        // Error and empty results end the sequence here, so each must dismiss the
                        // dialog itself; only the error path shows a message.
                        if (progressDialog != null){
                            progressDialog.dismiss();
                        }
                        ToastUtils.showMessage(message);
                    }

                    @Override
                    public void onEmpty() {
                        if (progressDialog != null){
                            progressDialog.dismiss();
                        }
                    }
                });
            });
        });
    }

    /**
     * Second step of the binding, called only from bindPhone's success callback after the token is
     * saved. It PUTs the access token, openid and unionid to the WeChat login endpoint. Back on
     * the UI thread, it dismisses the dialog left open by bindPhone before dispatching the result.
     */
    public final void loginWithWechat(){
        AppExecutor.getInstance().execute(() -> {
            FormBody.Builder params = ClientFactory.newFormBuilder();
            params.add("access_token", accessToken);
            params.add("openid", openId);
            params.add("unionid", unionId);
            String response = HttpClient.putParams(ApiUrls.WECHAT_LOGIN, params.build());
            runOnUiThread(() -> {
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
                ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                    @Override
                    public void onSuccess(String data, String message) {
                        ToastUtils.showMessage("登录成功");
                        // 105 tells the caller, through finish, that the WeChat login completed.
                        resultCode = 105;
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtils.showMessage(message);
                        // Overwrites the token saved by the phone login step, and the screen stays
                        // open for another try.
                        AppPrefs.setToken("");
                    }

                    @Override
                    public void onEmpty() {
                        // An empty result resets the token the same way, without a message.
                        AppPrefs.setToken("");
                    }
                });
            });
        });
    }


    /**
     * Appends appId to the query string and puts the mobile in the body. Success starts the
     * countdown and leaves the send view disabled; failure re-enables it at once.
     */
    public final void sendCode(final String phone){
        if (progressDialog != null && !isFinishing()){
            progressDialog.setMessage("发送中...");
            progressDialog.show();
        }
        AppExecutor.getInstance().execute(() -> {
            FormBody.Builder params = ClientFactory.newFormBuilder();
            params.add("mobile", phone);
            String response = HttpClient.putParams(ApiUrls.SEND_CODE + "?appId=" + App.appType, params.build());
            runOnUiThread(() -> {
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
                ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                    @Override
                    public void onSuccess(String data, String message) {
                        ToastUtils.showMessage("验证码发送成功");
                        countdownHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtils.showMessage(message);
                        sendCodeView.setEnabled(true);
                    }

                    @Override
                    public void onEmpty() {
                        ToastUtils.showMessage("获取验证码失败");
                        sendCodeView.setEnabled(true);
                    }
                });
            });
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_send:
                String phone = phoneEditText.getText().toString().trim();
                // The phone is checked and then the code, with a toast at the first bad field;
                // only after both pass does the two-request sequence start.
                if (!RegexUtils.isPhoneNumber(phone)){
                    ToastUtils.showToast(this, "请输入正确的手机号码");
                    return;
                }
                String code = codeEditText.getText().toString().trim();
                if (TextUtils.isEmpty(code)){
                    ToastUtils.showToast(this, "请输入验证码");
                    return;
                }
                bindPhone(phone, code);
                break;
            case R.id.tv_send:
                String mobile = phoneEditText.getText().toString().trim();
                if (RegexUtils.isPhoneNumber(mobile)){
                    // Disabled before sending, so repeated taps do nothing until sendCode fails or
                    // the countdown ends.
                    sendCodeView.setEnabled(false);
                    sendCode(mobile);
                }else {
                    ToastUtils.showMessage("请输入正确的手机号");
                }

                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_bind);
        // Extras are read before initView; any that are absent leave their field null.
        Intent intent = getIntent();
        unionId = intent.getStringExtra("unionid");
        openId = intent.getStringExtra("openid");
        accessToken = intent.getStringExtra("access_token");
        initView();
    }
}

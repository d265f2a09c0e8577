/*
 * Lets the user bind a phone number using an SMS verification code. Tapping the send view checks
 * the number, disables the view and calls sendCode. sendCode PUTs the number from the app executor
 * and, on success, starts a one-second countdown on countdownHandler. Tapping submit checks both
 * fields and calls bindPhone, which hands the work to BindPhoneRequest. The result comes back
 * through BindPhoneResultRunnable and BindPhoneResultCallback, which read and write this
 * activity's public fields. finish passes resultCode to the caller.
 */
package net.prinelin.www.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import app.util.ClientFactory;
import app.util.HttpClient;
import app.util.RegexUtils;
import app.util.ToastUtils;

import okhttp3.FormBody;

import net.prinelin.www.R;
import net.prinelin.www.app.App;
import net.prinelin.www.widget.HeadLayout;

/**
 * 绑定手机号
 */

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    public HeadLayout headLayout;
    public EditText phoneEditText;
    public EditText codeEditText;
    public TextView sendCodeView;
    public Button submitButton;
    public ProgressDialog progressDialog;
    public TextView tipView;
    /**
     * Seconds left before another code can be requested. It starts at 60 and is set back to 60
     * when it reaches zero, so the next send waits the full time again.
     */
    public int countdown = 60;
    /**
     * Passed to setResult in finish. It stays 101 when the user leaves without binding, and
     * BindPhoneResultCallback sets it to 105 after a successful bind.
     */
    public int resultCode = 101;


    @SuppressLint("HandlerLeak")
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages with what 0 drive the countdown, and others are ignored. Each tick
            // shows the current count and then decrements it: the first tick shows 60 and leaves
            // 59. The tick that takes 1 to 0 re-enables the send view, restores its label and
            // resets the count instead of posting another tick.
            if (msg.what == 0) {
                sendCodeView.setText("剩余" + (countdown--) + "秒");
                if (countdown == 0) {
                    sendCodeView.setEnabled(true);
                    sendCodeView.setText("获取验证码");
                    countdown = 60;
                    return;
                }
                // Schedules the next tick one second later, so the chain runs about 60 times.
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };


    @Override
    public void finish() {
        // The header back icon and the bind success path both end here, so the caller receives
        // whatever resultCode holds at that moment.
        setResult(resultCode);
        super.finish();
    }

    public final void initView(){
        progressDialog = new ProgressDialog(this, R.style.ProcessDialogStyle);
        // Touches outside the dialog do not close it; the request result handlers dismiss it.
        progressDialog.setCanceledOnTouchOutside(false);
        tipView = findViewById(R.id.tv_tip);
        headLayout = findViewById(R.id.head_view);
        phoneEditText = findViewById(R.id.et_phone);
        codeEditText = findViewById(R.id.et_code);
        sendCodeView = findViewById(R.id.tv_send);
        submitButton = findViewById(R.id.btn_send);
        submitButton.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        headLayout.setTitle("联系方式");
        tipView.setText("请输入您要绑定的手机号");
        headLayout.ivClick(v -> finish());
    }

    public final void bindPhone(String phone, String code){
        // Skips showing the dialog once the activity is finishing, but the request still runs and
        // its result runnable still dismisses the dialog.
        if (progressDialog != null && !isFinishing()){
            progressDialog.setMessage("修改中...");
            progressDialog.show();
        }
        // Runs off the UI thread; BindPhoneRequest posts its response back through runOnUiThread.
        AppExecutor.getInstance().execute(new BindPhoneRequest(this, phone, code));
    }



    public final void sendCode(final String phone){
        if (progressDialog != null && !isFinishing()){
            progressDialog.setMessage("发送中...");
            progressDialog.show();
        }
        AppExecutor.getInstance().execute(() -> {
            FormBody.Builder params = ClientFactory.newFormBuilder();
            params.add("mobile", phone);
            // appId goes in the query string from App.appType, while the mobile goes in the form
            // body.
            String response = HttpClient.putParams(ApiUrls.SEND_CODE + "?appId=" + App.appType, params.build());
            runOnUiThread(() -> {
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
                ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                    @Override
                    public void onSuccess(String data, String message) {
                        ToastUtils.showMessage("验证码发送成功");
                        // After success the send view stays disabled; the countdown handler
                        // re-enables it when the count runs out.
                        countdownHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtils.showMessage(message);
                        // A failure re-enables the send view at once, since no countdown was
                        // started.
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
                // The phone is checked first and then the code, stopping with a toast at the first
                // field that fails.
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
                    // Disabled before the request so repeated taps cannot send again while it is
                    // pending; sendCode's failure paths or the countdown re-enable it.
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
        initView();
    }
}

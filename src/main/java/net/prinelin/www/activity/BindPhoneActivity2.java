/*
 * Checks a phone number before binding, using a single phone field and no verification code.
 * Submitting trims the input and shows a toast if RegexUtils rejects the number. Otherwise it
 * calls checkMobile, which PUTs the number to the check-mobile endpoint from the app executor. It
 * then passes the response, on the UI thread, to ApiResponse.dispatchResult with a
 * BindPhoneCallback built from this activity and the number.
 */
package net.prinelin.www.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.callback.BindPhoneCallback;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.ClientFactory;
import app.util.HttpClient;
import app.util.RegexUtils;
import app.util.ToastUtils;

import okhttp3.FormBody;

import net.prinelin.www.R;
import net.prinelin.www.widget.HeadLayout;

/**
 * 绑定手机号
 */

public class BindPhoneActivity2 extends BaseActivity implements View.OnClickListener {

    public HeadLayout headLayout;
    public EditText phoneEditText;
    public Button submitButton;
    public TextView tipView;

    public final void checkMobile(String phone){
        // There is no progress dialog and the button is not disabled, so each valid tap starts its
        // own request.
        AppExecutor.getInstance().execute(() -> {
            FormBody.Builder params = ClientFactory.newFormBuilder();
            params.add("mobile", phone);
            String response = HttpClient.putParams(ApiUrls.CHECK_MOBILE, params.build());
            // The checked number travels to the callback together with this activity.
            runOnUiThread(() -> ApiResponse.dispatchResult(response, new BindPhoneCallback(this, phone)));
        });
    }

    public final void initView(){
        tipView = findViewById(R.id.tv_tip);
        headLayout = findViewById(R.id.head_view);
        phoneEditText = findViewById(R.id.et_phone);
        submitButton = findViewById(R.id.btn_send);
        submitButton.setOnClickListener(this);
        headLayout.setTitle("联系方式");
        tipView.setText("请输入您要绑定的手机号");
        headLayout.ivClick(v -> finish());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_send:
                String phone = phoneEditText.getText().toString().trim();
                if (!RegexUtils.isPhoneNumber(phone)){
                    ToastUtils.showMessage("请输入正确的手机号码");
                    return;
                }
                checkMobile(phone);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The phone_bind2 layout must supply the tv_tip, head_view, et_phone and btn_send views
        // that initView looks up.
        setContentView(R.layout.phone_bind2);
        initView();
    }
}

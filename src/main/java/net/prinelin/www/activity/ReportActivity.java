package net.prinelin.www.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.callback.ReportCallback;
import app.glide.ImageLoadUtils;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.ClientFactory;
import app.util.HttpClient;
import app.util.KeyboardUtil;
import app.util.ToastUtils;

import okhttp3.FormBody;

import net.prinelin.www.R;
import net.prinelin.www.widget.HeadLayout;

/**
 * 举报页面 -- 允许用户对内容提交举报。
 * <p>
 * Report content page.
 * Expects the reported item's id, avatar and content as Intent extras.
 */
public class ReportActivity extends BaseActivity {

    public EditText reasonEditText;
    public ProgressDialog progressDialog;
    public String reportedId;
    public Button submitButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initView();
    }

    /**
     * Collects the user's report reason and initiates the report submission.
     * 收集用户填写的举报理由并发起提交。
     */
    public final void submitReason() {
        String description = reasonEditText.getText().toString();
        // Only empty text is refused. Whitespace-only reasons are sent as typed.
        if (TextUtils.isEmpty(description)) {
            ToastUtils.showMessage("请输入举报理由...");
        } else {
            report(description);
        }
    }

    /**
     * Sends the report to the server asynchronously.
     * Shows a progress dialog during submission and processes the API response
     * via ApiResponse.dispatchResult.
     * <p>
     * 异步向服务器提交举报请求。
     * 提交期间显示进度弹窗，通过 ApiResponse.dispatchResult 处理 API 响应。
     *
     * @param description 举报理由内容
     */
    public final void report(final String description) {
        if (progressDialog != null && !this.isFinishing()) {
            // The dialog is shown only while the activity is still alive, because a dialog on a
            // finishing activity can fail on its window token.
            progressDialog.show();
        }
        AppExecutor.getInstance().execute(() -> {
            // The "id" extra is sent as userBlogId. If the extra was not passed, reportedId is
            // null.
            FormBody.Builder clientParams = ClientFactory.newFormBuilder()
                    .add("userBlogId", reportedId)
                    .add("description", description);
            String body = HttpClient.putParams(ApiUrls.REPORT_BLOG, clientParams.build());
            runOnUiThread(() -> {
                // The dialog is dismissed before the callback runs, so it does not stay over
                // whatever the callback shows.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ApiResponse.dispatchResult(body, new ReportCallback(ReportActivity.this));
            });
        });
    }

    /**
     * Initializes the view components from the incoming Intent extras:
     * shows the reported item's avatar and content and sets up the submit button.
     * <p>
     * 根据传入的 Intent 数据初始化视图组件，显示被举报内容的头像和文字，并配置提交按钮。
     */
    public final void initView() {
        progressDialog = new ProgressDialog(this, R.style.ProgressDialog);
        // The dialog is not cancelable, so it stays until the request returns and cannot be closed
        // during submission.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("提交中...");
        HeadLayout headLayout = findViewById(R.id.head_layout);
        reasonEditText = findViewById(R.id.et_reason);
        ImageView avatarImage = findViewById(R.id.iv_head);
        TextView contentText = findViewById(R.id.tv_content);
        headLayout.setTitle("举报");

        String avatar = getIntent().getStringExtra("avatar");
        String content = getIntent().getStringExtra("content");
        reportedId = getIntent().getStringExtra("id");

        ImageLoadUtils.loadUrlTransformed(this, avatar, avatarImage);
        contentText.setText(content);

        // Auto-focus the text input and show the soft keyboard after 500ms.
        // 延迟 500ms 后自动聚焦文本输入框并弹出软键盘。
        reasonEditText.postDelayed(() -> {
            reasonEditText.requestFocus();
            KeyboardUtil.showKeyboard(ReportActivity.this, reasonEditText);
        }, 500);

        headLayout.ivClick(v -> finish());
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(v -> submitReason());
    }
}

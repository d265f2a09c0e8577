package net.prinelin.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.ClientFactory;
import app.util.HttpClient;
import app.util.ToastUtils;

import okhttp3.FormBody;

import net.prinelin.www.R;
import net.prinelin.www.widget.HeadLayout;

/**
 * 修改名称页面 -- 修改用户昵称或真实姓名。
 * <p>
 * Single-field name editor screen.
 * Shows either the nickname or real name edit mode depending on the
 * "name" boolean extra passed via the launching Intent.
 */
public class RenameActivity extends BaseActivity implements View.OnClickListener {

    public HeadLayout headLayout;
    public EditText inputEditText;
    public Button confirmButton;
    /**
     * Read once in onCreate from the "name" extra. It picks the title, the hint, the prefilled
     * value, the request parameter and the cached field to update.
     */
    public boolean realNameMode; // true = editing real name, false = editing nickname

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename);
        realNameMode = getIntent().getBooleanExtra("name", false);
        initView();
    }

    /**
     * 判断输入的字符是否按表情符号处理（不支持输入）。
     *
     * @param c 输入的字符
     * @return true 不支持（将被删除）， false 支持
     */
    public boolean isEmojiChar(char c) {
        // Returns true for characters the watcher deletes. These are control
        // characters other than NUL, tab, LF and CR, the surrogate halves of emoji (0xD800 to
        // 0xDFFF) and 0xFFFE and 0xFFFF. Full-width punctuation (0xFF01 and on) is allowed.
        return c != 0x0 && c != 0x9 && c != 0xA && c != 0xD && (c < 0x20 || c > 0xD7FF)
                && !(c >= 0xE000 && c <= 0xFFFD
                || c >= 0x10000 && c <= 0x10FFFF);
    }

    /**
     * 初始化视图组件，根据编辑模式设置标题和输入框内容。
     * 注册表情输入过滤、返回按钮和确认按钮的事件监听器。
     */
    public final void initView() {
        headLayout = findViewById(R.id.head_layout);
        inputEditText = findViewById(R.id.et_content);
        confirmButton = findViewById(R.id.btn_submit);
        confirmButton.setOnClickListener(this);
        if (realNameMode) {
            headLayout.setTitle("修改名称");
            inputEditText.setHint("输入名称");
            if (!TextUtils.isEmpty(AppPrefs.getRealName())) {
                inputEditText.setText(AppPrefs.getRealName());
            }
        } else {
            headLayout.setTitle("修改昵称");
            inputEditText.setHint("修改昵称");
            if (!TextUtils.isEmpty(AppPrefs.getMemberName())) {
                inputEditText.setText(AppPrefs.getMemberName());
            }
        }

        headLayout.ivClick(v -> finish());

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This is the char just before the cursor. Because the check is "> 0", a char
                // typed at index 0 is never examined.
                int selEndIndex = inputEditText.getSelectionStart() - 1;
                if (selEndIndex > 0) {
                    char typed = editable.charAt(selEndIndex);
                    if (isEmojiChar(typed)) {
                        // The two chars before the cursor are removed, matching a surrogate pair
                        // just typed there. Example: "ab" with an emoji typed between has length
                        // 4, the cursor is at 3, and index 2 is a surrogate, so delete(1, 3)
                        // removes both halves. The delete re-enters this watcher, which then finds
                        // the cursor at 1 and stops.
                        inputEditText.getText().delete(selEndIndex - 1, selEndIndex + 1);
                        ToastUtils.showMessage("不支持输入表情符号");
                    }
                }
            }
        });
    }

    /**
     * 校验输入内容后提交名称修改请求。
     *
     * @param view 被点击的视图
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // The value is trimmed, so input of only spaces is rejected, and the trimmed form
                // is what gets sent and cached.
                String name = inputEditText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showMessage("请输入名称");
                    return;
                }
                submitName(name);
                break;
        }
    }

    /**
     * 向服务器提交新名称。
     * <p>
     * 根据 realNameMode 确定请求参数名（realName 或 nickName），
     * 异步发起请求。成功后更新本地缓存并通过 setResult 返回给
     * UserEditActivity。
     *
     * @param name 用户输入的新名称
     */
    public final void submitName(final String name) {

        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder clientParams = ClientFactory.newFormBuilder();
                // The parameter name follows the mode: "realName" when editing the real name,
                // otherwise "nickName".
                clientParams.add(realNameMode ? "realName" : "nickName", name);
                final String body = HttpClient.putParams(ApiUrls.UPDATE_USER_INFO, clientParams.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApiResponse.dispatchResult(body, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onSuccess(String body, String msg) {
                                ToastUtils.showMessage("操作成功");
                                // Update local cached name based on edit mode.
                                // 根据编辑模式更新本地缓存的名称。
                                if (realNameMode) {
                                    // The local cache changes only after the server reports
                                    // success. An error leaves it and the screen as they were.
                                    AppPrefs.setRealName(name);
                                } else {
                                    AppPrefs.setMemberName(name);
                                }
                                // Result 101 carries the mode under "name" and the new value under
                                // "content" for the screen that started this one.
                                setResult(101, new Intent(RenameActivity.this, UserEditActivity.class).putExtra("name", realNameMode).putExtra("content", name));
                                finish();
                            }

                            @Override
                            public void onError(String msg) {
                                ToastUtils.showMessage(msg);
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
}

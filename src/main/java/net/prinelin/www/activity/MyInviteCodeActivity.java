/*
 * Shows the user's invite code with a QR code and lets them copy it, share an invite link, or bind
 * another person's code through a dialog. onCreate builds the views in initView and then calls
 * getData. getData fetches the code off the main thread, fills the text, stores the code as the
 * copy button's tag and renders the QR image from the share-page URL. One ProgressDialog is shown
 * before each network call, in getData and bindInviteCode, and dismissed on the UI thread before
 * the response is dispatched. share and the QR code build the same URL from the user id and the
 * code text currently shown.
 */
package net.prinelin.www.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import app.callback.InviteCodeCallback;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.ClientFactory;
import app.util.DensityUtils;
import app.util.HttpClient;
import app.util.QrCodeUtils;
import app.util.ToastUtils;

import okhttp3.FormBody;

import net.prinelin.www.R;
import net.prinelin.www.bean.InviteCodeBean;
import net.prinelin.www.widget.HeadLayout;

/**
 * 我的邀请码
 */
public class MyInviteCodeActivity extends BaseActivity implements View.OnClickListener {

    public HeadLayout headLayout;
    public ImageView qrCodeImage;
    /**
     * copyButton's tag holds the loaded code. It stays null until getData succeeds, and onClick
     * uses that to decide whether there is anything to copy.
     */
    public TextView inviteCodeText,copyButton,shareButton;
    public ProgressDialog loadingDialog;

    /**
     * 复制到剪切板
     */
    public final void copyToClipboard(String content){
        // If the clipboard service is null, the copy is skipped, but the confirmation toast is
        // still shown.
        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", content);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        ToastUtils.showMessage("邀请码已复制到剪切板");
    }

    public final void getData() {
        // The loading dialog is shown only while the activity is not finishing. It is dismissed on
        // the UI thread before the result is dispatched, whatever the outcome.
        if (loadingDialog != null && !isFinishing())
            loadingDialog.show();

        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpClient.get(ApiUrls.INVITE_CODE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();

                        ApiResponse.dispatchResult(result, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onSuccess(String response, String message) {
                                InviteCodeBean dataBean = new Gson().fromJson(response, InviteCodeBean.class);
                                // Only a response with data updates the screen; otherwise the
                                // text, the tag and the QR code keep their previous values.
                                if(dataBean.data != null){
                                    inviteCodeText.setText(dataBean.data.code);
                                    copyButton.setTag(dataBean.data.code);

                                    // The QR content is INVITE_SHARE_PAGE followed by the user id,
                                    // then &_inviteCode_= and the code just written into
                                    // inviteCodeText. The image size is 150dp converted to pixels
                                    // for the current screen density.
                                    qrCodeImage.setImageBitmap(QrCodeUtils.createQrCode(ApiUrls.INVITE_SHARE_PAGE
                                            + AppPrefs.getUserId()
                                            + "&_inviteCode_="
                                            + inviteCodeText.getText().toString(),
                                            DensityUtils.dp2px(MyInviteCodeActivity.this,150.0F)));
                                }
                            }
                            @Override
                            public void onError(String error) {
                                ToastUtils.showMessage(error);
                            }
                            // An empty result leaves the screen unchanged and shows no message.
                            @Override
                            public void onEmpty() {

                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // One listener serves the header action, copy, share and back views, dispatched by view
        // id.
        switch (view.getId()){
            case R.id.tv_caozuo:
                // 输入邀请码
                showInputDialog();
                break;
            case R.id.tv_copy:
                // The tag is null until the code has loaded, so tapping copy before then does
                // nothing.
                if (copyButton.getTag() != null){
                    copyToClipboard((String)copyButton.getTag());
                }
                break;
            case R.id.tv_share:
                share();
                break;
            case R.id.ll_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Must run before getData, because getData shows loadingDialog and writes into the views found
     * here.
     */
    public final void initView() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage("加载中...");

        headLayout = findViewById(R.id.headLayout);
        qrCodeImage = findViewById(R.id.qrCodeImage);
        inviteCodeText = findViewById(R.id.inviteCodeText);
        copyButton = findViewById(R.id.tv_copy);
        shareButton = findViewById(R.id.tv_share);

        headLayout.setTitle("邀请好友");
        headLayout.setCaozuo("输入邀请码");
        headLayout.caozuoClick(this);
        copyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // The header's back control shares this listener, so its view id must be one that onClick
        // handles.
        headLayout.ivClick(this);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invite_code);

        initView();
        getData();
    }

    /**
     * 绑定邀请码
     */
    public final void bindInviteCode(String inviteCode) {
        // Sends the entered code as the form field code in a PUT to the bind endpoint on a worker
        // thread. On the UI thread it then dismisses the loading dialog and passes the response to
        // InviteCodeCallback.
        if (loadingDialog != null && !isFinishing())
            loadingDialog.show();

        // 在子线程执行网络请求
        AppExecutor.getInstance().execute(() -> {
            FormBody.Builder params = ClientFactory.newFormBuilder().add("code", inviteCode);
            String response = HttpClient.putParams(ApiUrls.BIND_INVITE_CODE, params.build());
            // 返回主线程更新UI
            runOnUiThread(() -> {
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                ApiResponse.dispatchResult(response, new InviteCodeCallback(MyInviteCodeActivity.this));
            });
        });
    }



    /**
     * 分享
     */
    public final void share() {
        // The link is the same share-page URL the QR code encodes, built from the current user id
        // and the code text on screen.
        final UMWeb web = new UMWeb(ApiUrls.INVITE_SHARE_PAGE + AppPrefs.getUserId() + "&_inviteCode_=" + inviteCodeText.getText().toString());
        web.setTitle("掌上瓯海客户端");//标题
        web.setThumb(new UMImage(MyInviteCodeActivity.this, R.mipmap.ic_launcher));  //缩略图
        web.setDescription("点击进入");//描述
        // The share panel offers three targets, and its outcome is reported to shareListener.
        new ShareAction(MyInviteCodeActivity.this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.DINGTALK)
                .setCallback(shareListener)
                .open();
    }

    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
        @Override
        public void onResult(SHARE_MEDIA platform) {

        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // An error whose message contains the not-installed phrase gets a toast that names the
            // missing app based on the platform; any other error shows its own message.
            if (t.getMessage().contains("没有安装")) {
                if(platform == SHARE_MEDIA.DINGTALK){
                    ToastUtils.showMessage("很抱歉，您尚未安装钉钉应用");
                }else{
                    ToastUtils.showMessage("很抱歉，您尚未安装微信");
                }
            }else{
                ToastUtils.showMessage(t.getMessage());
            }
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancelling shows a toast, while a successful result shows nothing.
            ToastUtils.showMessage("取消分享");
        }
    };



    /**
     * 输入邀请码dialog
     */
    public final void showInputDialog() {
        // Builds a dialog from dialog_bind_account that does not close on an outside tap. It
        // closes through cancel, through OK with a non-empty code, or by the dialog's default
        // cancel handling.
        final Dialog dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_bind_account, null, false);
        EditText edit_code = dialogView.findViewById(R.id.edit_code);
        TextView tv_cancel = dialogView.findViewById(R.id.tv_cancel);
        TextView tv_ok = dialogView.findViewById(R.id.tv_ok);

        tv_cancel.setOnClickListener(view -> {
            dialog.dismiss();
        });
        tv_ok.setOnClickListener(view -> {
            // 绑定邀请码
            String inviteCode = edit_code.getText().toString().trim();
            // The input is trimmed first, so a code made only of spaces counts as empty and keeps
            // the dialog open with a prompt.
            if (TextUtils.isEmpty(inviteCode)) {
                ToastUtils.showMessage("请输入邀请码");
            } else {
                // The input dialog closes before the request starts; the loading dialog in
                // bindInviteCode then covers the wait.
                dialog.dismiss();
                bindInviteCode(inviteCode);
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();
    }

}

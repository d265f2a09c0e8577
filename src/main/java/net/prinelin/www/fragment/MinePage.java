/*
 * Shows the profile page: either the nickname and avatar, or a login prompt, plus entries that
 * open account, history and web pages, and a logout action. Login state is read from the token in
 * AppPrefs. The "login" and "loginOut" broadcasts, received between onCreateView and onDestroy,
 * keep the header up to date. loadUserInfo and logout run their HTTP calls on AppExecutor, then
 * hand the reply on the UI thread to UserInfoCallback or LogoutCallback. The static getters expose
 * the header views to outside code.
 */
package net.prinelin.www.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.fragment.LogoutCallback;
import app.fragment.UserInfoCallback;
import app.glide.ImageLoadUtils;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.HttpClient;

import net.prinelin.www.R;
import net.prinelin.www.activity.FeedActivity;
import net.prinelin.www.activity.HistoryActivity;
import net.prinelin.www.activity.LocalHistoryActivity;
import net.prinelin.www.activity.LoginActivity;
import net.prinelin.www.activity.MyInviteCodeActivity;
import net.prinelin.www.activity.SetActivity;
import net.prinelin.www.activity.SetWebViewActivity;
import net.prinelin.www.activity.UserEditActivity;
import net.prinelin.www.view.CircularImage;

public class MinePage extends BaseFragment implements View.OnClickListener {
    public CircularImage avatarImage;
    public TextView loginText;
    public LinearLayout logoutLayout;
    public ProgressDialog progressDialog;

    public static TextView getNicknameView(MinePage instance) {
        return instance.loginText;
    }

    public static CircularImage getAvatarView(MinePage instance) {
        return instance.avatarImage;
    }

    @Override
    public void lazyLoad() {
        // An empty token shows the prompt and default avatar. Otherwise the stored member name
        // shows at once and the server data refreshes it.
        if (TextUtils.isEmpty(AppPrefs.getToken())) {
            loginText.setText("立即登录");
            ImageLoadUtils.loadResImage(getActivity(), 2131165355, avatarImage);
        } else {
            loginText.setText(AppPrefs.getMemberName());
            loadUserInfo();
        }
    }

    @Override
    public void onVisibleChanged(boolean isVisible) {
        // This reloads each time the page becomes visible. Without a token, loadUserInfo returns
        // before making any request.
        if (isVisible)
            loadUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // These codes are matched whatever the request code was. 105 reloads the user info, and
        // 107 resets the header to its logged-out look.
        if (resultCode == 105) {
            loadUserInfo();
        } else if (resultCode == 107) {
            loginText.setText("立即登录");
            ImageLoadUtils.loadResImage(getActivity(), 2131165355, avatarImage);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131493004, container, false);

        // onReceive runs on the main thread, so it cannot run before initViews finishes within
        // this same call.
        registerLoginReceiver();
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            if (loginReceiver != null) {
                getActivity().unregisterReceiver(loginReceiver);
            }
        }
        super.onDestroy();
    }

    public final void registerLoginReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("loginOut");
        intentFilter.addAction("login");
        if (getActivity() != null)
            ContextCompat.registerReceiver(getActivity(), loginReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    public BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                // Any other action is ignored. "loginOut" leaves the logout button's visibility as
                // it is, while "login" sets it from the token.
                switch (intent.getAction()) {
                    case "loginOut":
                        loginText.setText("立即登录");
                        ImageLoadUtils.loadResImage(getActivity(), 2131165355, avatarImage);
                        break;
                    case "login":
                        loadUserInfo();

                        if (!TextUtils.isEmpty(AppPrefs.getToken())) {
                            logoutLayout.setVisibility(View.VISIBLE);
                        } else {
                            logoutLayout.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    };

    public final void initViews(View view) {
        // Created once per view and shown while a logout request runs.
        progressDialog = new ProgressDialog(getActivity(), 2131886083);
        progressDialog.setCanceledOnTouchOutside(false);

        avatarImage = view.findViewById(R.id.avatar_image);
        loginText = view.findViewById(R.id.login_text);

        LinearLayout historyLayout = view.findViewById(R.id.history_layout);
        LinearLayout collectLayout = view.findViewById(R.id.collect_layout);
        LinearLayout fbLayout = view.findViewById(R.id.fb_layout);
        LinearLayout focusLayout = view.findViewById(R.id.focus_layout);
        LinearLayout praiseLayout = view.findViewById(R.id.praise_layout);
        LinearLayout shareLayout = view.findViewById(R.id.share_layout);
        LinearLayout setLayout = view.findViewById(R.id.set_layout);
        LinearLayout yhLayout = view.findViewById(R.id.yh_layout);
        LinearLayout yszcLayout = view.findViewById(R.id.yszc_layout);
        LinearLayout rjjbLayout = view.findViewById(R.id.rjjb_layout);
        View inviteLayout = view.findViewById(R.id.invite_layout);
        historyLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        fbLayout.setOnClickListener(this);
        focusLayout.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        yhLayout.setOnClickListener(this);
        yszcLayout.setOnClickListener(this);
        rjjbLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        logoutLayout = view.findViewById(R.id.logout_btn);
        logoutLayout.setOnClickListener(this);

        // The logout button is shown only when a token is stored.
        if (!TextUtils.isEmpty(AppPrefs.getToken())) {
            logoutLayout.setVisibility(View.VISIBLE);
        } else {
            logoutLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取用户信息
     */
    public final void loadUserInfo() {
        if (TextUtils.isEmpty(AppPrefs.getToken()))
            return;

        // The request runs off the main thread. getActivity is checked afterwards because the
        // fragment may detach while the request runs.
        AppExecutor.getInstance().execute(() -> {
            String result = HttpClient.get(ApiUrls.userInfoUrl);
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    ApiResponse.dispatchResult(result, new UserInfoCallback(this));
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Collect, invite, fb, focus, praise and the avatar need a token and open LoginActivity
        // without one. Collect, fb and focus open HistoryActivity with "page" 0, 1 and 2. The
        // other entries open whatever the login state.
        if (v.getId() == R.id.logout_btn) {
            showLogoutDialog();
        } else if (v.getId() == R.id.history_layout) {
            startActivity(new Intent(getActivity(), LocalHistoryActivity.class));
        } else if (v.getId() == R.id.collect_layout) {
            if (TextUtils.isEmpty(AppPrefs.getToken())) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(getActivity(), HistoryActivity.class).putExtra("page", 0));
            }
        } else if (v.getId() == R.id.invite_layout) {
            if (TextUtils.isEmpty(AppPrefs.getToken())) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(getActivity(), MyInviteCodeActivity.class));
            }
        } else if (v.getId() == R.id.fb_layout) {
            if (TextUtils.isEmpty(AppPrefs.getToken())) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(getActivity(), HistoryActivity.class).putExtra("page", 1));
            }
        } else if (v.getId() == R.id.focus_layout) {
            if (TextUtils.isEmpty(AppPrefs.getToken())) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(getActivity(), HistoryActivity.class).putExtra("page", 2));
            }
        } else if (v.getId() == R.id.praise_layout) {
            if (TextUtils.isEmpty(AppPrefs.getToken())) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(getActivity(), FeedActivity.class));
            }
        } else if (v.getId() == R.id.share_layout) {
            startActivity(new Intent(getActivity(), SetWebViewActivity.class).putExtra("title", "联系我们").putExtra("url", "http://cms.daily-paper.example/source/news/app_ashow.aspx?id=169522"));
        } else if (v.getId() == R.id.yh_layout) {
            startActivity(new Intent(getActivity(), SetWebViewActivity.class).putExtra("title", "用户服务协议").putExtra("url", ApiUrls.userAgreementUrl));
        } else if (v.getId() == R.id.yszc_layout) {
            startActivity(new Intent(getActivity(), SetWebViewActivity.class).putExtra("title", "隐私政策").putExtra("url", ApiUrls.privacyUrl));
        } else if (v.getId() == R.id.rjjb_layout) {
            startActivity(new Intent(getActivity(), SetWebViewActivity.class).putExtra("title", "举报中心").putExtra("url", "http://12377.cn"));
        } else if (v.getId() == R.id.set_layout) {
            // The settings and user-edit screens are started for a result, so their result codes
            // reach onActivityResult.
            startActivityForResult(new Intent(getActivity(), SetActivity.class), 106);
        } else if (v.getId() == R.id.avatar_image) {
            if (TextUtils.isEmpty(AppPrefs.getToken())) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivityForResult(new Intent(getActivity(), UserEditActivity.class), 104);
            }
        }
    }

    public final void showLogoutDialog() {
        if (getActivity() != null) {
            final Dialog dialog = new Dialog(getActivity(), 2131886794);
            dialog.setContentView(2131493002);
            // The dialog cannot be cancelled, so only the ok or cancel button closes it.
            dialog.setCancelable(false);
            dialog.findViewById(R.id.ok_btn).setOnClickListener(v -> {
                dialog.dismiss();
                logout();
            });
            dialog.findViewById(R.id.cancel_btn).setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        }
    }

    public final void logout() {
        if (getActivity() == null)
            return;

        // The dialog is skipped for a finishing activity, since it cannot be attached to that
        // activity's window.
        if (progressDialog != null && !getActivity().isFinishing())
            progressDialog.show();

        AppExecutor.getInstance().execute(()->{
            // The logout call posts with a null body.
            String result = HttpClient.post(ApiUrls.logoutUrl, null);
            // Left while the request ran: no activity to post to, so the reply is dropped.
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(()->{
                // The progress dialog is dismissed before LogoutCallback handles the reply.
                if (progressDialog != null)
                    progressDialog.dismiss();

                ApiResponse.dispatchResult(result, new LogoutCallback(this));});
        });
    }
}

/*
 * Shows the user's profile screen and routes taps to history, invite, feedback, settings, web
 * pages and logout. Login state is read from the token in AppPrefs each time it matters. With a
 * token, the screen shows the stored member name and fetches profile data on a background
 * executor, then hands the JSON back on the main thread to PersonalInfoCallback. Without a token,
 * it shows the placeholder title and the default avatar. While the screen stays open, a
 * not-exported receiver for "login" and "loginOut" broadcasts and the result codes from screens
 * opened for a result re-run that same fetch or reset.
 */
package net.prinelin.www.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.callback.PersonalInfoCallback;
import app.glide.ImageLoadUtils;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.HttpClient;
import app.util.StatusBarUtil2;

import net.prinelin.www.R;
import net.prinelin.www.app.App;
import net.prinelin.www.view.CircularImage;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown only while a token is stored; initView, updateUserInfo and the "login" broadcast each
     * set its visibility from the current token.
     */
    public Button logoutButton;
    public ProgressDialog progressDialog;
    public CircularImage avatarView;
    public TextView titleView;
    public TextView subtitleView;

    /**
     * Static accessors that return the given instance's title, subtitle and avatar views; they
     * return null until initView has run on that instance.
     */
    public static TextView getTitleView(PersonalActivity activity) {
        return activity.titleView;
    }

    public static TextView getSubtitleView(PersonalActivity activity) {
        return activity.subtitleView;
    }

    public static CircularImage getAvatarView(PersonalActivity activity) {
        return activity.avatarView;
    }

    /**
     * Registered in onCreate before initView; broadcasts registered without a handler arrive on
     * the main thread, so none can reach logoutButton before initView in the same onCreate has
     * assigned it.
     */
    public BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an action matches neither case, and switching on a null String
            // would throw a NullPointerException.
            if (intent.getAction() == null) {
                return;
            }

            switch (intent.getAction()) {
                case "login":
                    // getData does nothing without a token, so a "login" broadcast sent before a
                    // token is stored only hides the logout button.
                    getData();
                    if (!TextUtils.isEmpty(AppPrefs.getToken())) {
                        logoutButton.setVisibility(View.VISIBLE);
                    } else {
                        logoutButton.setVisibility(View.GONE);

                    }
                    break;
                case "loginOut":
                    // Resets the header to the logged-out placeholder; the button visibility still
                    // follows whatever token is stored at that moment.
                    updateUserInfo();
                    break;
            }
        }
    };

    /**
     * Fetches profile data only when a token is stored. The HTTP call runs on the AppExecutor
     * thread so the main thread is not blocked. The response string is then posted back with
     * runOnUiThread, so ApiResponse.dispatchResult and the PersonalInfoCallback built around this
     * activity run on the main thread.
     */
    public final void getData() {
        if (TextUtils.isEmpty(AppPrefs.getToken())) {
            return;
        }
        AppExecutor.getInstance().execute(() -> {
            String json = HttpClient.get(ApiUrls.userInfoUrl);
            runOnUiThread(() -> ApiResponse.dispatchResult(json, new PersonalInfoCallback(PersonalActivity.this)));
        });

    }


    /**
     * Puts the header back into its logged-out state: the log-in prompt as title, an empty
     * subtitle and the bundled default avatar.
     */
    public final void updateUserInfo() {
        titleView.setText("立即登录");
        subtitleView.setText("");
        if (!TextUtils.isEmpty(AppPrefs.getToken())) {
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.GONE);
        }
        // The image load is skipped once the activity is finishing or destroyed, when the avatar
        // view is no longer on screen.
        if (!isDestroyed() && !isFinishing()) {
            ImageLoadUtils.loadResImage(App.getInstance(), R.drawable.no_headpic, avatarView);
        }
    }

    /**
     * Looks up the views and wires the tappable rows, the back icon, the avatar and the logout
     * button to this activity's onClick; it must run after setContentView and before refresh,
     * which writes to titleView.
     */
    public final void initView() {
        progressDialog = new ProgressDialog(this, R.style.MyProgressDialog);
        progressDialog.setCanceledOnTouchOutside(false);
        avatarView = findViewById(R.id.iv_avatar);
        subtitleView = findViewById(R.id.tv_subtitle);
        titleView = findViewById(R.id.tv_title);
        LinearLayout lishi = findViewById(R.id.ly_lishistory);
        lishi.setOnClickListener(this);
        LinearLayout xihuan = findViewById(R.id.ly_xihuan);
        xihuan.setOnClickListener(this);
        LinearLayout cuoti = findViewById(R.id.ly_cuoti);
        cuoti.setOnClickListener(this);
        LinearLayout shoucang = findViewById(R.id.ly_shoucang);
        shoucang.setOnClickListener(this);
        LinearLayout myfeedbacklayout = findViewById(R.id.ly_myfeedback);
        myfeedbacklayout.setOnClickListener(this);
        View iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        LinearLayout ly_aboutus = findViewById(R.id.ly_aboutus);
        View ly_invite = findViewById(R.id.ly_invite);
        ly_invite.setOnClickListener(this);
        ly_aboutus.setOnClickListener(this);
        logoutButton = findViewById(R.id.btn_logout);
        LinearLayout userPolicy = findViewById(R.id.ly_user_policy);
        userPolicy.setOnClickListener(this);
        LinearLayout ly_privacy_policy = findViewById(R.id.ly_privacy_policy);
        ly_privacy_policy.setOnClickListener(this);
        LinearLayout ly_report_center = findViewById(R.id.ly_report_center);
        ly_report_center.setOnClickListener(this);

        avatarView.setOnClickListener(this);
        LinearLayout ly_my_setting = findViewById(R.id.ly_my_setting);
        ly_my_setting.setOnClickListener(this);
        logoutButton.setOnClickListener(this);


        // Initial logout-button state; later changes come from the receiver and from
        // updateUserInfo.
        if (!TextUtils.isEmpty(AppPrefs.getToken())) {
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.GONE);
        }
    }


    /**
     * With a token, the stored member name is shown at once while getData asks the server for
     * profile data; without one the screen falls back to the placeholder. Example: an empty token
     * leads to updateUserInfo and no network request at all.
     */
    public void refresh() {
        if (TextUtils.isEmpty(AppPrefs.getToken())) {
            updateUserInfo();
        } else {
            titleView.setText(AppPrefs.getMemberName());

            getData();
        }
    }

    /**
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the receiver is removed
     * again in onDestroy.
     */
    public final void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("loginOut");
        filter.addAction("login");
        ContextCompat.registerReceiver(this, loginReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Only resultCode is checked, so any screen opened for a result (settings with 106, profile
     * edit with 104) that returns 105 triggers a refetch, and one that returns 107 resets the
     * header; any other code changes nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 105) {
            getData();
        } else if (resultCode == 107) {
            updateUserInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The ly_xihuan, ly_invite, ly_cuoti, ly_shoucang and ly_myfeedback rows open
        // LoginActivity and return when no token is stored. The three HistoryActivity rows differ
        // only in the "page" extra: 0, 1 or 2.
        switch (v.getId()) {

            case R.id.ly_lishistory:
                startActivity(new Intent(this, LocalHistoryActivity.class));
                break;
            case R.id.ly_xihuan:
                if (TextUtils.isEmpty(AppPrefs.getToken())) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(this, HistoryActivity.class).putExtra("page", 0));
                break;
            case R.id.ly_invite:
                if (TextUtils.isEmpty(AppPrefs.getToken())) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(this, MyInviteCodeActivity.class));
                break;
            case R.id.ly_cuoti:
                if (TextUtils.isEmpty(AppPrefs.getToken())) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(this, HistoryActivity.class).putExtra("page", 1));
                break;
            case R.id.ly_shoucang:
                if (TextUtils.isEmpty(AppPrefs.getToken())) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(this, HistoryActivity.class).putExtra("page", 2));
                break;
            case R.id.ly_myfeedback:
                if (TextUtils.isEmpty(AppPrefs.getToken())) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(this, FeedActivity.class));
                break;
            case R.id.ly_aboutus:
                // Each web-page row opens SetWebViewActivity with a "title" extra for the header
                // and a "url" extra for the page; none of them requires login.
                startActivity(new Intent(this, SetWebViewActivity.class).putExtra("title", "联系我们").putExtra("url", ApiUrls.contactUrl));
                break;
            case R.id.ly_user_policy:
                startActivity(new Intent(this, SetWebViewActivity.class).putExtra("title", "用户服务协议").putExtra("url", ApiUrls.serviceAgreementUrl));
                break;
            case R.id.ly_privacy_policy:
                startActivity(new Intent(this, SetWebViewActivity.class).putExtra("title", "隐私政策").putExtra("url", ApiUrls.privacyPolicyUrl));
                break;
            case R.id.ly_report_center:
                startActivity(new Intent(this, SetWebViewActivity.class).putExtra("title", "举报中心").putExtra("url", "http://12377.cn"));
                break;
            case R.id.ly_my_setting:
                // Opened for a result so onActivityResult can react to the code SetActivity
                // returns.
                startActivityForResult(new Intent(this, SetActivity.class), 106);
                break;
            // The avatar opens LoginActivity when logged out, and UserEditActivity for a result
            // when logged in.
            case R.id.iv_avatar:
                if (TextUtils.isEmpty(AppPrefs.getToken())) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivityForResult(new Intent(this, UserEditActivity.class), 104);
                }
                break;
            case R.id.btn_logout:
                // Resets the stored preferences through App.resetPreferences and closes the screen
                // instead of redrawing it.
                App.resetPreferences();
                finish();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        StatusBarUtil2.setLightMode(this);
        StatusBarUtil2.setColor(this, getResources().getColor(R.color.light_purple), 0);
        // Order matters: the receiver is registered first, initView then assigns the views that
        // onReceive and refresh use, and refresh finally fills the header from the current token.
        registerLoginReceiver();
        initView();
        refresh();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver added in onCreate, so it receives nothing after the activity is
        // gone.
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
        super.onDestroy();
    }
}

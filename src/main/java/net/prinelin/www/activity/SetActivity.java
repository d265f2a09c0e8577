/*
 * Shows the settings screen: three text-size rows whose check icons mirror and update the size
 * stored in AppPrefs, rows that open SetWebViewActivity with a title and URL, a cache clear, and a
 * logout flow. onCreate sets the layout and the status bar color, then initView binds every view
 * and registers this activity as the click listener for the rows. onClick then routes each tap by
 * view id. Logout goes through a confirmation dialog and then a request on AppExecutor's worker.
 * The progress dialog is shown before that request and dismissed on the UI thread before
 * SettingsCallback handles the response.
 */
package net.prinelin.www.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.callback.SettingsCallback;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.CacheCleaner;
import app.util.HttpClient;
import app.util.StatusBarUtil2;
import app.util.ToastUtils;

import net.prinelin.www.R;
import net.prinelin.www.widget.HeadLayout;

/**
 * Implementing OnClickListener lets one handler, onClick, serve every settings row registered in
 * initView.
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
    public HeadLayout headLayout;
    public LinearLayout smallFontLayout, mediumFontLayout, largeFontLayout, shareLayout, copyrightLayout,
            clearCacheLayout, aboutLayout, privacyLayout, logoutLayout;
    public ImageView smallFontCheck, mediumFontCheck, largeFontCheck;
    /**
     * Created once in initView; logout shows it before the request and dismisses it on the UI
     * thread when the response arrives.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        // Paints the status bar with the white color resource before any view is bound.
        StatusBarUtil2.setColor(this, getResources().getColor(R.color.white),0);

        // initView must run after setContentView, since it looks up every view from the inflated
        // layout.
        initView();
    }

    public final void initView() {
        progressDialog = new ProgressDialog(this,R.style.StyleProgressDialog);
        // Touches outside the dialog do not close it, so it stays up until the logout response is
        // handled.
        progressDialog.setCanceledOnTouchOutside(false);

        headLayout = findViewById(R.id.head_layout);
        smallFontLayout = findViewById(R.id.small_font_layout);
        smallFontCheck = findViewById(R.id.small_font_check);
        mediumFontLayout = findViewById(R.id.medium_font_layout);
        mediumFontCheck = findViewById(R.id.medium_font_check);
        largeFontLayout = findViewById(R.id.large_font_layout);
        largeFontCheck = findViewById(R.id.large_font_check);

        shareLayout = findViewById(R.id.share_layout);
        copyrightLayout = findViewById(R.id.copyright_layout);
        privacyLayout = findViewById(R.id.privacy_layout);
        clearCacheLayout = findViewById(R.id.clear_cache_layout);
        aboutLayout = findViewById(R.id.about_layout);

        logoutLayout = findViewById(R.id.logout_layout);

        headLayout.setTitle("设置");
        // The header's image click behaves like the system back action.
        headLayout.ivClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // All rows below share this activity's onClick, which branches on the tapped view's id.
        shareLayout.setOnClickListener(this);
        copyrightLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);

        smallFontLayout.setOnClickListener(this);
        mediumFontLayout.setOnClickListener(this);
        largeFontLayout.setOnClickListener(this);

        // Restores the check icons from the stored size: 60, 100 and 130 select small, medium and
        // large, and any other stored value leaves the icons as the layout defines them.
        switch (AppPrefs.getTextSize()) {
            case 60:
                selectSmallFont();
                break;
            case 100:
                selectMediumFont();
                break;
            case 130:
                selectLargeFont();
                break;
            default:
                break;
        }

        // Logout is only offered to a signed-in user
        if (TextUtils.isEmpty(AppPrefs.getToken()))
            logoutLayout.setVisibility(View.GONE);
    }

    /**
     * The dialog is not cancelable, so back presses and outside touches do not close it; only its
     * two buttons do.
     */
    public final void showLogoutDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        dialog.setContentView(R.layout.dialog_logout);
        dialog.setCancelable(false);

        View tvCancel = dialog.findViewById(R.id.cancel),
                tvSure = dialog.findViewById(R.id.sure);

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation closes before the request starts; logout then shows its own
                // progress dialog.
                dialog.dismiss();
                logout();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * HttpClient.post is called with LOGOUT and no form body on the worker thread, and whatever
     * string it returns goes to SettingsCallback through ApiResponse.dispatchResult.
     */
    public final void logout() {
        // Showing a window for an activity that is already finishing can fail, so the dialog is
        // skipped in that case.
        if (progressDialog != null && !isFinishing()) progressDialog.show();

        AppExecutor.getInstance().execute(() -> {
            final String data = HttpClient.post(ApiUrls.LOGOUT, null);

            // Views may only be touched on the main thread, so dismissal and result dispatch are
            // posted back with runOnUiThread.
            runOnUiThread(() -> {
                if (progressDialog != null) progressDialog.dismiss();
                ApiResponse.dispatchResult(data, new SettingsCallback(SetActivity.this));
            });
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both document rows open SetWebViewActivity, passing the page title and address as
            // the title and url extras.
            case R.id.copyright_layout:
                startActivity(new Intent(this, SetWebViewActivity.class)
                        .putExtra("title", "版权声明")
                        .putExtra("url", "http://cms.site.example/source/app/app_ashow.aspx?id=169525"));
                break;
            case R.id.privacy_layout:
                startActivity(new Intent(this, SetWebViewActivity.class)
                        .putExtra("title", "隐私政策")
                        .putExtra("url", "http://channel.site.example/source/app/app_ashow.aspx?id=104356"));
                break;
            case R.id.clear_cache_layout:
                // The cache is cleared on the UI thread, and the toast appears as soon as
                // clearCache returns.
                CacheCleaner.clearCache(this);
                ToastUtils.showMessage("已清除");
                break;
            case R.id.logout_layout:
                showLogoutDialog();
                break;
            // Each size row first moves the check icon, then persists its value, the same value
            // initView switches on at the next visit: small 60, medium 100, large 130.
            case R.id.small_font_layout:
                selectSmallFont();
                AppPrefs.setTextSize(60);
                break;
            case R.id.medium_font_layout:
                selectMediumFont();
                AppPrefs.setTextSize(100);
                break;
            case R.id.large_font_layout:
                selectLargeFont();
                AppPrefs.setTextSize(130);
                break;
            default:
                break;
        }
    }

    /**
     * After any of these three methods exactly one check shows select_3 and the other two show
     * select_2, so each call fully replaces the previous choice.
     */
    public final void selectSmallFont() {
        smallFontCheck.setBackgroundResource(R.mipmap.select_3);
        mediumFontCheck.setBackgroundResource(R.mipmap.select_2);
        largeFontCheck.setBackgroundResource(R.mipmap.select_2);
    }

    public final void selectMediumFont() {
        smallFontCheck.setBackgroundResource(R.mipmap.select_2);
        mediumFontCheck.setBackgroundResource(R.mipmap.select_3);
        largeFontCheck.setBackgroundResource(R.mipmap.select_2);
    }

    public final void selectLargeFont() {
        smallFontCheck.setBackgroundResource(R.mipmap.select_2);
        mediumFontCheck.setBackgroundResource(R.mipmap.select_2);
        largeFontCheck.setBackgroundResource(R.mipmap.select_3);
    }
}

/*
 * Gates app start on the user's agreement. If AppPrefs already records consent, MainActivity
 * starts at once; otherwise a non-cancelable dialog shows the agreement text with two clickable
 * links. Agreeing saves the flag, runs App.initSdks and moves on, while disagreeing turns off
 * JCollectionAuth and closes the activity. The inner span classes open SetWebViewActivity with a
 * title and URL and tint their link text.
 */
package net.prinelin.www.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.ApiUrls;
import app.util.AppPrefs;

import cn.jiguang.api.utils.JCollectionAuth;

import net.prinelin.www.R;
import net.prinelin.www.app.App;

import org.jetbrains.annotations.NotNull;

public class StartActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // With the flag already set the dialog never appears, and App.initSdks is not called from
        // this activity.
        if (!AppPrefs.isUserAgreed()) showPrivacyDialog();
        else navigateToMain();
    }

    /**
     * Finishing after starting MainActivity drops this screen from the back stack, so back from
     * the main screen does not return here.
     */
    public final void navigateToMain() {
        startActivity(new Intent(StartActivity.this, MainActivity.class));
        finish();
    }

    public final void showPrivacyDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        // Not cancelable: the dialog goes away only through its agree or disagree buttons.
        dialog.setCancelable(false);

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_privacy, null, false);

        DialogViews views = new DialogViews(v);

        // A transparent highlight color keeps a tapped link from being shaded while pressed.
        views.contentText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getString(R.string.privacy_content));
        // Each link covers the six characters starting at its opening bracket
        builder.setSpan(new UserAgreementSpan(), builder.toString().indexOf("《用户"), builder.toString().indexOf("《用户") + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both markers must appear in privacy_content; an indexOf result of -1 would make the span
        // start negative, and setSpan would throw.
        builder.setSpan(new PrivacyPolicySpan(), builder.toString().indexOf("《隐私"), builder.toString().indexOf("《隐私") + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what routes taps on the text to the ClickableSpan onClick methods.
        views.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        views.contentText.setText(builder);

        views.disagreeButton.setOnClickListener(view -> {
            // Refusal switches off the JCollectionAuth permission and closes the activity without
            // starting MainActivity.
            JCollectionAuth.setAuth(this, false);
            finish();
        });

        views.agreeButton.setOnClickListener(view -> {
            dialog.dismiss();

            // The flag is saved before App.initSdks runs, so SDKs start only after consent, and
            // the next launch takes the direct path in onCreate.
            AppPrefs.setUserAgree(true);

            App.initSdks();
            navigateToMain();
        });

        dialog.setContentView(v);
        // The dialog is not shown if the activity is already finishing.
        if (!isFinishing()) dialog.show();
    }

    /**
     * Holds the three views looked up from the inflated dialog layout.
     */
    public class DialogViews {
        public TextView contentText;
        public TextView disagreeButton;
        public TextView agreeButton;

        public DialogViews(View v) {
            contentText = v.findViewById(R.id.dialog_content);
            disagreeButton = v.findViewById(R.id.dialog_disagree);
            agreeButton = v.findViewById(R.id.dialog_agree);
        }
    }

    public class UserAgreementSpan extends ClickableSpan {

        @Override
        public void onClick(@NotNull View view) {
            startActivity(new Intent(StartActivity.this, SetWebViewActivity.class)
                    .putExtra("title", "用户服务协议")
                    .putExtra("url", ApiUrls.USER_AGREEMENT));
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets only the link color; because super is not called, ClickableSpan's default
            // underline is left out.
            ds.setColor(App.getInstance().getResources().getColor(R.color.c139AD8));
        }
    }

    public class PrivacyPolicySpan extends ClickableSpan {

        @Override
        public void onClick(@NotNull View view) {
            startActivity(new Intent(StartActivity.this, SetWebViewActivity.class)
                    .putExtra("title", "隐私政策")
                    .putExtra("url", ApiUrls.PRIVACY_POLICY));
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(App.getInstance().getResources().getColor(R.color.c139AD8));
        }
    }
}

/*
 * Covers logging in with a phone and SMS code, logging in with WeChat for a known and an unknown
 * account, and binding a phone. Each runs through the real activities against the server TestEnv
 * starts. enterCode fills the phone field, taps send, waits for the countdown and enters the code
 * the server issued. The login screen and both bind screens share it by passing in their own view
 * ids. The WeChat identity is injected through system properties that wechat sets and tearDown
 * clears after every test. profile asks the server who the stored token belongs to.
 */
package net.prinelin.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import app.util.ApiUrls;
import app.util.AppPrefs;
import app.util.HttpClient;

import net.prinelin.www.activity.BindPhoneActivity;
import net.prinelin.www.activity.BindPhoneFromWxActivity;
import net.prinelin.www.activity.LoginActivity;
import net.prinelin.www.activity.SetWebViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: login by phone and SMS code, by WeChat, phone binding. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        TestEnv.server();
        TestEnv.deviceProcess();
    }

    @After
    public void tearDown() {
        // Clears the same three keys wechat sets, so one test's identity does not reach the next.
        for (String key : new String[]{"openid", "unionid", "access_token"}) {
            System.clearProperty("wechat." + key);
        }
    }

    /** The profile the server now gives for the stored token. */
    static JSONObject profile() throws Exception {
        return new JSONObject(HttpClient.get(ApiUrls.USER_INFO)).getJSONObject("data");
    }

    /** Types the phone, asks for the code and waits for the countdown, then types the code the server made. */
    static void enterCode(Activity activity, int phoneId, int sendId, int codeId, String phone) {
        ((EditText) activity.findViewById(phoneId)).setText(phone);
        TextView send = activity.findViewById(sendId);
        send.performClick();
        // The send request is asynchronous. The countdown text, starting with 剩余, shows that a
        // code was issued.
        TestEnv.await(() -> send.getText().toString().startsWith("剩余"));
        // The send button stays disabled while the countdown runs.
        assertFalse(send.isEnabled());
        ((EditText) activity.findViewById(codeId)).setText(TestEnv.server.smsCode(phone));
    }

    static void wechat(String unionid) {
        // openid and access_token are built from the unionid, so each union id gets its own
        // consistent set.
        System.setProperty("wechat.openid", "openid-" + unionid);
        System.setProperty("wechat.unionid", unionid);
        System.setProperty("wechat.access_token", "token-" + unionid);
    }

    @Test
    public void phoneAndSmsCodeLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enterCode(login, R.id.user_phone_editText, R.id.user_code_textView, R.id.user_code_editText, "13911000001");
        ((CheckBox) login.findViewById(R.id.agreement_checkbox)).setChecked(true);
        login.findViewById(R.id.user_login_button).performClick();
        // Login completes asynchronously and ends by finishing the activity.
        TestEnv.await(login::isFinishing);

        assertEquals(111, shadowOf(login).getResultCode());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Both the login and updateSele broadcasts must have been sent. containsAll ignores their
        // order and any other broadcasts.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .map(Intent::getAction).collect(Collectors.toList()).containsAll(List.of("login", "updateSele")));
        assertEquals("13911000001", profile().getString("mobile"));
    }

    @Test
    public void loginRefusesUntickedBoxEmptyPhoneAndWrongCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.user_login_button);
        enterCode(login, R.id.user_phone_editText, R.id.user_code_textView, R.id.user_code_editText, "13911000002");
        // With the box unticked, the agreement reminder comes first, even though the phone and
        // code are valid.
        button.performClick();
        assertEquals(login.getString(R.string.user_agreement_remind), ShadowToast.getTextOfLatestToast());

        ((CheckBox) login.findViewById(R.id.agreement_checkbox)).setChecked(true);
        // With the box ticked, an empty phone gives the phone-number toast.
        login.phoneEditText.setText("");
        button.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        login.phoneEditText.setText("13911000002");
        // Picks a code that cannot match the issued one: 111111 if the server issued 000000,
        // otherwise 000000.
        login.codeEditText.setText("000000".equals(TestEnv.server.smsCode("13911000002")) ? "111111" : "000000");
        button.performClick();
        TestEnv.await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong code leaves the screen open and no token stored.
        assertFalse(login.isFinishing());
        assertTrue(AppPrefs.getToken().isEmpty());
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheirPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spanned text = (Spanned) login.agreementCheckBox.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two clickable spans, the agreement first and then the privacy policy, matching
        // the order of urls.
        assertEquals(2, links.length);
        String[] urls = {ApiUrls.USER_AGREEMENT_URL, ApiUrls.PRIVACY_URL};
        for (int i = 0; i < links.length; i++) {
            // Each span is invoked directly and must start SetWebViewActivity with its own url.
            links[i].onClick(login.agreementCheckBox);
            Intent page = shadowOf(login).getNextStartedActivity();
            assertEquals(SetWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[i], page.getStringExtra("url"));
        }
    }

    @Test
    public void knownWechatAccountLogsIn() throws Exception {
        // This union id is one the server already knows, so login succeeds without a bind step.
        wechat("wx-union-0001");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.agreementCheckBox.setChecked(true);
        login.findViewById(R.id.wechat_login_imageView).performClick();
        TestEnv.await(login::isFinishing);

        assertEquals(111, shadowOf(login).getResultCode());
        // The profile shows the mobile number already tied to that WeChat account.
        assertEquals("13800000001", profile().getString("mobile"));
    }

    @Test
    public void unknownWechatAccountBindsAPhoneAndLogsIn() throws Exception {
        wechat("wx-union-1391100");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.agreementCheckBox.setChecked(true);
        login.findViewById(R.id.wechat_login_imageView).performClick();
        // peek leaves the request in the queue, so the get below can still take it.
        TestEnv.await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent bindIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(BindPhoneFromWxActivity.class.getName(), bindIntent.getComponent().getClassName());

        // The bind screen is built from the intent login started, extras included.
        BindPhoneFromWxActivity bind = Robolectric.buildActivity(BindPhoneFromWxActivity.class, bindIntent).setup().get();
        enterCode(bind, R.id.et_phone, R.id.tv_send, R.id.et_code, "13911000003");
        bind.findViewById(R.id.btn_send).performClick();
        TestEnv.await(bind::isFinishing);
        assertEquals(105, shadowOf(bind).getResultCode());
        // Robolectric does not return the result between separately built activities, so it is
        // handed to login here. Code 105 then makes login finish with 111.
        shadowOf(login).receiveResult(bindIntent, 105, null);
        assertTrue(login.isFinishing());
        assertEquals(111, shadowOf(login).getResultCode());
        assertEquals("13911000003", profile().getString("mobile"));
        // The new account has the phone from the bind step and is marked as bound to WeChat.
        assertTrue(profile().getBoolean("isBindWeixin"));
    }

    @Test
    public void bindPhoneStoresTheNewMobile() throws Exception {
        // Logs in with one number, then binds a different one.
        TestEnv.logIn("13911000004");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        enterCode(bind, R.id.et_phone, R.id.tv_send, R.id.et_code, "13911000005");
        bind.findViewById(R.id.btn_send).performClick();
        TestEnv.await(bind::isFinishing);

        assertEquals(105, shadowOf(bind).getResultCode());
        // The new mobile is stored locally in AppPrefs and on the server.
        assertEquals("13911000005", AppPrefs.getMobile());
        assertEquals("13911000005", profile().getString("mobile"));
    }
}

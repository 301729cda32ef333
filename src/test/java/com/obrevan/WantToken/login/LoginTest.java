/*
 * Drives the login flow through Robolectric: each test opens the app with AppRun, reaches the
 * login screen from the third tab's head row, types into the phone and code fields and taps, then
 * checks toasts, the app's login flag, the cached cookies and the test server's recorded state.
 * AppRun.stop runs after every test so no launched app or server carries into the next.
 */
package com.obrevan.WantToken.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obrevan.WantToken.AppRun;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.MainActivity;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.WebActivity;
import com.obrevan.WantToken.utils.ACache;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The SMS code, logging in and the user agreement, from the 我 tab's login entry. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String PHONE = "13800001111";

    @After
    public void tearDown() {
        AppRun.stop();
    }

    private Activity openLogin() {
        MainActivity main = AppRun.launch();
        // Tab index 2 is the one whose head row opens the login screen while logged out.
        AppRun.tab(main, 2);
        main.findViewById(R.id.layout_head).performClick();
        return AppRun.next(main);
    }

    @Test
    public void loginWithTheIssuedCodeShowsThatUserOnTheMeTab() {
        // AppRun.login returns the main screen after a completed login; the checks below cover
        // each trace it leaves: the session cookie in ACache, the phone on tab 2, a login funnel
        // event and a push token bound to this user's server id.
        MainActivity main = AppRun.login(PHONE);
        assertTrue(WTApplication.getApp().isLogin());
        HashMap<?, ?> cookies = (HashMap<?, ?>) ACache.get(main).getAsObject("cookie");
        assertTrue(cookies.containsKey("wt_session"));
        AppRun.tab(main, 2);
        assertEquals(PHONE, ((TextView) main.findViewById(R.id.tv_phone)).getText().toString());
        boolean buried = false;
        for (JsonObject e : AppRun.server.state().events) {
            buried |= "login".equals(e.get("funnel_type").getAsString());
        }
        assertTrue(buried);
        assertTrue(AppRun.server.state().pushTokens.containsValue(AppRun.server.state().userByPhone(PHONE).id));
    }

    @Test
    public void aWrongPhoneSendsNothingAndAWrongCodeShowsTheServersMessage() {
        Activity login = openLogin();
        ((EditText) login.findViewById(R.id.et_phone)).setText("2380000111");
        login.findViewById(R.id.tv_send_code).performClick();
        AppRun.idle();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.server.smsCodeFor("2380000111"));

        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        login.findViewById(R.id.tv_send_code).performClick();
        AppRun.idle();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        String code = AppRun.server.smsCodeFor(PHONE);
        ((EditText) login.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.tv_login).performClick();
        AppRun.idle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(WTApplication.getApp().isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theAgreementOpensInAWebPage() {
        Activity login = openLogin();
        login.findViewById(R.id.tv_tip).performClick();
        AppRun.idle();
        WebActivity web = (WebActivity) AppRun.next(login);
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // The agreement page is served by the test server, so its base URL plus page/agreement is
        // the exact address the web view last loaded.
        assertEquals(AppRun.server.baseUrl() + "page/agreement", url);
    }
}

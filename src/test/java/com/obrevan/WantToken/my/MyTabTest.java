/*
 * Exercises the third tab of the main screen, logged out and logged in, using the AppRun harness
 * and a test server whose state the tests read back. Small helpers read view text, name the next
 * started activity, walk the login screen by hand, advance the main looper by whole minutes and
 * read the user's candy from the server. The usage tests rely on the app timing foreground use on
 * the main looper's clock, so idleFor on that looper is how they make time pass.
 */
package com.obrevan.WantToken.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrevan.WantToken.AppRun;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.MainActivity;
import com.obrevan.WantToken.ui.login.LoginActivity;
import com.obrevan.WantToken.ui.my.AddWxGroupActivity;
import com.obrevan.WantToken.ui.my.DoTaskActivity;
import com.obrevan.WantToken.ui.my.PersonalInfoActivity;
import com.obrevan.WantToken.utils.ACache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 我 tab, its display currency, the WeChat group, the 5 minutes of use. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    private static final String PHONE = "13800003333";

    @After
    public void tearDown() {
        AppRun.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String started(Activity from) {
        // Pops the next intent the activity started, so each call consumes one; if nothing was
        // started, getNextStartedActivity returns null and this throws.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** The login screen's steps, from the 我 tab's login entry. */
    private static MainActivity login(MainActivity main) {
        main.findViewById(R.id.layout_head).performClick();
        Activity login = AppRun.next(main);
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        login.findViewById(R.id.tv_send_code).performClick();
        AppRun.idle();
        ((EditText) login.findViewById(R.id.et_code)).setText(AppRun.server.smsCodeFor(PHONE));
        login.findViewById(R.id.tv_login).performClick();
        AppRun.idle();
        // The login screen moves on to a new main screen, which callers keep in place of the one
        // they passed in.
        return (MainActivity) AppRun.next(login);
    }

    private static void minutes(int n) {
        // Moves the main looper's clock forward n minutes, running whatever was scheduled in that
        // window, then lets the remaining pending work settle through AppRun.idle.
        shadowOf(Looper.getMainLooper()).idleFor(n, TimeUnit.MINUTES);
        AppRun.idle();
    }

    private static int candy() {
        // Reads candy from the server's record rather than the screen, so it reflects credits the
        // app requested even if no view was refreshed.
        return AppRun.server.state().userByPhone(PHONE).candy;
    }

    @Test
    public void loggedOutOffersLoginLoggedInShowsTheSummaryUntilTheSessionEnds() {
        MainActivity main = AppRun.launch();
        AppRun.tab(main, 2);
        assertEquals("登录/注册", text(main, R.id.tv_nick));
        // While logged out, the task row leads to the login screen instead of the task list.
        main.findViewById(R.id.layout_task).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));

        main = login(main);
        AppRun.tab(main, 2);
        // The expected nickname ends with PHONE's last four digits (13800003333 gives WT用户3333),
        // and a new user's candy shows as 100.
        assertEquals(Arrays.asList("WT用户3333", PHONE, "100"),
                Arrays.asList(text(main, R.id.tv_nick), text(main, R.id.tv_phone), text(main, R.id.tv_candy_num)));
        main.findViewById(R.id.layout_head).performClick();
        assertEquals(PersonalInfoActivity.class.getName(), started(main));
        main.findViewById(R.id.layout_task).performClick();
        assertEquals(DoTaskActivity.class.getName(), started(main));
        main.findViewById(R.id.layout_wx_group).performClick();
        assertEquals(AddWxGroupActivity.class.getName(), started(main));

        // The server ends the session: on the next visit getInfo's 401 shows the login entry at once.
        AppRun.tab(main, 0);
        AppRun.server.endSessions();
        AppRun.tab(main, 2);
        assertEquals("登录/注册", text(main, R.id.tv_nick));
    }

    @Test
    public void afterSwitchingToUsdTheAssetsTabShowsUsdTotals() {
        // Imports a wallet address through task 8's input screen; after the loading screen a main
        // screen opens whose tab 0 total is in yuan.
        MainActivity main = AppRun.login(PHONE);
        AppRun.tab(main, 2);
        main.findViewById(R.id.layout_task).performClick();
        Activity tasks = AppRun.next(main);
        tasks.findViewById(R.id.task_8).findViewById(R.id.tv_menu).performClick();
        Activity input = AppRun.next(tasks);
        ((EditText) input.findViewById(R.id.et_url)).setText("1BoatSLRHtKNngkdXEeobR76b53LETtpyT");
        input.findViewById(R.id.tv_sure).performClick();
        AppRun.idle();
        Activity loading = AppRun.next(input);
        // Six seconds on the main looper let the loading screen's delayed step run so it can start
        // the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        AppRun.idle();
        main = (MainActivity) AppRun.next(loading);
        // The symbol view and the amount view are joined, so the check covers both the currency
        // sign and the formatted total with its thousands separator.
        assertEquals("¥137,800", text(main, R.id.tv_rmb) + text(main, R.id.tv_money));

        AppRun.tab(main, 2);
        // Switching the display currency on tab 2 changes what tab 0 shows when revisited, without
        // a new import.
        main.findViewById(R.id.tv_usd).performClick();
        AppRun.tab(main, 0);
        assertEquals("$19,136", text(main, R.id.tv_rmb) + text(main, R.id.tv_money));
    }

    @Test
    public void theGroupIdIsCopiedAndWeChatOpensWhenInstalled() throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.tab(main, 2);
        main.findViewById(R.id.layout_wx_group).performClick();
        Activity group = AppRun.next(main);
        group.findViewById(R.id.tv_copy).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) group.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must hold exactly the group id support_example.
        assertEquals("support_example", clip.getPrimaryClip().getItemAt(0).getText().toString());

        group.findViewById(R.id.tv_open).performClick();
        // With no com.tencent.mm package on the shadow package manager, the open button shows an
        // install prompt instead of launching anything.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        installWeChat();
        group.findViewById(R.id.tv_open).performClick();
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.LauncherUI", wx.getComponent().getClassName());
    }

    /** The host's WeChat: signed with the signature the SDK checks, with its launcher screen. */
    private static void installWeChat() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads the SDK class file byte by byte from the test classpath until read returns -1.
        try (InputStream in = MyTabTest.class.getClassLoader().getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            for (int b; (b = in.read()) >= 0; ) {
                bytes.write(b);
            }
        }
        // ISO_8859_1 maps each byte to exactly one char, so the regex can scan the raw class
        // bytes; it takes the first run of lowercase hex digits starting with the pattern's
        // prefix, and the assertion fails the test if there is none.
        Matcher sig = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
        assertTrue(sig.find());
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature(sig.group())};
        // Registers the package with that signature so the SDK's check on the installed app's
        // signature passes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = wx.packageName;
        launcher.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        // Without this resolve entry, a launcher-intent lookup for the package finds nothing and
        // the test could not see LauncherUI started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(wx.packageName), launcher);
    }

    @Test
    public void fiveMinutesInTheForegroundMarkTheTaskDone() {
        MainActivity main = AppRun.login(PHONE);
        // Four minutes of foreground use earn nothing; the fifth brings the total to 100 + 5 =
        // 105, and task 6 then reads 已完成.
        minutes(4);
        assertEquals(100, candy());
        minutes(1);
        assertEquals(105, candy());
        AppRun.tab(main, 2);
        main.findViewById(R.id.layout_task).performClick();
        Activity tasks = AppRun.next(main);
        assertEquals("已完成", ((TextView) tasks.findViewById(R.id.task_6).findViewById(R.id.tv_menu)).getText().toString());
    }

    @Test
    public void loggingOutGivesTheNextLoginAFullFiveMinutes() {
        // Two minutes count before logging out; if they carried over, the reward would come after
        // the next login's third minute, but the test expects 100 after four minutes and 105 only
        // after five.
        MainActivity main = AppRun.login(PHONE);
        minutes(2);
        AppRun.tab(main, 2);
        main.findViewById(R.id.layout_head).performClick();
        Activity profile = AppRun.next(main);
        profile.findViewById(R.id.tv_login_out).performClick();
        // The logout button opens a popup whose own logout entry raises the confirm dialog; its
        // positive button ends the session and leads to a main screen.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tv_login_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        main = login((MainActivity) AppRun.next(profile));
        minutes(4);
        assertEquals(100, candy());
        minutes(1);
        assertEquals(105, candy());
    }

    @Test
    public void leavingTheAppLoggedOutAndOfflineKeepsTodaysFiveMinutesForALaterLogin() {
        // Earlier today this device was used logged in, then logged out; now it starts offline.
        Calendar today = Calendar.getInstance();
        // Stores today as the year, a dash and the day of the year, unpadded, under
        // last_record_app_use_date.
        ACache.get(RuntimeEnvironment.getApplication()).put("last_record_app_use_date",
                today.get(Calendar.YEAR) + "-" + today.get(Calendar.DAY_OF_YEAR));
        // Starting the server and stopping it at once makes the app launch with no backend to
        // reach.
        AppRun.serve();
        AppRun.server.stop();
        MainActivity main = AppRun.launch();
        // Going away and back while offline must not use up today's five minutes; afterwards the
        // stopped server is dropped and serve() runs again so the login has a backend.
        AppRun.awayAndBack();
        AppRun.server = null;
        AppRun.serve();
        AppRun.tab(main, 2);
        login(main);
        // After the login a full five minutes still pay 5 candy, so 100 becomes 105.
        minutes(5);
        assertEquals(105, candy());
    }
}

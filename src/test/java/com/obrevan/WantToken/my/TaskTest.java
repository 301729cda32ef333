/*
 * Drives the task screen opened from the third tab after logging in, checking its rows, sign-in,
 * the task buttons, candy exchanges and the paged candy and exchange lists against the test
 * server's state. Extra candy comes from invitees, which signs up other phones with plain HTTP
 * posts to the server's api path, using the user's id as invite code. Exchanges go through a
 * dialog: confirm types an address and taps sure, leaving the answer pending, while exchange also
 * idles so the answer has arrived before it returns.
 */
package com.obrevan.WantToken.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrevan.WantToken.AppRun;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.MainActivity;
import com.obrevan.WantToken.ui.found.custome.SharePop;
import com.obrevan.WantToken.ui.home.InputFromWalletActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The task screen, sign-in, the task buttons, exchanges, candy history, exchange records. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    private static final String PHONE = "13800004444";
    private static final String ADDR = "0x52908400098527886E0F7030069857D2E4169EE7";

    @After
    public void tearDown() {
        AppRun.stop();
    }

    private static Activity openTasks(MainActivity main) {
        AppRun.tab(main, 2);
        main.findViewById(R.id.layout_task).performClick();
        return AppRun.next(main);
    }

    private static TextView menu(Activity tasks, int row) {
        // Each task row contains a view with the same tv_menu id, so the row id picks which button
        // is meant.
        return tasks.findViewById(row).findViewById(R.id.tv_menu);
    }

    private static List<String> texts(Activity a) {
        return AppRun.texts(a.getWindow().getDecorView());
    }

    /** Other people sign up with the user's invite code: 50 candy and a ledger row each. */
    private static void invitees(int n) throws Exception {
        // The invite code sent is the user's numeric server id.
        int id = AppRun.server.state().userByPhone(PHONE).id;
        for (int i = 0; i < n; i++) {
            // Four zero-padded digits make distinct eleven-digit phones: i = 0 gives 13900000000
            // and i = 9 gives 13900000009; an index of 10000 or more would give a longer number.
            String phone = String.format("1390000%04d", i);
            // Each phone first asks for a code so the server has one to return from smsCodeFor.
            post("get_sms", "{\"phone\":\"" + phone + "\"}");
            post("login", "{\"phone\":\"" + phone + "\",\"sms_code\":\"" + AppRun.server.smsCodeFor(phone) + "\",\"invite_code\":\"" + id + "\"}");
        }
    }

    private static void post(String api, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppRun.server.baseUrl() + "api/" + api).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the body to the end completes the request; for an error status getInputStream
        // throws, which fails the test.
        try (InputStream in = c.getInputStream()) {
            while (in.read() >= 0) {
            }
        }
    }

    /** Taps 兑换 on an exchange rule, types the address and confirms; returns the dialog. */
    private static Dialog confirm(Activity tasks, int rule, String addr) {
        ListView rules = tasks.findViewById(R.id.lv_exchange);
        // getChildAt counts only rows currently laid out in the list, so the chosen rule has to be
        // on screen.
        rules.getChildAt(rule).findViewById(R.id.tv_menu).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_address)).setText(addr);
        // No idle follows, so the server's answer is still pending when this returns.
        d.findViewById(R.id.tv_sure).performClick();
        return d;
    }

    /** Confirms an exchange and lets its answer come. */
    private static Dialog exchange(Activity tasks, int rule, String addr) {
        Dialog d = confirm(tasks, rule, addr);
        AppRun.idle();
        return d;
    }

    @Test
    public void theTaskScreenShowsCandyTasksRulesAndHistory() {
        Activity tasks = openTasks(AppRun.login(PHONE));
        assertEquals("100", ((TextView) tasks.findViewById(R.id.tv_candy_num)).getText().toString());
        // The joined texts serve as the failure message, so a missing label shows what the screen
        // did contain.
        assertTrue(texts(tasks).toString(), texts(tasks).containsAll(Arrays.asList(
                "每日签到", "+10WT糖果", "签到", "连续使用时长达5分钟", "待完成", "+50WT糖果(已邀请0人)", "去邀请",
                "注册Want Token", "已完成", "完成任意课程", "去学习",
                "0.5EOS币", "需要100糖果", "3USDT币", "需要500糖果", "+100WT糖果")));
    }

    @Test
    public void signingInTwiceTheSameDayIsRefusedByTheServer() {
        Activity tasks = openTasks(AppRun.login(PHONE));
        // Two taps before any idling send two sign-ins; the second is refused with the toast, and
        // candy rises only once, 100 + 10 = 110.
        menu(tasks, R.id.task_3).performClick();
        menu(tasks, R.id.task_3).performClick();
        AppRun.idle();
        assertEquals("今日已签到", ShadowToast.getTextOfLatestToast());
        assertEquals("已签到", menu(tasks, R.id.task_3).getText().toString());
        // Once signed in, the button loses its click listener as well as changing its text.
        assertFalse(menu(tasks, R.id.task_3).hasOnClickListeners());
        assertEquals("110", ((TextView) tasks.findViewById(R.id.tv_candy_num)).getText().toString());
        assertEquals(110, AppRun.server.state().userByPhone(PHONE).candy);
        ListView history = tasks.findViewById(R.id.lv_records);
        // The sign-in is the newest history row and appears at the top.
        assertEquals("每日签到", ((TextView) history.getChildAt(0).findViewById(R.id.tv_desc)).getText().toString());
    }

    private static String foundPage(MainActivity main) {
        // Tag 1 is the main screen's found tab; the class name of its first visible child fragment
        // tells which page opened, or null if none is visible.
        Fragment found = main.getSupportFragmentManager().findFragmentByTag("1");
        for (Fragment f : found.getChildFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getClass().getSimpleName();
            }
        }
        return null;
    }

    @Test
    public void theTaskButtonsLeadToSharingRefreshingInvitingImportingAndStudying() {
        MainActivity main = AppRun.login(PHONE);
        Activity tasks = openTasks(main);
        menu(tasks, R.id.task_4).performClick();
        // Task 4 leads back to the same main instance, showing the headline page.
        assertEquals(main, AppRun.next(tasks));
        assertEquals("HeadLineFragment", foundPage(main));

        tasks = openTasks(main);
        menu(tasks, R.id.task_10).performClick();
        AppRun.next(tasks);
        assertEquals("CourseFragment", foundPage(main));

        tasks = openTasks(main);
        menu(tasks, R.id.task_5).performClick();
        AppRun.next(tasks);
        // Task 5 lands on the fragment tagged 0.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("0").isVisible());

        tasks = openTasks(main);
        menu(tasks, R.id.task_7).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Task 7 opens a share popup over the task screen instead of a new activity; it is
        // dismissed before task 8 is tapped.
        assertTrue(pop instanceof SharePop && pop.isShowing());
        pop.dismiss();
        menu(tasks, R.id.task_8).performClick();
        assertTrue(AppRun.next(tasks) instanceof InputFromWalletActivity);
    }

    @Test
    public void exchangingNeedsAnAddressAndEnoughCandy() {
        Activity tasks = openTasks(AppRun.login(PHONE));
        ListView rules = tasks.findViewById(R.id.lv_exchange);
        rules.getChildAt(1).findViewById(R.id.tv_menu).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("500WT糖果兑换3USDT币", ((TextView) d.findViewById(R.id.tv_tip)).getText().toString());
        View sure = d.findViewById(R.id.tv_sure);
        // The sure button stays disabled until the address has text, and typing then clearing it
        // disables it again.
        assertFalse(sure.isEnabled());
        ((EditText) d.findViewById(R.id.et_address)).setText("0x1");
        ((EditText) d.findViewById(R.id.et_address)).setText("");
        assertFalse(sure.isEnabled());
        d.findViewById(R.id.iv_close).performClick();

        // Rule 1 needs 500 candy and the user has 100, so the server refuses and the input layout
        // stays; rule 0 needs 100, so it succeeds and leaves 0.
        d = exchange(tasks, 1, ADDR);
        assertEquals("糖果不足", ShadowToast.getTextOfLatestToast());
        assertTrue(d.findViewById(R.id.layout_input).isShown());
        d.findViewById(R.id.iv_close).performClick();

        d = exchange(tasks, 0, ADDR);
        assertTrue(d.findViewById(R.id.layout_success).isShown());
        assertEquals("0", ((TextView) tasks.findViewById(R.id.tv_candy_num)).getText().toString());
    }

    @Test
    public void anExchangeAnsweredWhileTheAppIsAwayLeavesNoLoadingOnReturn() {
        Activity tasks = openTasks(AppRun.login(PHONE));
        Dialog d = confirm(tasks, 0, ADDR);
        // Goes away and back while the answer is still pending; on return the success layout must
        // show and no fragment tagged loading may remain.
        AppRun.awayAndBack();
        assertTrue(d.findViewById(R.id.layout_success).isShown());
        assertNull(((FragmentActivity) tasks).getSupportFragmentManager().findFragmentByTag("loading"));
    }

    @Test
    public void moreCandyHistoryLoadsOnRequest() throws Exception {
        MainActivity main = AppRun.login(PHONE);
        // Ten invitees add ten ledger rows to the sign-up's one, 11 in all: the first page shows
        // 10, then the more row loads the last one and hides.
        invitees(10);
        Activity tasks = openTasks(main);
        ListView history = tasks.findViewById(R.id.lv_records);
        assertEquals(10, history.getAdapter().getCount());
        tasks.findViewById(R.id.layout_more).performClick();
        AppRun.idle();
        assertEquals(11, history.getAdapter().getCount());
        assertFalse(tasks.findViewById(R.id.layout_more).isShown());
        assertTrue(texts(tasks).containsAll(Arrays.asList("注册Want Token", "+100WT糖果")));
    }

    @Test
    public void exchangeRecordsListAPageAtATime() throws Exception {
        MainActivity main = AppRun.login(PHONE);
        // Twenty invitees add 20 × 50 = 1000 candy to the starting 100, enough for exactly 11
        // exchanges of 100.
        invitees(20);
        Activity tasks = openTasks(main);
        for (int i = 0; i < 11; i++) {
            // tv_know closes each success dialog before the next exchange is made.
            exchange(tasks, 0, ADDR).findViewById(R.id.tv_know).performClick();
        }
        tasks.findViewById(R.id.tv_right).performClick();
        Activity records = AppRun.next(tasks);
        ListView list = records.findViewById(R.id.lv_records);
        // The adapter holds one row beyond the records, so count minus 1 is the number of records:
        // a first page of 10.
        assertEquals(10, list.getAdapter().getCount() - 1);
        assertTrue(texts(records).containsAll(Arrays.asList("0.5EOS", "-100WT糖果", ADDR, "处理中")));
        // Selecting the last record row requests the next page, which brings the 11th record;
        // doing it again finds nothing more and shows 没有更多了.
        list.setSelection(list.getAdapter().getCount() - 2);
        AppRun.idle();
        assertEquals(11, list.getAdapter().getCount() - 1);
        list.setSelection(list.getAdapter().getCount() - 2);
        AppRun.idle();
        assertTrue(texts(records).contains("没有更多了"));
    }
}

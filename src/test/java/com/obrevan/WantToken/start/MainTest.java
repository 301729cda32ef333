/*
 * Robolectric tests of the main screen. One test taps the bottom tabs in turn and checks which
 * page texts show, the status bar icon mode and what AppRun.buried reports for each tab. The other
 * test presses back three times and expects the third press to call System.exit(0). Each test
 * launches its own MainActivity through AppRun, and tearDown calls AppRun.stop after every test.
 */
package com.obrevan.WantToken.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import com.obrevan.WantToken.AppRun;
import com.obrevan.WantToken.ui.MainActivity;

import java.security.Permission;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The bottom tabs and their reports, leaving with a double back press. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @After
    public void tearDown() {
        AppRun.stop();
    }

    private static List<String> screen(MainActivity main) {
        return AppRun.texts(main.getWindow().getDecorView());
    }

    /**
     * True when SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is set on the decor view, which draws the status
     * bar icons dark; the mask tests that one bit, so other visibility flags don't matter.
     */
    private static boolean darkStatusText(MainActivity main) {
        return (main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    @Test
    public void bottomTabsSwitchThePagesAndReportThem() {
        MainActivity main = AppRun.launch();
        // Empties the server's recorded events so those left by the launch itself don't carry into
        // the checks after each tap; it locks the state object, as SplashTest does when it reads
        // from it.
        synchronized (AppRun.server.state()) {
            AppRun.server.state().events.clear();
        }
        AppRun.tab(main, 1);
        assertTrue(screen(main).contains("头条"));
        assertFalse(screen(main).contains("从钱包导入资产"));
        // Tab 1 expects dark status bar icons and tab 2 expects the flag cleared; the mode on tab
        // 0 is not checked.
        assertTrue(darkStatusText(main));
        assertTrue(AppRun.buried("find"));

        AppRun.tab(main, 2);
        assertTrue(screen(main).contains("做任务领糖果"));
        assertFalse(screen(main).contains("头条"));
        assertFalse(darkStatusText(main));
        assertTrue(AppRun.buried("i"));

        AppRun.tab(main, 0);
        assertTrue(screen(main).contains("从钱包导入资产"));
        assertFalse(screen(main).contains("做任务领糖果"));
        assertTrue(AppRun.buried("homepage"));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = AppRun.launch();
        SecurityManager before = System.getSecurityManager();
        // System.exit now throws a SecurityException carrying the status instead of ending the
        // test JVM; the empty checkPermission lets every other permission check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
            // After the two AppRun.idle calls, the next press is expected to show the toast again
            // rather than exit, so the first press no longer counts toward leaving.
            AppRun.idle();
            AppRun.idle();
            ShadowToast.reset();
            main.onBackPressed();
            assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
            // This press follows the previous one with no idle in between, so it is expected to
            // exit; the exception it raises is caught below and must carry status 0.
            main.onBackPressed();
            fail("a second press within 2 s should leave");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so later tests run with the original manager even when an
            // assertion fails.
            System.setSecurityManager(before);
        }
    }
}

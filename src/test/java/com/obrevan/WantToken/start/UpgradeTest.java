/*
 * Robolectric tests of the upgrade prompt at launch. launchWithServerAt starts the server, sets
 * its latest version, launches, and requires the latest dialog to be a showing UpgradeDialog. The
 * optional case then drives the whole install: the update button downloads to 100%, an alert asks
 * for the unknown-sources permission, the settings result is fed back, and the install intent and
 * the downloaded file are checked. The forced case checks only the hidden close button, the button
 * text and the layout. main is set by launchWithServerAt and read later in the same test.
 */
package com.obrevan.WantToken.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.obrevan.WantToken.AppRun;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.Constans;
import com.obrevan.WantToken.third.upgrade.UpgradeDialog;
import com.obrevan.WantToken.ui.MainActivity;

import java.io.FileInputStream;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The upgrade dialog when the server has a newer version, the download and the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    @After
    public void tearDown() {
        AppRun.stop();
    }

    /**
     * Set by launchWithServerAt; the settings and install intents are read from this activity's
     * shadow.
     */
    private MainActivity main;

    private UpgradeDialog launchWithServerAt(int code, String name, boolean must) {
        // Serving and setting the version both come before the launch, so the launch already meets
        // the newer version.
        AppRun.serve();
        AppRun.server.state().setLatestVersion(code, name, must);
        main = AppRun.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message prints whatever dialog was found, which shows what came up when it is not an
        // UpgradeDialog.
        assertTrue(String.valueOf(dialog), dialog instanceof UpgradeDialog && dialog.isShowing());
        return (UpgradeDialog) dialog;
    }

    /** The notes and the button are drawn inside the dialog's window, with a height, no wider than the picture. */
    private static void assertNotesAndButtonOnScreen(UpgradeDialog dialog) {
        Rect picture = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is on screen, so this assert
        // also requires the picture to be visible.
        assertTrue(dialog.findViewById(R.id.iv_top_bg).getGlobalVisibleRect(picture));
        // The left and right edges come from the top picture and the height from the dialog
        // window, so notes or a button that are cut off, hidden or wider than the picture fail the
        // check.
        Rect bounds = new Rect(picture.left, 0, picture.right, dialog.getWindow().getDecorView().getHeight());
        for (int id : new int[]{R.id.tv_dialog_tip, R.id.tv_right}) {
            Rect shown = new Rect();
            assertTrue(dialog.findViewById(id).getGlobalVisibleRect(shown));
            assertTrue(shown + " in " + bounds, shown.height() > 0 && bounds.contains(shown));
        }
    }

    @Test
    public void updateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        // Version code 2 named 1.1, not forced.
        UpgradeDialog dialog = launchWithServerAt(2, "1.1", false);
        List<String> texts = AppRun.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.contains("1.1版本"));
        assertTrue(texts.contains("1.修复已知问题\n2.优化使用体验"));
        // Visible here because the upgrade is optional; aForcedUpgradeCannotBeClosed expects GONE.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_close).getVisibility());
        assertNotesAndButtonOnScreen(dialog);

        // After the tap and idle, the dialog must show the download finished at 100% along with
        // the install button.
        dialog.findViewById(R.id.tv_right).performClick();
        AppRun.idle();
        texts = AppRun.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.contains("100%"));
        assertTrue(texts.contains("安装"));

        // Installing from the app needs the unknown-sources permission: 设置, allowed, back.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(ask.getWindow().getDecorView()).contains("安装应用需要打开未知来源权限，请去设置中开启权限"));
        // The positive button must lead to the unknown-app-sources settings screen, started for a
        // result.
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // Install permission is granted on the package manager shadow before RESULT_OK is
        // delivered, so any check the app makes on that result finds installs allowed.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);

        // The installer intent must carry a content URI from the app's file provider with read
        // permission, pointing at WantToken-2.apk, whose name holds version code 2.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.takephoto.fileprovider", install.getData().getAuthority());
        assertEquals("/external/WantToken/WantToken-2.apk", install.getData().getPath());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The downloaded file is opened as a zip; its first entry, version.txt, must say WantToken
        // 1.1, tying the file to the version set above.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(Constans.BASE_PATH + "/WantToken-2.apk"))) {
            assertEquals("version.txt", zip.getNextEntry().getName());
            assertEquals("WantToken 1.1", new Scanner(zip, "UTF-8").nextLine());
        }
    }

    @Test
    public void aForcedUpgradeCannotBeClosed() {
        // Version code 3 named 2.0, forced.
        UpgradeDialog dialog = launchWithServerAt(3, "2.0", true);
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_close).getVisibility());
        assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains("立即更新"));
        assertNotesAndButtonOnScreen(dialog);
    }

    @Test
    public void theSameVersionShowsNoDialog() {
        // No version is set on the server here, so whatever dialog shows last must not be an
        // UpgradeDialog.
        AppRun.launch();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
    }
}

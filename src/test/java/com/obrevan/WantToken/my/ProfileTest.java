/*
 * Covers the profile screen reached from the third tab after a login: its text, an avatar taken
 * from the album or the camera and then cropped, nickname editing and logout. Each avatar test
 * plays the outside apps itself: it takes the intent the screen started for a result, writes the
 * file that app would write and sends back a result. The cropped PNG's bytes are then compared
 * with what the test server stores at the user's portrait URL, and its colour with the centre
 * pixel of the shown image. Setup points ChangeHeadPop's static cache directory and FileProvider's
 * cached path roots at this test's storage before anything runs.
 */
package com.obrevan.WantToken.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrevan.WantToken.AppRun;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.MainActivity;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.my.custome.ChangeHeadPop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import backend.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The profile, changing the avatar (album and camera), the nickname, logging out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    private static final String PHONE = "13800002222";

    /** A device whose storage stays put: the app's and FileProvider's static paths follow this test's. */
    @Before
    public void storage() throws Exception {
        AppRun.serve();
        // Marks external storage as mounted, so code that checks the storage state before using it
        // goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // CACHE_DIR is static and would otherwise keep a directory from an earlier test's
        // environment; here it becomes the help folder of this test's external storage.
        ChangeHeadPop.CACHE_DIR = Environment.getExternalStorageDirectory() + "/help/";
        // FileProvider keeps a private static map of path strategies per authority; clearing it
        // makes the next uri lookup rebuild its roots from the current storage directory instead
        // of reusing one cached by an earlier test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    /**
     * Logs in as PHONE, then the head row on tab 2 opens the profile.
     */
    private Activity openProfile() {
        MainActivity main = AppRun.login(PHONE);
        AppRun.tab(main, 2);
        main.findViewById(R.id.layout_head).performClick();
        return AppRun.next(main);
    }

    private static void tapInPopup(int id) {
        // Taps the entry with this id inside the most recently shown popup, then lets the
        // resulting work run.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(id).performClick();
        AppRun.idle();
    }

    private static byte[] png(int color) {
        // A 300 by 300 square of one colour, saved as PNG; PNG is lossless and ignores the quality
        // argument, so decoding it gives back the exact colour that is checked later.
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until read returns -1, then closes the stream itself, so callers hand over a
        // stream they no longer need.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The system crop: takes the photo's content uri, writes the square to EXTRA_OUTPUT. */
    private static byte[] crop(Activity profile, int color) throws Exception {
        // The crop must be the next activity started for a result after the photo came back, and
        // its action names the system crop.
        IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        byte[] square = png(color);
        // Writes the square to the path of the output uri the app chose, as the crop app would,
        // because the OK result sent back carries no data and the app reads that file instead.
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = new FileOutputStream(out.getPath())) {
            o.write(square);
        }
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);
        AppRun.idle();
        AppRun.idle();
        return square;
    }

    /** The avatar the server keeps is the cropped file, and the profile shows it. */
    private static void assertAvatar(Activity profile, byte[] square, int color) throws Exception {
        User u = AppRun.server.state().userByPhone(PHONE);
        // Downloads the stored portrait from its URL and requires it to match the cropped file
        // byte for byte, so any re-encoding before upload fails the test.
        assertArrayEquals(square, read(new URL(u.portrait).openStream()));
        ImageView head = profile.findViewById(R.id.iv_head);
        Bitmap shown = ((BitmapDrawable) head.getDrawable()).getBitmap();
        // Samples only the centre pixel of the shown bitmap; the square is a single colour, so
        // scaling keeps that value there.
        assertEquals(color, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void theProfileShowsTheUsersNicknameAndPhone() {
        Activity profile = openProfile();
        // Gathers every text in the window; the nickname ends with PHONE's last four digits, so
        // 13800002222 gives WT用户2222.
        assertTrue(AppRun.texts(profile.getWindow().getDecorView()).containsAll(
                Arrays.asList("个人资料", "WT用户2222", PHONE)));
    }

    @Test
    public void anAlbumPhotoIsCroppedUploadedAndShown() throws Exception {
        Activity profile = openProfile();
        profile.findViewById(R.id.layout_head).performClick();
        tapInPopup(R.id.tv_local);
        IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A photo the media store has no row for is refused, and the album can be opened again.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999")));
        assertEquals("图片获取失败", ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.layout_head).performClick();
        tapInPopup(R.id.tv_local);
        pick = shadowOf(profile).getNextStartedActivityForResult();
        // The gallery hands back the media store's uri of a photo on the device.
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.png");
        v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
        // Inserting the row makes the shadow media store assign a file path; reading its DATA
        // column back tells the test where the app will look for the photo.
        Uri picked = profile.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        File photo;
        try (Cursor c = profile.getContentResolver().query(picked, null, null, null, null)) {
            c.moveToFirst();
            photo = new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
        }
        // The folder for that path may not exist yet, so it is created before the blue PNG is
        // written.
        photo.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(photo)) {
            o.write(png(Color.BLUE));
        }
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The crop writes red over the picked blue photo, so a red avatar proves the upload used
        // the crop output and not the original file.
        byte[] square = crop(profile, Color.RED);
        assertAvatar(profile, square, Color.RED);
    }

    @Test
    public void aCameraPhotoIsCroppedUploadedAndShown() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity profile = openProfile();
        profile.findViewById(R.id.layout_head).performClick();
        tapInPopup(R.id.tv_camera);
        IntentForResult shot = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera writes the photo to the file behind the uri it was given (help/<ms>.jpg).
        Uri target = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The uri's last path segment is the file name under CACHE_DIR, so the green photo lands
        // where the app expects the camera's output.
        try (OutputStream o = new FileOutputStream(new File(ChangeHeadPop.CACHE_DIR, target.getLastPathSegment()))) {
            o.write(png(Color.GREEN));
        }
        shadowOf(profile).receiveResult(shot.intent, Activity.RESULT_OK, null);

        // Yellow differs from the green capture for the same reason: only the cropped file may
        // reach the server.
        byte[] square = crop(profile, Color.YELLOW);
        assertAvatar(profile, square, Color.YELLOW);
        // Back from the nickname screen, the profile still shows the new avatar.
        profile.findViewById(R.id.layout_nick).performClick();
        AppRun.next(profile);
        // Coming back must resume the same profile instance, and its avatar must still be the
        // yellow upload.
        assertEquals(profile, AppRun.back());
        assertAvatar(profile, square, Color.YELLOW);
    }

    @Test
    public void aNewNicknameIsSavedAndShownOnReturnAndAnEmptyOneIsRefused() {
        Activity profile = openProfile();
        profile.findViewById(R.id.layout_nick).performClick();
        Activity nick = AppRun.next(profile);
        EditText field = nick.findViewById(R.id.et_nick);
        assertEquals("WT用户2222", field.getText().toString());
        // A name of only spaces counts as empty: saving is refused with a toast and the nickname
        // screen stays open.
        field.setText("  ");
        nick.findViewById(R.id.tv_right).performClick();
        AppRun.idle();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());

        field.setText("小明");
        nick.findViewById(R.id.tv_right).performClick();
        AppRun.idle();
        // After a successful save, the new name must show both on the server and in the profile's
        // own text view once back.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(profile, AppRun.back());
        assertEquals("小明", ((TextView) profile.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("小明", AppRun.server.state().userByPhone(PHONE).nick);
    }

    @Test
    public void loggingOutEndsTheSessionAndShowsTheLoginEntry() {
        Activity profile = openProfile();
        profile.findViewById(R.id.tv_login_out).performClick();
        tapInPopup(R.id.tv_login_out);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog's message is read from the platform's android.R.id.message view.
        assertEquals("您确定要退出登录吗？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        MainActivity main = (MainActivity) AppRun.next(profile);
        assertFalse(WTApplication.getApp().isLogin());
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.tv_nick)).getText().toString());
        // Logout must also report a quit funnel event to the server.
        assertTrue(AppRun.server.state().events.stream().anyMatch(e -> "quit".equals(e.get("funnel_type").getAsString())));
    }
}

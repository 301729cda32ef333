/*
 * Imports a wallet from a picture. A PNG is written to the app's files and listed through the
 * Photos provider, which is registered under the media store's authority. It is then picked on the
 * photo picker reached from the scan screen, previewed and decoded. The scan screen either moves
 * on to the progress screen or shows its error layout, and scanFromAlbum waits up to five queue
 * runs for the first outcome. NATIVE graphics mode gives bitmaps real pixels, so the QR code can
 * be encoded, saved and decoded within the test.
 */
package com.obrevan.WantToken.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.obrevan.WantToken.AppRun;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The scan screen from the import screen, its album, the photo picker and preview; the
 * picture is decoded for real (the camera is a device, so a run goes through the album).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    @After
    public void tearDown() {
        AppRun.stop();
    }

    /** Stands in for the device's media store: the pictures inserted, newest first. */
    public static class Photos extends ContentProvider {
        /**
         * Holds the inserted paths, with index 0 being the last one inserted.
         */
        private final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                rows.addRow(new Object[]{path});
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts at the front, so the picture added last becomes the first row, the one
            // scanFromAlbum taps.
            paths.add(0, values.getAsString(MediaStore.Images.Media.DATA));
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Saves the picture as a PNG file and adds it to the device's photos. */
    private static void album(Bitmap picture) throws Exception {
        // The picture goes in the app's external files directory, and that file's path is what the
        // provider stores.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers Photos under the media store authority, so the insert below and later media
        // queries reach it.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** From the empty tab: import screen, its scan icon, "相册", the first photo, "完成". */
    private static Activity scanFromAlbum(String phone) {
        MainActivity main = AppRun.login(phone);
        AppRun.tab(main, 0);
        main.findViewById(R.id.layout_input_from_wallet).performClick();
        Activity in = AppRun.next(main);
        in.findViewById(R.id.title_bar).findViewById(R.id.iv_right).performClick();
        Activity scan = AppRun.next(in);
        scan.findViewById(R.id.title_bar).findViewById(R.id.tv_right).performClick();
        Activity pick = AppRun.next(scan);
        RecyclerView photos = pick.findViewById(R.id.rv_photo_picker_content);
        // Position 0 is the newest picture, the one album just added.
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_item_photo_picker_photo).performClick();
        Activity preview = AppRun.next(pick);
        preview.findViewById(R.id.title_bar).findViewById(R.id.tv_right).performClick();
        AppRun.finished();
        // The scan screen starts the next screen only after the picture is decoded, so the queue
        // runs up to five times; for a picture without a code nothing starts and the loop simply
        // ends.
        for (int i = 0; i < 5 && shadowOf(scan).peekNextStartedActivity() == null; i++) {
            AppRun.idle();
        }
        return scan;
    }

    @Test
    public void aQrCodeFromTheAlbumImportsItsWallet() throws Exception {
        // A 400-pixel QR code of the ETH address imports the same wallet as typing it, with the
        // same 60,560 total.
        album(QRCodeEncoder.syncEncodeQRCode(Assets.ETH, 400));
        MainActivity main = Assets.untilMain(AppRun.next(scanFromAlbum("13800007001")));
        assertNotNull(Assets.row(main.findViewById(R.id.lv_home), "ETH钱包"));
        assertEquals("60,560", Assets.text(main, R.id.tv_money));
    }

    @Test
    public void aPictureWithoutACodeShowsTheErrorUntilTapped() throws Exception {
        // An all-white 300 by 300 picture holds no code, so the scan screen shows its error
        // layout, which a tap then hides.
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        album(blank);
        Activity scan = scanFromAlbum("13800007002");
        View error = scan.findViewById(R.id.layout_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
    }
}

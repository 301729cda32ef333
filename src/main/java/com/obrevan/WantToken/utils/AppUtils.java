/*
 * Bundles stateless helpers for formatting, screen metrics, package info and small system calls
 * behind one lazily created instance. The display currency is the only state, and it lives in
 * ACache under coin_type rather than in this object. The currency methods map between the stored
 * digit, the names CNY and USD, and the symbols, treating anything unrecognised as 0 (CNY).
 * getScrollViewBitmap and savePicToLocal pair up: the first renders a scroll view's full content
 * into a bitmap, and the second writes a bitmap to the public Pictures folder.
 */
package com.obrevan.WantToken.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import com.obrevan.WantToken.ui.WTApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * App-wide helpers: number formatting, the display currency, screen sizes and small system calls.
 */
public class AppUtils {
    /**
     * ACache key of the display currency: "0" CNY, "1" USD.
     */
    private static final String KEY_COIN_TYPE = "coin_type";
    /**
     * Manifest meta-data that names the channel the app was shipped through.
     */
    private static final String KEY_CHANNEL = "CHANNEL";

    private static AppUtils instance;

    private AppUtils() {
    }

    /**
     * Lazily creates the single instance under the class lock; the class has no instance fields,
     * so every caller shares one stateless object.
     */
    public static synchronized AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    /**
     * DecimalFormat with the given pattern; null counts as 0.
     */
    public String formatBigDicmal(BigDecimal value, String pattern) {
        // A new DecimalFormat is built on each call, so no format object is shared between
        // threads; it rounds half-even, so pattern "0.00" turns 1.005 into "1.00", and null into
        // "0.00".
        return new DecimalFormat(pattern).format(value == null ? BigDecimal.ZERO : value);
    }

    /**
     * The currency amounts are shown in: 0 CNY, 1 USD.
     */
    public int getCoinType() {
        // Reads the file again on every call, using the application object so no Context has to be
        // passed in; an unwritten key gives null and so 0.
        String type = ACache.get(WTApplication.getApp()).getAsString(KEY_COIN_TYPE);
        return "1".equals(type) ? 1 : 0;
    }

    public void setCoinType(int type) {
        // Stores the digit as text; any value other than 1, for example 2, reads back through
        // getCoinType as 0.
        ACache.get(WTApplication.getApp()).put(KEY_COIN_TYPE, String.valueOf(type));
    }

    /**
     * "USD" is 1, anything else ("CNY") 0.
     */
    public int getCoinType(String name) {
        return "USD".equals(name) ? 1 : 0;
    }

    public String getCoinTypeName(int type) {
        // Any nonzero type, not only 1, is named USD, while getCoinType(String) maps only the
        // exact text USD to 1.
        return type == 0 ? "CNY" : "USD";
    }

    public String getCoinSymbol() {
        return getCoinSymbol(getCoinType());
    }

    public String getCoinSymbol(int type) {
        return type == 0 ? "¥" : "$";
    }

    public int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: at density 2.0, 10.3 dp is 20.6 and becomes 21.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getStatusHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The channel from the manifest's "CHANNEL" meta-data, "" when there is none.
     */
    public String getAppMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; toString turns a numeric channel
            // value into its decimal text.
            Object value = info.metaData == null ? null : info.metaData.get(KEY_CHANNEL);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Dims the activity behind a popup (alpha 0.5) and restores it (1.0).
     */
    public void changeBg(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The changed alpha only takes effect once the attributes are set back on the window.
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public void hideSoft(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void copyToClip(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public void openWechatApi(Context context) {
        // openWXApp returns false when the app could not be opened, and only then does the toast
        // appear.
        if (!WTApplication.getApp().iwxapi.openWXApp()) {
            ToastUtils.showToast("请先安装微信");
        }
    }

    /**
     * Draws the whole content of the scroll view, also the part scrolled out of sight.
     */
    public Bitmap getScrollViewBitmap(ScrollView scrollView) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            // The bitmap height is the sum of the children's heights, not the scroll view's own
            // height, which is how the scrolled-off part gets included; the view must already be
            // laid out, because createBitmap rejects a zero width or height.
            height += scrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White fill so pixels that no child paints are not left transparent.
        canvas.drawColor(Color.WHITE);
        int top = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            View child = scrollView.getChildAt(i);
            canvas.save();
            // Each child is shifted down by the total height of the children before it, and
            // save/restore stop the shifts from adding up.
            canvas.translate(0, top);
            child.draw(canvas);
            canvas.restore();
            top += child.getHeight();
        }
        return bitmap;
    }

    /**
     * Saves the picture as a JPEG in the public Pictures/WantToken folder and tells the gallery.
     * Returns its path, or "" when it could not be written.
     */
    public String savePicToLocal(Context context, Bitmap bitmap, String fileName) {
        // Uses the shared public Pictures directory; mkdirs leaves an existing folder as it is.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WantToken");
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return "";
        }
        // The media scanner broadcast lets gallery apps find the new file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getAbsolutePath();
    }
}

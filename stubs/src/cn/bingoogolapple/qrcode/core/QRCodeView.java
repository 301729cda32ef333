/*
 * Stand-in for QRCodeView of bingoogolapple's BGAQRCode library (1.2.x API). Decoding a picture
 * file is real (the subclass hands the bitmap to its decoder). The camera preview is a device:
 * startCamera, stopCamera, showScanRect and startSpot are plain no-ops here, so no live scan ever
 * reports.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {
    /** Pictures are scaled down until their longer side is at most this many pixels. */
    private static final int MAX_DECODE_SIDE = 1280;

    protected Delegate mDelegate;
    private AsyncTask<String, Void, String> mDecodeTask;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** No-op: there is no camera in this stand-in. */
    public void startCamera() {
    }

    /** No-op: there is no camera in this stand-in. */
    public void stopCamera() {
    }

    /** No-op: there is no camera preview to draw the scan frame over. */
    public void showScanRect() {
    }

    /** No-op: there are no camera frames to spot codes in. */
    public void startSpot() {
    }

    /**
     * Cancels a picture decode still running, so that it reports nothing.
     */
    public void onDestroy() {
        if (mDecodeTask != null) {
            mDecodeTask.cancel(true);
            mDecodeTask = null;
        }
    }

    /**
     * Decodes the QR code in a picture file off the main thread and reports the text (null when
     * none is found or there is no file) to the delegate on the main thread.
     */
    public void decodeQRCode(String picturePath) {
        mDecodeTask = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... paths) {
                Bitmap bitmap = loadBitmap(paths[0]);
                return bitmap == null ? null : processBitmapData(bitmap);
            }

            @Override
            protected void onPostExecute(String result) {
                mDecodeTask = null;
                if (mDelegate != null) {
                    mDelegate.onScanQRCodeSuccess(result);
                }
            }
        }.execute(picturePath);
    }

    private static Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns the text of the QR code in the bitmap, or null. Runs off the main thread.
     */
    protected abstract String processBitmapData(Bitmap bitmap);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}

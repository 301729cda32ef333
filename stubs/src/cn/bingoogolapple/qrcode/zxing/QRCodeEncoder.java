/*
 * Stand-in for QRCodeEncoder of bingoogolapple's BGAQRCode library (1.2.x API): the encoding is
 * done by ZXing core's QRCodeWriter.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeEncoder {
    /** Side in pixels used when the caller has no size yet (a view not laid out). */
    private static final int DEFAULT_SIZE = 400;

    private QRCodeEncoder() {
    }

    /**
     * Encodes content as a black-on-white QR code bitmap of size x size pixels, or null on failure.
     */
    public static Bitmap syncEncodeQRCode(String content, int size) {
        if (size <= 0) {
            size = DEFAULT_SIZE;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            // WriterException, or IllegalArgumentException for empty content
            return null;
        }
    }
}

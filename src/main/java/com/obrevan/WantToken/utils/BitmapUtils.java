package com.obrevan.WantToken.utils;

import android.graphics.Bitmap;

import com.obrevan.WantToken.network.Constans;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Writes the bitmap as a PNG into Constans.BASE_PATH, replacing a file of the same name, so the
     * share apps can read it. Returns its path, or null when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, String fileName) {
        File dir = new File(Constans.BASE_PATH);
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}

package com.obrevan.WantToken.network;

import android.os.Environment;

public class Constans {
    /**
     * The app's folder on external storage (downloaded apk, splash video, shared images), with no
     * trailing slash.
     */
    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WantToken";

    /**
     * Server address, ending with "/". Not final: tests point it at their own server, and
     * RetrofitUtil rebuilds its client when it changes.
     */
    public static String BASE_URL = "http://127.0.0.1:8360/";
}

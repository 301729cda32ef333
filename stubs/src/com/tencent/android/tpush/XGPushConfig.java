// Stand-in for the XG (Tencent) push SDK's com.tencent.android.tpush.XGPushConfig.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Push settings. The device token is a UUID made once and kept in the app's SharedPreferences,
 * so it stays the same for the life of the install.
 */
public class XGPushConfig {
    private static final String PREFS = "tpush_config";
    private static final String KEY_TOKEN = "token";

    static boolean debug;

    public static void enableDebug(Context context, boolean debug) {
        XGPushConfig.debug = debug;
    }

    public static synchronized String getToken(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = sp.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}

// Stand-in for the XG (Tencent) push SDK's com.tencent.android.tpush.XGPushManager.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Push entry points. There is no push service here: registering hands back the local device
 * token, and a notification click is whatever the launching intent carries.
 */
public class XGPushManager {
    /** Intent extra with a clicked notification's custom content (a JSON string). */
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    public static void registerPush(Context context, XGIOperateCallback callback) {
        String token = XGPushConfig.getToken(context);
        if (XGPushConfig.debug) {
            Log.d("XGPush", "register token " + token);
        }
        callback.onSuccess(token, 0);
    }

    /**
     * Returns the click result when the activity was launched from a notification, that is when
     * its intent has the custom content extra; otherwise null.
     */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra(EXTRA_CUSTOM_CONTENT)) {
            return null;
        }
        return new XGPushClickedResult(intent.getStringExtra(XGPushBaseReceiver.EXTRA_TITLE),
                intent.getStringExtra(XGPushBaseReceiver.EXTRA_CONTENT),
                intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
    }
}

// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (share part only).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands a share to the QQ app and reads the answer it sends back.
 * The share starts an intent to package QQ_PACKAGE carrying the caller's bundle as extras, for
 * result REQUEST_QQ_SHARE. The answer's EXTRA_RESULT is RESULT_COMPLETE (onComplete gets the
 * answer's extras), RESULT_CANCEL, or RESULT_ERROR with EXTRA_ERROR_CODE, EXTRA_ERROR_MSG and
 * EXTRA_ERROR_DETAIL. A RESULT_CANCELED answer without EXTRA_RESULT is a cancel; anything else
 * is an error, never a success.
 */
public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String EXTRA_RESULT = "result";
    public static final String RESULT_COMPLETE = "complete";
    public static final String RESULT_CANCEL = "cancel";
    public static final String RESULT_ERROR = "error";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR_MSG = "error_msg";
    public static final String EXTRA_ERROR_DETAIL = "error_detail";

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent().setPackage(QQ_PACKAGE).putExtras(params);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onError(new UiError(-1, "未安装QQ", QQ_PACKAGE));
            return;
        }
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }

    /**
     * Reports the answer to a share started here. Returns false for any other request.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        report(resultCode == Activity.RESULT_CANCELED, data, listener);
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        report(data == null, data, listener);
    }

    private static void report(boolean canceled, Intent data, IUiListener listener) {
        String result = data == null ? null : data.getStringExtra(EXTRA_RESULT);
        if (RESULT_COMPLETE.equals(result)) {
            listener.onComplete(data.getExtras());
        } else if (RESULT_CANCEL.equals(result) || (result == null && canceled)) {
            listener.onCancel();
        } else if (RESULT_ERROR.equals(result)) {
            listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, -1),
                    data.getStringExtra(EXTRA_ERROR_MSG), data.getStringExtra(EXTRA_ERROR_DETAIL)));
        } else {
            listener.onError(new UiError(-1, "分享结果无法识别", String.valueOf(result)));
        }
    }
}

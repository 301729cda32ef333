// Stand-in for the XG (Tencent) push SDK's com.tencent.android.tpush.XGPushBaseReceiver.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push broadcasts and hands each to its callback.
 * ACTION_PUSH_MESSAGE: EXTRA_TYPE "text", "show" or "click", with EXTRA_TITLE, EXTRA_CONTENT and
 * EXTRA_CUSTOM_CONTENT. ACTION_FEEDBACK: EXTRA_TYPE "register", "unregister", "settag" or
 * "deltag", with the int EXTRA_CODE and, for the tag results, EXTRA_TAG.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = XGPushManager.EXTRA_CUSTOM_CONTENT;
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_TAG = "tag";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_SHOW = "show";
    public static final String TYPE_CLICK = "click";
    public static final String TYPE_REGISTER = "register";
    public static final String TYPE_UNREGISTER = "unregister";
    public static final String TYPE_SET_TAG = "settag";
    public static final String TYPE_DELETE_TAG = "deltag";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (type == null) {
            return;
        }
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            String title = intent.getStringExtra(EXTRA_TITLE);
            String content = intent.getStringExtra(EXTRA_CONTENT);
            String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
            switch (type) {
                case TYPE_TEXT:
                    onTextMessage(context, new XGPushTextMessage(title, content, custom));
                    break;
                case TYPE_SHOW:
                    onNotifactionShowedResult(context, new XGPushShowedResult(title, content, custom));
                    break;
                case TYPE_CLICK:
                    onNotifactionClickedResult(context, new XGPushClickedResult(title, content, custom));
                    break;
            }
        } else if (ACTION_FEEDBACK.equals(intent.getAction())) {
            int code = intent.getIntExtra(EXTRA_CODE, 0);
            String tag = intent.getStringExtra(EXTRA_TAG);
            switch (type) {
                case TYPE_REGISTER:
                    // The registration result is built empty, with nothing taken from the intent.
                    // In the XG SDK, XGPushRegisterResult carries the registered token, so code
                    // that reads the token from it gets nothing useful from this stub.
                    onRegisterResult(context, code, new XGPushRegisterResult());
                    break;
                case TYPE_UNREGISTER:
                    onUnregisterResult(context, code);
                    break;
                case TYPE_SET_TAG:
                    onSetTagResult(context, code, tag);
                    break;
                case TYPE_DELETE_TAG:
                    onDeleteTagResult(context, code, tag);
                    break;
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}

/*
 * Receives callbacks from the push SDK; all but one only log under a single tag. When a
 * notification is shown, its custom content is parsed as JSON, and if its act field is 1, an
 * update_num broadcast is sent through the local broadcast manager, so only in-process receivers
 * registered for that action see it.
 */
package com.obrevan.WantToken.ui.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends XGPushBaseReceiver {
    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {
        Log.d("onRegisterResult", "onRegisterResult");
    }

    @Override
    public void onUnregisterResult(Context context, int i) {
        Log.d("onRegisterResult", "onUnregisterResult");
    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {
        Log.d("onRegisterResult", "onSetTagResult");
    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {
        Log.d("onRegisterResult", "onDeleteTagResult");
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        Log.d("onRegisterResult", "onTextMessage");
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        Log.d("onRegisterResult", "onNotifactionClickedResult");
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        Log.d("onRegisterResult", "onNotifactionShowedResult");
        // Parsing fails with JSONException when the content is not a JSON object or has no act
        // field convertible to an int; the stack trace is printed and no broadcast goes out. Any
        // other act value, for example 2, is ignored.
        String json = xgPushShowedResult.getCustomContent();

        try {
            JSONObject jsonObject = new JSONObject(json);
            int act = jsonObject.getInt("act");
            if (act == 1) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_num"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

// Stand-in for the XG (Tencent) push SDK's com.tencent.android.tpush.XGIOperateCallback.
package com.tencent.android.tpush;

/**
 * Result of a push operation such as registration.
 */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}

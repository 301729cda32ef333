// Stand-in for the XG (Tencent) push SDK's com.tencent.android.tpush.XGPushRegisterResult.
package com.tencent.android.tpush;

/**
 * Result of a registration, passed to XGPushBaseReceiver.onRegisterResult.
 */
public class XGPushRegisterResult {
}

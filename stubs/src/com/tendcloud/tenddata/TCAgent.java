// Stand-in for TalkingData analytics' com.tendcloud.tenddata.TCAgent: it records nothing and
// only logs when LOG_ON is set.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
    public static boolean LOG_ON = true;

    public static void init(Context context, String appId, String channelId) {
        if (LOG_ON) {
            Log.d("TCAgent", "init " + appId + " channel " + channelId);
        }
    }

    public static void setReportUncaughtExceptions(boolean report) {
        if (LOG_ON) {
            Log.d("TCAgent", "report uncaught exceptions " + report);
        }
    }
}

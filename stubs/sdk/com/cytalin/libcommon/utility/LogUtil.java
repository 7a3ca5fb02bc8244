// Stand-in for the cytalin liveness SDK's LogUtil (com.cytalin.libcommon.utility), not served: logs to logcat.
package com.cytalin.libcommon.utility;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}

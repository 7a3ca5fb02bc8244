// Stand-in for the ReYun tracking SDK's Logger (com.reyun.common), not served. Logs to logcat while
// TrackingIOConst.DEBUG is on.
package com.reyun.common;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        if (TrackingIOConst.DEBUG) {
            Log.d(tag, msg);
        }
    }
}

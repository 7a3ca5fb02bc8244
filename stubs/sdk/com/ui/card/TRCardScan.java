// Stand-in for the TR OCR SDK's TRCardScan (com.ui.card), not served; ScanHelper and ViewfinderView1
// beside it are the app's own. debugLog/writeLog: the scan debug log (to logcat here); n: the result
// code the capture screen returns when it read no card.
package com.ui.card;

import android.util.Log;

public class TRCardScan {
    public static boolean debugLog = false;
    public static int n = 5012;

    public static void writeLog(String text) {
        Log.d("TRCardScan", text);
    }
}

// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), which is not served.
// Analytics is an outside service: every call the app makes is accepted and does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /** Obfuscated switch the app sets at start-up (EvsaNiaApplication.initAnalytics). */
    public static void a(boolean enabled) {
    }

    /** Obfuscated switch the app sets at start-up (EvsaNiaApplication.initAnalytics). */
    public static void b(boolean enabled) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}

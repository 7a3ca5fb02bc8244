// Stand-in for the ReYun TrackingIO SDK (com.reyun.sdk), not served. Install/registration tracking is
// an outside service: the calls are accepted and only logged through com.reyun.common.Logger.
// a(String) / b(String) / b() / a(String, HashMap) are the obfuscated names the app calls
// (register, login, exit, custom event).
package com.reyun.sdk;

import android.content.Context;

import com.reyun.common.Logger;

import java.util.HashMap;

public class TrackingIO {
    public static void initWithKeyAndChannelId(Context context, String key, String channel) {
        Logger.d("TrackingIO", "init appKey=" + key + " channel=" + channel);
    }

    /** Registration of an account. */
    public static void a(String accountId) {
        Logger.d("TrackingIO", "register " + accountId);
    }

    /** Login of an account. */
    public static void b(String accountId) {
        Logger.d("TrackingIO", "login " + accountId);
    }

    /** App exit. */
    public static void b() {
        Logger.d("TrackingIO", "exit");
    }

    /** Custom event with its parameters. */
    public static void a(String event, HashMap<String, Object> params) {
        Logger.d("TrackingIO", "event " + event + " " + params);
    }
}

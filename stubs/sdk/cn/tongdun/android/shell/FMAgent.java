// Stand-in for the Tongdun device-fingerprint SDK's FMAgent (cn.tongdun.android.shell), not served.
// The vendor's service is outside: this stand-in builds the "black box" token the app sends with
// login and register from the device's own identifiers (Android id, build fields), Base64-encoded.
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import cn.tongdun.android.shell.exception.FMException;

public class FMAgent {
    private static String env;

    public static void init(Context context, String environment) throws FMException {
        env = environment;
    }

    /** Returns the device token (black box) sent with login and register requests. */
    public static String onEvent(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String raw = String.valueOf(androidId) + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT
                + "|" + context.getPackageName() + "|" + env;
        return Base64.encodeToString(raw.getBytes(), Base64.NO_WRAP);
    }
}

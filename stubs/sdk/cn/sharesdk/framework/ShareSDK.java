// Stand-in for ShareSDK's ShareSDK entry class (cn.sharesdk.framework), not served. Sharing is an
// outside service; this only knows the platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}

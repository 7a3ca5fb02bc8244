// Stand-in for the obfuscated com.a.a.a the app calls, which is the shrunk SystemBarTintManager.
// It hands on to the served com.readystatesoftware.systembartint.SystemBarTintManager:
// a(boolean) = setStatusBarTintEnabled, b(boolean) = setNavigationBarTintEnabled, a(int) = setTintColor.
package com.a.a;

import android.app.Activity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class a {
    private final SystemBarTintManager manager;

    public a(Activity activity) {
        manager = new SystemBarTintManager(activity);
    }

    public void a(boolean enabled) {
        manager.setStatusBarTintEnabled(enabled);
    }

    public void b(boolean enabled) {
        manager.setNavigationBarTintEnabled(enabled);
    }

    public void a(int color) {
        manager.setTintColor(color);
    }
}

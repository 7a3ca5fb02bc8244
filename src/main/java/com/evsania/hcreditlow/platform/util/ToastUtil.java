/*
 * Shows short toasts through one cached static Toast, made from the application context on first
 * use and re-texted afterwards; resetToast clears it so the next call builds a new one.
 */
package com.evsania.hcreditlow.platform.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast = null;
    public static void resetToast() {
        toast = null;
    }

    public static void showToast(Context act, String msg) {
        if (null == msg) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(act.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        // Gravity is set on every call because showToastAt may have left a different one; the
        // toast sits 160 px above the bottom.
        toast.setGravity(Gravity.BOTTOM, 0, 160);
        toast.show();
    }

    public static void showToastAt(Context act, String msg, int gravity) {
        if (null == msg) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(act.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}

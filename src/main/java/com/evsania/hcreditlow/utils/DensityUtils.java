package com.evsania.hcreditlow.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.evsania.hcreditlow.config.AppConstants;
import com.evsania.hcreditlow.platform.util.NetworkUtils;

/**
 * 屏幕密度换算与设备标识。
 */
public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static float getDensity(Activity activity) {
        return activity.getResources().getDisplayMetrics().density;
    }

    /**
     * 读取屏幕宽高和密度，记入 AppConstants，返回密度。
     */
    public static float getScreenDensity(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        AppConstants.screenWidth = dm.widthPixels;
        AppConstants.screenHeight = dm.heightPixels;
        AppConstants.density = dm.density;
        return dm.density;
    }

    public static String getImei(Context context) {
        return NetworkUtils.getImei(context);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressWarnings("deprecation")
    public static String getMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null || wm.getConnectionInfo() == null ? null : wm.getConnectionInfo().getMacAddress();
    }
}

package com.evsania.statissdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.evsania.hcreditlow.utils.BuildPropReader;

import java.io.IOException;

/**
 * 设备信息
 */
public class DeviceUtils {

    @SuppressWarnings({"MissingPermission", "HardwareIds"})
    public static String getMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 手机系统（ROM）名称与版本：MIUI、EMUI，其余为系统版本显示号
     */
    public static String getMobileSystem() {
        try {
            BuildPropReader reader = BuildPropReader.getInstance();
            String miui = reader.getProperty("ro.miui.ui.version.name", null);
            if (miui != null) {
                return "MIUI " + miui;
            }
            String emui = reader.getProperty("ro.build.version.emui", null);
            if (emui != null) {
                return emui;
            }
        } catch (IOException e) {
            // build.prop 不可读时用系统版本显示号
        }
        return Build.DISPLAY;
    }
}

package com.evsania.hcreditlow.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evsania.hcreditlow.api.device.data.ApiRequestParams;

/**
 * 采集设备信息（初始化、补充资料时上报）
 */
public class DeviceInfoCollector {

    private final Context context;

    public DeviceInfoCollector(Context context) {
        this.context = context;
    }

    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public ApiRequestParams collectDeviceInfo() {
        ApiRequestParams params = new ApiRequestParams();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            params.imsi = tm == null ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            params.imsi = null;
        }
        params.serialNumber = Build.SERIAL;
        params.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi == null ? null : wifi.getConnectionInfo();
        params.mac = wifiInfo == null ? null : wifiInfo.getMacAddress();
        params.brand = Build.BRAND;
        params.version = Build.VERSION.RELEASE;
        params.model = Build.MODEL;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            params.memory = String.valueOf(memoryInfo.totalMem);
        }
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        params.totalSpace = String.valueOf(statFs.getTotalBytes());
        params.availableSpace = String.valueOf(statFs.getAvailableBytes());
        return params;
    }
}

package com.evsania.hcreditlow.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.evsania.hcreditlow.service.DeviceService;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限
 */
public class PermissionHelper {

    /**
     * 已全部授权返回 true；否则申请未授权的权限（结果回到 onRequestPermissionsResult）并返回 false
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        return false;
    }

    /**
     * 被拒绝且勾选了“不再询问”（系统不再弹框），只能去设置页开启
     */
    public static boolean isPermanentlyDenied(Activity activity, String permission) {
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * 启动设备服务：1 短信，3 联系人，5 定位，7 设备信息，8 GPS，9 电量
     */
    public static void startDeviceService(Context context, int doType) {
        Intent intent = new Intent(context, DeviceService.class);
        intent.setAction("com.evsania.hcreditlow.action.device.SERVICE_TYPE");
        intent.putExtra("do_type", doType);
        context.startService(intent);
    }
}

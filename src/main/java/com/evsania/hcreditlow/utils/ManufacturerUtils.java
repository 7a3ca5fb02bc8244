/*
 * Compares the device maker from android.os.Build.MANUFACTURER with two fixed brand names,
 * ignoring letter case.
 */
package com.evsania.hcreditlow.utils;

/**
 * 工具类
 */

public class ManufacturerUtils {
    /**
     * 判断是否 是魅族手机
     */
    public static boolean isMeizu() {
        boolean result = false;
        // Any exception, such as a null MANUFACTURER making toUpperCase throw, is caught, and the
        // method returns false instead of throwing.
        try {
            if ("Meizu".toUpperCase().equals(
                    android.os.Build.MANUFACTURER.toUpperCase())) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static boolean isOppo() {
        boolean result = false;

        try {
            // Only the device value needs upper-casing, so "Oppo" and "oppo" also match the
            // all-caps constant.
            if ("OPPO".equals(android.os.Build.MANUFACTURER.toUpperCase())) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
}

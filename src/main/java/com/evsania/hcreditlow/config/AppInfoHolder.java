package com.evsania.hcreditlow.config;

/**
 * App基础信息
 */
public class AppInfoHolder {

    /**
     * Set by EvsaNiaApplication.initStatistics; null until then, or for good if that init throws.
     */
    public static class AppInfo2 {
        public static String deviceId;
        public static String channel;
    }

}

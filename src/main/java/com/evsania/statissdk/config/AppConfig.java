/*
 * Process-wide static settings shared by the stats code: the batch threshold, the upload address
 * and the last known coordinates.
 */
package com.evsania.statissdk.config;

public class AppConfig {
    public static int batchSize = 20;
    public static String uploadUrl = "";
    public static String longitude;
    public static String latitude;

    public static String deviceId;
}

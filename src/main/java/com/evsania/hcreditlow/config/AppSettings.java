/*
 * Holds app-wide mutable settings as public static fields, plus a fixed directory layout under
 * external storage.
 */
package com.evsania.hcreditlow.config;

import android.os.Environment;

/**
 * App配置项
 */
public final class AppSettings {

    public static int retryCount = 0;
    public static long lastTime = 0;
    public static long timeoutSeconds = 10;
    public static boolean enabled = true;
    public static int pageSize = 1;
    public static int maxItems = 1;

    /**
     * Interface fields are implicitly static and final and are computed once, when StoragePaths is
     * first used, so the Environment paths are read at that moment. exceptionDir is where
     * CrashHandler writes its logs.
     */
    public interface StoragePaths {
        String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AppData";
        String logFile = appDir + "/log/App.log";
        String tempDir = appDir + "/temp/";
        String cacheDir = appDir + "/cache/";
        String imageCacheDir = appDir + "/cache/image/";
        String exceptionDir = appDir + "/excetpion/";
        String videoDir = cacheDir + "/video";
        String idCardDir = imageCacheDir + "/idcard/";
        String livingDir = imageCacheDir + "/living/";
        String downloadDir = appDir + "/download/";
        String upgradeDir = appDir + "/upgrade/";
        String dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    }

}

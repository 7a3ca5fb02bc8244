package com.evsania.hcreditlow.platform.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 创建目录（含上级目录）。
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDirectory(String path) {
        return createDir(path);
    }

    /**
     * 删除文件；目录连同其内容一并删除。
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    public static boolean deleteFile(String path) {
        return delete(new File(path));
    }
}

package com.evsania.hcreditlow.platform.base.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 持久化配置，存于 SharedPreferences "config"。各取值方法不限存入时的类型：
 * 以 int 存入的数可按 long 读出，以字符串存入的数和布尔值也可按数和布尔值读出。
 * 字符串取值在键不存在时返回 ""（或给定的默认值）。使用前须 init。
 */
public class ConfigManager {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Integer、Long、Boolean 按原类型保存，null 删除该键，其余按 toString 保存。
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static void putValue(String key, boolean value) {
        put(key, value);
    }

    public static void setConfig(String key, Object value) {
        put(key, value);
    }

    private static Object value(String key) {
        return prefs.getAll().get(key);
    }

    public static String getString(String key, String defaultValue) {
        Object v = value(key);
        return v == null ? defaultValue : v.toString();
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getStringOrDefault(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static String get(String key) {
        return getString(key);
    }

    public static String getValue(String key) {
        return getString(key);
    }

    public static String getConfig(String key) {
        return getString(key);
    }

    public static long get(String key, long defaultValue) {
        Object v = value(key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        try {
            return v == null ? defaultValue : Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int getInt(String key, int defaultValue) {
        return (int) get(key, (long) defaultValue);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        Object v = value(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v == null ? defaultValue : Boolean.parseBoolean(v.toString().trim());
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean isTrue(String key) {
        return getBoolean(key, false);
    }
}

package com.evsania.hcreditlow.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存中的键值存储，用于在界面之间传值；进程结束即丢失，退出登录时清空。
 */
public class ConfigStore {

    private static ConfigStore instance;

    private final Map<String, Object> values = new HashMap<String, Object>();

    public static synchronized ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    /**
     * 值不是 clz 类型（或不存在）时返回 null。
     */
    public <T> T getTyped(String key, Class<T> clz) {
        Object value = get(key);
        return clz.isInstance(value) ? clz.cast(value) : null;
    }

    public boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int getInt(String key) {
        return getIntOrDefault(key, 0);
    }

    public int getIntOrDefault(String key, int defaultValue) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    /**
     * 不存在时为 null，非字符串值取 toString。
     */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public synchronized void remove(String key) {
        values.remove(key);
    }

    public synchronized void clear() {
        values.clear();
    }
}

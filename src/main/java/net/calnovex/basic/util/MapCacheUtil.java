/*
 * Process-wide concurrent map used as a cache; AppBizImpl fills it with sites and BasicUtil reads
 * them by domain. ConcurrentHashMap rejects null keys and null values.
 */
package net.calnovex.basic.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 静态map缓存
 *
 */
public class MapCacheUtil {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static Object get(String key) {
        return CACHE.get(key);
    }

    public static void put(String key, Object value) {
        CACHE.put(key, value);
    }

    public static void remove(String key) {
        CACHE.remove(key);
    }
}

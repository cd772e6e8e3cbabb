/*
 * All calls share one static ConcurrentHashMap, so any thread sees the others' writes; get gives
 * null for a missing key.
 */
package com.common.storage.prefs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values kept for the life of the process (call state, timer bases taken from elapsedRealtime,
 * which mean nothing in a later process).
 */
public final class SpUtils {
    private static final Map<String, Object> values = new ConcurrentHashMap<>();

    private SpUtils() {
    }

    public static Object get(String key) {
        return values.get(key);
    }

    public static void put(String key, Object value) {
        // ConcurrentHashMap refuses null values, so null here means remove.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public static void remove(String key) {
        values.remove(key);
    }

    public static Long getLong(String key, Long defaultValue) {
        Object value = values.get(key);
        // Only a stored Long counts: an Integer 5 under the key still yields defaultValue.
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public static void putLong(String key, long value) {
        values.put(key, value);
    }
}

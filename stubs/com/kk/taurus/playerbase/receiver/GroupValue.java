// Stand-in for PlayerBase (com.kk.taurus.playerbase): values shared by the receivers of one group.
package com.kk.taurus.playerbase.receiver;

import java.util.HashMap;
import java.util.Map;

public final class GroupValue {
    private final Map<String, Object> values = new HashMap<>();

    /**
     * Only stores the value; unlike PlayerBase, whose GroupValue tells registered value-update
     * listeners of each put, no listener hears of it here.
     */
    public synchronized void putObject(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public void putBoolean(String key, boolean value) {
        putObject(key, value);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public void putInt(String key, int value) {
        putObject(key, value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object v = get(key);
        return v instanceof Integer ? (Integer) v : defaultValue;
    }

    public void putString(String key, String value) {
        putObject(key, value);
    }

    public String getString(String key) {
        Object v = get(key);
        return v instanceof String ? (String) v : null;
    }

    public synchronized void clear() {
        values.clear();
    }
}

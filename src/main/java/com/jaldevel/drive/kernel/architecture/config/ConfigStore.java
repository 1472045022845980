package com.jaldevel.drive.kernel.architecture.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldevel.drive.kernel.BaseShellApplication;

import java.util.Set;

/**
 * A settings store: typed get/put by key over one {@link MmkvStorage}. Writes are visible at once;
 * {@link #commit()} also waits until they are on disk. The storage is set by the subclass
 * (see DebugConfig.init); without one, the application's preferences named {@link #storeName()}
 * are used.
 */
public abstract class ConfigStore {

    protected MmkvStorage storage;

    /** The settings of the app as a whole (the same file as ConfigManager2), for callers that name the base store. */
    public static ConfigStore getInstance() {
        return ConfigManager2.getInstance();
    }

    /** Name of the preferences file opened when no storage was set. */
    protected String storeName() {
        return getClass().getSimpleName();
    }

    private SharedPreferences prefs() {
        MmkvStorage current = storage;
        if (current != null) {
            return current.getPreferences();
        }
        // The framework keeps one SharedPreferences per name, so every store of a name shares it.
        Context context = BaseShellApplication.getInstance();
        if (context == null) {
            throw new IllegalStateException("settings read before the application was created");
        }
        MmkvStorage.isInitialized = true;
        return context.getSharedPreferences(storeName(), Context.MODE_PRIVATE);
    }

    // ---- writes ----

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putStringSet(String key, Set<String> value) {
        prefs().edit().putStringSet(key, value).apply();
    }

    /** Stores the value under the type it has; null removes the key. */
    public void put(String key, Object value) {
        if (value == null) {
            remove(key);
        } else if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            putInt(key, ((Number) value).intValue());
        } else if (value instanceof Long) {
            putLong(key, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            putFloat(key, ((Number) value).floatValue());
        } else {
            putString(key, value.toString());
        }
    }

    public void setValue(String key, Object value) {
        put(key, value);
    }

    public void setString(String key, String value) {
        putString(key, value);
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public void setLong(String key, long value) {
        putLong(key, value);
    }

    public void setInt(String key, int value) {
        putInt(key, value);
    }

    public void saveLong(String key, long value) {
        putLong(key, value);
    }

    public void saveBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public void saveString(String key, String value) {
        putString(key, value);
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public void clear() {
        prefs().edit().clear().apply();
    }

    /** Writes everything put so far to disk and waits for it. */
    public boolean commit() {
        return prefs().edit().commit();
    }

    /** Writes everything put so far to disk in the background. */
    public void apply() {
        prefs().edit().apply();
    }

    public void asyncCommit() {
        apply();
    }

    public boolean save() {
        return commit();
    }

    // ---- reads ----

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        try {
            return prefs().getInt(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public int getIntValue(String key) {
        return getInt(key);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        try {
            return prefs().getLong(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    public float getFloat(String key, float defaultValue) {
        try {
            return prefs().getFloat(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /** The stored string, or "" when there is none. */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        try {
            return prefs().getString(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return prefs().getStringSet(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return prefs().getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public boolean loadBoolean(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public long loadLong(String key, long defaultValue) {
        return getLong(key, defaultValue);
    }

    public boolean hasValue(String key) {
        return prefs().contains(key);
    }

    public boolean containsKey(String key) {
        return prefs().contains(key);
    }

    public boolean has(String key) {
        return hasValue(key);
    }

    public boolean hasKey(String key) {
        return hasValue(key);
    }

    public boolean contains(String key) {
        return hasValue(key);
    }
}

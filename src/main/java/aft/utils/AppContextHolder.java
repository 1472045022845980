package aft.utils;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The application context for the SDK's promotion code (the one aft.util.AppContextHolder holds),
 * and objects that one part of it hands to a screen it starts, by key.
 */
public final class AppContextHolder {

    private static final ConcurrentHashMap<String, Object> OBJECTS = new ConcurrentHashMap<>();

    private AppContextHolder() {
    }

    public static Context getContext() {
        return aft.util.AppContextHolder.getContext();
    }

    /** Keeps value under key (null removes it) until it is replaced. */
    public static void putObject(String key, Object value) {
        if (value == null) {
            OBJECTS.remove(key);
        } else {
            OBJECTS.put(key, value);
        }
    }

    public static Object getObject(String key) {
        return key == null ? null : OBJECTS.get(key);
    }
}

package com.jaldevel.drive.kernel.architecture.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

/**
 * The key-value file behind a {@link ConfigStore}. Values are kept in the SharedPreferences file
 * named by {@link IParameter#getName()}, or in the preferences handed in.
 */
public class MmkvStorage {

    /** True once a storage has been opened; screens that need stored settings check it. */
    public static volatile boolean isInitialized = false;

    private final SharedPreferences preferences;

    public MmkvStorage(@Nullable SharedPreferences preferences, @Nullable IParameter parameter) {
        if (preferences == null) {
            if (parameter == null) {
                throw new IllegalArgumentException("either preferences or parameter is needed");
            }
            preferences = parameter.getContext().getApplicationContext()
                    .getSharedPreferences(parameter.getName(), Context.MODE_PRIVATE);
        }
        this.preferences = preferences;
        isInitialized = true;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}

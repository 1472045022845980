/*
 * Process-wide holder for one MutableLiveData of strings, shared through static accessors. The
 * field starts with a fresh instance, and the setter can replace it or set it to null. Observers
 * attached to a replaced instance receive nothing posted to the new one.
 */
package com.cyviren.compass.login.ui.activity;

import androidx.lifecycle.MutableLiveData;

import org.jetbrains.annotations.Nullable;

public final class LoginLiveDataHolder {
    @Nullable
    private static MutableLiveData<String> loginLiveData = new MutableLiveData<>();

    @Nullable
    public static final MutableLiveData<String> getLoginLiveData() {
        return loginLiveData;
    }

    public static final void setLoginLiveData(@Nullable MutableLiveData<String> value) {
        loginLiveData = value;
    }
}

/*
 * Holds one process-wide MutableLiveData of GroupSearchParams, reached through the singleton
 * instance, so any screen can post search parameters and others can observe them.
 */
package com.cyviren.compass.resource.group.navigation;

import androidx.lifecycle.MutableLiveData;

import org.jetbrains.annotations.NotNull;

/**
 * 全局共享的资源群状态。
 */
public final class ResourceGroupState {

    @NotNull
    public static final ResourceGroupState instance = new ResourceGroupState();

    @NotNull
    private static final MutableLiveData<GroupSearchParams> state;

    private ResourceGroupState() {
    }

    @NotNull
    public final MutableLiveData<GroupSearchParams> getState() {
        return state;
    }

    static {
        new MutableLiveData<>(Boolean.FALSE);
        // Starts as null, so observers must handle a null value before anything is posted.
        state = new MutableLiveData<>(null);
    }
}

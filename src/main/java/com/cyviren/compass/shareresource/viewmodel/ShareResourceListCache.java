/*
 * Keeps the last home list in one static field shared across the process. setCachedItems replaces
 * it and clearCache resets it to null, so readers must handle null both before the first store and
 * after a clear.
 */
package com.cyviren.compass.shareresource.viewmodel;

import com.cyviren.compass.shareresource.model.ShareResourceDataItem;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static local storage for the home list.
 */
public final class ShareResourceListCache {
    /**
     * INSTANCE carries no state of its own, because every accessor is static.
     */
    @NotNull
    public static final ShareResourceListCache INSTANCE = new ShareResourceListCache();

    @Nullable
    private static List<ShareResourceDataItem> cachedItems;

    static {
        new HashMap<>();
    }

    private ShareResourceListCache() {
    }

    public static @Nullable List<ShareResourceDataItem> getCachedItems() {
        return cachedItems;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getCachedItems.
     */
    public static void setCachedItems(@Nullable List<ShareResourceDataItem> items) {
        cachedItems = items;
    }

    public static void clearCache() {
        cachedItems = null;
    }
}

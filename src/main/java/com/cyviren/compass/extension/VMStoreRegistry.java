package com.cyviren.compass.extension;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class VMStoreRegistry {
    @NotNull
    public static final HashMap<String, VMStore> stores = new HashMap<>();

    /** The same map, under the name that Kotlin callers read it by. */
    @NotNull
    public static final HashMap<String, VMStore> vmStores = stores;

    /**
     * Returns the static map itself, not a copy, so changes by any caller are seen by all for the
     * life of the process.
     */
    @NotNull
    public static final HashMap<String, VMStore> getStores() {
        return stores;
    }

    @NotNull
    public static HashMap<String, VMStore> getVmStores() {
        return stores;
    }
}

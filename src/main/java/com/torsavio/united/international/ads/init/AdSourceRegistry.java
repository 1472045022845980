package com.torsavio.united.international.ads.init;

import java.util.LinkedHashMap;
import java.util.Map;

import com.torsavio.united.international.ads.adsource.LoadableAdSource;

import org.jetbrains.annotations.NotNull;

/**
 * A mutable registry of ad sources.
 */
public final class AdSourceRegistry {

    /**
     * Map of all registered ad sources, in insertion order.
     */
    @NotNull
    private static final Map<String, LoadableAdSource> adSources = new LinkedHashMap<>();

    /**
     * Returns the live map rather than a copy, so callers' changes alter the registry directly.
     */
    public static Map<String, LoadableAdSource> getAdSources() {
        return adSources;
    }

}

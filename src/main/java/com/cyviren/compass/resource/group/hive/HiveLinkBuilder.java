/*
 * Builds a link by passing a url, the fixed tag "from_hive" and optional params to
 * AppUrlConfig.buildUrl, with an overload that lets callers drop either argument through a bit
 * mask.
 */
package com.cyviren.compass.resource.group.hive;

import com.cyviren.compass.base.AppUrlConfig;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HiveLinkBuilder {
    @NotNull
    public static final String appendFromHive(@Nullable String url, @Nullable Map<String, String> params) {
        return AppUrlConfig.buildUrl(url, "from_hive", params);
    }

    // Default-argument variant: bit 1 of flags means "no url", bit 2 means "no params".
    public static String appendFromHive(String url, Map params, int flags, Object marker) {
        // For example flags 3 sends an empty url and null params, while flags 0 forwards both
        // unchanged.
        return appendFromHive((flags & 1) != 0 ? "" : url, (flags & 2) != 0 ? null : params);
    }
}

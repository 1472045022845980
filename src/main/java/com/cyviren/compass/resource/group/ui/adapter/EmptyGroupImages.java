/*
 * Builds one webp image url at class load from AppConfig's CDN base url plus a fixed resource
 * path, and returns it through a static getter.
 */
package com.cyviren.compass.resource.group.ui.adapter;

import com.cyviren.compass.business.paths.AppConfig;

import org.jetbrains.annotations.NotNull;

public final class EmptyGroupImages {
    @NotNull
    private static final String emptyJoinedGroupUrl;

    static {
        emptyJoinedGroupUrl = AppConfig.getCdnBaseUrl() + "/SyneTor_cdn_resource/img_empty_joined_group.webp";
    }

    public static final String getEmptyJoinedGroupUrl() {
        return emptyJoinedGroupUrl;
    }
}

/*
 * Holds a conversion jar's path, built once at class initialization by appending a fixed relative
 * path to AppConfig's root path.
 */
package com.cyviren.compass.poiconvert;

import com.cyviren.compass.business.paths.AppConfig;

import org.jetbrains.annotations.NotNull;

public final class PoiConvertPaths {

    @NotNull
    private static final String poiConvertJarPath = AppConfig.getRootPath() + "/SyneTor_cdn_dynamic_resource/poi-convert.jar";

    public static final String getPoiConvertJarPath() {
        return poiConvertJarPath;
    }
}

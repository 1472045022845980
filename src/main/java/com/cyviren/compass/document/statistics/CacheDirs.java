/*
 * Builds cache paths: the app's cache directory, and an office subdirectory under it, for example
 * <cache>/office.
 */
package com.cyviren.compass.document.statistics;

import android.content.Context;

import java.io.File;

public class CacheDirs {

    public static String getOfficeCacheDir(Context context) {
        return CacheDirs.getCacheDirPath(context) + File.separator
                + "office";
    }


    public static String getCacheDirPath(Context context) {
        return context.getCacheDir().toString();
    }
}

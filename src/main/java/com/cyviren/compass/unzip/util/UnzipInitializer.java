/*
 * init accepts a possibly null Context and does no work.
 */
package com.cyviren.compass.unzip.util;

import android.content.Context;

import org.jetbrains.annotations.Nullable;

public final class UnzipInitializer {
    public static final void init(@Nullable Context context) {
    }
}

/*
 * Estimates a string's byte size from its length, with null counting as zero, so "abc" gives 6.
 */
package com.bralatec.library.objectpersistence.utils;

import org.jetbrains.annotations.Nullable;

public final class TextSizeUtils {

    // Two bytes per UTF-16 char
    public static final long estimateByteSize(@Nullable String str) {
        return (str == null ? 0 : str.length()) * 2L;
    }
}

/*
 * Holds a fixed list of numeric error codes, and the getter returns the shared array itself rather
 * than a copy.
 */
package com.cyviren.compass.base.utils;

import org.jetbrains.annotations.NotNull;

public final class ErrorCodes {
    @NotNull
    private static final Integer[] errorCodes = new Integer[]{108, 109, 102, 5050, 111, 5016, 104,
            300, 5018, 103, 5019, 5020, 5021, 5029, 5025, 5026, 5027, 5028, 5030, 2001, 2005, 2006, 2007};

    @NotNull
    public static final Integer[] getErrorCodes() {
        return errorCodes;
    }
}

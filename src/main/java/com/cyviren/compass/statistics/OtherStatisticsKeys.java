/*
 * Holds six fixed keys, other0 through other5, behind a static getter.
 */
package com.cyviren.compass.statistics;

import org.jetbrains.annotations.NotNull;

public final class OtherStatisticsKeys {
    @NotNull
    private static final String[] otherKeys = new String[]{"other0", "other1", "other2", "other3", "other4", "other5"};

    /**
     * Returns the field itself, not a copy.
     */
    public static final String[] getOtherKeys() {
        return otherKeys;
    }
}

/*
 * Process-wide holder for one long timestamp; it is 0 until set, and every caller shares the same
 * static value.
 */
package com.cyviren.compass.shareresource.ui.view;

public final class ShareTimestampStore {
    private static long savedTimestamp;

    public static final long getSavedTimestamp() {
        return savedTimestamp;
    }

    public static final void setSavedTimestamp(long value) {
        savedTimestamp = value;
    }
}

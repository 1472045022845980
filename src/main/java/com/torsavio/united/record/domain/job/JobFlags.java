/*
 * Process-wide on/off switch held in one static field, off until setEnabled(true) is called.
 */
package com.torsavio.united.record.domain.job;

public final class JobFlags {
    private static boolean enabled = false;

    public static final void setEnabled(boolean enabled) {
        JobFlags.enabled = enabled;
    }

    public static final boolean isEnabled() {
        return JobFlags.enabled;
    }
}

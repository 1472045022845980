/*
 * Process-wide static flag shared by all callers; it reads false until setEnabled first stores a
 * value.
 */
package com.cyviren.compass.vip.ui;

public final class VipUiState {

    private static boolean enabled;

    public static boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        VipUiState.enabled = enabled;
    }
}

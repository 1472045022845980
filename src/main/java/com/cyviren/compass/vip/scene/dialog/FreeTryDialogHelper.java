/*
 * Allows the free-trial dialog only when the show_free_try_use config flag is on and errorNo is
 * one of five listed codes; every other case returns false.
 */
package com.cyviren.compass.vip.scene.dialog;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;

public final class FreeTryDialogHelper {
    public static boolean shouldShowFreeTry(int errorNo) {
        return ConfigManager3.getInstance().getBoolean("show_free_try_use") && (
            errorNo == 10009 ||
            errorNo == 10022 ||
            errorNo == 10028 ||
            errorNo == 10020 ||
            errorNo == 10025
        );
    }
}

/*
 * Makes sure the app's shared_prefs directory exists under its data directory and sets its mode to
 * 771 by running chmod through the shell. A failed mkdir is not checked, and any exception from
 * running chmod is swallowed.
 */
package com.cyviren.compass.service;

import android.annotation.SuppressLint;
import android.content.Context;

import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import java.io.File;

public class SharedPrefsPermission {
    /**
     * 创建SharedPrefs目录
     *
     * @param context context
     */
    @SuppressLint("SdCardPath")
    public void createSharedPrefsDir(Context context) {
        String dirPath = PathUtils.join(context.getApplicationInfo()
                .dataDir, "shared_prefs");
        File sharedDir = new File(dirPath);
        if (!sharedDir.exists()) {
            sharedDir.mkdir();
        }
        try {
            // waitFor blocks until chmod exits; the exit code is not checked.
            Runtime.getRuntime()
                    .exec("chmod 771 " + sharedDir.getAbsolutePath())
                    .waitFor();
        } catch (Exception e) {
            // ignore
        }
    }
}

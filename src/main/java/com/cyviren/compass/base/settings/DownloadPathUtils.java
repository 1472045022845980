/*
 * Resolves where downloaded files go. Outside scoped storage, the user's chosen directory is read
 * from two stores, a SharedPreferences file and PersonalConfig, with the BoxDownloads folder under
 * the root directory as the fallback. Under scoped storage a fixed folder inside the public
 * Downloads directory is used instead. A separate preview folder under the cache directory is
 * created on demand, and the offload switch is saved to GlobalConfig.
 */
package com.cyviren.compass.base.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.kernel.architecture.config.GlobalConfig;
import com.jaldevel.drive.kernel.architecture.config.PersonalConfig;
import com.jaldevel.drive.kernel.system.device.storage.CacheDirProvider;
import com.cyviren.compass.ScopedStorage;

import java.io.File;

public class DownloadPathUtils {

    /**
     * Computed once when the class loads, so later changes to the cache directory are not
     * reflected here.
     */
    private static final String defaultDownloadDir = CacheDirProvider.getCacheDir().getAbsolutePath()
            + File.separator + "preview/BoxDownloads";

    public static String getBoxDownloadDir() {
        return CacheDirProvider.getRootDir() + "/BoxDownloads";
    }

    /** The download directory when the user has chosen none (BoxDownloads under the root dir). */
    public static String getDefaultPath() {
        return getBoxDownloadDir();
    }

    //get default download directory
    public static String getDefaultDirectory(Context context) {
        SharedPreferences settings = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        String boxDownloadDir = getBoxDownloadDir();
        String spDir = settings.getString("default_directory", boxDownloadDir);
        String dir = PersonalConfig.getInstance().getString("default_directory", boxDownloadDir);
        String curDir;
        // The SharedPreferences value wins and is copied into PersonalConfig on every such call;
        // e.g. sp=/a returns /a, while sp at the default and PersonalConfig=/b returns /b.
        if (spDir != null && !spDir.equals(boxDownloadDir)) {
            curDir = spDir;
            PersonalConfig.getInstance().putString("default_directory", spDir);
            PersonalConfig.getInstance().commit();
        } else if (!dir.equals(boxDownloadDir)) {
            curDir = dir;
        } else {
            curDir = boxDownloadDir;
        }
        return curDir;
    }

    //get download path depending on scoped storage
    public static String getDownloadDirectory(Context context) {
        if (ScopedStorage.isScopedStorage()) {
            // Under scoped storage any stored choice is ignored.
            return Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/Moder/Download";
        }
        return getDefaultDirectory(context);
    }

    public static String getPreviewDownloadDir() {
        File file = new File(defaultDownloadDir);
        if (!file.exists()) {
            // The mkdirs result is ignored; the path is returned whether or not the folder could
            // be created.
            file.mkdirs();
        }
        return defaultDownloadDir;
    }

    //check that the download directory exists or can be created
    public static boolean isDirectoryAvailable(Context context) {
        if (ScopedStorage.isScopedStorage()) {
            return true;
        }
        String dir = getDefaultDirectory(context);
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File file = new File(dir);
        if (file.exists() && file.isDirectory()) {
            return true;
        }

        // Returns false when creation fails, including when the path already exists as a regular
        // file.
        return file.mkdirs();
    }

    //save download task config
    public static void saveDownloadSwitch(boolean offLoadEnable) {
        GlobalConfig.getInstance().putBoolean(NetworkChecker.OFFLOAD_ENABLE_KEY, offLoadEnable);
        GlobalConfig.getInstance().commit();
    }
}

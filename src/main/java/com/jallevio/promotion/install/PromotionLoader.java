package com.jallevio.promotion.install;

import aft.model.DownloadTask;
import aft.utils.AppContextHolder;
import aft.utils.PackageUtils;
import aft.utils.PromotionConfig;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.jaldevel.drive.kernel.system.FileUriProvider;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Finds the app that the promotion offers: the newest APK that ads downloaded into the app's
 * external Download folder whose package is not installed yet. Every portal offers the same
 * downloads. Acting on a promotion records it and hands the APK to the system installer.
 */
public final class PromotionLoader {

    private static final String APK_MIME = "application/vnd.android.package-archive";

    private PromotionLoader() {
    }

    public static DownloadTask load(String portal) {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return null;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File[] apks = dir == null ? null : dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().toLowerCase().endsWith(".apk");
            }
        });
        if (apks == null) {
            return null;
        }
        Arrays.sort(apks, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        PackageManager pm = context.getPackageManager();
        for (File apk : apks) {
            ApplicationInfo info = archiveInfo(pm, apk.getAbsolutePath());
            if (info != null && !PackageUtils.isAppInstalled(context, info.packageName)) {
                CharSequence label = pm.getApplicationLabel(info);
                return new DownloadTask(info.packageName, label == null ? info.packageName : label.toString(),
                        apk.getAbsolutePath());
            }
        }
        return null;
    }

    /** The application of the APK at path, with its resources pointed at the file, or null. */
    private static ApplicationInfo archiveInfo(PackageManager pm, String path) {
        PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return null;
        }
        ApplicationInfo info = packageInfo.applicationInfo;
        info.sourceDir = path;
        info.publicSourceDir = path;
        return info;
    }

    /**
     * Counts the act on the promotion ("install_count_<package>" in the promotion's preferences)
     * and opens the system installer on its APK. tag names the screen it came from in the log.
     */
    public static void recordShow(String tag, DownloadTask task) {
        Context context = AppContextHolder.getContext();
        if (context == null || task == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PromotionConfig.PREFS, Context.MODE_PRIVATE);
        String key = "install_count_" + task.getPackageName();
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
        try {
            Uri uri = new FileUriProvider().getUri(context, task.getFilePath());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, APK_MIME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(tag, "install of " + task.getPackageName() + " failed", e);
        }
    }

    /** The icon of the task's APK, or null when the file can't be read. */
    public static Drawable loadDrawable(Context context, DownloadTask task) {
        if (context == null || task == null || task.getFilePath() == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = archiveInfo(pm, task.getFilePath());
        return info == null ? null : pm.getApplicationIcon(info);
    }
}

package com.jaldevel.drive.kernel.system.device.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.BaseShellApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the app keeps its files on the device (its folder on the shared storage, or on the SD card
 * when one is there) and how much room a storage path has. Other packages' CacheDirProvider classes
 * hand on to this one.
 */
public class CacheDirProvider {

    /** Bytes kept free on top of what a download or copy needs. */
    public static long reserveSpace = 10L * 1024 * 1024;

    protected CacheDirProvider() {
    }

    private static Context context() {
        return BaseShellApplication.getContext();
    }

    /** The shared storage is mounted. */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isAvailable() {
        return isStorageAvailable();
    }

    public static boolean isExternalStorageAvailable() {
        return isStorageAvailable();
    }

    /** The shared storage is mounted and the app's folder can be written. */
    public static boolean isStorageWritable() {
        if (!isStorageAvailable()) {
            return false;
        }
        File dir = getCacheDir();
        return dir.exists() ? dir.canWrite() : dir.mkdirs();
    }

    /** The root of the shared storage, e.g. /storage/emulated/0. */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getRootDir() {
        return getRootPath();
    }

    /** The app's own folder on the shared storage (its internal files folder when none is mounted). */
    public static File getCacheDir() {
        Context context = context();
        File dir = context == null ? null : context.getExternalFilesDir(null);
        if (dir == null && context != null) {
            dir = context.getFilesDir();
        }
        return dir != null ? dir : new File(getRootPath());
    }

    public static String getCacheDirPath() {
        return getCacheDir().getAbsolutePath();
    }

    public static String getCacheDirPath(Context context) {
        return getCacheDirPath();
    }

    /** The app's folder on a removable SD card; null when there is none. */
    public static String getCustomCachePath(Context context) {
        if (context == null) {
            return null;
        }
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null || dirs.length < 2 || dirs[1] == null) {
            return null;
        }
        return dirs[1].getAbsolutePath();
    }

    /** Free bytes at the path; 0 when the path can't be measured. */
    public static long getAvailableSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0L;
        }
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0L;
        }
    }

    public static long getAvailableSpace(String path) {
        return getAvailableSize(path);
    }

    /** The path has room for length bytes and the reserve. */
    public static boolean hasEnoughSpace(long length, String path) {
        return getAvailableSize(path) > length + reserveSpace;
    }

    /**
     * Copies what the uri points at into the app's folder (under its display name) and gives the
     * copy; null when it can't be read or written.
     */
    public static File copyToCache(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            String path = uri.getPath();
            if (path != null && path.startsWith(getCacheDirPath())) {
                return new File(path);
            }
        }
        File target = new File(getCacheDir(), displayName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return target;
        } catch (IOException | SecurityException e) {
            target.delete();
            return null;
        }
    }

    private static String displayName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return new File(cursor.getString(0)).getName();
                }
            } catch (RuntimeException ignored) {
                // fall back to the last path segment
            }
        }
        String name = uri.getLastPathSegment();
        return TextUtils.isEmpty(name) ? "file_" + System.currentTimeMillis() : new File(name).getName();
    }
}

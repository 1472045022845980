package com.jaldevel.drive.kernel.system.util.file;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Paths as text ("/a/b/c.txt": name "c.txt", extension "txt", parent "/a/b") and the few file
 * operations the app does on local paths. The other PathUtils classes hand on to this one.
 */
public final class PathUtils {

    public static final String SEPARATOR = "/";
    public static final String PATH_SEPARATOR = SEPARATOR;
    public static final String PATH_CONNECTOR = SEPARATOR;
    public static final String FILE_SEPARATOR = SEPARATOR;
    public static final String ROOT_PATH = SEPARATOR;

    private PathUtils() {
    }

    /** The most recently opened files' paths, newest first (see recordFileOpen). */
    private static final java.util.LinkedList<String> OPENED_FILES = new java.util.LinkedList<>();
    private static final int MAX_OPENED_FILES = 50;

    /**
     * Notes that the user opened a file: its path (the name is appended when the path is the
     * folder) moves to the front of the recently opened list, which keeps 50 paths.
     */
    public static void recordFileOpen(String path, String fileName) {
        String full = path == null || fileName == null || getFileName(path).equals(fileName)
                ? path : getFilePath(path, fileName);
        if (TextUtils.isEmpty(full)) {
            return;
        }
        synchronized (OPENED_FILES) {
            OPENED_FILES.remove(full);
            OPENED_FILES.addFirst(full);
            while (OPENED_FILES.size() > MAX_OPENED_FILES) {
                OPENED_FILES.removeLast();
            }
        }
    }

    // ---- names ----

    /** The last segment of the path ("c.txt" for "/a/b/c.txt", "b" for "/a/b/"); "" for null. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String trimmed = path;
        while (trimmed.length() > 1 && trimmed.endsWith(SEPARATOR)) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        int index = trimmed.lastIndexOf('/');
        return index < 0 ? trimmed : trimmed.substring(index + 1);
    }

    /** The same last segment, under the name the file lists use for a parent folder's name. */
    public static String getNameFromPath(String path) {
        return getFileName(path);
    }

    /** The extension of the path's file name, without the dot; "" when it has none. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot <= 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1);
    }

    /** The name without its extension ("c" for "/a/b/c.txt"). */
    public static String stripExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    /** The file name, or the last segment of path when fileName is empty. */
    public static String getDisplayName(String path, String fileName) {
        return TextUtils.isEmpty(fileName) ? getFileName(path) : fileName;
    }

    /** A name made safe for a local file: path separators and characters file systems refuse become "_". */
    public static String toSafeFileName(String name) {
        if (name == null) {
            return "";
        }
        return name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_").trim();
    }

    // ---- paths ----

    /** The parent of the path ("/a/b" for "/a/b/c.txt", "/" for "/a"); "" when it has none (the root too). */
    public static String getParentPath(String path) {
        if (path == null) {
            return "";
        }
        String trimmed = path;
        while (trimmed.length() > 1 && trimmed.endsWith(SEPARATOR)) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        int index = trimmed.lastIndexOf('/');
        if (index < 0 || trimmed.equals(SEPARATOR)) {
            return "";
        }
        return index == 0 ? SEPARATOR : trimmed.substring(0, index);
    }

    /** One separator between each segment and none at the end, except for the root. */
    public static String normalizePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String normalized = path.replaceAll("/{2,}", SEPARATOR);
        while (normalized.length() > 1 && normalized.endsWith(SEPARATOR)) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }

    /** The path with a separator at its end. */
    public static String appendSeparator(String path) {
        if (path == null) {
            return SEPARATOR;
        }
        return path.endsWith(SEPARATOR) ? path : path + SEPARATOR;
    }

    /** dir and name joined by exactly one separator. */
    public static String getFilePath(String dir, String name) {
        if (TextUtils.isEmpty(dir)) {
            return name == null ? "" : name;
        }
        if (TextUtils.isEmpty(name)) {
            return dir;
        }
        String head = dir.endsWith(SEPARATOR) ? dir.substring(0, dir.length() - 1) : dir;
        String tail = name.startsWith(SEPARATOR) ? name.substring(1) : name;
        return head + SEPARATOR + tail;
    }

    /** Same place, compared without case and trailing separators (as the servers do). */
    public static boolean isSamePath(String first, String second) {
        if (first == null || second == null) {
            return first == null && second == null;
        }
        return normalizePath(first).equalsIgnoreCase(normalizePath(second));
    }

    /** True when child is the path or lies below it (without case). */
    public static boolean isInside(String parent, String child) {
        if (parent == null || child == null) {
            return false;
        }
        String p = normalizePath(parent).toLowerCase(Locale.ROOT);
        String c = normalizePath(child).toLowerCase(Locale.ROOT);
        return c.equals(p) || c.startsWith(appendSeparator(p));
    }

    public static Uri toUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /** A size in bytes as "0 B", "12 KB", "1.5 MB", "2.01 GB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        return new DecimalFormat("#.##").format(value) + " " + units[unit];
    }

    // ---- files ----

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Deletes the file, or the folder with all it holds. True when nothing is left. */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return delete(new File(path));
    }

    public static boolean delete(File file) {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** Empties the folder; it is deleted itself too when deleteSelf. */
    public static boolean deleteDir(String path, boolean deleteSelf) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        if (deleteSelf) {
            return delete(dir);
        }
        boolean all = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                all &= delete(child);
            }
        }
        return all;
    }

    /** Deletes a single file (not a folder). */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    public static boolean renameFile(String from, String to) {
        return !TextUtils.isEmpty(from) && !TextUtils.isEmpty(to) && new File(from).renameTo(new File(to));
    }

    /** True when the file's modification time differs from the one given. */
    public static boolean isFileModified(String path, long lastModified) {
        return TextUtils.isEmpty(path) || new File(path).lastModified() != lastModified;
    }

    /** The files and folders in dir, and below them too when recursive; empty when dir is no folder. */
    public static List<File> listFiles(File dir, boolean recursive) {
        List<File> result = new ArrayList<>();
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                result.add(child);
                if (recursive && child.isDirectory()) {
                    result.addAll(listFiles(child, true));
                }
            }
        }
        return result;
    }

    /** Copies in to out and closes both; false when anything failed. */
    public static boolean copyStream(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    // The same operations under the names some callers use.

    public static String extensionOf(String path) {
        return getExtension(path);
    }

    public static String formatSize(long bytes) {
        return formatFileSize(bytes);
    }

    public static String getFileDirectoryWithOutSuffix(String path) {
        return getParentPath(path);
    }

    public static String getFileExtension(String path) {
        return getExtension(path);
    }

    public static String getParentDirectory(String path) {
        return getParentPath(path);
    }

    // The names that callers use for the helpers above.

    public static java.util.List<java.io.File> listChildren(java.io.File dir, boolean recursive) {
        return listFiles(dir, recursive);
    }

    public static String getStorageDisplayName(String path) {
        return getFileName(path);
    }

    public static android.net.Uri pathToUri(String path) {
        return toUri(path);
    }

    public static String getName(String path) {
        return getFileName(path);
    }

    public static android.net.Uri getUriFromPath(String path) {
        return toUri(path);
    }

    public static String getDirectoryPath(String path) {
        return getParentPath(path);
    }

    public static String getFileNameSuffix(String path) {
        return getExtension(path);
    }

    public static String getExtensionFromPath(String path) {
        return getExtension(path);
    }

    public static String getNameWithoutExtension(String path) {
        return stripExtension(path);
    }

    public static boolean matchPath(String first, String second) {
        return isSamePath(first, second);
    }

    public static String getDisplayName(String path) {
        return getFileName(path);
    }

    /**
     * 1 when second lies below first, -1 when first lies below second, 0 otherwise (the same path,
     * unrelated paths or a null).
     */
    public static int comparePath(String first, String second) {
        if (first == null || second == null || isSamePath(first, second)) {
            return 0;
        }
        if (isInside(first, second)) {
            return 1;
        }
        return isInside(second, first) ? -1 : 0;
    }

    public static String buildPath(String dir, String name) {
        return getFilePath(dir, name);
    }

    public static String getReadableSize(long bytes) {
        return formatFileSize(bytes);
    }

    public static String formatPath(String path) {
        return normalizePath(path);
    }

    public static boolean deletePath(String path) {
        return delete(path);
    }

    public static String getChild(String dir, String name) {
        return getFilePath(dir, name);
    }

    public static String getBaseName(String path) {
        return getFileName(path);
    }

    /** The cloud path of name in path, as the file lists join it. */
    public static String joinPath(String path, String name) {
        return com.cyviren.compass.util.PathUtils.joinPath(path, name);
    }

    /** The path a listed file is counted under: its folder path joined with its name ({@link #joinPath}). */
    public static String buildLocalPath(String path, String name) {
        return joinPath(path, name);
    }

    public static String join(String dir, String name) {
        return getFilePath(dir, name);
    }

    public static String fileTypeOf(String path) {
        return getExtension(path).toLowerCase(java.util.Locale.ROOT);
    }

    public static String parentDirOf(String path) {
        return getParentPath(path);
    }

    public static String getFileNameWithoutExtension(String path) {
        return stripExtension(path);
    }

    public static String getFileType(String path) {
        return getExtension(path).toLowerCase(java.util.Locale.ROOT);
    }

    public static String getParentDir(String path) {
        return getParentPath(path);
    }

    public static String getRelativeDir(String path) {
        return appendSeparator(getParentPath(path));
    }

    public static String getExtensionWithoutDot(String path) {
        return getExtension(path);
    }

    /** The list icon of a file or folder, by its name's type (the path is not needed for it). */
    public static int getFileIconRes(String fileName, boolean isDir, String path) {
        return com.jaldevel.drive.cloudfile.utils.FileType.getListDrawableId(fileName, isDir);
    }

    public static int getFileIcon(String fileName, boolean isDir, String path) {
        return getFileIconRes(fileName, isDir, path);
    }

    public static int getFileIconResId(String fileName, boolean isDir, String path, boolean large) {
        return getFileIconRes(fileName, isDir, path);
    }

    public static int getFileIconResId(String fileName, boolean isDir, String path) {
        return getFileIconRes(fileName, isDir, path);
    }

    /** A folder's path as a title shows it: without a trailing separator, the root as "/". */
    public static String getDisplayPath(String path) {
        String trimmed = path == null ? "" : path;
        while (trimmed.endsWith(SEPARATOR)) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed.isEmpty() ? ROOT_PATH : trimmed;
    }

    /** A path for display: the root shows as [rootName], any other path follows it ("Root/docs"). */
    public static String getDisplayPath(String path, String rootName) {
        if (TextUtils.isEmpty(path) || ROOT_PATH.equals(path)) {
            return rootName;
        }
        return path.startsWith(SEPARATOR) ? rootName + path : rootName + SEPARATOR + path;
    }

    /** The path shown in front of a file's name: the folder path joined with the name ("" with no folder). */
    public static String getDisplayPrefix(String prefixPath, String fileName) {
        if (TextUtils.isEmpty(prefixPath)) {
            return "";
        }
        String name = fileName == null ? "" : fileName;
        return prefixPath.endsWith("/") ? prefixPath + name : prefixPath + "/" + name;
    }

    /**
     * The badge icon drawn over a file's icon for its path, or -1 for none. Badges mark special
     * folders; no folder of this build has one, so every path answers -1.
     */
    public static int getBadgeType(String path) {
        return -1;
    }
}

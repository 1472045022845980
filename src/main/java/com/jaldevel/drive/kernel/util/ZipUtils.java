package com.jaldevel.drive.kernel.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives (e.g. live photo archives) into a directory.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Unpacks every entry of zipFile that filter accepts (all of them when filter is null) into
     * destDir, keeping the entries' sub directories, and returns destDir. An entry that would
     * land outside destDir ("../x") fails the whole call.
     */
    public static File unzip(File zipFile, String destDir, FilenameFilter filter) throws IOException {
        File dest = new File(destDir);
        File root = dest.getCanonicalFile();
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new IOException("can not create " + root);
        }
        String rootPath = root.getPath() + File.separator;
        try (InputStream in = new BufferedInputStream(new FileInputStream(zipFile));
             ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(root, entry.getName()).getCanonicalFile();
                if (!out.getPath().startsWith(rootPath)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                if (filter != null && !filter.accept(out.getParentFile(), out.getName())) {
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
        return dest;
    }
}

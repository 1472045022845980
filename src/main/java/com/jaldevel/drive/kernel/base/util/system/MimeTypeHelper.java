package com.jaldevel.drive.kernel.base.util.system;

import android.webkit.MimeTypeMap;

import com.jaldevel.drive.kernel.system.util.file.PathUtils;

import java.util.Locale;

/** The MIME type of a file by the extension of its name, as the system knows it; null if unknown. */
public class MimeTypeHelper {

    public String getMimeType(String fileName) {
        String extension = PathUtils.getExtension(fileName).toLowerCase(Locale.ROOT);
        if (extension.isEmpty()) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}

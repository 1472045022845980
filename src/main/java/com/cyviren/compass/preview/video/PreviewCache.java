/*
 * Supplies one fixed download folder under the app cache directory and creates it on demand before
 * returning its path.
 */
package com.cyviren.compass.preview.video;

import com.jaldevel.drive.kernel.system.device.storage.CacheDirProvider;
import java.io.File;

public class PreviewCache {

    /**
     * Computed once when the class loads, so it keeps the cache directory as it was at that
     * moment.
     */
    public static final String downloadDir = CacheDirProvider.getCacheDir().getAbsolutePath() + File.separator
            + "preview/SyneTorDownloads";

    public static String getDownloadDir() {
        File file = new File(downloadDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return downloadDir;
    }
}

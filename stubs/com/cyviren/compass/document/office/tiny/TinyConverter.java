// Stand-in for the tiny converter engine: the Word/PowerPoint-to-html converter that the app
// downloads at run time (tiny_converter.zip, see DocumentConverterLoader.loadTinyConverter); no
// registry serves it and it is not rebuilt here. It converts nothing: every request ends in
// onError(ERROR_NO_ENGINE) on the main thread, so the viewer shows its failure view and offers to
// open the file with another app.
package com.cyviren.compass.document.office.tiny;

import android.os.Handler;
import android.os.Looper;

public final class TinyConverter {

    /** The error code of a conversion that had no engine to run on. */
    public static final long ERROR_NO_ENGINE = -1L;

    private TinyConverter() {
    }

    /** Converts the document at sourcePath into an html file under outputDir. */
    public static void convert(String sourcePath, String outputDir, final ITinyConverterCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(ERROR_NO_ENGINE));
    }
}

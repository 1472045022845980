/*
 * Background job that turns each row of the loader's cursor into a CloudFile, finds the row that
 * matches the target path, flags transfer-saved files, then posts a PostLoadRunnable to the main
 * looper. The loader object is shared with PostLoadRunnable, which reads its fields only after
 * this job has filled in sourceInfo.
 */
package com.cyviren.compass.ui.preview.video;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.cyviren.compass.util.CloudFileListUtils;

import java.util.List;

class SourceLoadJob extends TimedJob {

    private final CloudFileCursorReader reader;

    private final List cloudFiles;

    private final Cursor cursor;

    final VideoSourceLoader loader;

    SourceLoadJob(VideoSourceLoader loader, String name, CloudFileCursorReader reader, List cloudFiles,
                  Cursor cursor) {
        super(name);
        this.loader = loader;
        this.reader = reader;
        this.cloudFiles = cloudFiles;
        this.cursor = cursor;
    }

    @Override
    protected void performExecute() {
        // The do-while reads the current row before moving on; VideoSourceLoader submits this job
        // only after moveToFirst succeeded, so the first row is valid.
        do {
            CloudFile cloudFile = reader.parseCloudFile(loader.sourceInfo.cursor);
            cloudFiles.add(cloudFile);
        } while (loader.sourceInfo.cursor.moveToNext());
        loader.sourceInfo.cloudFiles = CloudFileListUtils.toCloudFileList(cloudFiles);
        // Stores the 0-based index of the row whose column 9 equals the target path, or 0 when no
        // row matches.
        loader.sourceInfo.sourceType =
                loader.builder.findMatchIndex(cursor, loader.targetPath, 9);

        try {
            CloudFile currentCloudFile = loader.sourceInfo.cloudFiles.get(loader.sourceInfo.sourceType);
            loader.builder.markTransferSource(currentCloudFile, loader.sourceInfo);
        } catch (Exception e) {
            String s = "currentCloudFile: " + e.getMessage();
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new PostLoadRunnable(this));
    }
}

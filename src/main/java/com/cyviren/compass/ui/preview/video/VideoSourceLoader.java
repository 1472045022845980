/*
 * Runs one content query off the main thread and routes the cursor back to
 * VideoSourceBuilder.loadMediaSource, carrying the path, index and flags captured at construction.
 * For kinds 0, 21 and 22 with a video or audio path, it hands the cursor to a SourceLoadJob that
 * first builds the full CloudFile list; other kinds only have their matching row index computed
 * here. Null or empty results are closed and nothing is opened.
 */
package com.cyviren.compass.ui.preview.video;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.kernel.architecture.net.BaseAsyncTask;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.preview.video.source.VideoSourceInfo;

import java.util.ArrayList;
import java.util.List;

class VideoSourceLoader extends BaseAsyncTask<Object, Void, Cursor> {

    /**
     * These fields are package-visible because SourceLoadJob and PostLoadRunnable read them to
     * finish the open after the background job.
     */
    final String targetPath;

    final int index;

    final boolean keepPlaying;

    final boolean reportEnabled;

    final VideoSourceBuilder builder;

    final Context context;

    final VideoSourceInfo sourceInfo;

    VideoSourceLoader(VideoSourceBuilder builder, VideoSourceInfo sourceInfo, String targetPath,
                      Context context, int index, boolean keepPlaying, boolean reportEnabled) {
        super();
        this.builder = builder;
        this.sourceInfo = sourceInfo;
        this.targetPath = targetPath;
        this.context = context;
        this.index = index;
        this.keepPlaying = keepPlaying;
        this.reportEnabled = reportEnabled;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Cursor doInBackground(Object... params) {
        final long start = System.currentTimeMillis();
        Context context = (Context) params[0];
        Uri uri = (Uri) params[1];
        String[] projection = (String[]) params[2];
        String selection = (String) params[3];
        String[] selectionArgs = (String[]) params[4];
        String sortOrder = (String) params[5];
        Cursor cursor = null;
        final String s = "onCreateLoader baseImagePreviewBeanLoader selection:" + selection;
        long start1 = System.currentTimeMillis();

        try {
            cursor = context.getContentResolver().query(uri, projection, selection,
                    selectionArgs, sortOrder);
        } catch (IllegalStateException | SQLiteException | SecurityException e) {
            Log.e("VideoSourceLoader", "content query failed", e);
        }
        if (cursor != null) {
            final String s6 = "loadMediaSource cursor.getCount:" + cursor.getCount();
        }
        final String s1 = "onCreateLoader time:" + (System.currentTimeMillis() - start1);

        // Only kind 0 reports its load time, measured from the start of this method.
        if (sourceInfo.position == 0) {
            long time = System.currentTimeMillis() - start;
            String loadTime = "load 耗时：" + time;
            StatisticsLogForMutilFields.getInstance().report("cloud_video_load_source_time", String.valueOf(time));
        }
        return cursor;
    }

    @Override
    protected void onPostExecute(Cursor result) {
        super.onPostExecute(result);
        // An empty or failed query ends the open here; a non-null empty cursor is closed because
        // nothing else takes it.
        if (result == null || result.getCount() <= 0) {
            if (result != null) {
                result.close();
            }
            return;
        }
        // The cursor stays open in sourceInfo because createSourceFromCursor reads it later.
        sourceInfo.cursor = result;
        switch (sourceInfo.position) {
            case 0:
            case 21:
            case 22:
                if (FileType.isVideo(targetPath) || FileType.isMusic(targetPath)) {
                    List cloudFiles = new ArrayList();
                    // The job runs through the scheduler's high-priority queue and later posts
                    // PostLoadRunnable, so returning here avoids a second loadMediaSource call.
                    if (sourceInfo.cursor != null && sourceInfo.cursor.moveToFirst()) {
                        CloudFileCursorReader reader =
                                new CloudFileCursorReader(CloudFileColumnIndexes.fromCursor(sourceInfo.cursor));
                        TaskSchedulerImpl.INSTANCE.submitHigh(new SourceLoadJob
                                (this, "OpenMediaRunnable", reader, cloudFiles, result));
                        return;
                    }
                }
                // Other results for kinds 0, 21 and 22 match on column 9, and kind 2 matches on
                // column 2, the same columns createSourceFromCursor reads as the file path and the
                // server path for those kinds.
                sourceInfo.sourceType =
                        builder.findMatchIndex(result, targetPath, 9);
                break;
            case 2:
                sourceInfo.sourceType =
                        builder.findMatchIndex(result, targetPath, 2);
                break;
            default:
                break;
        }
        builder.loadMediaSource(context, targetPath, sourceInfo, index, keepPlaying, reportEnabled);
    }

    @Override
    protected void onCancelled() {
    }
}

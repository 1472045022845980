/*
 * Opens a cursor over cloud files whose ids appear in a given list, in the order of that list,
 * with a start position on a target id, for the preview loader it extends. forFileIds builds an IN
 * clause and a CASE ordering from the ids, queries the content provider and works out the initial
 * index. It returns null when no rows come back or the target has no row. cancel closes the
 * inherited cursor under this instance's lock.
 */
package com.cyviren.compass.offlinetask.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.preview.image.CursorPreviewBeanLoader;

import java.util.List;

public class FileIdCursor extends CursorPreviewBeanLoader {

    private FileIdCursor(final ModelCursor<CloudFile> cursor, final int initialIndex) {
        super(cursor, initialIndex);
    }

    public static FileIdCursor forFileIds(final Context context, final String targetFileId, final List<String> fileIds) {
        final Uri moduleUri = CloudFileContract.FilesContract.getFilesUri(Account.INSTANCE.getSecretKey());
        StringBuilder builderIn = new StringBuilder();
        StringBuilder builderOrder = new StringBuilder();
        builderOrder.append("CASE");
        builderIn.append("( ");
        // Example: ids ["x", "y"] give the filter "fid in ( 'x','y' )" and the order "CASE WHEN
        // fid='x' THEN 0 WHEN fid='y' THEN 1 ELSE 2 END", so rows come back in list order. Each id
        // is quote-escaped before being placed between quotes.
        for (int i = 0, fileIdsSize1 = fileIds.size(); i < fileIdsSize1; i++) {
            String fileId = fileIds.get(i);
            builderIn.append("'").append(escapeSqlLiteral(fileId)).append("'");
            builderOrder.append(" WHEN ")
                    .append("fid")
                    .append("='")
                    .append(escapeSqlLiteral(fileIds.get(i)))
                    .append("' THEN ")
                    .append(i);
            if (i != fileIds.size() - 1) {
                builderIn.append(",");
            }
        }
        builderOrder.append(" ELSE ").append(fileIds.size()).append(" END");
        builderIn.append(" )");
        String where = "file_category =? AND fid in " + builderIn;
        String whereLog = "OpenImageLoader::onCreateLoader::where = " + where;
        // The file_category placeholder is bound as a selection argument, while the id list is
        // built into the text of the query.
        Cursor cursor = context.getContentResolver().query(
                moduleUri,
                CloudFileContract.Query.PROJECTION,
                where,
                new String[]{String.valueOf(3)},
                builderOrder.toString());

        // When every id has a row, list positions equal row positions, so the target's index in
        // fileIds is the start index.
        int initIndex = fileIds.indexOf(targetFileId);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        // 这里需要遍历，找到targetFileId，防止targetFileId可能找不到的情况
        if (cursor.getCount() != fileIds.size()) {
            // Here rows are missing, so list positions no longer match. initIndex instead counts
            // the rows before the one whose projection column 1 equals targetFileId. Example: ids
            // [a, b, c] with no row for b and target c gives index 1.
            boolean hasTargetFileId = false;
            initIndex = 0;
            try {
                do {
                    if (targetFileId.equals(cursor.getString(1))) {
                        hasTargetFileId = true;
                        break;
                    }
                    initIndex++;
                } while (cursor.moveToNext());
            } catch (Exception e) {
                e.getMessage();
            }

            if (!hasTargetFileId) {
                cursor.close();
                return null;
            }
        }

        // The cursor is wrapped so rows are read as CloudFile models, and the computed start index
        // goes to the base loader.
        ModelCursor<CloudFile> modelCursor = new ModelCursor<>(cursor, CloudFile.FACTORY);
        return new FileIdCursor(modelCursor, initIndex);
    }

    /**
     * Doubles single quotes so a value can sit inside a quoted SQL literal.
     */
    private static String escapeSqlLiteral(final String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public void cancel() {
        // Closing happens under this instance's lock, so it runs in turn with any other code
        // synchronized on the same loader.
        synchronized (this) {
            if (this.cursor != null) {
                this.cursor.close();
            }
        }
    }
}

/*
 * Builds a VideoSourceInfo for local or cached video files and passes it to the inherited
 * openSource. doLoad, overriding VideoSourceBuilder, starts VideoPlayerActivity when
 * isVerticalMode is false and VerticalVideoPlayerActivity otherwise, and forwards autoPlay and
 * degrade only to the former. Each source is a MatrixCursor with _id and localPath columns, one
 * row per file.
 */
package com.cyviren.compass.ui.preview.video;

import android.content.Context;
import android.database.MatrixCursor;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.cyviren.compass.ui.preview.video.source.VideoSourceInfo;

import java.util.List;

public class VideoSourceLauncher extends VideoSourceBuilder {

    @Override
    protected void doLoad(Context context, VideoSourceInfo sourceInfo, int source, boolean autoPlay, boolean degrade,
                                boolean isVerticalMode) {
        if (!isVerticalMode) {
            VideoPlayerActivity.startVideoPlayerActivity(context, sourceInfo, autoPlay, degrade);
        } else {
            VerticalVideoPlayerActivity.startVerticalVideoPlayerActivity(context, sourceInfo);
        }
    }

    public  void openLocalFiles(Context context, List<CloudFile>files,int position,int sourceType ) {
        VideoSourceInfo sourceInfo = new VideoSourceInfo();
        sourceInfo.position = position;
        // Row i holds i as _id and files.get(i).localUrl as localPath, so cursor rows follow the
        // list order. The list itself is also kept in cloudFiles.
        String[] columns = new String[]{"_id", "localPath"};
        MatrixCursor matrixCursor = new MatrixCursor(columns);
        for (int i=0;i<files.size();i++) {
            CloudFile cloudFile = files.get(i);
            String path = cloudFile.localUrl;
            matrixCursor.addRow(new Object[]{i, path});
        }
        sourceInfo.cursor = matrixCursor;
        sourceInfo.sourceType = sourceType;
        sourceInfo.cloudFiles = files;
        openSource(context,sourceInfo);
    }

    public void openLocalFile(Context context, String path) {
        VideoSourceInfo sourceInfo = new VideoSourceInfo();
        // Unlike openLocalFiles, position gets the fixed value 15, and sourceType and cloudFiles
        // are left unset.
        sourceInfo.position = 15;
        String[] columns = new String[]{"_id", "localPath"};
        MatrixCursor matrixCursor = new MatrixCursor(columns);
        matrixCursor.addRow(new Object[]{0, path});
        sourceInfo.cursor = matrixCursor;
        openSource(context,sourceInfo);
    }

    public void openCachedFile(Context context, String path) {
        VideoSourceInfo sourceInfo = new VideoSourceInfo();
        // Builds the same single-row cursor as openLocalFile; only the position value, 14,
        // differs.
        sourceInfo.position = 14;
        String[] columns = new String[]{"_id", "localPath"};
        MatrixCursor matrixCursor = new MatrixCursor(columns);
        matrixCursor.addRow(new Object[]{0, path});
        sourceInfo.cursor = matrixCursor;
        openSource(context,sourceInfo);
    }

}

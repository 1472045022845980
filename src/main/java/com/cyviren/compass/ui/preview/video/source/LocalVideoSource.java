/*
 * Represents a video file on the device through its path and an RFile built from it. It offers
 * only DOWNLOAD, and reports the original quality as available offline without touching the file
 * system. Title and file wrapper take a display name from the file name. Only the path goes into a
 * Parcel, so other inherited fields come back at their defaults after unparceling.
 */
package com.cyviren.compass.ui.preview.video.source;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.preview.video.model.FinalVideoPlayInfo;

/**
 * 本地视频文件
 */
public class LocalVideoSource extends NormalVideoSource {

    /**
     * Rebuilds instances through the Parcel constructor, which restores only the path.
     */
    public static final Parcelable.Creator<LocalVideoSource> CREATOR = new Parcelable.Creator<LocalVideoSource>() {
        public LocalVideoSource createFromParcel(Parcel in) {
            return new LocalVideoSource(in);
        }

        public LocalVideoSource[] newArray(int size) {
            return new LocalVideoSource[size];
        }
    };

    private static final String TAG = "LocalVideoSource";

    /**
     * Both constructors build mOfflineOriginalLocalFile from the path, so the two always refer to
     * the same file.
     */
    public LocalVideoSource(String offLinePath) {
        mOfflineOriginalPath = offLinePath;
        mOfflineOriginalLocalFile = RFileFactoryKt.toRFile(mOfflineOriginalPath);
    }

    /**
     * Reads the single string that writeToParcel writes.
     */
    public LocalVideoSource(Parcel in) {
        mOfflineOriginalPath = in.readString();
        mOfflineOriginalLocalFile = RFileFactoryKt.toRFile(mOfflineOriginalPath);
    }

    @Override
    public int getType() {
        // Fixed type code for this source class.
        return 3;
    }

    @Override
    public IVideoOperation.VideoOperationType[] getVideoOperationTypes(
            FinalVideoPlayInfo playInfo) {

        // Only DOWNLOAD is offered, whatever playInfo holds.
        return new IVideoOperation.VideoOperationType[]{
                IVideoOperation.VideoOperationType.DOWNLOAD
        };
    }

    @Override
    public boolean checkOfflineFileExistByQuality(Context context,
                                                  RFile downloadDirLocalPath, VideoPlayerConstants.VideoPlayQuality quality) {
        // True only for ORIGINAL, whatever context or directory is passed, so other qualities
        // always count as not present offline.
        return quality == VideoPlayerConstants.VideoPlayQuality.ORIGINAL;
    }

    @Override
    public CloudFile getFileWrapper() {
        // The first CloudFile argument is the display name of the local file, or mTitle when the
        // name is empty. The path passed is the empty string, and 0 is passed as the second
        // argument.
        String fileName = mOfflineOriginalLocalFile.name();
        String fSId = mTitle;
        String filePath = "";
        if (!TextUtils.isEmpty(fileName)) {
            fSId = PathUtils.getDisplayName(fileName);
        }
        return new CloudFile(fSId, 0, mSize, mServerPath, filePath, mFsId);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append("LocalVideoSource").append("] ")
                .append("mOfflineOriginalPath:")
                .append(mOfflineOriginalPath);
        return sb.toString();
    }

    @Override
    public String getTitle() {
        // Fills mTitle once from the file name; if the name is empty, mTitle stays empty and the
        // inherited getTitle decides the result.
        if (TextUtils.isEmpty(mTitle)) {
            String fileName = mOfflineOriginalLocalFile.name();
            if (!TextUtils.isEmpty(fileName)) {
                mTitle = PathUtils.getDisplayName(fileName);
            }
        }
        return super.getTitle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the path is written, so title, size, server path and fsId are not carried across.
        out.writeString(mOfflineOriginalPath);
    }

}

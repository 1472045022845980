/*
 * Describes a video played from a file already on the device, identified only by its offline path.
 * The path is the single value written to and read from a Parcel, and each constructor turns it
 * into an RFile that getTitle and getFileWrapper take the file name from. Only ORIGINAL quality is
 * reported as present offline, and DOWNLOAD is the only operation offered.
 */
package com.jaldevel.drive.ui.preview.video.source;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.android.util.AndroidFileUtils;
import com.jaldevel.drive.kernel.util.FileHashUtils;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.preview.video.VideoPlayerConstants;
import com.jaldevel.drive.preview.video.model.VideoInfo2;

/**
 * 本地离线播放源地址
 */

public class LocalVideoSource extends NormalVideoSource {

    private static final String TAG = "LocalVideoSource";

    public static final Parcelable.Creator<LocalVideoSource> CREATOR
            = new Parcelable.Creator<LocalVideoSource>() {
        public LocalVideoSource createFromParcel(Parcel in) {
            return new LocalVideoSource(in);
        }

        public LocalVideoSource[] newArray(int size) {
            return new LocalVideoSource[size];
        }
    };

    /**
     * Restores only the path, so title, size, server path and id are not read here and do not
     * survive a Parcel round trip.
     */
    public LocalVideoSource(Parcel in) {
        mOfflineOriginalPath = in.readString();
        mOfflineOriginalLocalFile = FileHashUtils.toRFile(mOfflineOriginalPath);
    }

    public LocalVideoSource(String offlineOriginalPath) {
        mOfflineOriginalPath = offlineOriginalPath;
        mOfflineOriginalLocalFile = FileHashUtils.toRFile(mOfflineOriginalPath);
    }

    @Override
    public boolean checkOfflineFileExistByQuality(Context ctx, RFile url,
                                                  VideoPlayerConstants.VideoPlayQuality quality) {
        // Answers without touching the disk: ORIGINAL gives true and every other quality gives
        // false, whatever context and url are passed.
        return quality == VideoPlayerConstants.VideoPlayQuality.ORIGINAL;
    }

    @Override
    public IVideoOperation.VideoOperationType[] getVideoOperationTypes(VideoInfo2 videoInfo) {
        return new IVideoOperation.VideoOperationType[] { IVideoOperation.VideoOperationType.DOWNLOAD };
    }

    @Override
    public String toString() {
        return "[LocalVideoSource] mOfflineOriginalPath:" + mOfflineOriginalPath;
    }

    @Override
    public String getTitle() {
        // Fills mTitle lazily from the RFile's name the first time it is empty, then lets the
        // parent return it; a title that is already set is kept as is.
        if (TextUtils.isEmpty(mTitle)) {
            String path = mOfflineOriginalLocalFile.name();
            if (!TextUtils.isEmpty(path)) {
                mTitle = AndroidFileUtils.FileNameUtils.getFileName(path);
            }
        }
        return super.getTitle();

    }

    @Override
    public CloudFile getFileWrapper() {
        String path = mOfflineOriginalLocalFile.name();
        // Prefers the name taken from the local file and falls back to mTitle only when that name
        // is empty.
        String name = (!TextUtils.isEmpty(path)) ? AndroidFileUtils.FileNameUtils.getFileName(path) : mTitle;
        return new CloudFile(name, 0, mSize, mServerPath, "", mFsId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the path, which is all the Parcel constructor reads back.
        dest.writeString(mOfflineOriginalPath);
    }

    @Override
    public int getType() {
        // Type code 3 sets this source apart from the other sources here, which return 7, 8 and 9.
        return 3;
    }
}

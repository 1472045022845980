/*
 * Preview item for videos, marked by type code 2 and built only from metadata plus a cloud record.
 */
package com.cyviren.compass.preview.image;

import androidx.annotation.NonNull;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;

/**
 * 视频预览参数
 */
public class VideoItem extends PreviewItem {

    public VideoItem(@NonNull IMetaData metaData, @NonNull CloudFile cloudFile) {
        super(metaData, cloudFile);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean matchesType(int type) {
        return type == 2;
    }
}

/*
 * Preview item for still images, marked by type code 4 and built from metadata plus either a cloud
 * record or a file name.
 */
package com.cyviren.compass.preview.image;

import androidx.annotation.NonNull;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;

public class ImageItem extends PreviewItem {

    public ImageItem(@NonNull IMetaData metaData, @NonNull CloudFile cloudFile) {
        super(metaData, cloudFile);
    }

    public ImageItem(@NonNull IMetaData metaData, @NonNull String fileName) {
        super(metaData, fileName);
    }

    @Override
    public int getType() {
        // Must stay equal to the value tested in matchesType; video items use 2 and live photos
        // use 3.
        return 4;
    }

    @Override
    public boolean matchesType(int type) {
        return type == 4;
    }
}

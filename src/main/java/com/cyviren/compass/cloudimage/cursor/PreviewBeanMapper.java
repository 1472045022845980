package com.cyviren.compass.cloudimage.cursor;

import androidx.annotation.NonNull;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.cyviren.compass.preview.image.PreviewItem;
import com.cyviren.compass.preview.image.PreviewItemFactory;

/**
 * Turns a cloud file row of the image cursor into a preview item: the local copy when one is
 * found, otherwise the cloud URL (see {@link PreviewItemFactory#createItemWithLocal}).
 */
final class PreviewBeanMapper {

    private PreviewBeanMapper() {
    }

    static PreviewItem toPreviewItem(@NonNull CloudFile file) {
        return new PreviewItemFactory().createItemWithLocal(file);
    }
}

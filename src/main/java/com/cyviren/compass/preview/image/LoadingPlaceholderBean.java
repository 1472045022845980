/*
 * PreviewItem used as a placeholder slot in the preview list; it reports type 1 and matches only
 * type 1, which sets it apart from image items.
 */
package com.cyviren.compass.preview.image;

import androidx.annotation.NonNull;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;

public class LoadingPlaceholderBean extends PreviewItem {

    public LoadingPlaceholderBean(boolean shouldShow) {
        super(shouldShow);
    }

    public LoadingPlaceholderBean(@NonNull IMetaData metaData, @NonNull String name) {
        super(metaData, name);
    }

    public LoadingPlaceholderBean(@NonNull IMetaData metaData, @NonNull CloudFile file) {
        super(metaData, file);
    }


    @Override
    public boolean matchesType(int type) {
        return type == 1;
    }

    @Override
    public int getType() {
        return 1;
    }

}

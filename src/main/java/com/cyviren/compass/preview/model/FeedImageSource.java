/*
 * Builds a LivePhotoItem for a cloud file. When a FeedImageBean is given, it replaces videoItem
 * with an ImageItem whose URL metadata comes from the file path, the bean's uk, share, key and
 * album fields, and the file id as text. Without a bean, videoItem stays as the superclass left
 * it.
 */
package com.cyviren.compass.preview.model;

import androidx.annotation.NonNull;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.cyviren.compass.preview.image.FallbackFileMetaData;
import com.cyviren.compass.preview.image.IMetaData;
import com.cyviren.compass.preview.image.ImageItem;
import com.cyviren.compass.preview.image.LivePhotoItem;
import com.cyviren.compass.preview.image.UrlMetaData;

public class FeedImageSource extends LivePhotoItem {

    public FeedImageSource(@NonNull IMetaData iMetaData, @NonNull CloudFile cloudFile, FeedImageBean data) {
        super(iMetaData, cloudFile);

        if (data != null) {
            videoItem = new ImageItem(new FallbackFileMetaData(null
                    , new UrlMetaData(cloudFile.path, data.mUk, data.mShareId, data.mSecKey, data.mAlbumId,
                    String.valueOf(cloudFile.id))), cloudFile);
        }
    }
}

package com.cyviren.compass.sharelink.image;

import androidx.annotation.NonNull;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.cyviren.compass.preview.image.PreviewItem;
import com.cyviren.compass.preview.image.PreviewItemFactory;
import com.cyviren.compass.preview.model.FeedImageBean;

/**
 * Preview items of a share link's images: always remote, built by
 * {@link PreviewItemFactory#createFeedItem}.
 */
public final class FeedImageFactory {

    private static final PreviewItemFactory FACTORY = new PreviewItemFactory();

    private FeedImageFactory() {
    }

    public static PreviewItem create(@NonNull CloudFile item, @NonNull FeedImageBean source) {
        return FACTORY.createFeedItem(item, source);
    }
}

/*
 * Builds preview items from cloud records, local files or plain names, and picks the item class
 * from the file. A .livp name gives a LivePhotoItem, and cloud category 1 gives a VideoItem where
 * that branch exists; anything else becomes a LoadingPlaceholderBean. Every item wraps a
 * FallbackMetaData, and the methods differ only in how it gets its sources: the record's own path
 * taken as local, a resolved local copy, a cached path map, or only a cloud URL.
 */
package com.cyviren.compass.preview.image;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.cyviren.compass.preview.model.FeedImageBean;
import com.cyviren.compass.preview.model.FeedImageSource;

import java.io.File;
import java.util.HashMap;

/**
 * 图片类型预览的工厂
 */

public class PreviewItemFactory {

    public PreviewItem createItem(@NonNull CloudFile item) {
        // There is no cloud source here, so the path comes only from the record's file path.
        LocalMetaData localMetaData = new LocalMetaData(RFileFactoryKt.toRFile(item.getFilePath()));

        PreviewItem newItem;
        // The .livp test runs before the category test, so a .livp record with category 1 still
        // becomes a LivePhotoItem.
        if (FileType.isLivp(item.getFileName())) {
            newItem = new LivePhotoItem(new FallbackMetaData(localMetaData, null), item);
        } else if (item.category == 1) {
            newItem = new VideoItem(new FallbackMetaData(localMetaData, null), item);
        } else {
            newItem = new LoadingPlaceholderBean(new FallbackMetaData(localMetaData, null), item);
        }

        return newItem;
    }

    public PreviewItem createItemWithLocal(@NonNull CloudFile item) {
        // Exactly one source is set: the local copy if the resolver finds one, otherwise the cloud
        // URL.
        RFile local = new LocalFileResolver().getLocalFile(item);
        LocalMetaData localMetaData = null;
        ResolvedUrlMetaData cloudMetaData = null;

        if (local != null) {
            localMetaData = new LocalMetaData(local);
        } else {
            cloudMetaData = new ResolvedUrlMetaData(item);
        }

        PreviewItem newItem;
        if (FileType.isLivp(item.getFileName())) {
            newItem = new LivePhotoItem(new FallbackMetaData(localMetaData, cloudMetaData), item);
        } else if (item.category == 1) {
            newItem = new VideoItem(new FallbackMetaData(localMetaData, cloudMetaData), item);
        } else {
            newItem = new LoadingPlaceholderBean(new FallbackMetaData(localMetaData, cloudMetaData), item);
        }

        return newItem;
    }

    public PreviewItem createFeedItem(CloudFile item, FeedImageBean source) {
        PreviewItem newItem;
        if (FileType.isLivp(item.getFileName())) {
            newItem = new FeedImageSource(
                    new FallbackMetaData(null, new ResolvedUrlMetaData(item)), item, source);
        } else {
            // Non-live feed items show the url1 thumbnail, while live ones use the record's
            // resolved URL.
            newItem = new LoadingPlaceholderBean(new FallbackMetaData(null, new ResolvedUrlMetaData(item.thumbs.url1)), item);
        }

        return newItem;
    }

    public PreviewItem createItemWithCache(@NonNull CloudFile item, HashMap<String, String> cache) {
        String localPath = null;
        // Falls back to the cloud URL when the map lacks the key, the mapped value is empty, or
        // the mapped file no longer exists. Example: if "/a.jpg" maps to "/sdcard/x.jpg" and that
        // file was deleted, the item gets the cloud URL.
        if (cache != null && cache.containsKey(item.getFilePath())) {
            localPath = cache.get(item.getFilePath());
        }
        PreviewItem newItem;
        LocalMetaData localMetaData = null;
        ResolvedUrlMetaData cloudMetaData = null;
        if (TextUtils.isEmpty(localPath)) {
            cloudMetaData = new ResolvedUrlMetaData(item);
        } else {
            File file = new File(localPath);
            if (file.exists()) {
                localMetaData = new LocalMetaData(RFileFactoryKt.toRFile(localPath));
            } else {
                cloudMetaData = new ResolvedUrlMetaData(item);
            }
        }

        if (FileType.isLivp(item.getFileName())) {
            newItem = new LivePhotoItem(new FallbackMetaData(localMetaData, cloudMetaData), item);
        } else if (item.category == 1) {
            newItem = new VideoItem(new FallbackMetaData(localMetaData, cloudMetaData), item);
        } else {
            newItem = new LoadingPlaceholderBean(new FallbackMetaData(localMetaData, cloudMetaData), item);
        }

        return newItem;
    }

    /**
     * Local-only source; the kind and the display name both come from the RFile's name.
     */
    public PreviewItem createFromFile(RFile file) {
        PreviewItem newItem;
        if (FileType.isLivp(file.name())) {
            newItem = new LivePhotoItem(new FallbackMetaData(
                new LocalMetaData(file), null), file.name());
        } else {
            newItem = new LoadingPlaceholderBean(new FallbackMetaData(
                new LocalMetaData(file), null), file.name());
        }

        return newItem;
    }

    /**
     * fileName decides the kind and becomes the display name, while the path comes only from
     * localPath.
     */
    public PreviewItem createFromName(String fileName, RFile localPath) {
        PreviewItem newItem;
        if (FileType.isLivp(fileName)) {
            newItem = new LivePhotoItem(new FallbackMetaData(
                new LocalMetaData(localPath), null), fileName);
        } else {
            newItem = new LoadingPlaceholderBean(new FallbackMetaData(
                new LocalMetaData(localPath), null), fileName);
        }

        return newItem;
    }
}

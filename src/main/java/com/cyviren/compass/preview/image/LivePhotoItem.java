/*
 * Live-photo preview item (type 3) that pairs a still-image item with a video item extracted from
 * a .livp archive. For cloud records both parts start out URL-backed. When the item's own path is
 * a local file, prepareFromCache unzips it through LivePhotoCache and points both parts at the
 * extracted files, setting converted once both were found.
 */
package com.cyviren.compass.preview.image;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.cyviren.compass.business.paths.AppConfig;

import java.io.File;

public class LivePhotoItem extends PreviewItem implements IDecompressible {

    protected ImageItem videoItem;

    private LoadingPlaceholderBean photoItem;

    /**
     * Once true and both parts exist, prepareFromCache returns early without unzipping again.
     */
    boolean converted = false;

    public LoadingPlaceholderBean getPhotoItem() {
        return photoItem;
    }

    public LivePhotoItem(@NonNull IMetaData metaData, @NonNull String fileName) {
        super(metaData, fileName);
    }

    public LivePhotoItem(@NonNull IMetaData metaData, @NonNull CloudFile cloudFile) {
        super(metaData, cloudFile);
        // The photo part uses the record's resolved URL, and the video part uses the record's file
        // path as its URL.
        photoItem = new LoadingPlaceholderBean(new FallbackMetaData(null, new ResolvedUrlMetaData(cloudFile)), cloudFile);
        videoItem = new ImageItem(new FallbackFileMetaData(null, new UrlMetaData(cloudFile.getFilePath())), cloudFile);
    }

    public void prepareFromCache() {

        if (!isAvailable()) {
            return;
        }

        if (converted && photoItem != null && videoItem != null) {
            return;
        }

        String path = getPath2();
        // Only a local archive can be unzipped, so empty paths and remote URLs stop here.
        if (TextUtils.isEmpty(path) || AppConfig.isRemoteUrl(path)) {
            return;
        }

        Uri uri = Uri.parse(path);
        File zipFile = new File(uri.getPath());
        if (!zipFile.exists()) {
            return;
        }

        LivePhotoCache cache = LivePhotoCache.getInstance();
        if (cache.addLivePhoto(zipFile)) {
            // This key must match the directory name that addLivePhoto built from the archive name
            // and its lastModified value.
            File photoFile = cache.getLivePhotoImage(zipFile.getName() + zipFile.lastModified());
            if (photoFile != null) {
                if (photoItem == null) {
                    photoItem = new LoadingPlaceholderBean(new FallbackMetaData(
                        new LocalMetaData(RFileFactoryKt.toRFile(photoFile.getPath())), null), photoFile.getName());
                } else {
                    photoItem.setPath(Uri.decode(Uri.fromFile(photoFile).toString()));
                }
            }

            File videoFile = cache.getLivePhotoVideo(zipFile.getName() + zipFile.lastModified());
            if (videoFile != null) {
                if (videoItem == null) {
                    videoItem = new ImageItem(new FallbackFileMetaData(
                        new FileMetaData(videoFile), null), videoFile.getName());
                } else {
                    // Stored as an absolute path, the same form as FileMetaData(File).
                    videoItem.setPath(videoFile.getAbsolutePath());
                }
            }

            if (photoFile != null && videoFile != null) {
                converted = true;
            }
        }
    }

    public String getVideoPath() {
        if (videoItem == null) {
            return null;
        } else {
            return videoItem.getPath2();
        }
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public boolean matchesType(int type) {
        return type == 3;
    }
}

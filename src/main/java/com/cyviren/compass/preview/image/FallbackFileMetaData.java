/*
 * Holds a local file source and a URL source and exposes one path, taking the file source whenever
 * it exists. setPath sends a new value to one source, depending on whether it is a remote URL,
 * then recomputes the exposed path.
 */
package com.cyviren.compass.preview.image;

import com.cyviren.compass.business.paths.AppConfig;

/**
 * 图片的的schema, 如果本地图片不可访问，则采用云端图片,
 * include [file:// or https://]
 */
public class FallbackFileMetaData implements IMetaData {

    private FileMetaData fileData;
    private UrlMetaData remoteData;
    private String path;

    public FallbackFileMetaData(FileMetaData file, UrlMetaData remote) {
        this.fileData = file;
        this.remoteData = remote;
        resolvePath();
    }

    /**
     * If neither source is set, path keeps its earlier value, which is null right after
     * construction.
     */
    private void resolvePath() {
        if (fileData != null) {
            path = fileData.getPath();
        } else if (remoteData != null) {
            path = remoteData.getUrl();
        }
    }

    @Override
    public boolean isAvailable() {
        // A present file source decides availability, even when a URL source is also set.
        if (fileData != null) {
            return fileData.isAvailable();
        }

        if (remoteData != null) {
            return remoteData.isRemote();
        }

        return false;
    }

    @Override
    public void setPath(String newPath) {
        // Because resolvePath prefers fileData, setting a URL while a file source exists changes
        // the URL source but leaves getPath unchanged.
        if (AppConfig.isRemoteUrl(newPath)) {
            if (remoteData == null) {
                remoteData = new UrlMetaData(newPath);
            } else {
                remoteData.setUrl(newPath);
            }
        } else {
            if (fileData == null) {
                fileData = new FileMetaData();
            }

            fileData.setPath(newPath);
        }

        resolvePath();
    }

    @Override
    public String getPath() {
        return path;
    }

}

/*
 * Chooses between a local source and a resolved cloud URL, exposing a single path and
 * availability. The local source counts only when its path is non-empty, so a local entry with a
 * null or empty path falls through to the cloud URL. setPath sends a value to one source by URL
 * check and then recomputes.
 */
package com.cyviren.compass.preview.image;

import android.text.TextUtils;

import com.cyviren.compass.business.paths.AppConfig;

/**
 * 图片的的schema, 如果本地图片不可访问，则采用云端图片,
 * include [file:// or https://]
 */
public class FallbackMetaData implements IMetaData {

    private LocalMetaData localData;
    private ResolvedUrlMetaData cloudData;
    private String path;

    public FallbackMetaData(LocalMetaData local, ResolvedUrlMetaData cloud) {
        this.localData = local;
        this.cloudData = cloud;
        resolvePath();
    }

    private void resolvePath() {
        // Example: a LocalMetaData built from a null RFile has a null path, so with cloud data
        // present the path becomes the cloud URL.
        if (localData != null && !TextUtils.isEmpty(localData.getPath())) {
            path = localData.getPath();
        } else if (cloudData != null) {
            path = cloudData.getUrl();
        }
    }

    @Override
    public boolean isAvailable() {
        // Uses the same non-empty test as resolvePath, so availability always describes the source
        // whose path is exposed.
        if (localData != null && !TextUtils.isEmpty(localData.getPath())) {
            return localData.isAvailable();
        }

        if (cloudData != null) {
            return cloudData.isRemote();
        }

        return false;
    }

    @Override
    public void setPath(String newPath) {
        // A new local path replaces the cloud URL in getPath only if it is non-empty; a remote
        // value changes getPath only while there is no usable local path.
        if (AppConfig.isRemoteUrl(newPath)) {
            if (cloudData == null) {
                cloudData = new ResolvedUrlMetaData(newPath);
            } else {
                cloudData.setUrl(newPath);
            }
        } else {
            if (localData == null) {
                localData = new LocalMetaData();
            }

            localData.setPath(newPath);
        }
        resolvePath();
    }

    @Override
    public String getPath() {
        return path;
    }

}

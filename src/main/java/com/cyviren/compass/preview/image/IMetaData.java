package com.cyviren.compass.preview.image;

/**
 * Supplies the URL an image is loaded from, plus whether it counts as remote.
 */
public interface IMetaData {
    /*
     * The url sources implement isRemote/setUrl/getUrl and the file sources the same three under
     * the names isAvailable/setPath/getPath: each pair hands on to the other, so every
     * implementation overrides one name of each pair.
     */
    default boolean isRemote() {
        return isAvailable();
    }

    default void setUrl(String url) {
        setPath(url);
    }

    default String getUrl() {
        return getPath();
    }

    default boolean isAvailable() {
        return isRemote();
    }

    default void setPath(String path) {
        setUrl(path);
    }

    default String getPath() {
        return getUrl();
    }
}

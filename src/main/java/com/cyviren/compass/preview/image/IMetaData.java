package com.cyviren.compass.preview.image;

/**
 * Supplies the URL an image is loaded from, plus whether it counts as remote.
 */
public interface IMetaData {
    boolean isRemote();

    void setUrl(String url);

    String getUrl();
}

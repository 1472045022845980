/*
 * Holds a mutable width and height, used as override sizes and cache-key dimensions.
 */
package com.cyviren.compass.base.imageloader;

public class ThumbnailSize {

    public int width;
    public int height;

    public ThumbnailSize(int w, int h) {
        width = w;
        height = h;
    }
}

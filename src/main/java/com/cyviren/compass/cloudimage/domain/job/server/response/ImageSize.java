/*
 * Width and height that ResponseGsonFactory rebuilds from a packed size string.
 */
package com.cyviren.compass.cloudimage.domain.job.server.response;

public class ImageSize {
    public int width;

    public int height;
}

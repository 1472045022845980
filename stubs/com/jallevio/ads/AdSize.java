/*
 * Stand-in for the app's own ad SDK's banner size (com.jallevio.ads.AdSize), which is not in the
 * tree: width and height in dp.
 */
package com.jallevio.ads;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

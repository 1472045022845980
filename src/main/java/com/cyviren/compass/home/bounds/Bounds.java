/*
 * Immutable holder for the four integer edges of a rectangle, read back through getters.
 */
package com.cyviren.compass.home.bounds;

public final class Bounds {
    private final int top;
    private final int bottom;
    private final int left;
    private final int right;

    /**
     * Arguments come in top, bottom, left, right order, unlike the getters' left, top, right,
     * bottom order, so swapping them silently transposes edges.
     */
    public Bounds(int top, int bottom, int left, int right) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    public final int getLeft() {
        return left;
    }

    public final int getTop() {
        return top;
    }

    public final int getRight() {
        return right;
    }

    public final int getBottom() {
        return bottom;
    }
}

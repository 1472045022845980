/*
 * Base for index-based play orders: it keeps a start, an exclusive end and a current index, which
 * subclasses move through the protected accessors.
 */
package com.cyviren.compass.ui.preview.audio.player.helper;

public abstract class AbstractPlayOrder implements IPlayOrder {

    private int startIndex;
    private int endIndex;
    private int currentIndex;

    @Override
    public void setSize(int index) {
        setRange(0, index);
    }

    @Override
    public void setCurrent(int index) {
        currentIndex = index;
        notifyChanged();
    }

    protected final int getCurrentIndex() {
        return currentIndex;
    }

    protected final int getEndIndex() {
        return endIndex;
    }

    protected final int getStartIndex() {
        return startIndex;
    }

    protected final void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * A negative start is clamped to 0, and an end below start collapses the range to empty; e.g.
     * setRange(2, 1) gives start 2 and end 2. Current is reset to start.
     */
    public void setRange(int start, int end) {
        startIndex = start < 0 ? 0 : start;
        endIndex = (end >= 0 && end >= start) ? end : start;
        currentIndex = startIndex;
    }

    public final void notifyChanged() {

    }

}

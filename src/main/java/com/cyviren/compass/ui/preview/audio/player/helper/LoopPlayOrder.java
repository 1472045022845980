/*
 * Circular stepping over the start-to-end range held by AbstractPlayOrder, with end exclusive.
 */
package com.cyviren.compass.ui.preview.audio.player.helper;

public class LoopPlayOrder extends AbstractPlayOrder {

    @Override
    public int next() {
        notifyChanged();
        // With start 0, end 3 and current 2, the check is 3 >= 3, so current wraps back to 0.
        if (getCurrentIndex() + 1 >= getEndIndex()) {
            setCurrentIndex(getStartIndex());
            return getCurrentIndex();
        } else {
            setCurrentIndex(getCurrentIndex() + 1);
            return getCurrentIndex();
        }
    }

    @Override
    public int previous() {
        notifyChanged();
        int n = getCurrentIndex() - 1;
        // At index 0 the current index stays put instead of wrapping; wrapping to end - 1 happens
        // only when start is above 0, e.g. start 2, end 5, current 2 moves to 4.
        if (n < 0) {
            return getCurrentIndex();
        }
        if (n < getStartIndex()) {
            setCurrentIndex(getEndIndex() - 1);
            return getCurrentIndex();
        } else {
            setCurrentIndex(getCurrentIndex() - 1);
            return getCurrentIndex();
        }
    }
}

package com.cyviren.compass.ui.preview.audio.player.helper;

/**
 * The order the audio list plays in: the list's size and the current index are handed in, and
 * next/previous return the index to play.
 */
public interface IPlayOrder {

    int next();

    int previous();

    void setSize(int size);

    void setCurrent(int index);

    /** Drops one index from the order; orders that keep no list of their own have nothing to drop. */
    default void removeValue(int value) {
    }
}

/*
 * Implements all eighteen PlaybackListener callbacks and a constructor. onBuffer is the only one
 * whose Java body is empty. The constructor and the other seventeen callbacks each pass this,
 * their arguments in the order received, and a fixed integer to JniLib1691025539.cV, so
 * JniLib1691025539 decides what they do. A subclass can override any single callback and leave the
 * rest as they are.
 */
package app.media.controller;

import aft.media.MediaItem2;

import com.fort.andJni.JniLib1691025539;

/**
 * Default implementation of the PlaybackListener methods.
 */
public class NullPlaybackListener implements PlaybackListener {

    /**
     * Passes only this and a fixed integer to the library. No field is set in Java.
     */
    public NullPlaybackListener() {
        JniLib1691025539.cV(this, 1598);
    }

    @Override
    public void onStart() {
        JniLib1691025539.cV(this, 1581);
    }
    /**
     * Buffering progress is dropped here: this body has no statements. Override this method to
     * react to buffer updates.
     */
    @Override
    public void onBuffer(int progress) {}

    @Override
    public void onItemLoaded(MediaItem2 item) {
        JniLib1691025539.cV(this, item, 1582);
    }
    @Override
    public void onItemLoadedAt(MediaItem2 item, int position) {
        JniLib1691025539.cV(this, item, position, 1583);
    }

    /**
     * time is a long, unlike the int positions of the other callbacks, and is forwarded without
     * narrowing.
     */
    @Override
    public void onItemPrepared(MediaItem2 item, String dataSource, long time) {
        JniLib1691025539.cV(this, item, dataSource, time, 1586);
    }
    @Override
    public void onItemPreparedWithTag(MediaItem2 item, String dataSource, long time, String tag) {
        JniLib1691025539.cV(this, item, dataSource, time, tag, 1587);
    }

    @Override
    public void onItemStarted(MediaItem2 item) {
        JniLib1691025539.cV(this, item, 1588);
    }
    @Override
    public void onItemStartedAt(MediaItem2 item, int position) {
        JniLib1691025539.cV(this, item, position, 1589);
    }

    @Override
    public void onItemPaused(MediaItem2 item) {
        JniLib1691025539.cV(this, item, 1591);
    }

    @Override
    public void onItemSeeked(MediaItem2 item, int elapsed, int duration) {
        JniLib1691025539.cV(this, item, elapsed, duration, 1592);
    }

    @Override
    public void onItemStopped(MediaItem2 item) {
        JniLib1691025539.cV(this, item, 1593);
    }

    @Override
    public void onItemRetried(MediaItem2 item, int position, int duration) {
        JniLib1691025539.cV(this, item, position, duration, 1594);
    }

    @Override
    public void onItemCompleted(MediaItem2 item) {
        JniLib1691025539.cV(this, item, 1595);
    }

    @Override
    public void onItemFailed(MediaItem2 item) {
        JniLib1691025539.cV(this, item, 1596);
    }

    @Override
    public void onItemReleased(MediaItem2 item) {
        JniLib1691025539.cV(this, item, 1597);
    }

    @Override
    public void onSizeChanged(MediaItem2 item, int width, int height) {
        JniLib1691025539.cV(this, item, width, height, 1584);
    }

    /**
     * All six int values go to the library in the order they are received, followed by the fixed
     * integer.
     */
    @Override
    public void onRectChanged(MediaItem2 item, int x, int y, int width, int height, int screen) {
        JniLib1691025539.cV(this, item, x, y, width, height, screen, 1585);
    }

    @Override
    public void onPositionChanged(MediaItem2 item, int position, int duration) {
        JniLib1691025539.cV(this, item, position, duration, 1590);
    }
}

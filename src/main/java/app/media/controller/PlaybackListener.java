/*
 * Defines the callbacks that a PlaybackController's event sink receives. They are a start and
 * buffer signal, then per-item events for loading, preparing, starting, pausing, seeking,
 * stopping, retrying, completion, failure and release, plus size, rectangle and position changes.
 * Loading, preparing and starting each also have an At or WithTag variant that carries an extra
 * position or tag.
 */
package app.media.controller;

import aft.media.MediaItem2;

/**
 * Receives player events and state changes for a media item.
 */
public interface PlaybackListener {

    void onStart();

    void onBuffer(int progress);

    void onItemLoaded(MediaItem2 item);
    void onItemLoadedAt(MediaItem2 item, int position);

    void onItemPrepared(MediaItem2 item, String dataSource, long time);
    void onItemPreparedWithTag(MediaItem2 item, String dataSource, long time, String tag);

    void onItemStarted(MediaItem2 item);
    void onItemStartedAt(MediaItem2 item, int position);

    void onItemPaused(MediaItem2 item);
    void onItemSeeked(MediaItem2 item, int position, int time);
    void onItemStopped(MediaItem2 item);
    void onItemRetried(MediaItem2 item, int position, int duration);

    void onItemCompleted(MediaItem2 item);
    void onItemFailed(MediaItem2 item);
    void onItemReleased(MediaItem2 item);

    void onSizeChanged(MediaItem2 item, int width, int height);
    void onRectChanged(MediaItem2 item, int width, int height, int x, int y, int screen);

    void onPositionChanged(MediaItem2 item, int position, int duration);
}

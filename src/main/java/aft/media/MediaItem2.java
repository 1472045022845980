package aft.media;

/**
 * A media item (an ad's video) whose playback PlaybackController reports to a PlaybackListener.
 */
public interface MediaItem2 {
}

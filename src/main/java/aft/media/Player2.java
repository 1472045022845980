package aft.media;

import android.view.TextureView;

/**
 * A media player as the ad runtime drives it (MediaPlayerWrapper wraps Android's MediaPlayer
 * with it): a data source, playback controls and three listeners for state, video size and
 * progress events.
 */
public interface Player2 {

    void setProgressListener(ProgressListener progressListener);

    void setSizeListener(SizeListener sizeListener);

    void setStateListener(StateListener stateListener);

    void setVideoView(TextureView videoView);

    /** Opens sourcePath and starts at seekPosition. */
    void setDataSourceAt(String sourcePath, int seekPosition);

    void play();

    void seekTo(int position);

    void setLooping(boolean loop);

    void pause();

    void stop();

    void reset();

    void prepare();

    int getDuration();

    int getCurrentPosition();

    boolean isPrepared();

    boolean isPlaying();

    /** Player state changes. */
    interface StateListener {
        void onPrepared();

        /** message: what failed (not necessarily a path). */
        void onError(String message, Throwable throwable);

        void onStopped();

        void onStarted();

        void onPaused();

        void onCompleted();

        void onRenderingStarted();
    }

    /** The video size and the size it is shown at. */
    interface SizeListener {
        void onSizeChanged(int videoWidth, int videoHeight, int width, int height);
    }

    /** Buffering, position and duration, in the player's units. */
    interface ProgressListener {
        void onBufferingUpdate(int percent);

        void onPositionUpdate(int position);

        void onDurationUpdate(int duration);
    }
}

/*
 * Holds the state for playing one media item through a Player2: the player, source, looping flag,
 * position, size, timestamp, milestone and progress count. It also holds three Player2 listener
 * fields, typed to the interfaces that PlaybackController$1, $2 and $3 implement, and a
 * PlaybackListener sink. Only setMediaItem and getPlayer are plain Java. Every other method,
 * including the constructor, passes this and its arguments to JniLib1691025539.cV, cZ or cI, which
 * return nothing, a boolean and an int respectively.
 */
package app.media.controller;

import aft.media.Player2;

import android.view.TextureView;

import androidx.annotation.NonNull;

import com.fort.andJni.JniLib1691025539;

/**
 * Controls playback of a media item through a Player2 and reports its events.
 */
public class PlaybackController {

    private Player2 player;
    private boolean looping;
    private String dataSource;
    private aft.media.MediaItem2 mediaItem;
    private int position;

    private int width, height;
    private long timestamp;

    private Player2.StateListener stateListener;
    private Player2.SizeListener sizeListener;
    private Player2.ProgressListener progressListener;

    // progress state events
    public enum ProgressMilestone {
        /**
         * Constants are declared from IDLE to COMPLETE, so ordinal() rises in that order.
         * Comparing ordinals therefore tells whether one milestone comes after another.
         */
        IDLE, START, QUARTER, HALF, THREEQUARTER, STOP, COMPLETE,
    }
    /**
     * Without an initializer this starts as null, unless the constructor's library call sets it.
     */
    private ProgressMilestone milestone;

    /**
     * Typed as PlaybackListener, so a NullPlaybackListener or any other implementation can receive
     * the controller's item events.
     */
    private PlaybackListener eventSink;

    private ControllerHost host;
    private int progressCount;

    // constructor

    public PlaybackController(ControllerHost host) {
        JniLib1691025539.cV(this, host, 1573);
    }

    /**
     * The dispatch helpers take a state code, and optionally a progress or time value, and pass
     * them to the library unchanged.
     */
    private void dispatchState(int state) {
        JniLib1691025539.cV(this, state, 1574);
    }
    private void dispatchProgress(int state, int progress) {
        JniLib1691025539.cV(this, state, progress, 1575);
    }
    private void dispatchDuration(int time) {
        JniLib1691025539.cV(this, time, 1576);
    }

    private void startProgressTimer() {
        JniLib1691025539.cV(this, 1577);
    }
    private void stopProgressTimer() {
        JniLib1691025539.cV(this, 1578);
    }

    private void handleStart() {
        JniLib1691025539.cV(this, 1579);
    }

    private void handleFinish() {
        JniLib1691025539.cV(this, 1580);
    }

    public void play() {
        JniLib1691025539.cV(this, 1556);
    }

    public void setMediaItem(@NonNull aft.media.MediaItem2 mediaItem) {
        this.mediaItem = mediaItem;
    }

    public void setVideoView(TextureView videoView) {
        JniLib1691025539.cV(this, videoView, 1557);
    }
    public void setDataSource(String dataSource) {
        JniLib1691025539.cV(this, dataSource, 1558);
    }
    /**
     * Combines the source, a local flag, an autoplay flag and a start position in a single library
     * call.
     */
    public void configure(String dataSource, boolean local, boolean autoPlay, int position) {
        JniLib1691025539.cV(this, dataSource, local, autoPlay, position, 1559);
    }

    public void setLooping(boolean looping) {
        JniLib1691025539.cV(this, looping, 1560);
    }
    /**
     * The result is whatever boolean JniLib1691025539.cZ returns for this fixed integer.
     */
    public boolean isReady() {
        return JniLib1691025539.cZ(this, 1561);
    }
    /**
     * Returns the field as it is. It stays null until some call assigns it.
     */
    public Player2 getPlayer() {
        return player;
    }
    public boolean isPlaying() {
        return JniLib1691025539.cZ(this, 1562);
    }

    // controls

    public void pause() {
        JniLib1691025539.cV(this, 1563);
    }
    public void resume() {
        JniLib1691025539.cV(this, 1564);
    }
    public void stop() {
        JniLib1691025539.cV(this, 1565);
    }
    public void reset() {
        JniLib1691025539.cV(this, 1566);
    }
    public boolean isComplete() {
        return JniLib1691025539.cZ(this, 1567);
    }

    public void release() {
        JniLib1691025539.cV(this, 1568);
    }

    // skipping

    public void skipForward() {
        JniLib1691025539.cV(this, 1569);
    }
    public void skipBackward() {
        JniLib1691025539.cV(this, 1570);
    }
    public void restart() {
        JniLib1691025539.cV(this, 1571);
    }

    // properties

    public int getProgress() {
        // Uses cI because this method must return an int, where the boolean queries use cZ.
        return JniLib1691025539.cI(this, 1572);
    }

}

/*
 * Implements Player2 over android.media.MediaPlayer and registers for its buffering, completion,
 * error, info, prepared and video-size callbacks. The listener fields are package-private, so the
 * MediaPlayerWrapper$N runnables read them directly when they run and skip delivery if the field
 * is null. A HandlerThread, a Handler and an EventHandler are kept for message passing, and
 * EventHandler gives each Message to the library. setVideoView goes through sendObject,
 * setDataSource goes through setDataSourceAt at position 0, and onCompletion goes through
 * handleCompletion. Most other bodies pass this and their arguments to JniLib1691025539.
 */
package app.media.player;

import aft.media.MediaSource;
import aft.media.Player2;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.TextureView;

import com.fort.andJni.JniLib1691025539;

/**
 * Wraps the Android MediaPlayer with the Player2 interface.
 */
public class MediaPlayerWrapper implements Player2, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {

    private static String TAG = "Ad.Media";

    /**
     * Package-private, so MediaPlayerWrapper$5 reads it directly and calls getDuration on it when
     * reporting the duration.
     */
    MediaSource mediaSource;

    /**
     * Declared volatile, so a reference written on one thread is visible to reads on any other
     * thread without extra locking.
     */
    private volatile MediaPlayer player;

    /**
     * A HandlerThread's Looper exists only after start(), so any Handler built on that Looper must
     * be created after the thread starts.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    private EventHandler eventHandler;

    /**
     * Read by the runnables at run time. Setting a listener to null makes later runs skip delivery
     * to it.
     */
    ProgressListener progressListener;
    StateListener stateListener;
    SizeListener sizeListener;

    public MediaPlayerWrapper() {
        JniLib1691025539.cV(this, 1522);
    }

    @Override
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void setSizeListener(SizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    /**
     * Each setter replaces the earlier listener; only one listener of each kind is held at a time.
     */
    @Override
    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }


    // Player2

    @Override
    public void setVideoView(TextureView videoSurface) {
        // The view is not applied here; it is handed on as a plain Object through sendObject.
        sendObject(videoSurface);
    }

    /**
     * Always starts at position 0. Call setDataSourceAt directly to start anywhere else.
     */
    public void setDataSource(String sourcePath) {
        setDataSourceAt(sourcePath, 0);
    }

    @Override
    public void setDataSourceAt(String sourcePath, int seekPosition) {
        JniLib1691025539.cV(this, sourcePath, seekPosition, 1505);
    }

    @Override
    public void play() {
        JniLib1691025539.cV(this, 1503);
    }

    @Override
    public void seekTo(int position) {
        JniLib1691025539.cV(this, position, 1504);
    }

    public void setVolume(int level) {
        JniLib1691025539.cV(this, level, 1508);
    }

    @Override
    public void setLooping(boolean loop) {
        JniLib1691025539.cV(this, loop, 1506);
    }

    @Override
    public void pause() {
        JniLib1691025539.cV(this, 1507);
    }

    @Override
    public void stop() {
        JniLib1691025539.cV(this, 1509);
    }

    @Override
    public void reset() {
        JniLib1691025539.cV(this, 1510);
    }

    @Override
    public void prepare() {
        JniLib1691025539.cV(this, 1511);
    }

    public void release() {
        JniLib1691025539.cV(this, 1516);
    }

    @Override
    public int getDuration() {
        return JniLib1691025539.cI(this, 1514);
    }

    @Override
    public int getCurrentPosition() {
        return JniLib1691025539.cI(this, 1515);
    }

    @Override
    public boolean isPrepared() {
        return JniLib1691025539.cZ(this, 1512);
    }

    @Override
    public boolean isPlaying() {
        return JniLib1691025539.cZ(this, 1513);
    }

    private void sendEvent(int what, Object object, long data) {
        JniLib1691025539.cV(this, what, object, data, 1523);
    }

    private void sendObject(Object object) {
        JniLib1691025539.cV(this, object, 1524);
    }

    private void reportError(String sourcePath, Throwable throwable) {
        JniLib1691025539.cV(this, sourcePath, throwable, 1525);
    }

    private void notifyStatus(String sourcePath, int status) {
        JniLib1691025539.cV(this, sourcePath, status, 1526);
    }


    // handler

    private class EventHandler extends Handler {

        /**
         * Binds to the given Looper, so handleMessage runs on that Looper's thread. As a
         * non-static inner class, each instance also holds a reference to its enclosing wrapper.
         */
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            JniLib1691025539.cV(this, msg, 1502);
        }
    }

    private boolean checkSource(String sourcePath) {
        return JniLib1691025539.cZ(this, sourcePath, 1527);
    }
    private void setState(int state) {
        JniLib1691025539.cV(this, state, 1528);
    }
    private boolean verifySource(String sourcePath) {
        return JniLib1691025539.cZ(this, sourcePath, 1529);
    }
    private void setPosition(int position) {
        JniLib1691025539.cV(this, position, 1530);
    }
    private boolean canOpen(String sourcePath) {
        return JniLib1691025539.cZ(this, sourcePath, 1531);
    }
    // media player methods
    private void prepareAsync() {
        JniLib1691025539.cV(this, 1532);
    }
    private void startPlayback() {
        JniLib1691025539.cV(this, 1533);
    }
    private void pausePlayback() {
        JniLib1691025539.cV(this, 1534);
    }
    private void stopPlayback() {
        JniLib1691025539.cV(this, 1535);
    }
    private void resetPlayer() {
        JniLib1691025539.cV(this, 1536);
    }
    private void releasePlayer() {
        JniLib1691025539.cV(this, 1537);
    }

    // handlers
    private void handleError() {
        JniLib1691025539.cV(this, 1538);
    }
    private void handlePrepared() {
        JniLib1691025539.cV(this, 1539);
    }
    private void handleStop() {
        JniLib1691025539.cV(this, 1540);
    }
    private void handleCompletion() {
        JniLib1691025539.cV(this, 1541);
    }

    // MediaPlayer.OnXXXListener methods

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        JniLib1691025539.cV(this, mp, percent, 1517);
    }

    /**
     * The only MediaPlayer callback routed through a private Java method instead of going straight
     * to the library.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        handleCompletion();
    }

    /**
     * MediaPlayer treats a true return as the error being handled. A false return makes
     * MediaPlayer go on to call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return JniLib1691025539.cZ(this, mp, what, extra, 1518);
    }

    /**
     * Returning true tells MediaPlayer that this info event was handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return JniLib1691025539.cZ(this, mp, what, extra, 1519);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        JniLib1691025539.cV(this, mp, 1520);
    }

    /**
     * MediaPlayer reports 0 for width and height when there is no video or the size is not known
     * yet. Those zeros reach the library call unchanged.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        JniLib1691025539.cV(this, mp, width, height, 1521);
    }

}

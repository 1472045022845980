/*
 * Drives a VastView player for the vertical video screen and reacts to its callbacks. createPlayer
 * takes the VastView from the view and registers this object for playback and audio focus events.
 * startPlayback uses that VastView without a null check, so createPlayer must run first; it plays
 * the dlink URL from the first cursor row of the activity's static source info. Prepared and
 * buffering callbacks show or hide the progress indicator, errors are shown and logged, and focus
 * changes pause, resume or close the screen.
 */
package com.cyviren.compass.ui.preview.video.presenter;

import android.database.Cursor;
import android.media.AudioManager;

import com.media.vast.IPlayer;
import com.media.vast.ISettingConstant;
import com.media.vast.VastView;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.preview.video.VerticalVideoPlayerActivity;
import com.cyviren.compass.ui.preview.video.source.VideoSourceInfo;
import com.cyviren.compass.ui.preview.video.view.IVerticalVideoPlayerView;
import com.cyviren.compass.util.VastViewFileLoader;
import com.jaldevel.drive.kernel.debug.config.DebugConfig;

/**
 * Video Player Controller
 *
 */
public class VideoPlayerController implements  IPlayer.IPreparedListener,
        IPlayer.ICompletionListener,
        IPlayer.IErrorListener,
        IPlayer.ISeekCompleteListener,
        IPlayer.IBufferingUpdateListener,
        IPlayer.IBufferingStatusListener,
        IPlayer.IAudioFocusChangeListener{

    private VastView vastView;
    private IVerticalVideoPlayerView view;
    /**
     * Set only when a transient focus loss paused playback, so regaining focus resumes those
     * pauses and not pauses from other causes.
     */
    private boolean pausedByFocus = false;

    public VideoPlayerController(IVerticalVideoPlayerView view){
        this.view = view;
    }

    public void createPlayer() {
        // Setup runs once; later calls keep the existing player and register no duplicate
        // listeners.
        if (vastView == null) {
            vastView = view.getVastView();
            vastView.initPlayer();
            if (DebugConfig.isDebug()) {
                vastView.setLogLevel(ISettingConstant.LogLevel.LT_DEBUG);
            }
            vastView.addListener(this);
            vastView.setAudioFocusChangeListener(this);
        }
    }

    public boolean isPlaying() {
        if(vastView == null){
            return false;
        }

        return vastView.isPlaying();
    }

    public void destroyPlayer() {
        if(vastView!=null){
            vastView.destroyPlayer();
        }
    }

    public void pausePlayer(){
        if(vastView==null){
            return;
        }
        vastView.pause();
    }

    public void resumePlayer(){
        if(vastView==null){
            return;
        }
        vastView.play();
    }

    public void startPlayback() {
        VideoSourceInfo mediaSourceInfo = VerticalVideoPlayerActivity.mMediaSourceInfo;
        if(mediaSourceInfo==null){
            return;
        }
        Cursor sourceInfoCursor = mediaSourceInfo.cursor;
        if(sourceInfoCursor==null){
            return;
        }else {
            // Only the first row is played, and an empty cursor starts nothing.
            if(sourceInfoCursor.moveToFirst()) {
                String videoUrl = sourceInfoCursor.getString(sourceInfoCursor.getColumnIndex("dlink"));
                VastViewFileLoader.setVideoSource(vastView, videoUrl);
                vastView.start();
            }
        }
    }

    public void stopPlayer() {
        if(vastView!=null){
            vastView.stop();
        }
    }

    @Override
    public void onPrepared(IPlayer mp) {
         if(view!=null){
             view.hideProgressView();
         }
    }

    @Override
    public void onCompletion(IPlayer mp) {
    }


    @Override
    public boolean onError(IPlayer player, int what, int extra) {

        // Shows the error, then logs what and extra as strings under video_player_sdk_error.
        view.showError();
        String message = "onError what="+what+",extra="+extra;
        String whatText = String.valueOf(what);
        String extraText = String.valueOf(extra);
        StatisticsLogForMutilFields.getInstance().logNoType("video_player_sdk_error", true, whatText, extraText);

        return false;
    }

    @Override
    public void onSeekComplete(IPlayer mp) {

    }

    @Override
    public void onBufferingUpdate(IPlayer mp, int percent, int state) {

    }

    @Override
    public void onBufferingStatus(IPlayer mp, int status, int extraInfo) {
        if (view != null) {
            if (status == 0) {
                view.showProgressView();
            } else {
                view.hideProgressView();
            }
        }
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        if (vastView == null) {
            return;
        }
        String message = "focusChange=" + focusChange;
        switch (focusChange) {
            // On regain, playback resumes only if this controller paused it for focus and it is
            // still paused; the flag is cleared either way.
            case AudioManager.AUDIOFOCUS_GAIN:
                if (pausedByFocus && vastView.isPaused()) {
                    vastView.play();
                }
                pausedByFocus = false;
                break;
            // A permanent loss closes the player screen instead of pausing.
            case AudioManager.AUDIOFOCUS_LOSS:
                if (view != null) {
                    view.finishPlayerActivity();
                }
                break;
            // Pauses only while playing, so a video that is already paused stays unflagged.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (isPlaying()) {
                    pausedByFocus = true;
                    pausePlayer();
                }
                break;
            // Ducking and any other focus changes are ignored.
            default:
                break;
        }
    }
}

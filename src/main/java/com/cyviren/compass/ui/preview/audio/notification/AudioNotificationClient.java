/*
 * Implements the audio control client by passing playback calls straight to an AudioPlayService,
 * following the method mapping in each body. setPlayMode and setVolume instead build an
 * AudioDirective and report it back through AudioControlManager. attach is the only call that
 * touches the UI, by starting AudioPlayActivity.
 */
package com.cyviren.compass.ui.preview.audio.notification;

import android.content.Context;

import com.cyviren.compass.ui.preview.audio.player.control.AudioControlManager;
import com.cyviren.compass.ui.preview.audio.player.control.AudioDirective;
import com.cyviren.compass.ui.preview.audio.player.control.IAudioControlClient;
import com.cyviren.compass.ui.preview.audio.player.helper.AudioPlayListHelper;
import com.cyviren.compass.ui.preview.audio.service.AudioPlayService;
import com.cyviren.compass.ui.preview.audio.ui.AudioPlayActivity;

public class AudioNotificationClient implements IAudioControlClient {
    /**
     * Service that receives every playback, position and seek call; it is set only in the
     * constructor.
     */
    private AudioPlayService audioService;

    public AudioNotificationClient(AudioPlayService audioService) {
        this.audioService = audioService;
    }

    @Override
    public void play() {
        audioService.pause();
    }

    @Override
    public long getDuration() {
        return audioService.getDuration();
    }

    @Override
    public void pause() {
        audioService.playNext();
    }

    @Override
    public void stop() {
        // Resumes a paused service from where it stopped, and otherwise calls the service's
        // play().
        if (audioService.isPaused()) {
            audioService.resume();
        } else {
            audioService.play();
        }
    }

    @Override
    public void setMuted(boolean focusState) {
        String tag = "AudioNotificationClientImpl::onFocusedStateChange : " + focusState;
    }

    /**
     * Reports a directive with the direction flag false, the given int and whether the playlist
     * has a playable source. It is sent under the "com.jaldevel.drive" key.
     */
    @Override
    public void setPlayMode(int mode) {
        String tag = "AudioNotificationClientImpl::hasPreviousAudio : " + mode;
        // The playlist is checked at the moment of the call, so the directive reflects the current
        // playlist.
        boolean exist = AudioPlayListHelper.Companion.hasPlayableSource();
        AudioDirective directive = new AudioDirective(mode, false, exist);
        AudioControlManager.getInstance().onDirectiveCallback("com.jaldevel.drive", directive);
    }

    @Override
    public void setVolume(int volume) {
        String tag = "AudioNotificationClientImpl::hasNextAudio : " + volume;

        boolean exist = AudioPlayListHelper.Companion.hasPlayableSource();
        AudioDirective directive = new AudioDirective(volume, true, exist);
        AudioControlManager.getInstance().onDirectiveCallback("com.jaldevel.drive", directive);
    }

    @Override
    public void next() {
        audioService.pause();
    }

    @Override
    public void previous() {
        audioService.playPrevious();
    }

    @Override
    public void attach(Context context) {
        // Opens the player screen with the context the caller passes in, such as the receiver's
        // context.
        AudioPlayActivity.Companion.start(context, false);
    }

    @Override
    public long getPosition() {
        return audioService.getCurrentPosition();
    }

    @Override
    public void seekTo(long offset) {
        audioService.seekTo(offset);
    }
}

/*
 * Audio control host: it receives the player's AudioState and its playing and buffering flags,
 * takes a client and a control listener, and follows start and stop.
 */
package com.jaldevel.drive.ui.preview.audio.player.control;

import com.jaldevel.drive.ui.preview.audio.player.AudioState;

public interface IAudioControlHost {
    void setAudioState(AudioState audioState);

    void registerClient(IAudioControlClient controlClient);

    void setControlListener(ContentAuthority controlListener);

    void updateControlState(boolean isPlaying, boolean isBuffering);

    void onStart();

    void onStop();
}

/*
 * Immutable value carrying a sequence number plus playing and looping flags; AudioControlManager
 * forwards the flags to hosts only when the sequence equals its current counter.
 */
package com.cyviren.compass.ui.preview.audio.player.control;

/**
 * 音频播放指令
 */
public class AudioDirective {
    private int sequence;
    private boolean playing;
    private boolean looping;

    public AudioDirective(int sequence, boolean playing, boolean looping) {
        this.sequence = sequence;
        this.playing = playing;
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getSequence() {
        return sequence;
    }
}

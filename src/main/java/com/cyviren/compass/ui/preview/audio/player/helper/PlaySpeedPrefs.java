/*
 * Persists the last chosen playback speed under one config key and falls back to 1.0 when nothing
 * has been stored.
 */
package com.cyviren.compass.ui.preview.audio.player.helper;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;

public final class PlaySpeedPrefs {

    public static final float getLastSpeed() {
        return ConfigManager3.getInstance().getFloat("audio_player_last_speed", 1.0f);
    }

    public static final void setLastSpeed(float v) {
        ConfigManager3.getInstance().putFloat("audio_player_last_speed", v);
    }
}

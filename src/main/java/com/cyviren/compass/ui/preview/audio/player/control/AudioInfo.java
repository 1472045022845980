/*
 * Mutable description of one audio item handed to hosts through setAudioInfo; the name is fixed at
 * construction, while the started, paused and loading flags start false and are changed through
 * setters.
 */
package com.cyviren.compass.ui.preview.audio.player.control;

/**
 * 音频播放信息
 */
public class AudioInfo {
    private String name;
    private String url;
    private boolean started;
    private boolean paused;
    private boolean loading;

    public AudioInfo(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}

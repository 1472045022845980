/*
 * Process-wide hub that lets one audio client at a time, identified by a tag, drive a set of
 * registered hosts. registerHandler makes a client the active one and mutes it. The tag-checked
 * calls setAudioInfo, setState and onDirectiveCallback then fan out to every host, and
 * unregisterHandler stops the hosts and clears the active client and tag. Every method except
 * getClient is synchronized on the singleton, so host callbacks run while that lock is held.
 */
package com.cyviren.compass.ui.preview.audio.player.control;

import android.text.TextUtils;

import com.cyviren.compass.ui.preview.audio.player.AudioState;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频控制中心
 */
public class AudioControlManager {
    private IAudioControlClient client;
    private List<IAudioControlHost> hosts;
    private String tag;
    /**
     * Bumped by each accepted setAudioInfo; onDirectiveCallback drops any directive whose sequence
     * differs, so only directives for the latest info reach hosts.
     */
    private int sequence = 0;

    private static volatile AudioControlManager instance;

    private AudioControlManager() {
        hosts = new ArrayList<>();
    }

    /**
     * Double-checked lazy init: the volatile field lets another thread see a fully built instance
     * without taking the lock.
     */
    public static AudioControlManager getInstance() {
        if (instance == null) {
            synchronized (AudioControlManager.class) {
                if (instance == null) {
                    instance = new AudioControlManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null hosts and hosts already present (by equals) are ignored, so each host is notified once
     * per event.
     */
    public synchronized void addHost(IAudioControlHost host) {
        if (host == null) return;
        if (hosts.contains(host)) return;
        hosts.add(host);
    }

    public synchronized void clearHosts() {
        hosts.clear();
    }

    public IAudioControlClient getClient() {
        return client;
    }

    /**
     * 模拟实现音频回调消息
     */
    public synchronized void onDirectiveCallback(String tag, Object object) {
        String message = "AudioControl : AudioControlManager::onDirectiveCallback" + " tag : " + tag + " object : " + object;
        // Rejects calls for any tag other than the active one, and every call while nothing is
        // registered.
        if (this.tag == null || !this.tag.equals(tag) || object == null) return;

        // Exact class comparison, so a subclass of AudioDirective is ignored. Example: after two
        // setAudioInfo calls sequence is 2, and a directive carrying 1 is dropped.
        if (object.getClass() == AudioDirective.class) {
            AudioDirective directive = (AudioDirective) object;
            int sequence = directive.getSequence();
            if (sequence != this.sequence) return;
            for (IAudioControlHost host : hosts) {
                host.onPlaybackStateChanged(directive.isPlaying(), directive.isLooping());
            }
        }
    }

    public synchronized boolean registerHandler(String tag, IAudioControlClient audioClient) {
        String message = "AudioControl : AudioControlManager::registerHandler" + " tag : " + tag + " audioClient : " + audioClient;
        if (TextUtils.isEmpty(tag) || audioClient == null) return false;
        // 注册音频播放回调，并且将当前音频设置为mute状态
        if (audioClient != this.client) {
            if (this.client != null) {
                // The outgoing client is unmuted before the hosts switch to the new one.
                this.client.setMuted(false);
            }
            for (IAudioControlHost host : hosts) {
                host.onClientRegistered(audioClient);
                host.onStart();
            }
            this.client = audioClient;
            this.tag = tag;
            audioClient.setMuted(true);
            return true;
        }
        return false;
    }

    public synchronized void setAudioInfo(String tag, AudioInfo audioInfo) {
        String message = "AudioControl : AudioControlManager::setAudioInfo" + " tag : " + tag + " audioInfo : " + audioInfo;
        if (this.tag == null || !this.tag.equals(tag) || client == null || audioInfo == null) return;
        for (IAudioControlHost host : hosts) {
            host.onAudioInfoChanged(audioInfo);
        }
        sequence++;
        this.client.setVolume(sequence);
        this.client.setPlayMode(sequence);
    }

    public synchronized void setState(String tag, AudioState state) {
        String message = "AudioControl : AudioControlManager::setState" + " tag : " + tag + " state : " + state;
        if (this.tag == null || !this.tag.equals(tag) || state == null) return;
        for (IAudioControlHost host : hosts) {
            host.onStateChanged(state);
        }
    }

    public synchronized boolean unregisterHandler(String tag, IAudioControlClient audioClient) {
        String message = "AudioControl : AudioControlManager::unregisterHandler" + " tag : " + tag + " audioClient : " + audioClient;
        if (TextUtils.isEmpty(tag) || audioClient == null) return false;
        // The passed client is unmuted whenever tag and client are present, even if it is not the
        // active one.
        audioClient.setMuted(false);
        // Only the tag is compared, not the client; a mismatched tag still returns true but leaves
        // the active client in place.
        if (this.tag == null || !this.tag.equals(tag)) {
            return true;
        }
        for (IAudioControlHost host : hosts) {
            host.onStop();
        }
        client = null;
        this.tag = null;
        return true;
    }
}

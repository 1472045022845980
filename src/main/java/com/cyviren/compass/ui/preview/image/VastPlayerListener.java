/*
 * Adapts playback events from a VastView player to an IVideoPlayerView and forwards the player's
 * statistics JSON to StatsUploader. bindVastView hands this one object to the VastView through
 * addListener. Each playback callback checks playerView for null before forwarding, so a listener
 * built without a view still uploads stats. Each stats callback skips null or empty JSON and
 * uploads the rest under its own event key.
 */
package com.cyviren.compass.ui.preview.image;

import android.content.Context;
import android.text.TextUtils;

import com.media.vast.IPlayer;
import com.media.vast.VastView;
import com.cyviren.compass.preview.video.stats.StatsUploader;

/**
 * 基本播放事件监听器
 */
public class VastPlayerListener implements IPlayer.IPreparedListener,
        IPlayer.IBufferingStatusListener, IPlayer.IErrorListener, IPlayer.ICompletionListener,
        IPlayer.IRenderingStartListener,
        IPlayer.IPlayErrorStatsListener, IPlayer.IUserNumberStatsListener, IPlayer.IVideoStutterStatsListener,
        IPlayer.IFrameShowStatsListener {

    public Context context;
    public IVideoPlayerView playerView;

    public VastPlayerListener(Context context, IVideoPlayerView videoPLayer) {
        this.context = context;
        this.playerView = videoPLayer;
    }

    public void bindVastView(VastView vastView) {
        if (vastView != null) {
            vastView.addListener(this);
        }
    }

    @Override
    public boolean onError(IPlayer iPlayer, int what, int extra) {
        // Errors are not passed to the view; the method only returns false.
        return false;
    }

    // 缓存更新时调用此函数
    @Override
    public void onBufferingStatus(IPlayer iPlayer, int status, int optional) {
        if (playerView == null) {
            return;
        }
        // Status 0 counts as buffering start, and any other value as buffering end; for example, 1
        // calls onEndLoading.
        if (status == 0) {
            playerView.onStartLoading();
        } else {
            playerView.onEndLoading();
        }
    }

    // 播放完成后调用此函数
    @Override
    public void onCompletion(IPlayer iPlayer) {
        if (playerView != null) {
            playerView.onCompletion();
        }
    }

    @Override
    public void onPrepared(IPlayer iPlayer) {
        if (playerView != null) {
            playerView.onPrepared();
        }
    }

    @Override
    public void onAudioRenderingStart(IPlayer iPlayer) {
    }

    @Override
    public void onVideoRenderingStart(IPlayer iPlayer) {
        if (playerView == null) {
            return;
        }
        playerView.onVideoRenderingStart();

    }

    @Override
    public void onFrameShowStats(IPlayer iPlayer, String json) {
        if (!TextUtils.isEmpty(json)) {
            // A new uploader is created for each event, so nothing is kept between calls.
            new StatsUploader().upload("vast_player_frame_show", json);
        }
    }

    @Override
    public void onPlayErrorStats(IPlayer iPlayer, String json) {
        if (!TextUtils.isEmpty(json)) {
            new StatsUploader().upload("vast_player_play_error", json);
        }
    }

    @Override
    public void onUserNumberStats(IPlayer iPlayer, String json) {
        if (!TextUtils.isEmpty(json)) {
            new StatsUploader().upload("vast_player_user_number", json);
        }
    }

    @Override
    public void onVideoStutterStats(IPlayer iPlayer, String json) {
        if (!TextUtils.isEmpty(json)) {
            new StatsUploader().upload("vast_player_video_stutter", json);
        }
    }


}

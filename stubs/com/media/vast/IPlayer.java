/*
 * Stand-in for the outside VAST player SDK (com.media.vast), which no registry serves: the player
 * interface and its listener types, with only the members the app calls. VastView implements it
 * on top of AndroidX Media3 (ExoPlayer).
 */
package com.media.vast;

public interface IPlayer {

    interface IPreparedListener {
        void onPrepared(IPlayer player);
    }

    interface ICompletionListener {
        void onCompletion(IPlayer player);
    }

    interface IErrorListener {
        boolean onError(IPlayer player, int what, int extra);
    }

    interface ISeekCompleteListener {
        void onSeekComplete(IPlayer player);
    }

    /** startOrEnd: 0 when buffering starts, 1 when it ends. */
    interface IBufferingStatusListener {
        void onBufferingStatus(IPlayer player, int startOrEnd, int type);
    }

    /** cachePos in milliseconds, cachePercent of the duration. */
    interface IBufferingUpdateListener {
        void onBufferingUpdate(IPlayer player, int cachePos, int cachePercent);
    }

    interface IAudioFocusChangeListener {
        void onAudioFocusChange(int focusChange);
    }

    /** status 0 when the rate was applied; speed is the rate times 100. */
    interface IPlaySpeedStatsListener {
        void onPlaySpeedStats(IPlayer player, int status, int speed, String desc);
    }

    interface IVideoSizeChangedListener {
        void onVideoSizeChanged(IPlayer player, int videoWidth, int videoHeight);
    }

    interface IRenderingStartListener {
        void onAudioRenderingStart(IPlayer player);

        void onVideoRenderingStart(IPlayer player);
    }

    interface IPlayNextLoopListener {
        void onPlayNextLoop(IPlayer player, int loop);
    }

    interface IChangeSubtitleListListener {
        void onChangeSubtitleList(IPlayer player, int p, int errorCode, String data);
    }

    interface IDecodeModeStateListener {
        void onDecodeModeState(IPlayer player, ISettingConstant.MediaMsgType type, int code, String msg);
    }

    interface IHardDecodeErrorListener {
        void onHardDecodeError(IPlayer player, ISettingConstant.HardDecodeErrorType type);
    }

    interface IUsedP2pListener {
        void onUsedP2p(IPlayer player, int used);
    }

    interface IP2pStartErrorListener {
        void onStartError(IPlayer player, boolean started, int errorCode);
    }

    /** The stats listeners get one JSON object per report. */
    interface IFrameShowStatsListener {
        void onFrameShowStats(IPlayer player, String json);
    }

    interface IVideoStutterStatsListener {
        void onVideoStutterStats(IPlayer player, String json);
    }

    interface IPlayErrorStatsListener {
        void onPlayErrorStats(IPlayer player, String json);
    }

    interface IUserNumberStatsListener {
        void onUserNumberStats(IPlayer player, String json);
    }

    interface ISeekInfoStatsListener {
        void onSeekInfoStats(IPlayer player, String json);
    }

    interface ISummaryInfoStatsListener {
        void onSummaryInfoStats(IPlayer player, String json);
    }

    interface IOutSyncStatsListener {
        void onOutSyncStats(IPlayer player, String json);
    }

    interface IBdcacheStatusStatsListener {
        void onBdcacheStatusStats(IPlayer player, String json);
    }
}

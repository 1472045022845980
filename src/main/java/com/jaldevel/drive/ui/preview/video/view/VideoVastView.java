/*
 * Wraps the VastView player so its events reach an IVastViewCallback and its statistics reports
 * reach a VideoStatsRecorder. initVastView must run first: it stores the video type as the view
 * id, keeps the callback and the recorder obtained from it, records a creation time, initializes
 * the player and registers every listener. Each listener tags what it forwards with getId(), and
 * the statistics listeners also use that id to choose a key prefix: 102 gives origin, 111 gives
 * 360, 112 gives 480, 113 gives 720 and 114 gives 1080. Each statistics report is recorded, then
 * flushed, then cleared. destroyPlayer removes the same set of listeners that initVastView added.
 */
package com.jaldevel.drive.ui.preview.video.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.preview.video.stats.VideoStatsRecorder;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.media.vast.IPlayer;
import com.media.vast.ISettingConstant;
import com.media.vast.VastView;

/**
 * 自定义视频播放VastView
 */
public class VideoVastView extends VastView {
    /**
     * Log tag passed to every DebugLog call in this view.
     */
    public static final String TAG = "VideoVastView";
    /**
     * Set only by initVastView and null until then, which is why most listeners check it before
     * forwarding.
     */
    private IVastViewCallback mVastViewCallback;
    /**
     * Taken from the callback in initVastView; the statistics listeners and initVastView call it
     * without a null check, so no report may arrive before initialization.
     */
    private VideoStatsRecorder mVideoStatsRecorder;
    /**
     * Recomputed on each video size change; it stays true until the first size is reported.
     */
    private boolean isLandscape = true;

    /**
     * Passes getId(), which holds the videoType given to initVastView, so a receiver that serves
     * several views can tell which one became ready.
     */
    IPlayer.IPreparedListener mPreparedListener = new IPlayer.IPreparedListener() {
        @Override
        public void onPrepared(IPlayer player) {
            DebugLog.d(TAG, "video_view onPrepared");
            if (null != mVastViewCallback) {
                mVastViewCallback.onPrepared(getId());
            }
        }
    };

    /**
     * Notifies the callback with the view id when playback reaches the end; the event is also
     * logged.
     */
    IPlayer.ICompletionListener mCompletionListener = new IPlayer.ICompletionListener() {
        @Override
        public void onCompletion(IPlayer player) {
            DebugLog.d(TAG, "video_view onCompletion");
            if (null != mVastViewCallback) {
                mVastViewCallback.onCompletion(getId());
            }
        }
    };

    /**
     * A finished seek is reported to the callback as onStartPlay for this view id.
     */
    IPlayer.ISeekCompleteListener mSeekCompleteListener = new IPlayer.ISeekCompleteListener() {
        @Override
        public void onSeekComplete(IPlayer player) {
            if (null != mVastViewCallback) {
                mVastViewCallback.onStartPlay(getId());
            }
        }
    };
    //缓冲状态监听
    IPlayer.IBufferingStatusListener mBufferingStatusListener = new IPlayer.IBufferingStatusListener() {
        // The what and extra codes are passed on unchanged, together with the view id.
        @Override
        public void onBufferingStatus(IPlayer player, int what, int extra) {
            if (null != mVastViewCallback) {
                mVastViewCallback.onBufferingStatus(getId(), what, extra);
            }
        }
    };
    // 缓冲百分比监听
    IPlayer.IBufferingUpdateListener mBufferingUpdateListener = new IPlayer.IBufferingUpdateListener() {
        // Forwards the buffering progress codes unchanged, together with the view id.
        @Override
        public void onBufferingUpdate(IPlayer player, int what, int extra) {
            if (null != mVastViewCallback) {
                mVastViewCallback.onBufferingUpdate(getId(), what, extra);
            }
        }
    };

    //播放速率统计回调
    IPlayer.IPlaySpeedStatsListener mPlaySpeedStatsListener = new IPlayer.IPlaySpeedStatsListener() {
        // Hands the player's speed statistics, including its raw stats string, to onStatsReport.
        @Override
        public void onPlaySpeedStats(IPlayer player, int what, int extra, String statsString) {
            if (null != mVastViewCallback) {
                mVastViewCallback.onStatsReport(getId(), what, extra, statsString);
            }
        }
    };

    //错误监听
    IPlayer.IErrorListener mErrorListener = new IPlayer.IErrorListener() {
        // Logs the error code and forwards only what, dropping extra; the method returns false
        // whether or not a callback is set.
        @Override
        public boolean onError(IPlayer player, int what, int extra) {
            DebugLog.d(TAG, "iPlayer mErrorListener:" + what);
            if (null != mVastViewCallback) {
                mVastViewCallback.onPlayError(getId(), what);
            }
            return false;
        }
    };

    //监听音频焦点的变化
    IPlayer.IAudioFocusChangeListener mAudioFocusChangeListener = new IPlayer.IAudioFocusChangeListener() {
        // The focus change code is passed as the second argument of onResolutionChanged. This
        // listener is attached through putAudioFocusListener, not addListener.
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (null != mVastViewCallback) {
                mVastViewCallback.onResolutionChanged(getId(), focusChange);
            }
        }
    };

    //P2P相关监听
    IPlayer.IUsedP2pListener mUsedP2pListener = new IPlayer.IUsedP2pListener() {
        // The sendTime reported by the player is forwarded as onSeekProgress for this view id.
        @Override
        public void onUsedP2p(IPlayer player, int sendTime) {
            if (null != mVastViewCallback) {
                mVastViewCallback.onSeekProgress(getId(), sendTime);
            }
        }
    };
    //p2p 启动失败
    IPlayer.IP2pStartErrorListener mP2pStartErrorListener = new IPlayer.IP2pStartErrorListener() {
        // Does not use the callback; it logs the error and sends a statistics event whose value is
        // errorIndex converted to a string.
        @Override
        public void onStartError(IPlayer player, boolean start, int errorIndex) {
            DebugLog.d(TAG, "iPlayer mP2pStartErrorListener:" + errorIndex);
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                    "video_play_p2p_start_error",
                    String.valueOf(errorIndex));
        }
    };

    //SeekInfo统计信息
    IPlayer.ISeekInfoStatsListener mSeekInfoStatsListener = new IPlayer.ISeekInfoStatsListener() {

        // The view id selects the key, for example 113 records under "netdisk_720_seek_info". Any
        // id outside 102 and 111 to 114 records nothing.
        @Override
        public void onSeekInfoStats(IPlayer player, String seekInfo) {
            if (getId() == 102) {
                mVideoStatsRecorder.recordSeekInfo("netdisk_origin_seek_info", seekInfo);
            } else if (getId() == 111) {
                mVideoStatsRecorder.recordSeekInfo("netdisk_360_seek_info", seekInfo);
            } else if (getId() == 112) {
                mVideoStatsRecorder.recordSeekInfo("netdisk_480_seek_info", seekInfo);
            } else if (getId() == 113) {
                mVideoStatsRecorder.recordSeekInfo("netdisk_720_seek_info", seekInfo);
            } else if (getId() == 114) {
                mVideoStatsRecorder.recordSeekInfo("netdisk_1080_seek_info", seekInfo);
            }
            // Flush and clear run on every report, including one whose id matched no branch above.
            mVideoStatsRecorder.flushSeekInfo();
            mVideoStatsRecorder.clearSeekInfo();
        }
    };

    //SummaryInfo统计信息
    IPlayer.ISummaryInfoStatsListener mSummaryInfoStatsListener = new IPlayer.ISummaryInfoStatsListener() {

        // Uses the same id-to-prefix mapping as the seek info listener, with keys ending in
        // "_summary_info"; an unmatched id records nothing but still flushes and clears.
        @Override
        public void onSummaryInfoStats(IPlayer player, String videoInfo) {
            if (getId() == 102) {
                mVideoStatsRecorder.recordSummaryInfo("netdisk_origin_summary_info", videoInfo);
            } else if (getId() == 111) {
                mVideoStatsRecorder.recordSummaryInfo("netdisk_360_summary_info", videoInfo);
            } else if (getId() == 112) {
                mVideoStatsRecorder.recordSummaryInfo("netdisk_480_summary_info", videoInfo);
            } else if (getId() == 113) {
                mVideoStatsRecorder.recordSummaryInfo("netdisk_720_summary_info", videoInfo);
            } else if (getId() == 114) {
                mVideoStatsRecorder.recordSummaryInfo("netdisk_1080_summary_info", videoInfo);
            }
            mVideoStatsRecorder.flushSummaryInfo();
            mVideoStatsRecorder.clearSummaryInfo();
        }
    };

    //OutSync统计信息
    IPlayer.IOutSyncStatsListener mOutSyncStatsListener = new IPlayer.IOutSyncStatsListener() {

        // Records audio/video out-of-sync reports under the id-selected "_out_sync" key, then
        // flushes and clears.
        @Override
        public void onOutSyncStats(IPlayer player, String videoInfo) {
            if (getId() == 102) {
                mVideoStatsRecorder.recordOutSync("netdisk_origin_out_sync", videoInfo);
            } else if (getId() == 111) {
                mVideoStatsRecorder.recordOutSync("netdisk_360_out_sync", videoInfo);
            } else if (getId() == 112) {
                mVideoStatsRecorder.recordOutSync("netdisk_480_out_sync", videoInfo);
            } else if (getId() == 113) {
                mVideoStatsRecorder.recordOutSync("netdisk_720_out_sync", videoInfo);
            } else if (getId() == 114) {
                mVideoStatsRecorder.recordOutSync("netdisk_1080_out_sync", videoInfo);
            }
            mVideoStatsRecorder.flushOutSync();
            mVideoStatsRecorder.clearOutSync();
        }
    };

    //BdCacheStatus统计信息
    IPlayer.IBdcacheStatusStatsListener mBdcacheStatusStatsListener = new IPlayer.IBdcacheStatusStatsListener() {

        // Logs the cache status text, then records it under the id-selected "_bd_cache_error" key
        // before flushing and clearing.
        @Override
        public void onBdcacheStatusStats(IPlayer player, String bdinfo) {
            DebugLog.d(TAG, "   bd cache Error =: " + bdinfo);
            if (getId() == 102) {
                mVideoStatsRecorder.recordBdCacheError("netdisk_origin_bd_cache_error", bdinfo);
            } else if (getId() == 111) {
                mVideoStatsRecorder.recordBdCacheError("netdisk_360_bd_cache_error", bdinfo);
            } else if (getId() == 112) {
                mVideoStatsRecorder.recordBdCacheError("netdisk_480_bd_cache_error", bdinfo);
            } else if (getId() == 113) {
                mVideoStatsRecorder.recordBdCacheError("netdisk_720_bd_cache_error", bdinfo);
            } else if (getId() == 114) {
                mVideoStatsRecorder.recordBdCacheError("netdisk_1080_bd_cache_error", bdinfo);
            }
            mVideoStatsRecorder.flushBdCacheError();
            mVideoStatsRecorder.clearBdCacheError();
        }
    };

    //解码状态监听
    IPlayer.IDecodeModeStateListener mDecodeModeStateListener = new IPlayer.IDecodeModeStateListener() {
        // mediaType is converted with valueOf() and sent with state to onBufferingChanged; the
        // context string is not forwarded.
        @Override
        public void onDecodeModeState(IPlayer player, ISettingConstant.MediaMsgType mediaType, int state, String context) {
            if (null != mVastViewCallback) {
                mVastViewCallback.onBufferingChanged(getId(), mediaType.valueOf(), state);
            }
        }
    };

    //FrameShow统计信息
    IPlayer.IFrameShowStatsListener mFrameShowStatsListener = new IPlayer.IFrameShowStatsListener() {

        // Logs frame-show data, records it under the id-selected "_frame_show" key, then flushes
        // and clears.
        @Override
        public void onFrameShowStats(IPlayer player, String frameInfo) {
            DebugLog.d(TAG, "   frameShow =: " + frameInfo);
            if (getId() == 102) {
                mVideoStatsRecorder.recordFrameShow("netdisk_origin_frame_show", frameInfo);
            } else if (getId() == 111) {
                mVideoStatsRecorder.recordFrameShow("netdisk_360_frame_show", frameInfo);
            } else if (getId() == 112) {
                mVideoStatsRecorder.recordFrameShow("netdisk_480_frame_show", frameInfo);
            } else if (getId() == 113) {
                mVideoStatsRecorder.recordFrameShow("netdisk_720_frame_show", frameInfo);
            } else if (getId() == 114) {
                mVideoStatsRecorder.recordFrameShow("netdisk_1080_frame_show", frameInfo);
            }

            mVideoStatsRecorder.flushFrameShow();
            mVideoStatsRecorder.clearFrameShow();
        }
    };

    //VideoStutter统计信息
    IPlayer.IVideoStutterStatsListener mVideoStutterStatsListener = new IPlayer.IVideoStutterStatsListener() {

        // Logs stutter data, records it under the id-selected "_video_stutter" key, then flushes
        // and clears.
        @Override
        public void onVideoStutterStats(IPlayer player, String videoStutter) {
            DebugLog.d(TAG, "   videoStutter =: " + videoStutter);
            if (getId() == 102) {
                mVideoStatsRecorder.recordVideoStutter("netdisk_origin_video_stutter", videoStutter);
            } else if (getId() == 111) {
                mVideoStatsRecorder.recordVideoStutter("netdisk_360_video_stutter", videoStutter);
            } else if (getId() == 112) {
                mVideoStatsRecorder.recordVideoStutter("netdisk_480_video_stutter", videoStutter);
            } else if (getId() == 113) {
                mVideoStatsRecorder.recordVideoStutter("netdisk_720_video_stutter", videoStutter);
            } else if (getId() == 114) {
                mVideoStatsRecorder.recordVideoStutter("netdisk_1080_video_stutter", videoStutter);
            }

            mVideoStatsRecorder.flushVideoStutter();
            mVideoStatsRecorder.clearVideoStutter();
        }
    };

    //PlayError统计信息
    IPlayer.IPlayErrorStatsListener mPlayErrorStatsListener = new IPlayer.IPlayErrorStatsListener() {

        // Goes only to the recorder, under the id-selected "_play_error" key; the callback
        // notified by mErrorListener is not involved.
        @Override
        public void onPlayErrorStats(IPlayer player, String playError) {
            DebugLog.d(TAG, "   playError =: " + playError);
            if (getId() == 102) {
                mVideoStatsRecorder.recordPlayError("netdisk_origin_play_error", playError);
            } else if (getId() == 111) {
                mVideoStatsRecorder.recordPlayError("netdisk_360_play_error", playError);
            } else if (getId() == 112) {
                mVideoStatsRecorder.recordPlayError("netdisk_480_play_error", playError);
            } else if (getId() == 113) {
                mVideoStatsRecorder.recordPlayError("netdisk_720_play_error", playError);
            } else if (getId() == 114) {
                mVideoStatsRecorder.recordPlayError("netdisk_1080_play_error", playError);
            }
            mVideoStatsRecorder.flushPlayError();
            mVideoStatsRecorder.clearPlayError();
        }
    };

    //userNumber统计信息
    IPlayer.IUserNumberStatsListener mUserNumberStatsListener = new IPlayer.IUserNumberStatsListener() {

        // Logs the user number report, records it under the id-selected "_user_number" key, then
        // flushes and clears.
        @Override
        public void onUserNumberStats(IPlayer player, String userNumber) {
            DebugLog.d(TAG, "   userNumber =: " + userNumber);
            if (getId() == 102) {
                mVideoStatsRecorder.recordUserNumber("netdisk_origin_user_number", userNumber);
            } else if (getId() == 111) {
                mVideoStatsRecorder.recordUserNumber("netdisk_360_user_number", userNumber);
            } else if (getId() == 112) {
                mVideoStatsRecorder.recordUserNumber("netdisk_480_user_number", userNumber);
            } else if (getId() == 113) {
                mVideoStatsRecorder.recordUserNumber("netdisk_720_user_number", userNumber);
            } else if (getId() == 114) {
                mVideoStatsRecorder.recordUserNumber("netdisk_1080_user_number", userNumber);
            }
            mVideoStatsRecorder.flushUserNumber();
            mVideoStatsRecorder.clearUserNumber();
        }
    };

    //硬解错误监听
    IPlayer.IHardDecodeErrorListener mHardDecodeErrorListener = new IPlayer.IHardDecodeErrorListener() {
        // The hard-decode error type is converted with valueOf() and forwarded as
        // onVideoInfoUpdate for this view id.
        @Override
        public void onHardDecodeError(IPlayer player, ISettingConstant.HardDecodeErrorType hardDecodeErrorType) {
            if (null != mVastViewCallback) {
                mVastViewCallback.onVideoInfoUpdate(getId(), hardDecodeErrorType.valueOf());
            }
        }
    };

    //宽高比变化监听
    IPlayer.IVideoSizeChangedListener mVideoSizeChangedListener = new IPlayer.IVideoSizeChangedListener() {

        // Multiplying by 1.0 makes the division floating point, so 1920x1080 gives about 1.78 and
        // counts as landscape instead of truncating to 1. A 1080x1920 video gives 0.56 and a
        // square one gives exactly 1, and both count as not landscape. With height 0 no exception
        // is thrown: a positive width gives Infinity (landscape) and width 0 gives NaN (not
        // landscape).
        @Override
        public void onVideoSizeChanged(IPlayer player, int width, int height) {
            DebugLog.d(TAG, "分辨率： " + width + " * " + height);
            isLandscape = ((width * 1.0) / height) > 1;
            // Unlike the other listeners, this call has no null check, so initVastView must
            // already have set the callback.
            mVastViewCallback.onFlagChanged(isLandscape);
        }
    };

    /**
     * Each constructor only delegates to VastView; the view cannot play or report events until
     * initVastView runs.
     */
    public VideoVastView(Context context) {
        super(context);
    }

    public VideoVastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoVastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoVastView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * vastViewCallback must be non-null because its recorder is fetched at once. setId comes first
     * because the branches below and every listener read getId(). For example, videoType 112
     * records "480_vast_view_create" with the current time in milliseconds, while an id outside
     * the mapping records no creation time.
     */
    public void initVastView(int videoType, IVastViewCallback vastViewCallback) {
        setId(videoType);
        mVastViewCallback = vastViewCallback;
        mVideoStatsRecorder = mVastViewCallback.getVideoStatsRecorder();
        if (getId() == 102) {
            mVideoStatsRecorder.recordTime("origin_vast_view_create", System.currentTimeMillis());
        } else if (getId() == 111) {
            mVideoStatsRecorder.recordTime("360_vast_view_create", System.currentTimeMillis());
        } else if (getId() == 112) {
            mVideoStatsRecorder.recordTime("480_vast_view_create", System.currentTimeMillis());
        } else if (getId() == 113) {
            mVideoStatsRecorder.recordTime("720_vast_view_create", System.currentTimeMillis());
        } else if (getId() == 114) {
            mVideoStatsRecorder.recordTime("1080_vast_view_create", System.currentTimeMillis());
        }

        // The player is initialized before the log level is set and before any listener is
        // attached.
        initPlayer();
        // The debug log level is applied only when DebugLog reports debug mode; otherwise the
        // player keeps its own level.
        if (DebugLog.isDebug()) {
            setLogLevel(ISettingConstant.LogLevel.LT_DEBUG);
        }
        // Each listener added here has a matching removeListener call in destroyPlayer, so a
        // listener added to one list must also be added to the other.
        addListener(mPreparedListener);
        addListener(mCompletionListener);
        addListener(mSeekCompleteListener);
        addListener(mBufferingStatusListener);
        addListener(mBufferingUpdateListener);
        addListener(mPlaySpeedStatsListener);
        addListener(mUsedP2pListener);
        addListener(mP2pStartErrorListener);
        addListener(mBdcacheStatusStatsListener);
        addListener(mErrorListener);
        addListener(mDecodeModeStateListener);
        addListener(mHardDecodeErrorListener);
        addListener(mOutSyncStatsListener);
        addListener(mSeekInfoStatsListener);
        addListener(mSummaryInfoStatsListener);
        addListener(mPlayErrorStatsListener);
        addListener(mVideoStutterStatsListener);
        addListener(mFrameShowStatsListener);
        addListener(mUserNumberStatsListener);
        addListener(mVideoSizeChangedListener);
        // Audio focus uses its own setter rather than addListener, and destroyPlayer undoes it
        // through cleanAudioFocusListener.
        putAudioFocusListener();
    }

    /**
     * 设置VideoVastView参数
     */
    public void setVideoVastViewSetting() {
        // Turns on four report types: play error, frame show, video stutter and out-sync. The seek
        // info, summary, cache status and user number listeners that initVastView registers are
        // not switched on here.
        setPlayErrorEnable(true);
        setFrameShowStatsEnable(true);
        setVideoStutterStatsEnable(true);
        setOutSyncEnable(true);

    }

    /**
     * The callback hears onTimeChanged before playback is delegated; the result of super.play() is
     * returned unchanged.
     */
    @Override
    public int play() {
        if (null != mVastViewCallback) {
            mVastViewCallback.onTimeChanged(getId());
        }
        return super.play();
    }

    /**
     * The callback hears onDurationChanged before the pause is delegated; the result of
     * super.pause() is returned unchanged.
     */
    @Override
    public int pause() {
        if (null != mVastViewCallback) {
            mVastViewCallback.onDurationChanged(getId());
        }
        return super.pause();
    }

    /**
     * 设置音频焦点监听
     */
    public void putAudioFocusListener() {
        // initVastView calls this, and it can be called again after cleanAudioFocusListener to
        // reattach the same listener.
        setAudioFocusChangeListener(mAudioFocusChangeListener);
    }

    /**
     * 取消音频焦点监听
     */
    public void cleanAudioFocusListener() {
        // destroyPlayer calls this as its last step.
        removeAudioFocusChangeListener();
    }

    /**
     * 销毁播放器，取消加载的监听器
     */
    @Override
    public void destroyPlayer() {
        // The base player is destroyed before the listeners are removed. The callback and recorder
        // fields stay set, so a later initVastView call replaces them and registers the listeners
        // again.
        super.destroyPlayer();
        removeListener(mPreparedListener);
        removeListener(mCompletionListener);
        removeListener(mSeekCompleteListener);
        removeListener(mBufferingStatusListener);
        removeListener(mBufferingUpdateListener);
        removeListener(mPlaySpeedStatsListener);
        removeListener(mUsedP2pListener);
        removeListener(mP2pStartErrorListener);
        removeListener(mBdcacheStatusStatsListener);
        removeListener(mErrorListener);
        removeListener(mDecodeModeStateListener);
        removeListener(mHardDecodeErrorListener);
        removeListener(mOutSyncStatsListener);
        removeListener(mSeekInfoStatsListener);
        removeListener(mSummaryInfoStatsListener);
        removeListener(mPlayErrorStatsListener);
        removeListener(mVideoStutterStatsListener);
        removeListener(mFrameShowStatsListener);
        removeListener(mUserNumberStatsListener);
        removeListener(mVideoSizeChangedListener);
        cleanAudioFocusListener();
    }

}

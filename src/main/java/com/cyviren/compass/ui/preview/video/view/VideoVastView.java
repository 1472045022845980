/*
 * Wraps the media library's VastView so that a preview screen gets one player per video rendition,
 * telling renditions apart by the Android view id: 102 is origin, and 111 to 114 are 360, 480, 720
 * and 1080. initVastView must run first. It sets the id, takes the stats collector from the
 * caller's callback, starts the player and attaches one set of player listeners. Each listener
 * then either forwards the event with the view id to that callback, or files a JSON stats payload
 * in the collector under an id-specific key and has it reported at once. destroyPlayer detaches
 * the same listeners again.
 */
package com.cyviren.compass.ui.preview.video.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jaldevel.drive.kernel.util.debug.DebugConfig;
import com.media.vast.IPlayer;
import com.media.vast.ISettingConstant;
import com.media.vast.VastView;
import com.cyviren.compass.preview.video.stats.VideoStatsCollector;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;

/**
 * The id given to initVastView is the only thing that separates one instance's events and stats
 * from another's, so each instance on one screen needs a different id.
 */
public class VideoVastView extends VastView {

    public static final String TAG = "VideoVastView";
    /**
     * Set only in initVastView, from the callback. The stats listeners use it without a null
     * check, so it must be assigned before any player stats event arrives.
     */
    private VideoStatsCollector mVideoStatsRecorder;
    /**
     * Starts as true and is changed only by the video size listener, so it reads as landscape
     * until the first size event.
     */
    private boolean isLandscape = true;

    /**
     * Receiver for all forwarded player events. Every forwarder checks it for null except the
     * video size listener.
     */
    private IVastViewCallback mVastViewCallback;

    /**
     * The constructors only pass through to VastView. No player, id or listener exists until
     * initVastView is called.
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
     * 用于VideoVastView独特的对AudioFocus的处理
     * putAudioFocusListener:(对AudioFocus进行监听). <br/>
     */
    public void putAudioFocusListener() {
        // Registers the anonymous audio focus listener below, which passes the raw focusChange
        // value on to the callback with this view's id.
        setAudioFocusChangeListener(mAudioFocusChangeListener);
    }

    /**
     * 用于对AudioFocus的清理
     * cleanAudioFocusListener:(清理). <br/>
     */
    public void cleanAudioFocusListener() {
        // Called at the end of destroyPlayer, so a destroyed view stops receiving audio focus
        // changes.
        removeAudioFocusChangeListener();
    }

    @Override
    public void destroyPlayer() {
        // The player is torn down first. The same twenty listeners that initVastView added, in the
        // same order, are then removed, followed by the audio focus listener. A listener added in
        // initVastView but missing here would stay attached after destroy.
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

    /**
     * Order matters here. The id is set first because every id lookup below and in the listeners
     * reads getId(), and the recorder is fetched before any listener is attached.
     */
    public void initVastView(int id, IVastViewCallback callback) {
        setId(id);
        this.mVastViewCallback = callback;
        mVideoStatsRecorder = callback.getVideoStatsRecorder();
        // Records a creation timestamp only for the five known ids, for example id 112 stores the
        // current time under "480_vast_view_create". Any other id records nothing but is still
        // fully initialised.
        if (getId() == 102) {
            mVideoStatsRecorder.addClientTime("origin_vast_view_create", System.currentTimeMillis());
        } else if (getId() == 111) {
            mVideoStatsRecorder.addClientTime("360_vast_view_create", System.currentTimeMillis());
        } else if (getId() == 112) {
            mVideoStatsRecorder.addClientTime("480_vast_view_create", System.currentTimeMillis());
        } else if (getId() == 113) {
            mVideoStatsRecorder.addClientTime("720_vast_view_create", System.currentTimeMillis());
        } else if (getId() == 114) {
            mVideoStatsRecorder.addClientTime("1080_vast_view_create", System.currentTimeMillis());
        }
        // The player is created before the log level is set and before any listener is added.
        initPlayer();
        // Debug-level player logging is turned on only in debug builds. Otherwise the player keeps
        // whatever level it already has.
        if (DebugConfig.isDebug()) {
            setLogLevel(ISettingConstant.LogLevel.LT_DEBUG);
        }
        // Each listener is a field of this instance, so the very same objects can be passed to
        // removeListener in destroyPlayer.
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
        // Audio focus is tracked through a separate setter rather than addListener, and
        // cleanAudioFocusListener undoes it.
        putAudioFocusListener();
    }

    @Override
    public int pause() {
        // The callback is notified with this view's id before the pause is passed to VastView, and
        // the library's return code is returned unchanged.
        if (null != mVastViewCallback) {
            mVastViewCallback.onViewStarted(getId());
        }
        return super.pause();
    }

    @Override
    public int play() {
        // As in pause, the callback hears about the call before VastView.play runs, and play's
        // return value is passed back as is.
        if (mVastViewCallback != null) {
            mVastViewCallback.onViewCreated(getId());
        }
        return super.play();
    }

    /**
     * Turns on four of the stats streams whose listeners are attached in initVastView: play error,
     * frame show, video stutter and out of sync.
     */
    public void setVideoVastViewSetting() {
        setPlayErrorEnable(true);
        setFrameShowStatsEnable(true);
        setVideoStutterStatsEnable(true);
        setOutSyncEnable(true);
    }

    // --- Callbacks
    // ------------------------------------------------------------------------------

    IPlayer.IPreparedListener mPreparedListener = new IPlayer.IPreparedListener() {
        @Override
        public void onPrepared(IPlayer iPlayer) {
            // A null callback makes this and the other forwarders do nothing, so events arriving
            // before initVastView or with no callback are dropped silently.
            if (null != mVastViewCallback) {
                mVastViewCallback.onPrepared(getId());
            }
        }
    };

    IPlayer.ICompletionListener mCompletionListener = new IPlayer.ICompletionListener() {
        @Override
        public void onCompletion(IPlayer mp) {
            if (null != mVastViewCallback) {
                mVastViewCallback.onCompletion(getId());
            }
        }
    };

    IPlayer.ISeekCompleteListener mSeekCompleteListener = new IPlayer.ISeekCompleteListener() {
        @Override
        public void onSeekComplete(IPlayer mp) {
            if (null != mVastViewCallback) {
                mVastViewCallback.onPlayLoopChanged(getId());
            }
        }
    };

    IPlayer.IBufferingStatusListener mBufferingStatusListener = new IPlayer.IBufferingStatusListener() {
        @Override
        public void onBufferingStatus(IPlayer mp, int state, int traffic) {
            if (null != mVastViewCallback) {
                mVastViewCallback.onBufferingStatus(getId(), state, traffic);
            }
        }
    };

    IPlayer.IBufferingUpdateListener mBufferingUpdateListener = new IPlayer.IBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IPlayer mp, int curtime, int percent) {
            if (null != mVastViewCallback) {
                // curtime and percent are passed through untouched, with no range check or
                // scaling.
                mVastViewCallback.onBufferingUpdate(getId(), curtime, percent);
            }
        }
    };

    IPlayer.IPlaySpeedStatsListener mPlaySpeedStatsListener = new IPlayer.IPlaySpeedStatsListener() {
        @Override
        public void onPlaySpeedStats(IPlayer mp, int status, int speed, String desc) {
            if (null != mVastViewCallback) {
                // The numeric status and speed plus the description string are forwarded as they
                // arrive from the player.
                mVastViewCallback.onMediaInfo(getId(), status, speed, desc);
            }
        }
    };

    IPlayer.IErrorListener mErrorListener = new IPlayer.IErrorListener() {
        @Override
        public boolean onError(IPlayer iPlayer, int what, int extra) {
            String message = "iPlayer mErrorListener:" + what;
            if (null != mVastViewCallback) {
                // Only what is forwarded. The extra code is not passed on.
                mVastViewCallback.onPlayError(getId(), what);
            }
            // Returns false for every error, whether or not a callback exists.
            return false;
        }
    };

    IPlayer.IAudioFocusChangeListener mAudioFocusChangeListener = new IPlayer.IAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (null != mVastViewCallback) {
                mVastViewCallback.onVideoSizeChanged(getId(), focusChange);
            }
        }
    };

    IPlayer.IUsedP2pListener mUsedP2pListener = new IPlayer.IUsedP2pListener() {

        @Override
        public void onUsedP2p(IPlayer iPlayer, int used) {
            if (null != mVastViewCallback) {
                mVastViewCallback.onSeekComplete(getId(), used);
            }
        }
    };

    IPlayer.IP2pStartErrorListener mP2pStartErrorListener = new IPlayer.IP2pStartErrorListener() {
        @Override
        public void onStartError(IPlayer iPlayer, boolean started, int errorCode) {
            String message = "iPlayer mP2pStartErrorListener:" + errorCode;
            // Unlike the other forwarders, this reports straight to the statistics singleton
            // without using the callback. The error code is sent as its decimal string, for
            // example 5 becomes "5", and the started flag is ignored.
            StatisticsLogForMutilFields.getInstance().reportEvent("video_play_p2p_start_error", String.valueOf(errorCode));
        }
    };

    IPlayer.ISeekInfoStatsListener mSeekInfoStatsListener = new IPlayer.ISeekInfoStatsListener() {
        @Override
        public void onSeekInfoStats(IPlayer iPlayer, String json) {
            // The rendition key is picked from the view id. For id 113 the JSON goes under
            // "netdisk_720_seek_info", and an unknown id adds nothing. The report and clear calls
            // below run either way.
            if (getId() == 102) {
                mVideoStatsRecorder.addSeekInfo("netdisk_origin_seek_info", json);
            } else if (getId() == 111) {
                mVideoStatsRecorder.addSeekInfo("netdisk_360_seek_info", json);
            } else if (getId() == 112) {
                mVideoStatsRecorder.addSeekInfo("netdisk_480_seek_info", json);
            } else if (getId() == 113) {
                mVideoStatsRecorder.addSeekInfo("netdisk_720_seek_info", json);
            } else if (getId() == 114) {
                mVideoStatsRecorder.addSeekInfo("netdisk_1080_seek_info", json);
            }
            // Report and clear run immediately after the add, in that order, so each seek payload
            // is handled as soon as it arrives.
            mVideoStatsRecorder.reportSeekInfo();
            mVideoStatsRecorder.clearSeekInfo();
        }
    };

    IPlayer.ISummaryInfoStatsListener mSummaryInfoStatsListener = new IPlayer.ISummaryInfoStatsListener() {
        @Override
        public void onSummaryInfoStats(IPlayer iPlayer, String json) {
            // Same id-to-prefix mapping as the seek stats. For example id 102 files the payload
            // under "netdisk_origin_summary_info".
            if (getId() == 102) {
                mVideoStatsRecorder.addSummaryInfo("netdisk_origin_summary_info", json);
            } else if (getId() == 111) {
                mVideoStatsRecorder.addSummaryInfo("netdisk_360_summary_info", json);
            } else if (getId() == 112) {
                mVideoStatsRecorder.addSummaryInfo("netdisk_480_summary_info", json);
            } else if (getId() == 113) {
                mVideoStatsRecorder.addSummaryInfo("netdisk_720_summary_info", json);
            } else if (getId() == 114) {
                mVideoStatsRecorder.addSummaryInfo("netdisk_1080_summary_info", json);
            }
            // Reported and then cleared on every event, as with the other stats streams.
            mVideoStatsRecorder.reportSummaryInfo();
            mVideoStatsRecorder.clearSummaryInfo();
        }
    };

    IPlayer.IOutSyncStatsListener mOutSyncStatsListener = new IPlayer.IOutSyncStatsListener() {
        @Override
        public void onOutSyncStats(IPlayer iPlayer, String json) {
            // Out-of-sync payloads use the same id mapping, giving for example
            // "netdisk_1080_out_sync" for id 114.
            if (getId() == 102) {
                mVideoStatsRecorder.addOutSync("netdisk_origin_out_sync", json);
            } else if (getId() == 111) {
                mVideoStatsRecorder.addOutSync("netdisk_360_out_sync", json);
            } else if (getId() == 112) {
                mVideoStatsRecorder.addOutSync("netdisk_480_out_sync", json);
            } else if (getId() == 113) {
                mVideoStatsRecorder.addOutSync("netdisk_720_out_sync", json);
            } else if (getId() == 114) {
                mVideoStatsRecorder.addOutSync("netdisk_1080_out_sync", json);
            }
            mVideoStatsRecorder.reportOutSync();
            mVideoStatsRecorder.clearOutSync();
        }
    };

    IPlayer.IBdcacheStatusStatsListener mBdcacheStatusStatsListener = new IPlayer.IBdcacheStatusStatsListener() {
        @Override
        public void onBdcacheStatusStats(IPlayer iPlayer, String json) {
            String message = "   bd cache Error =: " + json;
            // The JSON from the cache status event is filed through addBdCacheError under an
            // id-specific key, for example "netdisk_360_bd_cache_error" for id 111.
            if (getId() == 102) {
                mVideoStatsRecorder.addBdCacheError("netdisk_origin_bd_cache_error", json);
            } else if (getId() == 111) {
                mVideoStatsRecorder.addBdCacheError("netdisk_360_bd_cache_error", json);
            } else if (getId() == 112) {
                mVideoStatsRecorder.addBdCacheError("netdisk_480_bd_cache_error", json);
            } else if (getId() == 113) {
                mVideoStatsRecorder.addBdCacheError("netdisk_720_bd_cache_error", json);
            } else if (getId() == 114) {
                mVideoStatsRecorder.addBdCacheError("netdisk_1080_bd_cache_error", json);
            }
            mVideoStatsRecorder.reportBdCacheError();
            mVideoStatsRecorder.clearBdCacheError();
        }
    };

    IPlayer.IDecodeModeStateListener mDecodeModeStateListener = new IPlayer.IDecodeModeStateListener() {
        @Override
        public void onDecodeModeState(IPlayer iPlayer, ISettingConstant.MediaMsgType mediaMsgType, int code, String msg) {
            if (null != mVastViewCallback) {
                // The enum is passed on as its valueOf() int, together with the raw code. The msg
                // string is not forwarded.
                mVastViewCallback.onProgressUpdate(getId(), mediaMsgType.valueOf(), code);
            }
        }
    };

    IPlayer.IFrameShowStatsListener mFrameShowStatsListener = new IPlayer.IFrameShowStatsListener() {
        @Override
        public void onFrameShowStats(IPlayer iPlayer, String json) {
            String message = "   frameShow =: " + json;
            // Frame-show stats are stored with addBufferFrame but sent with reportFrameShow, and
            // clearBufferFrame then clears them.
            if (getId() == 102) {
                mVideoStatsRecorder.addBufferFrame("netdisk_origin_frame_show", json);
            } else if (getId() == 111) {
                mVideoStatsRecorder.addBufferFrame("netdisk_360_frame_show", json);
            } else if (getId() == 112) {
                mVideoStatsRecorder.addBufferFrame("netdisk_480_frame_show", json);
            } else if (getId() == 113) {
                mVideoStatsRecorder.addBufferFrame("netdisk_720_frame_show", json);
            } else if (getId() == 114) {
                mVideoStatsRecorder.addBufferFrame("netdisk_1080_frame_show", json);
            }
            mVideoStatsRecorder.reportFrameShow();
            mVideoStatsRecorder.clearBufferFrame();
        }
    };

    IPlayer.IVideoStutterStatsListener mVideoStutterStatsListener = new IPlayer.IVideoStutterStatsListener() {
        @Override
        public void onVideoStutterStats(IPlayer iPlayer, String json) {
            String message = "   videoStutter =: " + json;
            // Stutter payloads follow the same add, report, clear sequence, for example
            // "netdisk_480_video_stutter" for id 112.
            if (getId() == 102) {
                mVideoStatsRecorder.addVideoStutter("netdisk_origin_video_stutter", json);
            } else if (getId() == 111) {
                mVideoStatsRecorder.addVideoStutter("netdisk_360_video_stutter", json);
            } else if (getId() == 112) {
                mVideoStatsRecorder.addVideoStutter("netdisk_480_video_stutter", json);
            } else if (getId() == 113) {
                mVideoStatsRecorder.addVideoStutter("netdisk_720_video_stutter", json);
            } else if (getId() == 114) {
                mVideoStatsRecorder.addVideoStutter("netdisk_1080_video_stutter", json);
            }
            mVideoStatsRecorder.reportVideoStutter();
            mVideoStatsRecorder.clearVideoStutter();
        }
    };

    IPlayer.IPlayErrorStatsListener mPlayErrorStatsListener = new IPlayer.IPlayErrorStatsListener() {
        @Override
        public void onPlayErrorStats(IPlayer iPlayer, String json) {
            String message = "   playError =: " + json;
            // Play error JSON comes in only while play error stats are enabled, and
            // setVideoVastViewSetting turns them on.
            if (getId() == 102) {
                mVideoStatsRecorder.addPlayErrorInfo("netdisk_origin_play_error", json);
            } else if (getId() == 111) {
                mVideoStatsRecorder.addPlayErrorInfo("netdisk_360_play_error", json);
            } else if (getId() == 112) {
                mVideoStatsRecorder.addPlayErrorInfo("netdisk_480_play_error", json);
            } else if (getId() == 113) {
                mVideoStatsRecorder.addPlayErrorInfo("netdisk_720_play_error", json);
            } else if (getId() == 114) {
                mVideoStatsRecorder.addPlayErrorInfo("netdisk_1080_play_error", json);
            }
            mVideoStatsRecorder.reportPlayError();
            mVideoStatsRecorder.clearPlayError();
        }
    };

    IPlayer.IUserNumberStatsListener mUserNumberStatsListener = new IPlayer.IUserNumberStatsListener() {
        @Override
        public void onUserNumberStats(IPlayer iPlayer, String json) {
            String message = "   userNumber =: " + json;
            // User-number payloads are keyed the same way, for example "netdisk_720_user_number"
            // for id 113, then reported and cleared.
            if (getId() == 102) {
                mVideoStatsRecorder.addUserNumber("netdisk_origin_user_number", json);
            } else if (getId() == 111) {
                mVideoStatsRecorder.addUserNumber("netdisk_360_user_number", json);
            } else if (getId() == 112) {
                mVideoStatsRecorder.addUserNumber("netdisk_480_user_number", json);
            } else if (getId() == 113) {
                mVideoStatsRecorder.addUserNumber("netdisk_720_user_number", json);
            } else if (getId() == 114) {
                mVideoStatsRecorder.addUserNumber("netdisk_1080_user_number", json);
            }
            mVideoStatsRecorder.reportUserNumber();
            mVideoStatsRecorder.clearUserNumber();
        }
    };

    IPlayer.IHardDecodeErrorListener mHardDecodeErrorListener = new IPlayer.IHardDecodeErrorListener() {
        @Override
        public void onHardDecodeError(IPlayer iPlayer, ISettingConstant.HardDecodeErrorType hardDecodeErrorType) {
            if (null != mVastViewCallback) {
                // The error type enum is reduced to its int through valueOf() before it reaches
                // the callback.
                mVastViewCallback.onResolutionChanged(getId(), hardDecodeErrorType.valueOf());
            }
        }
    };

    /**
     * video size changed listener : just for landscape video or portrait video.
     *
     */
    IPlayer.IVideoSizeChangedListener mVideoSizeChangedListener = new IPlayer.IVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IPlayer iPlayer, int videoWidth, int videoHeight) {
            String message = "分辨率： " + videoWidth + " * " + videoHeight;
            // Multiplying by 1.0 makes the division floating point. 1920 by 1080 gives about 1.78,
            // so landscape. 1080 by 1920 gives 0.56 and a square 1080 by 1080 gives exactly 1.0,
            // so both count as not landscape. A height of 0 with a positive width gives Infinity,
            // which counts as landscape.
            double screenRatio = videoWidth / (videoHeight * 1.0);
            // The result is stored in the field as well as passed to the callback, so it keeps the
            // most recent size event's value.
            isLandscape = screenRatio > 1;
            mVastViewCallback.onScreenLockChanged(isLandscape);
        }
    };

}

/*
 * Plays an ad video on top of VastView and runs a countdown beside it. initVastView must come
 * first: it stores the callbacks and builds the AdProgressPresenter. It also registers player
 * listeners that forward prepare, buffering, completion and error events to IVastViewCallback with
 * the view id, and send stats strings to the VideoStatsRecorder. start() hands the configured ad
 * time to the presenter and starts a HandlerThread whose runnable polls every 100 ms, feeding
 * pause, play and loading state into the presenter and reporting progress through
 * IAdProgressCallback until the ad time ends or the presenter reports overtime. stop() ends that
 * polling.
 */
package com.jaldevel.drive.ui.preview.video.view;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;

import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.preview.video.stats.VideoStatsRecorder;
import com.jaldevel.drive.ui.preview.video.presenter.AdProgressPresenter;
import com.media.vast.IPlayer;
import com.media.vast.ISettingConstant;
import com.media.vast.VastView;

/**
 * 广告 videoview
 */
public class AdVastView extends VastView {

    public static final String TAG = "AdVastView";

    private IVastViewCallback mVastViewCallback;
    private IAdProgressCallback mAdProgressCallback;
    private HandlerThread mHandlerThread;
    private Handler mTimerHandle;
    /**
     * Polling task, kept in a field so stopTimerProgress can remove it from mTimerHandle's queue.
     */
    private Runnable mTimerRunable;
    private VideoStatsRecorder mVideoStatsRecorder;
    /**
     * Starts at 1 and grows by one on each onPlayNextLoop; the count is reported through
     * onAdLoopChanged when the ad time ends.
     */
    private int mLoopTimes = 1;

    private AdProgressPresenter mAdProgressPresenter;

    // 视频加载完成/成功
    private volatile boolean isLoadingVideoDone = false;
    /**
     * Volatile because setLoadingVideoStatus writes these from whatever thread calls it, while the
     * timer runnable reads them on the HandlerThread.
     */
    private volatile boolean isLoadingVideoSuccess = false;
    // 广告时长配置
    private int mAdTime = 0;
    /**
     * start() copies these into the presenter, so setAdInfo must run before start() to take
     * effect; otherwise the defaults 0 and 60 are used.
     */
    private int mAdOverTime = 60;

    public AdVastView(Context context) {
        super(context);
    }

    public AdVastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdVastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdVastView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Must run before start(), because start() and the timer dereference mAdProgressPresenter,
     * which is created here. callback must be non-null, since its stats recorder is fetched at
     * once.
     */
    public void initVastView(int id, final IVastViewCallback callback, IAdProgressCallback adProgressCallback) {
        setId(id);
        mVastViewCallback = callback;
        mVideoStatsRecorder = mVastViewCallback.getVideoStatsRecorder();
        mVideoStatsRecorder.recordTime("ad_vast_view_create", System.currentTimeMillis());

        mAdProgressCallback = adProgressCallback;
        mAdProgressPresenter = new AdProgressPresenter();
        // Cleared so loading state left from an earlier init does not carry into the new
        // countdown.
        isLoadingVideoDone = false;
        isLoadingVideoSuccess = false;

        initPlayer();

        if (DebugLog.isDebug()) {
            setLogLevel(ISettingConstant.LogLevel.LT_DEBUG);
        }

        // Registered only after mVideoStatsRecorder is set, so the stats listeners below can use
        // it without a null check.
        addListener(mPreparedListener);
        addListener(mBufferingStatusListener);
        addListener(mBufferingUpdateListener);
        addListener(mCompletionListener);
        addListener(mErrorListener);
        addListener(mPlayNextLoopListener);
        addListener(mUserNumberStatsListener);
        addListener(mPlayErrorStatsListener);
        addListener(mFrameShowStatsListener);
    }

    /**
     * Player settings for ad playback: it passes -1 to setPlayLoop, turns stutter stats off, and
     * turns on the play-error and frame-show reports that the stats listeners record.
     */
    public void setAdVastViewSetting() {
        setPlayLoop(-1);
        setVideoStutterStatsEnable(false);
        setPlayErrorEnable(true);
        setFrameShowStatsEnable(true);
    }

    /**
     * Each call quits the previous thread, if any, then makes a new one and overwrites the fields.
     */
    private void startTimeHandler() {
        stopTimerProgress();
        mHandlerThread = new HandlerThread("AdVastView-handler");
        GaeaExceptionCatcher.handlerWildThread("com.jaldevel.drive.ui.preview.video.view.AdVastView#startTimeHandler#172");
        mHandlerThread.start();
        mTimerHandle = new Handler(mHandlerThread.getLooper());
        // Runs on the HandlerThread, so every IAdProgressCallback call made here arrives off the
        // main thread.
        mTimerRunable = new Runnable() {
            @Override
            public void run() {

                // Overtime ends polling: after telling the callback to wait, the runnable returns
                // without reposting itself.
                if (mAdProgressPresenter.isOverTime()) {
                    if (mAdProgressCallback != null) {
                        mAdProgressCallback.onAdWaiting();
                    }
                    return;
                }

                // If the view is neither paused nor playing, the presenter's state is left
                // untouched this tick.
                if (isPaused()) {
                    mAdProgressPresenter.onVideoPaused();
                } else if (isPlaying()) {
                    mAdProgressPresenter.onVideoPlaying();
                }
                int time = mAdProgressPresenter.getAdProgressTime();
                if (mAdProgressCallback != null) {
                    mAdProgressCallback.onAdTimeUpdate(time);
                }

                // 广告时长结束时通知回调并停止计时，否则继续每 100ms 轮询
                if (mAdProgressPresenter.isAdTimeEnd() && mAdProgressCallback != null) {
                    mAdProgressCallback.onAdPlayComplete();
                    mAdProgressCallback.onAdLoopChanged(mLoopTimes);
                    // At the end, a video that has not loaded successfully yields onAdWaiting and
                    // a successful load yields onAdReady. For example, done=true and success=false
                    // gives onAdWaiting.
                    if (!isLoadingVideoSuccess) {
                        mAdProgressCallback.onAdWaiting();
                    } else {
                        mAdProgressCallback.onAdReady();
                    }
                } else {
                    // This branch also runs when the ad time has ended but mAdProgressCallback is
                    // null, so polling then keeps going every 100 ms.
                    if (isLoadingVideoDone) {
                        mAdProgressPresenter.onLoadingDone();
                    }
                    mTimerHandle.postDelayed(this, 100);
                }
            }
        };
        // The first tick comes after 10 ms; later ticks are spaced 100 ms apart by the runnable's
        // own repost.
        mTimerHandle.postDelayed(mTimerRunable, 10);
    }


    public void setAdInfo(int time, int pauseTime) {
        mAdTime = time;
        mAdOverTime = pauseTime;
    }

    @Override
    public int start() {
        super.start();

        // The presenter gets the setAdInfo values here, before the timer thread starts reading it.
        mAdProgressPresenter.setAdTime(mAdTime, mAdOverTime);
        startTimeHandler();
        return 0;
    }

    @Override
    public int stop() {
        super.stop();
        // Before start() there is no handler or thread, and stopTimerProgress does nothing.
        stopTimerProgress();
        return 0;
    }


    /**
     * 视频加载状态
     * @param isLoadingDone 是否加载完成
     * @param isLoadingSuccess 是否加载成功
     */
    public void setLoadingVideoStatus(boolean isLoadingDone, boolean isLoadingSuccess) {
        isLoadingVideoDone = isLoadingDone;
        isLoadingVideoSuccess = isLoadingSuccess;
    }

    public void stopTimerProgress() {
        if (mTimerHandle == null || mHandlerThread == null) {
            return;
        }
        // Removing the pending runnable and quitting the looper stops further ticks; the fields
        // keep their old references until startTimeHandler replaces them.
        mTimerHandle.removeCallbacks(mTimerRunable);
        mHandlerThread.quit();
    }

    /**
     * Each forwarding listener passes getId(), the id given to initVastView, so one
     * IVastViewCallback can tell several views apart.
     */
    IPlayer.IPreparedListener mPreparedListener = new IPlayer.IPreparedListener() {
        @Override
        public void onPrepared(IPlayer iPlayer) {
            DebugLog.d(TAG, "adview onPrepared");
            if (mVastViewCallback != null) {
                mVastViewCallback.onPrepared(getId());
            }
        }
    };

    IPlayer.IBufferingStatusListener mBufferingStatusListener = new IPlayer.IBufferingStatusListener() {
        @Override
        public void onBufferingStatus(IPlayer iPlayer, int i, int i1) {
            DebugLog.d(TAG, "adview onBufferingStatus");
            if (mVastViewCallback != null) {
                mVastViewCallback.onBufferingStatus(getId(), i, i1);
            }
        }
    };

    IPlayer.IBufferingUpdateListener mBufferingUpdateListener = new IPlayer.IBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IPlayer iPlayer, int i, int i1) {
            if (mVastViewCallback != null) {
                mVastViewCallback.onBufferingUpdate(getId(), i, i1);
            }
        }
    };

    IPlayer.ICompletionListener mCompletionListener = new IPlayer.ICompletionListener() {
        @Override
        public void onCompletion(IPlayer iPlayer) {
            DebugLog.d(TAG, "adview onCompletion");
            if (mVastViewCallback != null) {
                mVastViewCallback.onCompletion(getId());
            }
        }
    };

    /**
     * Forwards only the first error code and drops the second, then returns false to the player.
     */
    IPlayer.IErrorListener mErrorListener = new IPlayer.IErrorListener() {
        @Override
        public boolean onError(IPlayer iPlayer, int i, int i1) {
            if (mVastViewCallback != null) {
                mVastViewCallback.onPlayError(getId(), i);
            }
            return false;
        }
    };

    IPlayer.IFrameShowStatsListener mFrameShowStatsListener = new IPlayer.IFrameShowStatsListener() {
        @Override
        public void onFrameShowStats(IPlayer iPlayer, String s) {
            DebugLog.d(TAG, "   frameShow =: " + s);
            mVideoStatsRecorder.recordFrameShow("ad_source_frame_show", s);
        }
    };

    IPlayer.IPlayErrorStatsListener mPlayErrorStatsListener = new IPlayer.IPlayErrorStatsListener() {
        @Override
        public void onPlayErrorStats(IPlayer iPlayer, String s) {
            DebugLog.d(TAG, "   playError =: " + s);
            mVideoStatsRecorder.recordPlayError("ad_source_play_error", s);
        }
    };

    IPlayer.IUserNumberStatsListener mUserNumberStatsListener = new IPlayer.IUserNumberStatsListener() {
        @Override
        public void onUserNumberStats(IPlayer iPlayer, String s) {
            DebugLog.d(TAG, "   userNumber =: " + s);
            mVideoStatsRecorder.recordUserNumber("ad_source_user_number", s);
        }
    };

    IPlayer.IPlayNextLoopListener mPlayNextLoopListener = new IPlayer.IPlayNextLoopListener() {
        @Override
        public void onPlayNextLoop(IPlayer iPlayer, int i) {
            DebugLog.d(TAG, "onPlayNextLoop " + i);
            mLoopTimes ++;
        }
    };
}

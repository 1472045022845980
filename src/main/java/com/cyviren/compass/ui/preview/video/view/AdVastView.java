/*
 * A VastView that plays an ad clip and drives a simulated progress bar for it. initVastView must
 * run first: it stores both callbacks, takes the stats recorder from the view callback,
 * initializes the player and registers listeners. Those listeners forward player events with this
 * view's id, or record stats JSON. setAdInfo sets the play and time-out lengths, and
 * setLoadingVideoStatus reports the state of the ad material. start resets the ProgressSimulator
 * and runs a timer on its own HandlerThread, ticking every 100 ms until a time-out or maximum
 * progress. stop ends that timer.
 */
package com.cyviren.compass.ui.preview.video.view;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;

import com.jaldevel.drive.kernel.config.debug.DebugConfig;
import com.media.vast.IPlayer;
import com.media.vast.ISettingConstant;
import com.media.vast.VastView;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.preview.video.stats.VideoStatsCollector;
import com.cyviren.compass.ui.preview.video.presenter.ProgressSimulator;

public class AdVastView extends VastView {
    public static final String TAG = "AdVastView";

    private Handler mTimerHandle;
    private Runnable mTimerRunable;
    private HandlerThread mHandlerThread;

    private IVastViewCallback mVastViewCallback;                        // 播放器状态通知回调接口
    private IAdProgressCallback mAdProgressCallback;                    // 广告播放进度回调

    private VideoStatsCollector mVideoStatsRecorder;                    // 视频统计信息

    /**
     * Starts at 1 and grows by one on each onPlayNextLoop. It is reported once, through
     * onLoopPlayed, when progress reaches its maximum.
     */
    private int mLoopTimes = 1;                                         // 广告播放轮数

    private ProgressSimulator mAdProgressPresenter;     // 广告进度条模拟器

    /**
     * Both flags are read by the timer runnable on its own HandlerThread. volatile makes writes
     * from other threads visible there.
     */
    private volatile boolean isLoadingVideoDone = false;              // 素材缓存是否完成
    private volatile boolean isLoadingVideoSuccess = false;           // 素材缓存是否成功

    /**
     * Both lengths go to ProgressSimulator.reset on every start. mAdOverTime stays 60 unless
     * setAdInfo changes it.
     */
    private int mAdTime = 0;                                 // 广告播放时长
    private int mAdOverTime = 60;                                       // 广告超时时间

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
     * Must run before start and before any stats event. vastViewCallback must be non-null because
     * the recorder is read from it at once. The stats listeners and start then use that recorder
     * and the simulator without null checks.
     */
    public void initVastView(int id, IVastViewCallback vastViewCallback,
                             IAdProgressCallback adProgressCallback) {

        setId(id);
        this.mVastViewCallback = vastViewCallback;
        this.mVideoStatsRecorder = mVastViewCallback.getVideoStatsRecorder();
        mVideoStatsRecorder.addClientTime("ad_vast_view_create", System.currentTimeMillis());
        this.mAdProgressCallback = adProgressCallback;

        // 初始化进度表演者
        mAdProgressPresenter = new ProgressSimulator();

        // 初始化广告播放标志位
        this.isLoadingVideoDone = false;
        this.isLoadingVideoSuccess = false;

        // 初始化播放器
        initPlayer();

        // 设置播放器调试模式
        if (DebugConfig.isDebug()) {
            setLogLevel(ISettingConstant.LogLevel.LT_DEBUG);
        }

        // 设置播放器监听事件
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

    public void setAdInfo(int playTime, int overTime) {
        this.mAdTime = playTime;
        this.mAdOverTime = overTime;
    }

    /**
     * Turns on the play-error and frame-show stats whose results mPlayErrorStatsListener and
     * mFrameShowStatsListener record. Stutter stats stay off.
     */
    public void setAdVastViewSetting() {
        // set play loop = -1
        setPlayLoop(-1);

        // disable videoStutterStats
        setVideoStutterStatsEnable(false);

        // enable playError
        setPlayErrorEnable(true);

        // enable frameShow
        setFrameShowStatsEnable(true);
    }

     //设置广告素材获取了
    public void setLoadingVideoStatus(boolean isLoadingVideoDone, boolean isLoadingVideoSuccess) {
        // done lets each tick start the simulator. success decides, at maximum progress, whether
        // onAdFinished or onAdLoadFailed is sent.
        this.isLoadingVideoDone = isLoadingVideoDone;
        this.isLoadingVideoSuccess = isLoadingVideoSuccess;
    }

    @Override
    public int start() {
        super.start();

        // Runs on every start with the current lengths, and a fresh timer follows. The method
        // returns 0 whatever super.start returned.
        mAdProgressPresenter.reset(mAdTime, mAdOverTime);
        startTimeHandler();

        return 0;
    }

    @Override
    public int stop() {
        super.stop();
        // Returns 0 whatever super.stop returned, after the timer thread is ended.
        stopTimerProgress();
        return 0;
    }

    /**
     * Does nothing before start() has run, since the handler and thread are created only in
     * startTimeHandler. Quitting drops any pending ticks.
     */
    public void stopTimerProgress() {
        if (mTimerHandle == null || mHandlerThread == null) {
            return;
        }
        mTimerHandle.removeCallbacks(mTimerRunable);
        // The fields keep pointing at the quit thread until startTimeHandler replaces them, so a
        // second call repeats both calls on the same objects.
        mHandlerThread.quit();
    }

    private void startTimeHandler() {
        // Stopping first means a repeated start never leaves two timer threads ticking.
        stopTimerProgress();
        mHandlerThread = new HandlerThread("AdVastView-handler");
        GaeaExceptionCatcher.handlerWildThread("com.cyviren.compass.ui.preview.video.view.AdVastView#startTimeHandler#172");

        mHandlerThread.start();
        // The runnable runs on this thread's looper, so every IAdProgressCallback call below
        // arrives off the main thread.
        mTimerHandle = new Handler(mHandlerThread.getLooper());

        mTimerRunable = new Runnable() {

            @Override
            public void run() {
                // 广告超时
                if (mAdProgressPresenter.isTimedOut()) {
                    if (mAdProgressCallback != null) {
                        mAdProgressCallback.onAdLoadFailed();
                    }
                    return;
                }

                // finish is called while paused and planSegments while playing. In neither state,
                // for example while still preparing, the simulator is left as it is before
                // progress is read.
                if (isPaused()) {
                    mAdProgressPresenter.finish();
                } else if (isPlaying()) {
                    mAdProgressPresenter.planSegments();
                }

                int percent = mAdProgressPresenter.getProgress();
                if (mAdProgressCallback != null) {
                    mAdProgressCallback.onAdProgress(percent);
                }

                // 广告进度达到最大值
                if (mAdProgressPresenter.isReachedMax() && mAdProgressCallback != null) {
                    mAdProgressCallback.onAdStart();
                    mAdProgressCallback.onLoopPlayed(mLoopTimes);
                    if (!isLoadingVideoSuccess) {
                        mAdProgressCallback.onAdLoadFailed();
                    } else {
                        mAdProgressCallback.onAdFinished();
                    }
                    return;
                }

                // Once loading is done, start is called again on every tick, not only once.
                if (isLoadingVideoDone) {
                    mAdProgressPresenter.start();
                }

                // Reposting every 100 ms keeps the timer alive. The first tick comes 10 ms after
                // startTimeHandler.
                mTimerHandle.postDelayed(this, 100);
            }
        };

        mTimerHandle.postDelayed(mTimerRunable, 10);
    }


    // 播放回调事件
    IPlayer.IPreparedListener mPreparedListener = new IPlayer.IPreparedListener() {

        @Override
        public void onPrepared(IPlayer mp) {
            if (mVastViewCallback != null) {
                mVastViewCallback.onPrepared(getId());
            }
        }
    };

    IPlayer.IBufferingStatusListener mBufferingStatusListener = new IPlayer.IBufferingStatusListener() {
        @Override
        public void onBufferingStatus(IPlayer iPlayer, int startOrEnd, int type) {
            if (mVastViewCallback != null) {
                mVastViewCallback.onBufferingStatus(getId(), startOrEnd, type);
            }
        }
    };

    IPlayer.IBufferingUpdateListener mBufferingUpdateListener = new IPlayer.IBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IPlayer iPlayer, int cachePos, int cachePercent) {
            if (mVastViewCallback != null) {
                mVastViewCallback.onBufferingUpdate(getId(), cachePos, cachePercent);
            }
        }
    };

    IPlayer.ICompletionListener mCompletionListener = new IPlayer.ICompletionListener() {

        @Override
        public void onCompletion(IPlayer iPlayer) {
            if (mVastViewCallback != null) {
                mVastViewCallback.onCompletion(getId());
            }
        }
    };

    IPlayer.IErrorListener mErrorListener = new IPlayer.IErrorListener() {

        @Override
        public boolean onError(IPlayer iPlayer, int what, int extra) {
            if (mVastViewCallback != null) {
                // Only the what code reaches the callback; extra is dropped, and false is returned
                // to the player.
                mVastViewCallback.onPlayError(getId(), what);
            }
            return false;
        }
    };


    IPlayer.IFrameShowStatsListener mFrameShowStatsListener = new IPlayer.IFrameShowStatsListener() {
        @Override
        public void onFrameShowStats(IPlayer iPlayer, String json) {
            String log = "   frameShow =: " + json;
            // The recorder is used with no null check, so this and the next two listeners depend
            // on initVastView having set it.
            mVideoStatsRecorder.addBufferFrame("ad_source_frame_show", json);
        }
    };

    IPlayer.IPlayErrorStatsListener mPlayErrorStatsListener = new IPlayer.IPlayErrorStatsListener() {
        @Override
        public void onPlayErrorStats(IPlayer iPlayer, String json) {
            String log = "   playError =: " + json;
            mVideoStatsRecorder.addPlayErrorInfo("ad_source_play_error", json);
        }
    };

    IPlayer.IUserNumberStatsListener mUserNumberStatsListener = new IPlayer.IUserNumberStatsListener() {
        @Override
        public void onUserNumberStats(IPlayer iPlayer, String json) {
            String log = "   userNumber =: " + json;
            mVideoStatsRecorder.addUserNumber("ad_source_user_number", json);
        }
    };

    IPlayer.IPlayNextLoopListener mPlayNextLoopListener = new IPlayer.IPlayNextLoopListener() {
        @Override
        public void onPlayNextLoop(IPlayer iPlayer, int loop) {
            String log = "onPlayNextLoop " + loop;
            // The loop argument is ignored, and the count simply grows from the initial 1.
            mLoopTimes++;
        }
    };

}

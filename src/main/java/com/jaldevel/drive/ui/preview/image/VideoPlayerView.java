/*
 * Hosts a VastView supplied by an IVideoPlayListener and relays its playback events to one
 * IVideoPlayStatesListener. start moves that VastView into an inner full-size container,
 * configures it, attaches the ExitAdController and starts it. Each playback callback posts a state
 * code to StatesHandler, which calls the matching listener method on the thread whose Looper the
 * handler was built with. The VastView is never held here: every method fetches it again from
 * mListener, so nothing plays until setOnVideoFullScreenListener has been called. After a
 * completion the states listener is cleared, so later events are dropped until start sets a new
 * one.
 */
package com.jaldevel.drive.ui.preview.image;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams;
import com.jaldevel.drive.ui.preview.PreviewHttpHeaders;
import com.jaldevel.drive.util.VastViewUtils;
import com.media.vast.ISettingConstant;
import com.media.vast.VastView;

public class VideoPlayerView extends RelativeLayout implements IVideoPlayerView {

    private static final String TAG = "VideoPlayerView";
    /**
     * Message codes for StatesHandler; each one maps to a single IVideoPlayStatesListener method
     * in handleMessage.
     */
    protected static final int START = 0;

    protected static final int COMPLETION = 1;

    protected static final int COMPLETION_WITH_ERROR = 2;

    protected static final int CACHE_START = 3;

    protected static final int CACHE_END = 4;
    protected static final int PLAY_START = 5;

    private Context mContext;
    private ExitAdController mPresenter;
    private RelativeLayout mPlayerContainer;
    private IVideoPlayListener mListener;
    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * constructs this view, and listener callbacks arrive on that thread.
     */
    private StatesHandler mUIHandler = new StatesHandler();

    public VideoPlayerView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Called from both constructors; it creates the presenter with this view and adds an empty
     * full-size container that start later fills with the VastView.
     */
    public void init() {
        mPresenter = new ExitAdController(mContext, this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPlayerContainer = new RelativeLayout(mContext);
        addView(mPlayerContainer, params);
    }

    public void setOnVideoFullScreenListener(IVideoPlayListener listener) {
        this.mListener = listener;
    }

    /**
     * Does nothing when no play listener is set or it returns no VastView; the presenter is
     * removed as a VastView listener before the view is stopped.
     */
    public void stop() {
        if (mListener != null) {
            VastView vastView = mListener.getVastView();
            if (vastView != null) {
                vastView.removeListener(mPresenter);
                vastView.stop();
            }
        }
    }

    /**
     * 设置视频播放URL
     */
    public void start(String url, final IVideoPlayStatesListener playStatesListener) {
        DebugLog.d(TAG, " start ");
        // An empty URL or a missing play listener returns without notifying playStatesListener at
        // all.
        if (TextUtils.isEmpty(url) || mListener == null) {
            return;
        }

        final VastView vastView = mListener.getVastView();
        if (vastView == null) {
            // The listener passed now is set first, so this COMPLETION reaches it.
            mUIHandler.setListener(playStatesListener);
            mUIHandler.sendEmptyMessage(COMPLETION);
            return;
        }
        // Locks the shared VastView so that start calls made on different threads cannot
        // interleave the reparenting and configuration below.
        synchronized (vastView) {
            mUIHandler.setListener(playStatesListener);
            // Reparents only when the VastView is not already in this container; adding a view
            // that still has a parent throws IllegalStateException, so it is detached first.
            if (mPlayerContainer != vastView.getParent() && mPlayerContainer != null) {
                //detach parent if necessary
                if (vastView.getParent() != null) {
                    ((ViewGroup) vastView.getParent()).removeView(vastView);
                }

                //add to the container
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // Index 0 places the video beneath any other children of the container.
                mPlayerContainer.addView(vastView, 0, params);
            }

            vastView.setPlayErrorEnable(true);
            vastView.setFrameShowStatsEnable(true);
            vastView.setVideoStutterStatsEnable(true);
            vastView.setMediaSource(ISettingConstant.MediaSourceEnum.LIVE_PHOTO_SOURCE);
            VastViewUtils.setVideoSource(vastView, url);

            if (mPresenter != null) {
                mPresenter.attachVastView(vastView);
            }

            // A VastView that is already playing is only stopped here; otherwise it is stopped,
            // given headers, user agent and software decoding, and then started.
            if (vastView.isPlaying()) {
                vastView.stop();
            } else {
                vastView.stop();
                vastView.setCustomHttpHeader(PreviewHttpHeaders.customHttpHeader());
                vastView.setUserAgent(RequestCommonParams.getUserAgent());
                vastView.setDecodeMode(ISettingConstant.DecodeMode.DECODE_SW);
                vastView.start();
            }

        }
    }

    /**
     * Returns false when either the play listener or its VastView is absent.
     */
    public boolean isPlaying() {
        if (mListener == null) {
            return false;
        }

        VastView vastView = mListener.getVastView();
        if (vastView == null) {
            return false;
        }

        return vastView.isPlaying();
    }

    @Override
    public void onPrepared() {
        // START goes to the states listener through the handler, while the play listener is told
        // directly through startPlayVideo.
        mUIHandler.sendEmptyMessage(START);
        if (mListener != null) {
            mListener.startPlayVideo();
        }
    }

    @Override
    public void onStartLoading() {
        mUIHandler.sendEmptyMessage(CACHE_START);
    }

    @Override
    public void onEndLoading() {
        mUIHandler.sendEmptyMessage(CACHE_END);
    }

    @Override
    public void onCompletion() {
        mUIHandler.sendEmptyMessage(COMPLETION);
    }

    public View getContainer() {
        return mPlayerContainer;
    }

    public VastView getVastView() {
        if (mListener != null) {
            return mListener.getVastView();
        }
        return null;
    }

    @Override
    public void onVideoRenderingStart() {
        mUIHandler.sendEmptyMessage(PLAY_START);
    }

    private static class StatesHandler extends Handler {
        private IVideoPlayStatesListener listener;


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START:
                    if (listener != null) {
                        listener.onStart();
                    }
                    break;
                case COMPLETION:
                    if (listener != null) {
                        listener.onCompletion();
                        // Clearing the listener here drops any later events for this playback
                        // until start installs a new one; the error case below does the same.
                        setListener(null);
                    }
                    break;
                case COMPLETION_WITH_ERROR:
                    if (listener != null) {
                        listener.onPlayError();
                        setListener(null);
                    }
                    break;
                case CACHE_START:
                    if (listener != null) {
                        listener.onCacheStart();
                    }
                    break;
                case CACHE_END:
                    if (listener != null) {
                        listener.onCacheEnd();
                    }
                    break;
                case PLAY_START:
                    if (listener != null) {
                        listener.onRenderingStart();
                    }
                    break;
                default:
                    break;
            }
        }

        public void setListener(IVideoPlayStatesListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Receives playback states on the StatesHandler thread; it is held only until a completion or
     * error is delivered.
     */
    public interface IVideoPlayStatesListener {
        //开始播放
        void onStart();

        //播放完毕
        void onCompletion();

        //播放失败
        void onPlayError();

        //开始缓冲
        void onCacheStart();

        //缓冲结束
        void onCacheEnd();

        //开始render第一帧
        void onRenderingStart();
    }

    /**
     * Supplies the VastView this class plays into; it is queried again on every call, so it may
     * return a different view or null over time.
     */
    public interface IVideoPlayListener {

        //视频view
        VastView getVastView();

        //视频view就位，通知可以播放
        void startPlayVideo();

        //是否支持视频播放
        boolean supportVideoPlay();
    }

    /**
     * Removes every child of the container, the VastView included; the next start call adds it
     * back.
     */
    public void removeVideoPlayer() {
        mPlayerContainer.removeAllViews();
    }
}

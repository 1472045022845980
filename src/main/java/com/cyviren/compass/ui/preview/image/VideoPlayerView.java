/*
 * Hosts a VastView, taken from an IVideoPlayListener, inside an inner container and plays a local
 * file in it. Player callbacks arrive through a VastPlayerListener built with this view. Each
 * callback is posted as a message to a Handler, which then calls the current states listener on
 * the looper of the thread that built the view. setOnVideoFullScreenListener must come before
 * start, isPlaying or stop, because each of them returns early without it. A completion clears the
 * states listener, so each listener gets at most one end event.
 */
package com.cyviren.compass.ui.preview.image;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams;
import com.media.vast.ISettingConstant;
import com.media.vast.VastView;
import com.cyviren.compass.ui.preview.CookieHeaderProvider;
import com.cyviren.compass.util.VastViewFileLoader;

public class VideoPlayerView extends RelativeLayout implements IVideoPlayerView {

    /**
     * Message codes for VideoPlayHandler, read back from msg.what.
     */
    protected static final int START = 0;
    protected static final int COMPLETION = 1;
    protected static final int COMPLETION_WITH_ERROR = 2;
    protected static final int CACHE_START = 3;
    protected static final int CACHE_END = 4;
    protected static final int PLAY_START = 5;

    private static final String TAG = VideoPlayerView.class.getSimpleName();

    private RelativeLayout mPlayerContainer;

    private Context mContext;
    private IVideoPlayListener mListener;
    /**
     * Holds the states listener passed to the latest start call. Its events are dispatched through
     * this handler's looper rather than on the calling thread.
     */
    private VideoPlayHandler mUIHandler = new VideoPlayHandler();
    private VastPlayerListener mPresenter;

    public VideoPlayerView(Context context) {
        super(context);
        mContext = context;

        init();
    }

    public View getContainer() {
        return mPlayerContainer;
    }

    public VastView getVastView() {
        return mListener != null ? mListener.getVastView() : null;
    }

    /**
     * Both constructors call this, so the presenter and the container exist before any callback or
     * start.
     */
    public void init() {
        mPresenter = new VastPlayerListener(mContext, this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPlayerContainer = new RelativeLayout(mContext);
        addView(mPlayerContainer, lp);
    }

    public boolean isPlaying() {
        if (mListener == null) {
            return false;
        }
        VastView player = mListener.getVastView();
        if (player == null) {
            return false;
        }

        return player.isPlaying();
    }

    @Override
    public void onCompletion() {
        mUIHandler.sendEmptyMessage(VideoPlayerView.COMPLETION);
    }

    @Override
    public void onEndLoading() {
        mUIHandler.sendEmptyMessage(VideoPlayerView.CACHE_END);
    }

    /**
     * Posts START before asking the listener to begin playback, so the states listener is notified
     * through the handler.
     */
    @Override
    public void onPrepared() {
        mUIHandler.sendEmptyMessage(VideoPlayerView.START);
        if (mListener != null) {
            mListener.startPlayVideo();
        }
    }

    @Override
    public void onStartLoading() {
        mUIHandler.sendEmptyMessage(VideoPlayerView.CACHE_START);
    }

    @Override
    public void onVideoRenderingStart() {
        mUIHandler.sendEmptyMessage(VideoPlayerView.PLAY_START);
    }

    public void removeVideoPlayer() {
        mPlayerContainer.removeAllViews();
    }

    public void setOnVideoFullScreenListener(IVideoPlayListener onVideosFullScreenListener) {
        mListener = onVideosFullScreenListener;
    }

    /**
     * An empty path or a missing play listener does nothing. Without a player, the new states
     * listener still receives COMPLETION, so the caller is not left waiting.
     */
    public void start(String localPath, IVideoPlayStatesListener videoPlayStatesListener) {
        if (TextUtils.isEmpty(localPath) || mListener == null) {
            return;
        }
        VastView player = mListener.getVastView();
        if (player == null) {
            // The new states listener is set first, so this completion reaches it.
            mUIHandler.setListener(videoPlayStatesListener);
            mUIHandler.sendEmptyMessage(VideoPlayerView.COMPLETION);
            return;
        }
        // Locks on the player so that concurrent calls do not interleave while re-parenting and
        // configuring it.
        synchronized (player) {
            mUIHandler.setListener(videoPlayStatesListener);
            // 添加videoplayer到parent control
            if (mPlayerContainer != player.getParent() && mPlayerContainer != null) {
                if (player.getParent() != null) {
                    ViewGroup vgParent = (ViewGroup) player.getParent();
                    vgParent.removeView(player);
                }
                RelativeLayout.LayoutParams lpMatchParent = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mPlayerContainer.addView(player, 0, lpMatchParent);
            }
            player.setPlayErrorEnable(true);
            player.setFrameShowStatsEnable(true);
            player.setVideoStutterStatsEnable(true);
            player.setMediaSource(ISettingConstant.MediaSourceEnum.LIVE_PHOTO_SOURCE);
            VastViewFileLoader.setVideoSource(player, localPath);
            if (mPresenter != null) {
                mPresenter.bindVastView(player);
            }
            // A call while the player is playing only stops it. Otherwise it is stopped, given the
            // cookie header, user agent and software decoding, and started.
            if (player.isPlaying()) {
                player.stop();
            } else {
                player.stop();
                player.setCustomHttpHeader(CookieHeaderProvider.getCookieHeader());
                player.setUserAgent(RequestCommonParams.getUserAgent());
                player.setDecodeMode(ISettingConstant.DecodeMode.DECODE_SW);
                player.start();
            }
        }
    }

    /**
     * Detaches the presenter before stopping, so later player callbacks no longer go through it.
     */
    public void stop() {
        if (mListener == null) {
            return;
        }
        VastView player = mListener.getVastView();
        if (player == null) {
            return;
        }
        player.removeListener(mPresenter);
        player.stop();
    }

    public interface IVideoPlayListener {
        boolean supportVideoPlay();

        void startPlayVideo();

        VastView getVastView();
    }

    public interface IVideoPlayStatesListener {
        void onStart();

        void onCacheStart();

        void onCacheEnd();

        void onCompletion();

        void onCompletionWithError();

        void onPlayStart();
    }

    private static class VideoPlayHandler extends Handler {
        private IVideoPlayStatesListener listener;

        public void setListener(IVideoPlayStatesListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case VideoPlayerView.START:
                if (listener != null) {
                    listener.onStart();
                }
                break;
            case VideoPlayerView.CACHE_START:
                if (listener != null) {
                    listener.onCacheStart();
                }
                break;
            case VideoPlayerView.PLAY_START:
                if (listener != null) {
                    listener.onPlayStart();
                }
                break;
            case VideoPlayerView.CACHE_END:
                if (listener != null) {
                    listener.onCacheEnd();
                }
                break;
            // The listener is cleared after an end event, so a repeated completion reaches no one
            // until start sets a new one.
            case VideoPlayerView.COMPLETION:
                if (listener != null) {
                    listener.onCompletion();
                    listener = null;
                }
                break;
            case VideoPlayerView.COMPLETION_WITH_ERROR:
                if (listener != null) {
                    listener.onCompletionWithError();
                    listener = null;
                }
                break;
            default:
                break;
            }
        }
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        init();
    }
}

/*
 * Stand-in for the app's own ad SDK's video player view (com.jallevio.video.view.MediaVideoView),
 * which is not in the tree: plays the ad's VIDEO asset in a platform VideoView and reports
 * readiness and completion to its listener.
 */
package com.jallevio.video.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import aft.data.AdData;
import aft.data.AdField;

public class MediaVideoView extends FrameLayout {
    protected final VideoView videoView;
    protected AdData adData;
    protected VideoViewListener listener;
    private MediaPlayer player;
    private boolean checkWindowFocus;
    private boolean muted;
    private ImageView volumeView;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    public MediaVideoView(Context context) {
        super(context);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(mp -> {
            player = mp;
            applyVolume();
            if (listener != null) {
                listener.onSurfaceTextureAvailable();
            }
        });
        videoView.setOnCompletionListener(mp -> onPlayComplete());
    }

    protected void onPlayComplete() {
        if (listener != null) {
            listener.onComplete();
        }
    }

    public void setBid(AdData adData) {
        this.adData = adData;
        String url = adData == null ? null : adData.getUrl(AdField.VIDEO);
        if (!TextUtils.isEmpty(url)) {
            videoView.setVideoURI(Uri.parse(url));
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setCheckWindowFocus(boolean checkWindowFocus) {
        this.checkWindowFocus = checkWindowFocus;
    }

    public void setMediaViewListener(VideoViewListener listener) {
        this.listener = listener;
    }

    public void startPlay() {
        videoView.start();
    }

    /** Shows the volume toggle in volumeView; muted is the starting state. */
    public void setVolumeView(ImageView volumeView, boolean muted) {
        this.volumeView = volumeView;
        this.muted = muted;
        applyVolume();
        if (volumeView != null) {
            volumeView.setOnClickListener(v -> {
                this.muted = !this.muted;
                applyVolume();
            });
        }
    }

    private void applyVolume() {
        if (player != null) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
        if (volumeView != null) {
            volumeView.setSelected(!muted);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!checkWindowFocus) {
            return;
        }
        if (hasWindowFocus) {
            videoView.start();
        } else if (videoView.isPlaying()) {
            videoView.pause();
        }
    }
}

/*
 * Shows one live-photo page in the image pager: the still photo loads into a zoomable photo view,
 * and the video part plays in a player container laid over it. The operate button and a long press
 * both go through onOperateClick. If the photo is zoomed, that first animates it back to 1x, and
 * the video only plays or stops once the scale-end callback fires. Player state callbacks switch
 * the button icon between loading, play, pause and failed looks. createView must run before
 * onShow, onHide or onDetach, because those use the views it binds.
 */
package com.cyviren.compass.ui.preview.image;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.torsavio.united.widget.imageview.photoview.OnScaleChangedListener;
import com.cyviren.compass.preview.image.LivePhotoItem;
import com.cyviren.compass.preview.image.PreviewItem;
import com.cyviren.compass.ui.widget.RotateImageView;

public class LivePhotoPreview extends BasePreviewView {
    private LivePhotoItem videoItem;
    private VideoPlayerView videoPlayerView;
    private ImageView operateButton;
    private RotateImageView progressView;
    private View operateLayout;

    /**
     * Set by onDetach and cleared by onShow; while it is true, long presses do not toggle the
     * video.
     */
    private boolean playAnimationActive = false;

    /**
     * Set when a tap or long press lands on a zoomed photo; the next onScaleEnd clears it and
     * repeats onOperateClick, so one gesture both unzooms and then starts or stops playback.
     */
    private boolean pendingScaleReset = false;

    @SuppressWarnings("checkstyle:DesignForExtension")
    public void stopLivePhoto() {
        hideVideoView();
    }

    public LivePhotoPreview(@NonNull PreviewItem previewItem, int position, @NonNull IPreviewListener previewListener) {
        super(position, previewListener);
        // A PreviewItem that is not a LivePhotoItem throws ClassCastException here.
        this.videoItem = (LivePhotoItem) previewItem;
    }

    @Override
    public boolean matchesType(int type) {
        return videoItem.matchesType(type);
    }

    @Override
    public void onShow() {
        operateLayout.setVisibility(View.VISIBLE);
        playAnimationActive = false;
        // Recorded so the long-press handler can ignore presses that come within 500 ms of the
        // page being shown.
        lastShowTime = System.currentTimeMillis();
    }

    @Override
    public void onHide() {
        // Hides the operate controls but does not stop the video; playback is only stopped by
        // onDetach, stopLivePhoto or the button.
        showErrorState();
        operateLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        // Removes the player first, then hides the container; hideVideoView also puts the play
        // icon back on the button.
        videoPlayerView.removeVideoPlayer();
        operateLayout.setVisibility(View.GONE);
        hideVideoView();
        playAnimationActive = true;
    }

    @Override
    protected void createView(FragmentActivity activity) {
        itemView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.preview_item_pager_live_photo, null);
        itemView.setTag(position);
        itemView.setTag(R.id.TAG_IMAGE_PREVIEW_VIEW, this);
        bindErrorViews();

        // Binds operateButton and progressView, which the loading, play and pause icon methods use
        // once any gesture reaches onOperateClick.
        initOperateViews(activity);

        photoView = itemView.findViewById(R.id.image);
        photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                // 预留
            }

            @Override
            public void onScaleEnd() {
                if (pendingScaleReset) {
                    pendingScaleReset = false;
                    onOperateClick(activity);
                }
            }

        });

        loadingView = (ProgressBar) itemView.findViewById(R.id.image_loading);
        previewListener.bindViewListeners(this, photoView, bottomDrawer);

        // When the video part is available but the photo part is missing or not available,
        // prepareFromCache runs before the photo item is read and bound on the next line.
        if (videoItem.isAvailable() && (videoItem.getPhotoItem() == null || !videoItem.getPhotoItem().isAvailable())) {
            videoItem.prepareFromCache();
        }
        bindPreviewItem(videoItem.getPhotoItem());

        videoPlayerView = itemView.findViewById(R.id.video_play_container);
        VideoPlayerView.IVideoPlayListener videoPlayer = previewListener.getVideoPlayListener();
        // Without video support the operate controls are hidden and no long-press toggle is
        // attached, so the page acts as a still photo.
        if (videoPlayer.supportVideoPlay()) {
            videoPlayerView.setOnVideoFullScreenListener(videoPlayer);
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Example: shown at t=1000 ms, a long press at t=1400 gives 400, which is not
                    // over 500, so it returns false and does not consume the press; at t=1600 it
                    // toggles the video.
                    if (!playAnimationActive && (System.currentTimeMillis() - lastShowTime) > 500) {
                        onOperateClick(activity);
                        return true;
                    }
                    return false;
                }
            });
        } else {
            operateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateOverlayLayout() {
    }

    /**
     * 更新heic文件的角标
     * Live 照片的heic角标状态根据照片文件本身的信息来做判断
     */
    @Override
    public void updateHeicBadge() {
        // The badge depends on the photo part's file name; a null photo item gives a null path and
        // no badge.
        String path = videoItem.getPhotoItem() == null ? null : videoItem.getPhotoItem().getFileName();
        showHeicBadgeIfHeic(path);
    }

    private void bindPreviewItem(PreviewItem item) {
        previewListener.playEnterAnimationIfNeeded(position, this, item);
        previewListener.loadImage(this, position, item);
    }

    private void initOperateViews(final Context context) {
        operateLayout = itemView.findViewById(R.id.live_photo_operate_layout);
        operateButton = itemView.findViewById(R.id.live_photo_operate_button);
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOperateClick(context);
            }
        });
        progressView = itemView.findViewById(R.id.video_progress);
    }

    private void onOperateClick(Context context) {
        // A scale above 1 means the photo is zoomed; resetScale animates it back to 1 and sets
        // pendingScaleReset, and onScaleEnd then calls in here again at scale 1 to toggle.
        if (photoView.getScale() > 1) {
            resetScale();
            return;
        }
        toggleVideo(context);
    }

    private void toggleVideo(final Context context) {
        if (videoPlayerView.isPlaying()) {
            hideVideoView();
        } else {
            startVideo(context);
        }
    }

    private void startVideo(final Context context) {
        startVideoPlayback();
    }

    /**
     * 开始播放
     */
    private void startVideoPlayback() {
        // With no video path there is nothing to play, so the button keeps its current icon.
        if (videoItem == null || TextUtils.isEmpty(videoItem.getVideoPath())) {
            return;
        }
        // The spinner stays until onPlayStart shows the player with the pause icon, or
        // onCompletionWithError shows the failure.
        showLoading();
        videoPlayerView.start(videoItem.getVideoPath(), new VideoPlayerView.IVideoPlayStatesListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onCacheStart() {
                showLoading();
            }

            @Override
            public void onCacheEnd() {
                // Buffering finished, so the spinner gives way to the pause icon while playback
                // goes on.
                showPauseState();
            }

            @Override
            public void onCompletion() {
                // At the end, the container is hidden without calling stop, which shows the photo
                // again with the play icon.
                resetVideoView();
            }

            @Override
            public void onPlayStart() {
                showVideoView();
            }

            @Override
            public void onCompletionWithError() {
                showLoadFailed();
            }
        });
    }

    private void stopVideo() {
        showPlayState();
        videoPlayerView.stop();
    }

    private void resetVideoView() {
        videoPlayerView.setVisibility(View.INVISIBLE);
        showPlayState();
    }

    private void hideVideoView() {
        videoPlayerView.setVisibility(View.INVISIBLE);
        stopVideo();
    }

    private void showVideoView() {
        videoPlayerView.setVisibility(View.VISIBLE);
        showPauseState();
    }

    private void showLoading() {
        operateButton.setImageResource(R.drawable.image_preview_live_photo_progress_bg);
        progressView.setVisibility(View.VISIBLE);
        progressView.startRotate();
    }

    /**
     * 切换为播放状态
     */
    private void showPlayState() {
        operateButton.setImageResource(R.drawable.image_preview_live_photo_play_selector);
        progressView.stopRotate();
        progressView.setVisibility(View.GONE);
    }

    /**
     * 切换为暂停状态
     */
    private void showPauseState() {
        operateButton.setImageResource(R.drawable.image_preview_live_photo_pause_selector);
        progressView.stopRotate();
        progressView.setVisibility(View.GONE);
    }

    /**
     * 在视频流播放中出现异常时显示加载失败
     */
    private void showLoadFailed() {
        operateButton.setImageResource(R.drawable.live_photo_video_load_failed_selector);
        progressView.stopRotate();
        progressView.setVisibility(View.GONE);
        hideVideoView();
        // Hides and stops the player, then shows a toast with the cache-failure message.
        ToastUtils.showToast(R.string.video_cache_fail_toast);
    }

    private void resetScale() {
        photoView.setScale(1.0f, true);
        pendingScaleReset = true;
    }

    /**
     * Wall-clock time of the last onShow; it stays 0 until the first show, so before then the 500
     * ms long-press check always passes.
     */
    private long lastShowTime;

}

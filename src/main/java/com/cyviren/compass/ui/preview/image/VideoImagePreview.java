/*
 * Shows the still frame of a video in the image pager, with a play button and a duration label
 * placed at the bottom-right corner of the drawn image. Tapping play hands the cloud file to
 * VideoSourceLauncher: when the file id is 0 it opens the local URL, and otherwise a one-item
 * cloud file list. Zooming hides the duration label until the scale settles at 1 or less. onShow
 * and onDetach show and hide the overlay. onHide restores a fixed bottom margin, which
 * updateOverlayLayout replaces with one computed from the image bounds.
 */
package com.cyviren.compass.ui.preview.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.util.DateFormatFactory;
import com.torsavio.united.widget.imageview.photoview.OnScaleChangedListener;
import com.cyviren.compass.preview.image.PreviewItem;
import com.cyviren.compass.ui.preview.video.VideoSourceLauncher;

import java.util.ArrayList;

public class VideoImagePreview extends BasePreviewView {
    private PreviewItem previewItem;
    private ImageView playButton;
    private RelativeLayout durationLayout;

    public VideoImagePreview(PreviewItem previewItem, int position, IPreviewListener previewListener) {
        super(position, previewListener);
        this.previewItem = previewItem;
    }

    @Override
    public boolean matchesType(int type) {
        return previewItem.matchesType(type);
    }

    @Override
    public void updateOverlayLayout() {
        final Context context = photoView.getContext();
        playButton.setVisibility(View.VISIBLE);
        durationLayout.setVisibility(View.VISIBLE);
        // With null bounds, the overlay stays visible with its current margins.
        Rect rect = photoView.getDrawableBounds(photoView.getDrawable());
        if (rect == null) {
            return;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Example: a 1080x2340 screen, bounds with right 1080 and bottom 1900, and an 80 px status
        // bar give marginRight 0 and marginBottom 2340-1900-80 = 360.
        int marginBottom = displayMetrics.heightPixels - rect.bottom - getStatusBarHeight(context);
        int marginRight = displayMetrics.widthPixels - rect.right;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) durationLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, marginRight, marginBottom);
        durationLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onShow() {
        setOverlayVisible(true);
    }

    @Override
    public void onHide() {
        showErrorState();
        playButton.setVisibility(View.VISIBLE);
        durationLayout.setVisibility(View.VISIBLE);
        final Context context = photoView.getContext();
        // Off screen, the label goes back to the dimen_7dp bottom margin with no right margin,
        // which drops the offsets based on the image.
        int marginBottom = context.getResources().getDimensionPixelOffset(R.dimen.dimen_7dp);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) durationLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, marginBottom);
        durationLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onDetach() {
        setOverlayVisible(false);
    }

    @Override
    protected void createView(FragmentActivity activity) {
        itemView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.preview_item_pager_video_image, null);
        itemView.setTag(position);
        itemView.setTag(R.id.TAG_IMAGE_PREVIEW_VIEW, this);
        photoView = itemView.findViewById(R.id.image);
        playButton = itemView.findViewById(R.id.video_play_button);
        durationLayout = itemView.findViewById(R.id.video_duration_layout);
        durationLayout.setVisibility(View.VISIBLE);
        TextView videoDuration = itemView.findViewById(R.id.video_duration_text);
        bindErrorViews();
        loadingView = itemView.findViewById(R.id.image_loading);
        if (loadingView instanceof LottieAnimationView) {
            ((LottieAnimationView) loadingView).setSafeMode(true);
        }
        // The label keeps its layout text when there is no cloud file or the formatted duration is
        // empty.
        if (!TextUtils.isEmpty(getDurationText())) {
            videoDuration.setText(getDurationText());
        }
        bindPlayClick(playButton, activity);
        previewListener.loadImage(this, position, previewItem);
        previewListener.bindViewListeners(this, photoView, null);
        photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                // Any scale change hides the label; onScaleEnd shows it again only at a scale of 1
                // or less, so 1.0 shows it and 1.5 keeps it hidden.
                durationLayout.setVisibility(View.GONE);
            }

            @Override
            public void onScaleEnd() {
                if (photoView.getScale() <= 1.0f) {
                    durationLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 更新heic文件的角标
     */
    @Override
    protected void updateHeicBadge() {
        showHeicBadgeIfHeic(previewItem.getFileName());
    }

    private void bindPlayClick(View playButton, final Context context) {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of 0 opens cloudFile.localUrl; any other id opens a one-item list holding
                // the cloud file.
                if (previewItem.getCloudFile().getFileId() == 0) {
                    openVideoPlayer(previewItem.getCloudFile(), context);
                } else {
                    openVideoPlaylist(previewItem.getCloudFile(), context);
                }
            }
        });
    }

    private void setOverlayVisible(boolean visible) {
        // These views are null until createView has run, so earlier calls do nothing.
        if (playButton == null || durationLayout == null) {
            return;
        }
        if (visible) {
            durationLayout.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
        } else {
            durationLayout.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }
    }

    public String getDurationText() {
        if (previewItem.getCloudFile() != null) {
            return DateFormatFactory.formatDuration(previewItem.getCloudFile().getDuration());
        }
        return null;
    }

    private int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; when the lookup returns 0
        // the method returns 0, so no status bar offset is subtracted.
        @SuppressLint("InternalInsetResource") int resId =
                context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }

    public void openVideoPlayer(CloudFile cloudFile, Context context) {
        final ArrayList<CloudFile> fileList = new ArrayList<>();
        fileList.add(cloudFile);
        new VideoSourceLauncher()
                .openCachedFile(context.getApplicationContext(), cloudFile.localUrl);
    }

    public void openVideoPlaylist(CloudFile cloudFile, Context context) {
        final ArrayList<CloudFile> fileList = new ArrayList<>();
        fileList.add(cloudFile);
        new VideoSourceLauncher().openCloudFileList(context.getApplicationContext(), fileList);
    }
}

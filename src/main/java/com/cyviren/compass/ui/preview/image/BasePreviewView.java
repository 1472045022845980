package com.cyviren.compass.ui.preview.image;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.valnetec.drive.R;
import com.torsavio.united.widget.imageview.photoview.GalleryPhotoView;
import com.cyviren.compass.ui.widget.BottomDrawerLayout;

import java.util.Locale;

/**
 * Base for one preview page. Subclasses inflate itemView in onCreateView and must call
 * initFailedViews there, because the error methods use those views.
 */
public abstract class BasePreviewView implements IPreviewView {
    protected int position;
    protected GalleryPhotoView photoView;
    protected View itemView;
    protected View loadingView;
    protected IPreviewListener previewListener;
    protected FragmentActivity activity;
    protected BottomDrawerLayout bottomDrawer;

    protected GalleryPhotoView errorImage;
    protected TextView errorMessageText;
    protected TextView otherErrorText;
    protected View errorContainer;

    public BasePreviewView(int position, IPreviewListener previewListener) {
        this.position = position;
        this.previewListener = previewListener;
    }

    @Override
    public boolean isOriginalImageLocal() {
        return PreviewViewUtils.isOriginalImageLocal(this);
    }

    @Override
    public View getLoadingView() {
        return loadingView;
    }

    @Override
    public GalleryPhotoView getPhotoView() {
        // The error image takes the photo's place once the photo view is hidden
        if (photoView.getVisibility() == View.GONE) {
            return errorImage;
        }
        return photoView;
    }

    @Override
    public View getView() {
        return itemView;
    }

    @Override
    public void showLoadError() {
        errorImage.setImageResource(R.drawable.new_preview_fail_icon);
        errorImage.setScaleType(ImageView.ScaleType.CENTER);
        errorMessageText.setVisibility(View.VISIBLE);
        showOtherErrorIfNeeded();
    }

    /**
     * Judged by the visibility of the error container that holds the error image.
     */
    @Override
    public boolean isLoadFailed() {
        return errorContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void attach(@NonNull FragmentActivity activity) {
        this.activity = activity;
        onCreateView(activity);
    }

    /**
     * Restores the placeholder icon and hides both texts. The container and photo view visibility
     * stay as they are.
     */
    @Override
    public void resetFailedView() {
        errorImage.setImageResource(R.drawable.icon_list_large_image_no_shadow);
        errorImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        errorMessageText.setVisibility(View.GONE);
        otherErrorText.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Only drops the activity reference. Subclasses that register anything must release it in
        // their override.
        activity = null;
    }

    /**
     * Live photo and video pages build their view under the name createView.
     */
    protected void onCreateView(FragmentActivity activity) {
        createView(activity);
    }

    protected void createView(FragmentActivity activity) {
    }

    /**
     * The name live photo and video pages call initFailedViews by.
     */
    protected void bindErrorViews() {
        initFailedViews();
    }

    /**
     * Called by live photo and video pages when they are hidden.
     */
    protected void showErrorState() {
        resetFailedView();
    }

    /**
     * Needs itemView already inflated. The error image is looked up inside the error container,
     * and the texts are looked up across the whole page.
     */
    protected void initFailedViews() {
        errorContainer = itemView.findViewById(R.id.image_preview_failed);
        errorImage = errorContainer.findViewById(R.id.error_image);
        errorMessageText = itemView.findViewById(R.id.error_message);
        otherErrorText = itemView.findViewById(R.id.other_error_text);
    }

    protected void switchToFailedView() {
        errorContainer.setVisibility(View.VISIBLE);
        // Hiding the photo makes getPhotoView return the error image, and the page's listeners are
        // then rebound to that image.
        photoView.setVisibility(View.GONE);
        previewListener.bindViewListeners(this, errorImage, bottomDrawer);
        showOtherErrorIfNeeded();
    }

    /**
     * Live photo and video pages implement this under the name updateHeicBadge.
     */
    protected void showOtherErrorIfNeeded() {
        updateHeicBadge();
    }

    protected void updateHeicBadge() {
    }

    /**
     * Shows the extra error text when the file name ends in ".heic". The suffix check ignores
     * case, so ".HEIC" shows it too.
     */
    protected void showHeicBadgeIfHeic(String fileName) {
        if (!TextUtils.isEmpty(fileName) && fileName.toLowerCase(Locale.ROOT).endsWith(".heic")) {
            otherErrorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean hasOriginalImage() {
        return PreviewViewUtils.hasOriginalImage(this);
    }
}

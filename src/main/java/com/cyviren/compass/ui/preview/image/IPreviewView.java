package com.cyviren.compass.ui.preview.image;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.torsavio.united.widget.imageview.photoview.GalleryPhotoView;

/**
 * One page of the image pager. ImagePagerAdapter and ImagePagerActivity call the page methods under
 * other names than the pages implement them (getContentView/getView, attachActivity/attach,
 * isType/matchesType, onImageShown/updateOverlayLayout, release/onPageRelease/onDetach,
 * onPageSelected/onShow, onPageUnselected/onHide): the defaults here join each pair.
 */
public interface IPreviewView {

    GalleryPhotoView getPhotoView();

    View getLoadingView();

    View getView();

    default View getContentView() {
        return getView();
    }

    /**
     * Creates the page's view inside the activity.
     */
    void attach(FragmentActivity activity);

    default void attachActivity(FragmentActivity activity) {
        attach(activity);
    }

    boolean matchesType(int type);

    default boolean isType(int type) {
        return matchesType(type);
    }

    void showLoadError();

    boolean isLoadFailed();

    void resetFailedView();

    /**
     * Lets the page show its failed view, with the failed image taking the photo's place.
     */
    default void showFailedView() {
    }

    boolean isOriginalImageLocal();

    boolean hasOriginalImage();

    /**
     * The page's image is shown: overlays that follow the drawable's bounds are placed again.
     */
    default void updateOverlayLayout() {
    }

    default void onImageShown() {
        updateOverlayLayout();
    }

    default void onShow() {
    }

    default void onPageSelected() {
        onShow();
    }

    default void onHide() {
    }

    default void onPageUnselected() {
        onHide();
    }

    /**
     * The page leaves the screen for good: playback stops and controls are hidden.
     */
    default void onDetach() {
    }

    default void onPageRelease() {
        onDetach();
    }

    default void release() {
        onPageRelease();
    }

    /**
     * A drag to close the preview starts: the page hides its controls and stops what it plays.
     */
    default void onDragStart() {
        onDetach();
    }

    default void afterDragStart() {
    }

    /**
     * The drag was given up and the photo is back in place: the page shows its controls again.
     */
    default void onDragCancel() {
        onShow();
    }

    default void afterDragCancel() {
    }

    /**
     * Pages play nothing unless they say so; live photos stop their video in onDetach.
     */
    default boolean isPlaying() {
        return false;
    }

    default void stopPlay() {
    }

    /**
     * The page's view exists and its image did not fail to load.
     */
    default boolean isPrepared() {
        return getView() != null && !isLoadFailed();
    }

    default boolean isFullScreen() {
        return false;
    }

    void onDestroy();
}

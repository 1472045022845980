/*
 * Hooks a preview page needs from its adapter: binding gesture listeners, supplying a video play
 * listener, loading an image and playing the enter animation. ImagePagerAdapter implements all
 * four.
 */
package com.cyviren.compass.ui.preview.image;

import com.torsavio.united.widget.imageview.photoview.GalleryPhotoView;
import com.cyviren.compass.preview.image.PreviewItem;
import com.cyviren.compass.ui.widget.BottomDrawerLayout;

public interface IPreviewListener {
    void bindViewListeners(IPreviewView iPreviewView, GalleryPhotoView galleryPhotoView, BottomDrawerLayout bottomDrawerLayout);

    VideoPlayerView.IVideoPlayListener getVideoPlayListener();

    /**
     * position is the page's index in the adapter's item list.
     */
    void loadImage(IPreviewView iPreviewView, int position, PreviewItem previewItem);

    boolean playEnterAnimationIfNeeded(int position, IPreviewView iPreviewView, PreviewItem previewItem);
}

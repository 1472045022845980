package com.jaldevel.drive.ui.preview.image;

import com.jaldevel.drive.preview.image.ImagePreviewData;
import com.jaldevel.drive.ui.widget.BottomDrawerLayout;
import com.torsavio.united.widget.imageview.photoview.GalleryPhotoView;

/**
 * 图片预览监听器，由 {@link ImagePagerAdapter} 实现。
 */
public interface IPreviewListener {
    /**
     * 加载 IPreviewView 的图片时被调用。
     *
     * @param view     Adapter 当前处理的 IPreviewView 视图。
     * @param position IPreivewView 在显示列表中的位置，从 0 开始。
     * @param data     IPreviewView 的数据。
     */
    void onPreviewLoad(IPreviewView view, int position, ImagePreviewData data);

    /**
     * 当 IPreviewView 委托的 PhotoView 添加后调用，用于设置手势、点击等交互。
     *
     * @param view       Adapter 当前处理的 IPreviewView 视图。
     * @param photoView  IPreviewView 委托的 PhotoView 实例。
     * @param drawerLayout BottomDrawerLayout 实例。
     */
    void onPreviewAttached(IPreviewView view, GalleryPhotoView photoView, BottomDrawerLayout drawerLayout);

    /**
     * 当 IPreviewView 进入 ViewPager 可视区域时回调。
     *
     * @param position IPreviewView 在显示列表中的位置。
     * @param view     进入的 IPreviewView 实例。
     * @param data     IPreviewView 持有的数据。
     */
    boolean onPreviewEnter(int position, IPreviewView view, ImagePreviewData data);

    /**
     * Listener for video playback inside a preview page. ImagePagerAdapter returns its
     * ImagePagerActivity here, so video pages report playback events straight to the activity
     * instead of going through the adapter.
     */
    VideoPlayerView.IVideoPlayListener getVideoPlayListener();
}

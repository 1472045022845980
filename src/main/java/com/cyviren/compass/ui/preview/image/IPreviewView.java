package com.cyviren.compass.ui.preview.image;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.torsavio.united.widget.imageview.photoview.GalleryPhotoView;

/**
 * 图片预览视图接口，用于承载一张图片的显示细节。
 */
public interface IPreviewView {

    /**
     * 获取承载显示图片的 GalleryPhotoView 实例。
     *
     * @return GalleryPhotoView 实例。
     */
    GalleryPhotoView getPhotoView();

    /**
     * 图片是否加载完成。
     *
     * @return true - 图片加载完成。false - 图片未加载，或者正在加载。
     */
    boolean isImageLoaded();

    /**
     * 获取承载 IPreviewView 的根布局。
     *
     * @return IPreviewView 根布局。
     */
    View getRootView();

    /**
     * 获取加载显示的的圈圈。
     *
     * @return 加载图圈。
     */
    View getLoadingView();

    /**
     * 判断是否支持该类型的资源。
     *
     * @return true - 接口可以处理该类型的资源。false - 接口不处理该类型的资源。
     */
    boolean supportsType(int fileType);

    /**
     * 用户开始拖动图片时，在 {@link #onDragStart()} 之前被调用。
     */
    void onImageStartLoad();

    /**
     * 通知 IPreviewView 图片已经被重置。
     */
    void onImageReset();

    /**
     * 通知 IPreviewView 加载错误。
     */
    void showLoadError();


    /**
     * 通知 IPreviewView 图片加载完成。
     *
     */
    void onImageLoaded();


    /**
     * 通知 IPreviewView 用户开始拖动手势（退出图片预览）。
     */
    void onDragStart();


    /**
     * 通知 IPreviewView 用户结束拖动手势（退出图片预览）。
     */
    void onDragEnd();

    /**
     * Defaults to false, so a page is zoomable only when its implementation overrides this.
     */
    default boolean isZoomable() {
        return false;
    }

    /**
     * 是否是云端文件。
     * @return true 云端文件。 false 非云端文件。 默认为 false
     */
    default boolean isCloudFile() {
        return false;
    }

    /**
     * 绑定所在的 Activity。
     */
    void bindActivity(FragmentActivity activity);

    /**
     * ImagePagerAdapter calls this from destroyItem for ImagePreviewView pages, and for every page
     * still tracked when the adapter itself is destroyed. Implementations should release what the
     * page holds.
     */
    void onDestroy();
}

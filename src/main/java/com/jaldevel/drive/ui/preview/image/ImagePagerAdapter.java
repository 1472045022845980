/*
 * Pager adapter for the full-screen image preview: instantiateItem builds one page view per
 * ImagePreviewData through ImagePreviewViewFactory and tracks it in pageViews, and the pages call
 * back through IPreviewListener. onPreviewLoad picks the image source in this order: a complete
 * download under the download root, then for items with file id 0 either a livp thumbnail load or
 * the local url, then a downloaded GIF, then the network URL with a small thumbnail.
 * PageLoadListener reports each result. Every completed load goes to onImageLoadComplete, which
 * tells the activity and preloads later pages. onPreviewAttached wires taps and the drag-to-close
 * gesture, and setPendingPosition must be called for the one-time enter animation.
 */
package com.jaldevel.drive.ui.preview.image;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.jaldevel.drive.R;
import com.cyviren.compass.base.imageloader.GlideLoadingListener;
import com.jaldevel.drive.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.base.imageloader.ImageLoaderConfig;
import com.jaldevel.drive.base.imageloader.SimpleFileInfo;
import com.jaldevel.drive.base.imageloader.ThumbnailSize;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;
import com.jaldevel.drive.base.storage.config.DownloadPathProvider;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfo;
import com.jaldevel.drive.kernel.android.util.file.FileNameUtils;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.monitor.ThumbnailMonitor;
import com.jaldevel.drive.preview.image.ImagePreviewData;
import com.jaldevel.drive.preview.image.ImagePreviewItem;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.ui.widget.BottomDrawerLayout;
import com.bumptech.glide.load.DecodeFormat;
import com.torsavio.united.widget.imageview.photoview.GalleryPhotoView;
import com.torsavio.united.widget.imageview.photoview.OnViewTapListener;
import com.torsavio.united.widget.imageview.photoview.PhotoViewAttacher;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览 ViewPager 适配器，为每一页创建 IPreviewView，并负责图片的加载与预加载。
 */
public class ImagePagerAdapter extends PagerAdapter implements IPreviewListener {

    /**
     * The first onPreviewEnter at this position plays the enter animation. While it is -1 no page
     * matches, until setPendingPosition is called.
     */
    private int pendingPosition = -1;
    /**
     * Options for on-screen loads, built in the constructor; checkMemoryForDecode may call on the
     * same object again before later loads.
     */
    private com.bumptech.glide.request.__ displayOptions;
    /**
     * Set only when the constructor gets useCacheRequestBuilder true. While it is null,
     * onImageLoadComplete warms only downloaded images and never preloads by URL.
     */
    private com.bumptech.glide.request.__ preloadOptions;
    private boolean isFromCache = true;
    /**
     * Gates the one-step preload of the next page. It starts true, is cleared after that preload,
     * and is set again on every load completed off Wi-Fi.
     */
    private boolean shouldPreload = true;

    protected int mFrom = -1;
    /**
     * Backing list for getCount, page creation and preloading; setImageList may replace it, and
     * the preload paths check entries for null.
     */
    protected List<ImagePreviewData> imageList;
    /**
     * Page views made by instantiateItem that destroyItem has not yet removed; onDestroy walks
     * this list to release them.
     */
    private List<IPreviewView> pageViews;
    protected ImagePagerActivity activity;
    /**
     * Counts successes and failures. Each failure path passes its own code: 60001 for no data,
     * 60002 for an empty URL, 60003 for a missing local file and 60004 for a failed load.
     */
    protected ThumbnailMonitor loadStatistics = new ThumbnailMonitor();

    // 初次加载进入时的使用的 Rect
    private Rect mInitImageFromRect;

    /**
     * Stays true until the first matching onPreviewEnter, so the enter animation plays at most
     * once per adapter.
     */
    private boolean isFirstEnter;

    /**
     * Load callback for one page: it shows and hides the loading view, disables zoom on failure,
     * reports the outcome to the adapter and logs the load time.
     */
    private static class PageLoadListener implements GlideLoadingListener {
        /**
         * Weak references, so a pending load does not by itself keep the adapter, page or data
         * reachable; each callback checks them and skips its work once they are cleared.
         */
        private WeakReference<ImagePagerAdapter> adapterRef;
        private WeakReference<IPreviewView> viewRef;
        private WeakReference<ImagePreviewData> dataRef;
        private int mPosition;
        /**
         * Set in onLoadStarted and read by reportLoadTime, so timing is measured from the start
         * callback.
         */
        private long mStartTime;
        private String mUrl;

        @Override
        public void onResourceReady(View view, Object resource) {
            // The resource is cast to Drawable and handed to the shared success path.
            onLoadSuccess(view, (Drawable) resource);
        }

        public PageLoadListener(String mUrl, ImagePagerAdapter adapter, IPreviewView previewView, int position, ImagePreviewData data) {
            this.adapterRef = new WeakReference<>(adapter);
            this.viewRef = new WeakReference<>(previewView);
            this.dataRef = new WeakReference<>(data);
            this.mPosition = position;
            this.mUrl = mUrl;
        }

        /**
         * Logs the duration in whole seconds, capped at 60, plus the raw milliseconds. For
         * example, 2500 ms logs "2" and 75000 ms logs "60".
         */
        private void reportLoadTime() {
            long loadTime = System.currentTimeMillis() - mStartTime;
            String loadTImeStr;
            if (loadTime < 60000) {
                loadTImeStr = String.valueOf(loadTime / 1000L);
            } else {
                loadTImeStr = "60";
            }
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("full_screen_image_load_time_duration", loadTImeStr);
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("full_screen_image_load");
            JaldevelStatisticsLogForMutilFields.getInstance().logEventWithCode((int) loadTime,
                    "full_screen_image_load_time");
        }

        /**
         * Makes the photo and loading views visible before the load and starts the timer. Without
         * an adapter nothing happens, not even the timer.
         */
        @Override
        public void onLoadStarted(View view, android.graphics.drawable.Drawable drawable) {
            ImagePagerAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }
            IPreviewView previewView = viewRef.get();
            GalleryPhotoView photoView = previewView == null ? null : previewView.getPhotoView();
            if (photoView != null) {
                photoView.setVisibility(View.VISIBLE);
            }

            View loadingView = previewView == null ? null : previewView.getLoadingView();
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            mStartTime = System.currentTimeMillis();
        }

        /**
         * Hides the loading view and lets the page react, then reports success to the adapter,
         * which preloads neighbouring pages, and logs the time.
         */
        public void onLoadSuccess(View view, Drawable drawable) {
            ImagePagerAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }
            IPreviewView previewView = viewRef.get();
            if (previewView != null) {
                View loadingView = previewView.getLoadingView();
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                previewView.onImageLoaded();
            }

            adapter.onImageLoadComplete(mPosition, true);
            reportLoadTime();
        }

        /**
         * Page-side cleanup runs even when the adapter is gone, and zoom is turned off so the
         * failed image cannot be zoomed. Statistics, logging and preloading need the adapter.
         */
        @Override
        public void onLoadFailed(View view, Drawable drawable) {
            DebugLog.d("ImagePagerAdatper", "onLoadingFailed:" + mUrl);
            IPreviewView previewView = viewRef.get();
            if (previewView != null) {
                View loadingView = previewView.getLoadingView();
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                GalleryPhotoView galleryPhotoView = previewView.getPhotoView();
                if (galleryPhotoView != null) {
                    galleryPhotoView.setZoomable(false);
                }

            }

            ImagePagerAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }
            adapter.onImageLoadComplete(mPosition, false);
            adapter.loadStatistics.fail(60004);
            // The logged event carries the file extension, or an empty string once the data has
            // been collected.
            ImagePreviewData data = dataRef.get();
            if (data != null) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("thumb_error_glide_failed",
                        FileNameUtils.getFileExtension(data.getFileName()));
            } else {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("thumb_error_glide_failed", "");
            }
        }

        /**
         * A cleared load only hides the loading view; no result is reported to the adapter.
         */
        @Override
        public void onLoadCleared(View view, Drawable drawable) {
            IPreviewView previewView = viewRef.get();
            if (previewView == null) {
                return;
            }
            View loadingView = previewView.getLoadingView();
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both option sets use the full-screen thumbnail size from the loader config. displayOptions
     * gets the placeholder drawable in both branches and PREFER_RGB_565 in both, but the ef and __
     * calls only when useCacheRequestBuilder is true.
     */
    public ImagePagerAdapter(ImagePagerActivity activity, List<ImagePreviewData> urls, boolean useCacheRequestBuilder) {
        this.activity = activity;
        imageList = urls;

        displayOptions = new com.bumptech.glide.request.__();
        displayOptions.oi(R.drawable.btn_pic_download_small_down);
        ThumbnailSize size = GlideImageLoader.getInstance().getConfig().getThumbnailSize(ThumbnailSizeType.THUMBNAIL_FULL_SCREEN_SIZE);
        if (useCacheRequestBuilder) {
            displayOptions.ef(true)
                    .__(com.bumptech.glide.load.engine.a_2.czH)
                    .aP(size.mWidth, size.mHeight).aIf()
                    .___8(DecodeFormat.PREFER_RGB_565);
            // Same chain as the display options but without the decode format call; only
            // preloadByUrl uses it.
            preloadOptions = new com.bumptech.glide.request.__();
            preloadOptions.ef(true)
                    .__(com.bumptech.glide.load.engine.a_2.czH)
                    .aP(size.mWidth, size.mHeight).aIf();
        } else {
            displayOptions.aP(size.mWidth, size.mHeight).aIf()
                    .___8(DecodeFormat.PREFER_RGB_565);
        }

        this.isFirstEnter = true;
        pageViews = new ArrayList<>();
    }

    /**
     * Adds the entry rect, which the enter animation, drag-to-close and resolveThumbnailUrl all
     * need, plus the source flag and origin value.
     */
    public ImagePagerAdapter(ImagePagerActivity activity,
                             List<ImagePreviewData> urls,
                             boolean useCacheRequestBuilder,
                             Rect initImage,
                             boolean isFromCache,
                             int from
    ) {
        this(activity, urls, useCacheRequestBuilder);
        this.mFrom = from;

        this.mInitImageFromRect = initImage;
        this.isFromCache = isFromCache;
    }

    public List<ImagePreviewData> getImageList() {
        return imageList;
    }

    /**
     * 图片加载完成后，加入预加载，并通知 Activity 加载完成
     *
     * @param position 当前加载成功的图片位置
     * @param result   图片加载完成结果
     */
    protected void onImageLoadComplete(int position, boolean result) {
        // The activity hears about every result first. Only successes are counted here; failures
        // are counted by whoever reports them.
        activity.onImageLoadComplete(position, result);
        if (result) {
            loadStatistics.success();
        }
        // Without preload options only local full images are warmed, whatever the network.
        if (preloadOptions == null) {
            preloadLocalImages(position);
            return;
        }
        // On Wi-Fi the pages two and three ahead are preloaded, and the bounds keep each index
        // inside the list. With 5 items, position 2 passes 2 < 3 and loads index 4, but fails 2 <
        // 2, so index 5 is never read.
        if (NetworkUtils.isWifi(activity.getContext())) {
            if (position < getCount() - 2) {
                ImagePreviewData nextNextImageList = imageList.get(position + 2);
                if (nextNextImageList != null) {
                    preloadImage(nextNextImageList);
                }
            }
            if (position < getCount() - 3) {
                ImagePreviewData nextNextNextImageList = imageList.get(position + 3);
                if (nextNextNextImageList != null) {
                    preloadImage(nextNextNextImageList);
                }
            }
        } else {
            // Re-arms the next-page preload, so every completion off Wi-Fi also preloads position
            // + 1.
            shouldPreload = true;
        }

        // On Wi-Fi nothing sets the flag again, so the next page is preloaded only once. With 5
        // items, position 0 preloads pages 2, 3 and then 1; a later completion at position 1
        // preloads only 3 and 4.
        if (shouldPreload && position < getCount() - 1) {
            ImagePreviewData nextImageList = imageList.get(position + 1);
            preloadImage(nextImageList);
            shouldPreload = false;
        }
    }

    /**
     * 预加载后面第 2、3 张已下载的图片。
     */
    private void preloadLocalImages(int position) {
        // Only downloaded type-3 items are warmed, through their own full-image preload. The third
        // page ahead is checked only when the second is in range.
        if (position < getCount() - 2) {
            ImagePreviewData secondImageDataInFront = imageList.get(position + 2);
            if (secondImageDataInFront != null) {
                if (secondImageDataInFront.isType(3) && secondImageDataInFront.isDownloaded()) {
                    ((ImagePreviewItem) secondImageDataInFront).preloadFullImage();
                }
            }
            if (position < getCount() - 3) {
                ImagePreviewData thirdImageDataInFront = imageList.get(position + 3);
                if (thirdImageDataInFront != null) {
                    if (thirdImageDataInFront.isType(3) && thirdImageDataInFront.isDownloaded()) {
                        ((ImagePreviewItem) thirdImageDataInFront).preloadFullImage();
                    }
                }
            }
        }
    }

    /**
     * 加载图片--通过数据来加载
     *
     * @param previewData 图片数据
     */
    private void preloadImage(ImagePreviewData previewData) {
        if (previewData == null) {
            return;
        }
        // Downloaded type-3 items are cast to ImagePreviewItem and warm their full image; every
        // other item is preloaded by resource URL with preloadOptions.
        if (previewData.isDownloaded() && previewData.isType(3)) {
            ((ImagePreviewItem) previewData).preloadFullImage();
        } else {
            preloadByUrl(previewData.getResourceUrl());
        }
    }

    /**
     * 加载图片--通过url来加载
     *
     * @param url 图片对应网络地址
     */
    private void preloadByUrl(String url) {
        // An empty URL is logged and skipped, so no request is made.
        if (TextUtils.isEmpty(url)) {
            DebugLog.d("ImagePagerAdatper", "图片地址为空");
            return;
        }
        GlideImageLoader.getInstance().preload(url, preloadOptions);
    }

    public void setImageList(List<ImagePreviewData> imageList) {
        this.imageList = imageList;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        DebugLog.d("ImagePagerAdatper", "destroyItem position = " + position);
        // Any exception while tearing down a page is logged and swallowed, and the pager
        // continues.
        try {
            View dView = ((View) object);
            // The page object sits in the root view's R.id.multiple_id tag. Only ImagePreviewView
            // pages get onDestroy here, but the tag is removed from pageViews in every case, so
            // the adapter's onDestroy skips it later.
            Object tag = dView.getTag(R.id.multiple_id);
            if (tag instanceof ImagePreviewView) {
                ((ImagePreviewView) tag).onDestroy();
            }
            pageViews.remove(tag);

            ImageView image = dView.findViewById(R.id.image);
            // Clears the loader's hold on the page's R.id.image view before the page leaves the
            // container.
            GlideImageLoader.getInstance().clear(image);
            view.removeView((View) object);

        } catch (Exception e) {
            DebugLog.e("ImagePagerAdatper", "destroyItem e.toString = " + e.toString());
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged, so a
        // replaced list is shown afresh.
        return POSITION_NONE;

    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DebugLog.d("ImagePagerAdatper", "instantiateItem position = " + position);
        // Every new page resets the background to fully opaque, undoing any fade left by an
        // earlier drag.
        activity.setBackgroundAlpha(1);
        ImagePreviewData data = imageList.get(position);
        // The factory builds the page from its data and position and receives this adapter.
        IPreviewView previewView = new ImagePreviewViewFactory().createPreviewView(data, position, this);
        previewView.bindActivity(activity);
        // The page is inserted at index 0, and its root view itself is returned as the page key
        // that isViewFromObject matches.
        container.addView(previewView.getRootView(), 0);
        pageViews.add(previewView);

        return previewView.getRootView();
    }

    @Override
    public VideoPlayerView.IVideoPlayListener getVideoPlayListener() {
        // The activity serves as the video play listener for every page.
        return activity;
    }

    @Override
    public void onPreviewAttached(IPreviewView previewView, final GalleryPhotoView photoView, final BottomDrawerLayout drawerLayout) {
        if (photoView == null) {
            return;
        }

        // Taps anywhere on the photo go to the activity's click handler.
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                activity.onClick(view);
            }
        });

        photoView.setOnViewMoveListener(new PhotoViewAttacher.OnViewMoveListener() {
            // Drag state for this photo: the fade progress of the current drag and whether its
            // first move is still to come.
            float dragProgress = 0f;
            boolean dragStartPending = true;

            @Override
            public boolean onMoveStart() {
                // A drag is refused while the bottom drawer is open or when there is no entry
                // rect. Otherwise the activity enters full-screen mode and the drag is accepted.
                if (drawerLayout != null && drawerLayout.isOpened()) {
                    return false;
                }
                if (mInitImageFromRect == null) {
                    return false;
                }
                activity.enterFullScreenMode();
                return true;
            }

            @Override
            public void onMove(float x, float y, float degreesX, float degreesY) {
                // The first move of each drag calls onImageStartLoad before the photo moves and
                // onDragStart after it.
                if (dragStartPending) {
                    previewView.onImageStartLoad();
                }
                // The vertical distance is the attacher's current translation plus this move, and
                // 200 units of it give full progress. For example, 100 gives 0.5, so the
                // background alpha becomes 0.5.
                float dragOffset = photoView.getAttacher().getTranslateY() + y;
                photoView.scaleAndTranslateAnimate(x, y, degreesX, degreesY);
                float progress = dragOffset / 200f;
                if (progress > 1f) {
                    progress = 1f;
                }
                // Once progress reaches 1 it is frozen: the alpha stays at 0 and moving back does
                // not lower it, so that drag ends by closing the preview.
                if (dragProgress < 1f) {
                    activity.setBackgroundAlpha(1f - progress);
                    dragProgress = progress;
                }

                if (dragStartPending) {
                    dragStartPending = false;
                    if (previewView != null) {
                        previewView.onDragStart();
                    }
                }
            }

            @Override
            public void onMoveEnd() {
                // A drag that reached full progress closes the preview. A shorter one restores the
                // matrix, the opaque background and the page state, then re-arms the start
                // callbacks for the next drag.
                if (dragProgress == 1f) {
                    activity.finish();
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent("play_exit_animate_finish_preview");
                } else {
                    photoView.resetSuppMatrix();
                    photoView.applyMatrix();
                    activity.setBackgroundAlpha(1f);
                    previewView.onImageReset();

                    dragProgress = 0f;
                    if (previewView != null) {
                        previewView.onDragEnd();
                    }
                    dragStartPending = true;
                }
            }
        });
    }

    @Override
    public boolean onPreviewEnter(int position, IPreviewView view, ImagePreviewData data) {
        // Returns false on every path. Its only effect is the enter animation, played once for the
        // pending position and only when there is an entry rect.
        if (view == null || view.getPhotoView() == null) {
            return false;
        }

        if (data == null){
            return false;
        }
        // After the first match isFirstEnter stays false, so revisiting the page does not animate
        // again.
        if (!isFirstEnter || position != pendingPosition) {
            return false;
        }
        isFirstEnter = false;

        GalleryPhotoView photoView = view.getPhotoView();

        if (mInitImageFromRect != null) {
            photoView.playEnterAnimate(mInitImageFromRect, null);
        }

        return false;
    }

    @Override
    public void onPreviewLoad(IPreviewView previewView, int pos, ImagePreviewData data) {
        // Pages without a photo view are ignored, and no completion is reported for them.
        if (previewView == null || previewView.getPhotoView() == null) {
            return;
        }

        // Missing data or an empty URL fails at once with the error view and a failed completion,
        // so the activity and preloading still move on.
        if (data == null || TextUtils.isEmpty(data.getResourceUrl())) {
            previewView.showLoadError();
            onImageLoadComplete(pos, false);
            if (data == null) {
                loadStatistics.fail(60001);
            } else {
                loadStatistics.fail(60002);
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("thumb_error_resource_url_null",
                        FileNameUtils.getFileExtension(data.getFileName()));
            }
            return;
        }

        // May change displayOptions before the load that follows.
        checkMemoryForDecode();
        // 优先使用本地下载文件
        if (data.getFile() != null && !TextUtils.isEmpty(data.getFile().getFilePath())) {
            // A download counts only if the file under the download root exists with exactly the
            // recorded size. A file of any other length falls through to the later branches.
            String localPath = DownloadPathProvider.getDownloadRootPath() + data.getFile().getFilePath();
            File localFile = new File(localPath);
            if (localFile.exists() && localFile.length() == data.getFile().getSize()) {
                GlideImageLoader.getInstance()
                        .displayImage(localPath, displayOptions,
                                previewView.getPhotoView(), new PageLoadListener(data.getResourceUrl(), this, previewView, pos, data));
                return;
            }
        }

        // Items with file id 0 always return from this branch and never reach the GIF or default
        // loads. livp names load with a thumbnail; other items try localUrl, then
        // localThumbnailUrl, and fail with code 60003 if neither file exists.
        if (data.getFile() != null && data.getFile().getFileId() == 0) {
            if (FileType.isLivp(data.getFileName()) && !TextUtils.isEmpty(data.getResourceUrl())) {
                String thumbnailUrl = resolveThumbnailUrl(data.getResourceUrl());

                loadImageWithOptions(data.getResourceUrl(), thumbnailUrl,
                        previewView.getPhotoView(), displayOptions, new PageLoadListener(data.getResourceUrl(), this, previewView, pos, data));
            } else {
                String localUrl = null;
                if (!TextUtils.isEmpty(data.getFile().localUrl)) {
                    localUrl = data.getFile().localUrl;
                } else if (!TextUtils.isEmpty(data.getFile().localThumbnailUrl)) {
                    localUrl = data.getFile().localThumbnailUrl;
                }

                // The null check covers the case where both fields are empty, and the chosen file
                // must exist on disk.
                if (localUrl == null || TextUtils.isEmpty(localUrl) || !new File(localUrl).exists()) {
                    previewView.showLoadError();
                    onImageLoadComplete(pos, false);
                    loadStatistics.fail(60003);
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent("thumb_error_resource_url_null_local",
                            FileNameUtils.getFileExtension(data.getFileName()));
                } else {
                    //如果本地文件存在，就直接加载本地文件
                    GlideImageLoader.getInstance()
                            .displayImage(localUrl, displayOptions,
                                    previewView.getPhotoView(), new PageLoadListener(data.getResourceUrl(), this, previewView, pos, data));
                }
            }
            return;
        }

        if (data.isDownloaded() && FileType.isGif(data.getFileName())) {
            File file2 = new File(Uri.parse(data.getResourceUrl()).getPath());
            // 图片已经下载到本地的情况
            if (file2.exists()) {
                // A downloaded GIF whose URL path exists is shown directly. That call takes no
                // listener, so success is reported here at once.
                GlideImageLoader.getInstance().displayGif(
                        file2, previewView.getPhotoView());
                // 更新加载状态
                onImageLoadComplete(pos, true);
                return;
            }
        }

        // The default path loads the full image by resource URL with the resolved small thumbnail,
        // which is null when there is no entry rect.
        String thumbnailUrl = resolveThumbnailUrl(data.getResourceUrl());
        loadImageWithOptions(data.getResourceUrl(), thumbnailUrl,
                previewView.getPhotoView(), displayOptions, new PageLoadListener(data.getResourceUrl(), this, previewView, pos, data));
    }

    /**
     * The original URL is passed twice, as the origin and as the third argument. The method is
     * protected, so a subclass may override how a page is loaded.
     */
    protected void loadImageWithOptions(String originUrl,
                                        String thumbnailUrl,
                                        ImageView imageView,
                                        com.bumptech.glide.request.__ options,
                                        GlideLoadingListener listener) {

        GlideImageLoader.getInstance()
                .displayImageWithThumbnail(originUrl, thumbnailUrl, originUrl, imageView, options, listener);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their root view, so a view matches only the object that
        // instantiateItem returned for it.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved and restoreState ignores its input, so no adapter state survives a
        // restore.
        return null;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    /**
     * Below 30 MB of remaining memory (31,457,280 bytes), PREFER_RGB_565 is passed to
     * displayOptions again. Failures while reading memory are logged and ignored.
     */
    private void checkMemoryForDecode() {
        try {
            long remainingMemory = DeviceInfo.getRemainingMemory();
            DebugLog.d("ImagePagerAdatper", "remainingMemory = " + remainingMemory);
            // 如果机器内存低于 30M，则将解码模式切换为 RGB_565 方式。
            if (remainingMemory < 1024 * 1024 * 30L) {
                displayOptions.___8(DecodeFormat.PREFER_RGB_565);
            }

        } catch (Exception e) {
            DebugLog.w("ImagePagerAdatper", e.getMessage(), e);
        }
    }

    // 从外部传入的缩略图链接中，提取中间动画过程使用的缩略图链接。
    private String resolveThumbnailUrl(String originUrl) {
        // No entry rect or an empty URL means no thumbnail. Otherwise the path and md5 query
        // parameters identify the file for the loader config.
        if (mInitImageFromRect == null || TextUtils.isEmpty(originUrl)) {
            return null;
        }
        ImageLoaderConfig loaderConfig = GlideImageLoader.getInstance().getConfig();
        String path = Uri.parse(originUrl).getQueryParameter("path");
        String md5 = Uri.parse(originUrl).getQueryParameter("md5");
        String thumbnailUrl = loaderConfig.getThumbnailUrl(new SimpleFileInfo(path, md5),
                ThumbnailSizeType.THUMBNAIL_SIZE_96);
        // 如果在内存中取不到合适的缩略图，直接降级为使用最小尺寸的缩略图
        if (GlideImageLoader.getInstance().getFromMemoryCache(thumbnailUrl) == null) {
            // Falls back to the 64 size when the 96 thumbnail is not in the memory cache; both
            // branches return the chosen URL.
            thumbnailUrl = loaderConfig.getThumbnailUrl(new SimpleFileInfo(path, md5),
                    ThumbnailSizeType.THUMBNAIL_FULL_PRELOAD_SIZE_64);
            return thumbnailUrl;
        } else {
            // 传递一个内存缓存中取出的占位图。
            return thumbnailUrl;
        }
    }

    /**
     * Must be set before the target page enters, or onPreviewEnter never plays the animation.
     */
    public void setPendingPosition(int pendingPosition) {
        this.pendingPosition = pendingPosition;
    }

    /**
     * Calls onDestroy on every page still in pageViews; pages that destroyItem already removed are
     * not repeated.
     */
    public void onDestroy() {
        DebugLog.d("ImagePagerAdatper", "onDestroy:" + pageViews.size());
        if (pageViews == null) {
            return;
        }
        for (IPreviewView previewView : pageViews) {
            previewView.onDestroy();
        }
    }

    public interface OnImageLoadListener {

    }

}

/*
 * Feeds a ViewPager of full-screen previews. instantiateItem builds one IPreviewView per
 * PreviewItem through PreviewViewFactory, records it in views, and passes this adapter in as the
 * page's listener. loadImage then picks a source for the page: a size-matched downloaded copy,
 * then local files for items whose cloud file id is 0, then a GIF already on disk, and otherwise
 * the remote URL with a small thumbnail placeholder. Outcomes reach onImageLoaded either directly
 * or through FullScreenLoadListener, which notifies the activity and preloads later pages.
 * bindViewListeners wires taps and vertical drag-to-dismiss on each photo view to the hosting
 * ImagePagerActivity.
 */
package com.cyviren.compass.ui.preview.image;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.imageloader.SimpleFileInfo;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceUtils;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.torsavio.united.widget.imageview.photoview.GalleryPhotoView;
import com.torsavio.united.widget.imageview.photoview.OnViewTapListener;
import com.torsavio.united.widget.imageview.photoview.PhotoView;
import com.torsavio.united.widget.imageview.photoview.PhotoViewAttacher;
import com.cyviren.compass.base.imageloader.GlideLoadingListener;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.base.imageloader.ImageRequestHelper;
import com.cyviren.compass.base.imageloader.ThumbnailSize;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;
import com.cyviren.compass.base.settings.DownloadPathUtils;
import com.cyviren.compass.monitor.ThumbMonitor;
import com.cyviren.compass.preview.image.LivePhotoItem;
import com.cyviren.compass.preview.image.PreviewItem;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.widget.BottomDrawerLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter implements IPreviewListener {
    /**
     * Upper limit, in milliseconds, on the load time that reportLoadTime reports in seconds.
     * Longer loads are logged as 60.
     */
    private static final int REPORT_FULL_SCREEN_LOAD_STATISTIC_TIMEOUT = 60000;
    protected ImagePagerActivity activity;
    /**
     * Page index whose first bind plays the enter animation. The constructor sets it to -1, so no
     * page matches until setEnterPosition is called.
     */
    private int enterPosition;
    /**
     * Cleared on the first playEnterAnimationIfNeeded call that matches enterPosition, so the
     * animation is attempted at most once per adapter.
     */
    private boolean enterAnimationPending = true;
    protected List<PreviewItem> items;
    /**
     * When true, the next onImageLoaded that has preload options also preloads position+1. It is
     * forced true off wifi and cleared after that preload.
     */
    private boolean preloadNext;
    /**
     * Null unless the constructor got cacheDisk=true. When it is set, onImageLoaded takes the URL
     * preload path instead of only preparing live photos.
     */
    private RequestOptions preloadOptions;
    /**
     * One object shared by every full-screen load. adjustForLowMemory can switch it to RGB_565 in
     * place, and that change then applies to all later loads.
     */
    private RequestOptions requestOptions;
    /**
     * Bounds passed in by the six-argument constructor. When null, no thumbnail placeholder is
     * requested, no enter animation plays and onMoveStart declines drags.
     */
    private Rect startRect;
    /**
     * Gets a numbered error code for each failed load and a session report for each successful
     * one.
     */
    protected ThumbMonitor thumbMonitor;
    /**
     * Pages currently attached: added in instantiateItem and removed in destroyItem, so
     * destroyAllViews reaches only pages still tracked.
     */
    private List<IPreviewView> views;

    /**
     * Runs before each load that passes loadImage's argument checks. When available memory is
     * under the fixed threshold, it asks Glide to prefer RGB_565, which uses 2 bytes per pixel
     * instead of 4 for ARGB_8888. Nothing here switches it back, and any exception from the memory
     * query is swallowed so that loading goes on.
     */
    private final void adjustForLowMemory() {
        try {
            long availableMemory = DeviceUtils.getAvailableMemory();
            String memoryLog = "remainingMemory = " + availableMemory;
            if (availableMemory < 31457280) {
                this.requestOptions.format(DecodeFormat.PREFER_RGB_565);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    // Prefers the cached 96px thumbnail and falls back to the 64px preload thumbnail
    private final String getThumbnailUrl(String itemUrl) {
        // With a null startRect or an empty URL, the callers pass a null placeholder to
        // loadThumbnail.
        if (this.startRect == null || TextUtils.isEmpty(itemUrl)) {
            return null;
        }
        ImageRequestHelper thumbnailHelper = GlideImageLoader.getInstance().getThumbnailHelper();
        // The item URL carries the file's path and md5 as query parameters, and they rebuild the
        // SimpleFileInfo that the thumbnail helper needs.
        String path = Uri.parse(itemUrl).getQueryParameter("path");
        String md5 = Uri.parse(itemUrl).getQueryParameter("md5");
        String smallThumbUrl = thumbnailHelper.getThumbnailUrl(new SimpleFileInfo(path, md5), ThumbnailSizeType.THUMBNAIL_SIZE_96);
        // Only the cached-file lookup for the 96px URL decides. The 64px URL is returned without
        // checking whether it is cached.
        if (GlideImageLoader.getInstance().getCachedFile(smallThumbUrl) != null) {
            return smallThumbUrl;
        }
        return thumbnailHelper.getThumbnailUrl(new SimpleFileInfo(path, md5), ThumbnailSizeType.THUMBNAIL_FULL_PRELOAD_SIZE_64);
    }

    // Prepares live photos two and three pages ahead
    private final void preloadAhead(int position) {
        PreviewItem itemTwoAhead;
        // The getCount() - 2 and getCount() - 3 bounds keep indexes in range. With 10 items,
        // position 7 prepares page 9 only and position 8 prepares none. Type 3 items are cast to
        // LivePhotoItem, so only LivePhotoItem may report that type.
        if (position < getCount() - 2 && (itemTwoAhead = this.items.get(position + 2)) != null && itemTwoAhead.matchesType(3) && itemTwoAhead.isAvailable()) {
            ((LivePhotoItem) itemTwoAhead).prepareFromCache();
        }
        if (position < getCount() - 3) {
            PreviewItem itemThreeAhead = this.items.get(position + 3);
            if (itemThreeAhead == null || !itemThreeAhead.matchesType(3) || !itemThreeAhead.isAvailable()) {
                return;
            }
            ((LivePhotoItem) itemThreeAhead).prepareFromCache();
        }
    }

    /**
     * An available live photo is prepared from cache instead of being fetched. Any other item,
     * including an unavailable live photo, has its getPath2 URL warmed through preloadOptions.
     */
    private final void preloadItem(PreviewItem previewItem) {
        if (previewItem == null) {
            return;
        }
        if (previewItem.isAvailable() && previewItem.matchesType(3)) {
            ((LivePhotoItem) previewItem).prepareFromCache();
            return;
        }
        preloadUrl(previewItem.getPath2());
    }

    /**
     * Reached only through preloadItem, which onImageLoaded calls only after checking that
     * preloadOptions is non-null.
     */
    private final void preloadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        GlideImageLoader.getInstance().loadBitmapWithListener(url, this.preloadOptions);
    }

    @Override // com.cyviren.compass.ui.preview.image.IPreviewListener
    public void loadImage(final IPreviewView view, final int position, final PreviewItem item) {
        String localUrl;
        // Without a photo view there is nothing to load into. onImageLoaded is not called, so no
        // preloading follows for this page.
        if (view == null || view.getPhotoView() == null) {
            return;
        }
        // A missing item or URL shows the error state and still calls onImageLoaded(false), so the
        // activity hears about the page and preloading still runs. The two cases report different
        // error codes, and only the empty-URL case logs the file extension.
        if (item == null || TextUtils.isEmpty(item.getPath2())) {
            view.showLoadError();
            onImageLoaded(position, false);
            if (item == null) {
                this.thumbMonitor.reportErrno(60001);
                return;
            }
            this.thumbMonitor.reportErrno(60002);
            StatisticsLogForMutilFields.getInstance().logEvent("thumb_error_resource_url_null", PathUtils.getFileExtension(item.getFileName()));
            return;
        }
        adjustForLowMemory();
        // A previously downloaded copy is shown when its size matches the cloud file
        if (item.getCloudFile() != null && !TextUtils.isEmpty(item.getCloudFile().getFilePath())) {
            // The path is built by plain string concatenation of the preview download directory
            // and the cloud file path.
            String previewDownloadPath = DownloadPathUtils.getPreviewDownloadDir() + item.getCloudFile().getFilePath();
            File downloadedFile = new File(previewDownloadPath);
            // Any size mismatch, or a missing file, falls through to the sources below.
            if (downloadedFile.exists() && downloadedFile.length() == item.getCloudFile().getSize()) {
                GlideImageLoader.getInstance().loadImageWithRequest(previewDownloadPath, this.requestOptions, view.getPhotoView(), new FullScreenLoadListener(item.getPath2(), this, view, position, item));
                return;
            }
        }
        // Items with a cloud file id of 0 are served only from local files in this block. LIVP
        // files go through the thumbnail path instead, and none of these items reach the GIF or
        // remote branches.
        if (item.getCloudFile() != null && item.getCloudFile().getFileId() == 0L) {
            if (FileType.isLivp(item.getFileName()) && !TextUtils.isEmpty(item.getPath2())) {
                String thumbnailUrl = getThumbnailUrl(item.getPath2());
                loadThumbnail(item.getPath2(), thumbnailUrl, view.getPhotoView(), this.requestOptions, new FullScreenLoadListener(item.getPath2(), this, view, position, item));
                return;
            } else if (!TextUtils.isEmpty(item.getCloudFile().localUrl)) {
                localUrl = item.getCloudFile().localUrl;
            } else if (!TextUtils.isEmpty(item.getCloudFile().localThumbnailUrl)) {
                localUrl = item.getCloudFile().localThumbnailUrl;
            } else {
                localUrl = null;
            }
            // A missing file ends in the error branch, with its own error code and event name,
            // separate from the empty-URL case at the top.
            if (localUrl != null && !TextUtils.isEmpty(localUrl) && new File(localUrl).exists()) {
                GlideImageLoader.getInstance().loadImageWithRequest(localUrl, this.requestOptions, view.getPhotoView(), new FullScreenLoadListener(item.getPath2(), this, view, position, item));
            } else {
                view.showLoadError();
                onImageLoaded(position, false);
                this.thumbMonitor.reportErrno(60003);
                StatisticsLogForMutilFields.getInstance().logEvent("thumb_error_resource_url_null_local", PathUtils.getFileExtension(item.getFileName()));
            }
            return;
        }
        // An available GIF whose getPath2 names a file on disk is loaded straight from that file,
        // with no requestOptions or listener. So onImageLoaded(true) is called at once rather than
        // after decoding, and no load time is reported.
        if (item.isAvailable() && FileType.isGif(item.getFileName())) {
            File gifFile = new File(Uri.parse(item.getPath2()).getPath());
            if (gifFile.exists()) {
                GlideImageLoader.getInstance().loadFileInto(gifFile, view.getPhotoView());
                onImageLoaded(position, true);
                return;
            }
        }
        // Default path: loadThumbnail gets the remote URL as origin and fallback, with the cached
        // small thumbnail, or null, as the placeholder.
        String originUrl = item.getPath2();
        String thumbnailUrl = getThumbnailUrl(item.getPath2());
        loadThumbnail(originUrl, thumbnailUrl, view.getPhotoView(), this.requestOptions, new FullScreenLoadListener(item.getPath2(), this, view, position, item));
    }

    @Override // com.cyviren.compass.ui.preview.image.IPreviewListener
    public boolean playEnterAnimationIfNeeded(int position, IPreviewView view, PreviewItem item) {
        // The pending flag is cleared on the first match even when startRect is null, so a later
        // bind at the same position never animates. Every path returns false, including when the
        // animation starts.
        if (view != null && view.getPhotoView() != null && item != null && this.enterAnimationPending && position == this.enterPosition) {
            this.enterAnimationPending = false;
            GalleryPhotoView photoView = view.getPhotoView();
            Rect rect = this.startRect;
            if (rect != null) {
                photoView.playEnterAnimate(rect, null);
            }
        }
        return false;
    }

    @Override // com.cyviren.compass.ui.preview.image.IPreviewListener
    public void bindViewListeners(final IPreviewView previewView, final GalleryPhotoView photoView, final BottomDrawerLayout drawer) {
        if (photoView == null) {
            return;
        }
        // Any tap on the photo is forwarded to the activity's onClick with the tapped view.
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override // com.torsavio.united.widget.imageview.photoview.OnViewTapListener
            public void onViewTap(@Nullable View view, float x, float y) {
                ImagePagerAdapter.this.activity.onClick(view);
            }
        });
        // Drag state is kept per photo view. firstMove marks the first step of a gesture, and
        // lastAlpha holds the last fade ratio, which reaches 1 once the drag covers the full fade
        // distance.
        photoView.setOnViewMoveListener(new PhotoViewAttacher.OnViewMoveListener() {
            private boolean firstMove = true;
            private float lastAlpha;

            @Override // com.torsavio.united.widget.imageview.photoview.PhotoViewAttacher.OnViewMoveListener
            public boolean onMoveStart() {
                // Returning false declines the drag while the drawer is open or when startRect is
                // null. Otherwise the activity enters full-screen mode before the drag begins.
                if (drawer != null && drawer.isOpened()) {
                    return false;
                }
                if (ImagePagerAdapter.this.startRect == null) {
                    return false;
                }
                ImagePagerAdapter.this.activity.enterFullScreenMode();
                return true;
            }

            @Override // com.torsavio.united.widget.imageview.photoview.PhotoViewAttacher.OnViewMoveListener
            public void onMoveEnd() {
                // A drag that ended before the full fade snaps back: the extra matrix is reset and
                // reapplied, the background is made opaque, the page is told the drag was
                // cancelled, and both fields are reset for the next gesture. Only a drag that
                // reached a ratio of exactly 1, which the cap in onMove produces, finishes the
                // activity.
                if (!(this.lastAlpha == 1.0f)) {
                    photoView.resetSuppMatrix();
                    photoView.applyMatrix();
                    ImagePagerAdapter.this.activity.setBackgroundAlpha(1.0f);
                    previewView.onDragCancel();
                    this.lastAlpha = 0.0f;
                    if (previewView != null) {
                        previewView.afterDragCancel();
                    }
                    this.firstMove = true;
                    return;
                }
                ImagePagerAdapter.this.activity.finish();
                StatisticsLogForMutilFields.getInstance().logEvent("play_exit_animate_finish_preview");
            }

            @Override // com.torsavio.united.widget.imageview.photoview.PhotoViewAttacher.OnViewMoveListener
            public void onMove(float dx, float dy, float x, float y) {
                if (this.firstMove) {
                    previewView.onDragStart();
                }
                // translateY is read before scaleAndTranslateAnimate applies this step, so it is
                // the attacher's offset plus dy. For example, offset 150 and dy 30 give 180, a
                // ratio of 0.9 and a background alpha of 0.1.
                float translateY = photoView.getAttacher().getTranslateY() + dy;
                photoView.scaleAndTranslateAnimate(dx, dy, x, y);
                // Background fades out over the first 200px of vertical drag
                float fadeRatio = translateY / 200.0f;
                if (fadeRatio > 1.0f) {
                    fadeRatio = 1.0f;
                }
                // Once lastAlpha reaches 1, the background is no longer updated for the rest of
                // the gesture, even if the drag moves back up, so onMoveEnd will still finish.
                if (this.lastAlpha < 1.0f) {
                    ImagePagerAdapter.this.activity.setBackgroundAlpha(1.0f - fadeRatio);
                    this.lastAlpha = fadeRatio;
                }
                // afterDragStart runs after the first step has been applied, while onDragStart ran
                // before it.
                if (this.firstMove) {
                    this.firstMove = false;
                    if (previewView != null) {
                        previewView.afterDragStart();
                    }
                }
            }
        });
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public void destroyItem(ViewGroup container, int position, Object object) {
        String positionLog = "destroyItem position = " + position;
        try {
            View view = (View) object;
            // Only an ImagePreviewPage tag gets onDestroy, but views.remove runs on whatever the
            // tag holds.
            Object tag = view.getTag(R.id.TAG_IMAGE_PREVIEW_VIEW);
            if (tag instanceof ImagePreviewPage) {
                ((ImagePreviewPage) tag).onDestroy();
            }
            this.views.remove(tag);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            GlideImageLoader.getInstance().cancelLoad(imageView);
            container.removeView((View) object);
        } catch (Exception e) {
            String errorLog = "destroyItem e.toString = " + e;
        }
    }

    @Override // com.cyviren.compass.ui.preview.image.IPreviewListener
    @Nullable
    public VideoPlayerView.IVideoPlayListener getVideoPlayListener() {
        return this.activity;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public int getCount() {
        return this.items.size();
    }

    protected void loadThumbnail(String originUrl, String thumbnailUrl, ImageView photoView, RequestOptions options, GlideLoadingListener<Drawable> listener) {
        // originUrl fills both the first and the third source slots, with thumbnailUrl between
        // them.
        GlideImageLoader.getInstance().loadImageFromSources(originUrl, thumbnailUrl, originUrl, photoView, options, listener);
    }

    public List<PreviewItem> getItems() {
        // Returns the adapter's own list, so changes made through it also change getCount.
        return this.items;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    @NonNull
    public Object instantiateItem(ViewGroup container, int position) {
        String positionLog = "instantiateItem position = " + position;
        this.activity.setBackgroundAlpha(1.0f);
        PreviewItem previewItem = this.items.get(position);
        IPreviewView previewView = new PreviewViewFactory().createPreviewView(previewItem, position, this);
        previewView.attachActivity(this.activity);
        container.addView(previewView.getContentView(), 0);
        this.views.add(previewView);
        return previewView.getContentView();
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public void restoreState(@Nullable Parcelable parcelable, @Nullable ClassLoader classLoader) {
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    @Nullable
    public Parcelable saveState() {
        return null;
    }

    public void destroyAllViews() {
        // Calls onDestroy on each tracked page without removing it from views or from its
        // container. destroyItem, by contrast, also detaches the page.
        String countLog = "onDestroy:" + this.views.size();
        List<IPreviewView> views = this.views;
        if (views == null) {
            return;
        }
        for (IPreviewView iPreviewView : views) {
            iPreviewView.onDestroy();
        }
    }

    // Preloads pages ahead once an image finished loading; without preload options only live photos are prepared
    protected void onImageLoaded(int position, boolean success) {
        PreviewItem itemThreeAhead;
        PreviewItem itemTwoAhead;
        this.activity.onImageLoadComplete(position, success);
        if (success) {
            this.thumbMonitor.reportSession();
        }
        // Without preload options, live photos two and three ahead are only prepared from cache,
        // and no URLs are preloaded.
        if (this.preloadOptions == null) {
            preloadAhead(position);
            return;
        }
        // On wifi, pages position+2 and position+3 are preloaded; off wifi, preloadNext is set so
        // that only position+1 is. preloadNext starts true, so on wifi the first load after page 0
        // preloads pages 1, 2 and 3.
        if (NetworkUtils.isWifiConnected(this.activity.getContext())) {
            // With 10 items at position 6, 6 < 8 preloads page 8 and 6 < 7 preloads page 9. At
            // position 8 neither check passes.
            if (position < getCount() - 2 && (itemTwoAhead = this.items.get(position + 2)) != null) {
                preloadItem(itemTwoAhead);
            }
            if (position < getCount() - 3 && (itemThreeAhead = this.items.get(position + 3)) != null) {
                preloadItem(itemThreeAhead);
            }
        } else {
            this.preloadNext = true;
        }
        // At the last position, 9 < 9 fails with 10 items, so preloadNext stays true and a later
        // load that has a following page will preload it.
        if (this.preloadNext && position < getCount() - 1) {
            preloadItem(this.items.get(position + 1));
            this.preloadNext = false;
        }
    }

    public void setEnterPosition(int position) {
        // Must hold the entering page's index before that page calls playEnterAnimationIfNeeded,
        // or the animation never matches.
        this.enterPosition = position;
    }

    public void setItems(List<PreviewItem> items) {
        // Only replaces the list reference and does not notify the pager. Attached pages keep
        // their items until they are recreated.
        this.items = items;
    }

    /**
     * cacheDisk turns on preloading: it creates preloadOptions, without the RGB_565 preference, and
     * adds the cache settings to requestOptions. Both branches decode at the full-screen thumbnail size
     * in RGB_565.
     */
    public ImagePagerAdapter(ImagePagerActivity activity, List<PreviewItem> items, boolean cacheDisk) {
        this.preloadNext = true;
        this.enterPosition = -1;
        this.thumbMonitor = new ThumbMonitor();
        this.activity = activity;
        this.items = items;
        RequestOptions requestOptions = new RequestOptions();
        this.requestOptions = requestOptions;
        // The chained calls below run on the object stored in the field and discard their return
        // values, so they depend on Glide options being changed in place.
        requestOptions.error(R.drawable.image_preview_error);
        ThumbnailSize size = GlideImageLoader.getInstance().getThumbnailHelper().getThumbnailSize(ThumbnailSizeType.THUMBNAIL_FULL_SCREEN_SIZE);
        if (cacheDisk) {
            // DiskCacheStrategy.DATA caches the fetched source data rather than decoded results.
            // skipMemoryCache keeps these full-screen bitmaps out of Glide's memory cache.
            this.requestOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA).override(size.width, size.height).dontAnimate().format(DecodeFormat.PREFER_RGB_565);
            RequestOptions preloadOptions = new RequestOptions();
            this.preloadOptions = preloadOptions;
            preloadOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA).override(size.width, size.height).dontAnimate();
        } else {
            this.requestOptions.override(size.width, size.height).dontAnimate().format(DecodeFormat.PREFER_RGB_565);
        }
        this.enterAnimationPending = true;
        this.views = new ArrayList<>();
    }

    public ImagePagerAdapter(ImagePagerActivity activity, List<PreviewItem> items, boolean cacheDisk, @Nullable Rect startRect, boolean supportDrawer, int from) {
        // Delegates to the three-argument constructor, then sets startRect, which turns on the
        // thumbnail placeholder, the enter animation and drag-to-dismiss.
        this(activity, items, cacheDisk);
        this.startRect = startRect;
    }

    /**
     * Glide callback for one page's full-screen load. It holds the adapter, page and item through
     * weak references, so a callback that arrives after they are collected skips the parts that
     * are gone. It times the load from onLoadStarted and sends the outcome to onImageLoaded.
     */
    private static final class FullScreenLoadListener implements GlideLoadingListener<Drawable> {
        private WeakReference<ImagePagerAdapter> adapterRef;
        /**
         * Set only in onLoadStarted, and read by reportLoadTime.
         */
        private long loadStartTime;
        private int position;
        private WeakReference<PreviewItem> ref;
        private WeakReference<IPreviewView> viewRef;
        private String url;

        public FullScreenLoadListener(String url, ImagePagerAdapter adapter, IPreviewView view, int position, PreviewItem item) {
            this.adapterRef = new WeakReference<>(adapter);
            this.viewRef = new WeakReference<>(view);
            this.ref = new WeakReference<>(item);
            this.position = position;
            this.url = url;
        }

        // Reports the load time in seconds, capped at the timeout
        private final void reportLoadTime() {
            String seconds;
            // A 2500 ms load logs "2" because of integer division, and a 75000 ms load logs "60".
            // The raw milliseconds are logged separately, cast to int.
            long elapsedMillis = System.currentTimeMillis() - this.loadStartTime;
            long timeoutMillis = REPORT_FULL_SCREEN_LOAD_STATISTIC_TIMEOUT;
            if (elapsedMillis < timeoutMillis) {
                seconds = String.valueOf(elapsedMillis / 1000);
            } else {
                seconds = String.valueOf(timeoutMillis / 1000);
            }
            StatisticsLogForMutilFields.getInstance().logEvent("full_screen_image_load_time_duration", seconds);
            StatisticsLogForMutilFields.getInstance().logEvent("full_screen_image_load");
            StatisticsLogForMutilFields.getInstance().logValue((int) elapsedMillis, "full_screen_image_load_time");
        }

        @Override // com.cyviren.compass.base.imageloader.GlideLoadingListener
        public void onLoadStarted(@NonNull View v, @Nullable Drawable drawable) {
            // Shows the photo view and the loading indicator (0 is View.VISIBLE) and starts the
            // timer. It does nothing once the adapter has been collected.
            if (this.adapterRef.get() == null) {
                return;
            }
            IPreviewView iPreviewView = this.viewRef.get();
            GalleryPhotoView photoView = iPreviewView == null ? null : iPreviewView.getPhotoView();
            if (photoView != null) {
                photoView.setVisibility(0);
            }
            View loadingView = iPreviewView == null ? null : iPreviewView.getLoadingView();
            if (loadingView != null) {
                loadingView.setVisibility(0);
            }
            this.loadStartTime = System.currentTimeMillis();
        }

        @Override // com.cyviren.compass.base.imageloader.GlideLoadingListener
        public void onLoadFailed(@NonNull View v, @Nullable Drawable drawable) {
            StatisticsLogForMutilFields statistics;
            String failLog = "onLoadingFailed:" + this.url;
            // Unlike onLoadSuccess, this updates the page even after the adapter has been
            // collected. The adapter-side reporting runs only while the adapter exists. 8 is
            // View.GONE, and zoom is turned off on the failed photo.
            IPreviewView iPreviewView = this.viewRef.get();
            if (iPreviewView != null) {
                View loadingView = iPreviewView.getLoadingView();
                if (loadingView != null) {
                    loadingView.setVisibility(8);
                }
                PhotoView photoView = iPreviewView.getPhotoView();
                if (photoView != null) {
                    photoView.setZoomable(false);
                }
                // The page's failed view takes the photo's place, with the failure text
                iPreviewView.showFailedView();
                iPreviewView.showLoadError();
            }
            ImagePagerAdapter imagePagerAdapter = this.adapterRef.get();
            if (imagePagerAdapter != null) {
                imagePagerAdapter.onImageLoaded(this.position, false);
                imagePagerAdapter.thumbMonitor.reportErrno(60004);
                // The file extension is logged while the item is still reachable. Otherwise the
                // event is logged with an empty field.
                PreviewItem previewItem = this.ref.get();
                if (previewItem != null) {
                    statistics = StatisticsLogForMutilFields.getInstance();
                    statistics.logEvent("thumb_error_glide_failed", PathUtils.getFileExtension(previewItem.getFileName()));
                    return;
                }
                statistics = StatisticsLogForMutilFields.getInstance();
                statistics.logEvent("thumb_error_glide_failed", "");
            }
        }

        @Override // com.cyviren.compass.base.imageloader.GlideLoadingListener
        public void onLoadSuccess(@NonNull View v, @NonNull Drawable drawable) {
            // Hides the loading view and tells the page it is shown, then runs onImageLoaded,
            // which triggers preloading, before logging the timing. A collected adapter skips all
            // of this.
            ImagePagerAdapter imagePagerAdapter = this.adapterRef.get();
            if (imagePagerAdapter == null) {
                return;
            }
            IPreviewView iPreviewView = this.viewRef.get();
            if (iPreviewView != null) {
                View loadingView = iPreviewView.getLoadingView();
                if (loadingView != null) {
                    loadingView.setVisibility(8);
                }
                iPreviewView.onImageShown();
            }
            imagePagerAdapter.onImageLoaded(this.position, true);
            reportLoadTime();
        }

        @Override // com.cyviren.compass.base.imageloader.GlideLoadingListener
        public void onLoadCleared(@NonNull View v, @Nullable Drawable drawable) {
            // Only hides the loading view. It does not call onImageLoaded, so a cleared request
            // triggers no preloading and no report.
            if (this.viewRef.get() == null) {
                return;
            }
            IPreviewView iPreviewView = this.viewRef.get();
            if (iPreviewView == null) {
                return;
            }
            View loadingView = iPreviewView.getLoadingView();
            if (loadingView != null) {
                loadingView.setVisibility(8);
            }
        }
    }

    public interface OnImageLoadListener {
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public void finishUpdate(ViewGroup container) {
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public int getItemPosition(Object object) {
        return -2;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public void startUpdate(ViewGroup container) {
    }
}

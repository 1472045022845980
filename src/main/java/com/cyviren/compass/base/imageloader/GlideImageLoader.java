/*
 * Loads images into views through Glide, adding cached-file shortcuts, small preview requests,
 * URL-driven size and signature options and load statistics. Callers share one instance from
 * getInstance. Many display calls pass through loadImageWithOptions into loadImageCore, which
 * checks the disk cache, picks a cached file or the URL as the main model, attaches a preload
 * request as Glide's thumbnail and applies size options from the URL's query. Preload queue
 * control is forwarded to LoadManager and PreloadHelper, which share the one ImageRequestHelper.
 * The listeners in loadBitmapWithListener, loadThumbnailView and preloadWithSize pass successful
 * loads to onRequestLoaded. That method batches counts and bytes in static fields and reports each
 * batch when its attributes change.
 */
package com.cyviren.compass.base.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyviren.compass.base.imageloader.GlideLoadingListener;
import com.cyviren.compass.base.imageloader.IImagePreLoadTask;
import com.jaldevel.drive.base.imageloader.SimpleFileInfo;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceDisplayUtils;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.SingleRequest;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;

import java.io.File;
import java.util.List;

/**
 * The constructor gives this instance to PreloadHelper as its IGlidePreLoadListener.
 */
public class GlideImageLoader implements IGlidePreLoadListener {

    /**
     * The application context from BaseShellApplication; Glide requests started with it follow the
     * application's lifetime rather than any activity's.
     */
    private Context context;
    private ImageRequestHelper thumbnailHelper;
    private PreloadHelper preloadHelper;
    private LoadManager loadManager;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile GlideImageLoader instance = null;

    /**
     * Static batch state for recordLoadStats: the attributes of the run of loads being counted,
     * then its count, summed time and summed bytes. It is shared by every caller and starts as a
     * small, non-cached, Wi-Fi, non-preload, non-original run with nothing counted.
     */
    private static String loadSizeTag = "small";
    private static Boolean loadFromCache = false;
    private static int loadCount = 0;
    private static long loadTimeSum = 0;
    private static long loadBytesSum = 0;
    private static String networkType = "wifi";
    private static boolean loadPreload = false;
    private static boolean loadOriginal = false;

    /**
     * thumbnailHelper is built first because LoadManager and PreloadHelper both receive it, so all
     * three share one ImageRequestHelper.
     */
    private GlideImageLoader() {
        context = BaseShellApplication.getInstance();

        if (thumbnailHelper == null) {
            thumbnailHelper = new ImageRequestHelper(context);
        }
        loadManager = new LoadManager(context, thumbnailHelper);
        preloadHelper = new PreloadHelper(context, this, thumbnailHelper);
    }

    /**
     * The first call builds the instance under the class lock; later calls return it without
     * locking.
     */
    public static GlideImageLoader getInstance() {
        if (instance == null) {
            synchronized (GlideImageLoader.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }

        return instance;
    }

    public ImageRequestHelper getThumbnailHelper() {
        return this.thumbnailHelper;
    }

    /**
     * No network, or a network that is not Wi-Fi, pauses loading through LoadManager. The else
     * branch runs only with a network and Wi-Fi, where !isWifi is false, so it unpauses.
     */
    public void onNetworkChanged(boolean isNetAvilable, boolean isWifi) {
        if (!isNetAvilable || !isWifi) {
            pauseRequests();
        } else {
            setRequestsPaused(!isWifi);
        }
    }

    /**
     * True can mean only the 96px resource copy exists, since getCachedFile falls back to it when
     * the source data is not cached.
     */
    public boolean hasCachedFile(String url) {
        File file = getCachedFile(url);
        return file != null && file.exists();
    }

    /**
     * Looks for the resource stored under resourceCacheKey at exactly width x height; a lookup
     * that throws counts as not cached.
     */
    public boolean isCachedAt(String url, int width, int height) {
        try {
            return getDiskCache().get(resourceCacheKey(url, width, height)) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fetches the URL at low priority with the DATA strategy, so the source bytes land in the disk
     * cache. submit() without a size asks for the original size, and the returned future is not
     * kept.
     */
    public void preloadImage(String imageUrl, RequestListener listener) {
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.DATA).priority(Priority.LOW);
        RequestBuilder<Drawable> request = Glide.with(context).load(imageUrl);
        if (listener != null) {
            request.addListener(listener);
        }
        request.apply(options);
        request.submit();
    }

    /**
     * Drops LoadManager's pending tasks; the failure listeners below call it, so one failed load
     * ends the queued preloads.
     */
    public void stopPreloadTask() {
        if (loadManager != null) {
            loadManager.cancelPending();
        }
    }

    /**
     * The context argument, not the field, scopes the request. size goes to placeholder(), so it
     * must be a drawable resource id. The decoded Bitmap is set on the view directly from the
     * custom target.
     */
    public void loadBitmapInto(Context context, String url, final ImageView imageView, int size) {
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
        requestBuilder.load(url);
        RequestOptions options = new RequestOptions()
                .placeholder(size)
                .centerCrop()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        requestBuilder.apply(options);
        requestBuilder.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
            }
        });
    }

    /**
     * Changes the caller's options in place to low priority. Success reaches onRequestLoaded as a
     * preload that is not original; failure cancels LoadManager's pending tasks.
     */
    public void loadBitmapWithListener(final String imageUrl, RequestOptions options) {
        options.priority(Priority.LOW);

        RequestListener listener = new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                             Target target, boolean isFirstResource) {
                stopPreloadTask();
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource,
                             Object model, Target target, DataSource dataSource,
                             boolean isFirstResource) {
                // The target's request lets onRequestLoaded tell whether it is a SingleRequest,
                // the only kind it counts.
                onRequestLoaded(imageUrl, target.getRequest(), dataSource, true, false);
                return false;
            }
        };

        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
        requestBuilder.load(imageUrl);
        requestBuilder.apply(options);
        requestBuilder.addListener(listener);
        requestBuilder.submit();
    }

    public void pauseRequests() {
        if (loadManager != null) {
            loadManager.pauseLoading();
        }
    }

    /**
     * Deletes only the file getCachedFile finds, which may be the 96px resource copy rather than
     * the source data.
     */
    public void deleteCachedFile(String url) {
        File file = getCachedFile(url);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Flushes the current batch if it counted anything, then zeroes the count and sums. The
     * attribute fields stay, so a next load with the same attributes starts again at count 1
     * without a report.
     */
    public void reportLoadStatistics() {
        if (loadCount > 0) {
            // The last field joins two values, for example false&61440 for non-original loads
            // totalling 61440 bytes.
            StatisticsLogForMutilFields.getInstance().reportEventWithFlag("loadImage", true,
                    loadSizeTag,
                    String.valueOf(loadFromCache),
                    String.valueOf(loadCount),
                    String.valueOf(loadTimeSum),
                    networkType.toUpperCase(),
                    String.valueOf(loadPreload),
                    String.valueOf(loadOriginal) + "&" + String.valueOf(loadBytesSum));
        }

        loadCount = 0;
        loadTimeSum = 0;
        loadBytesSum = 0;
    }

    /**
     * Loads with the same size tag, cache source, network type, preload flag and original flag are
     * summed into one batch. The first load that differs reports the old batch and starts a new
     * one at count 1. Example: three cached small Wi-Fi loads of 10, 20 and 30 bytes give count 3
     * and 60 bytes; a following 800x800 load reports that batch and restarts with its own size.
     */
    public void recordLoadStats(int width, int height,
                                boolean fromCache, long duration, boolean isPreload, boolean isOriginal,
                                long fileSize) {
        String nextSizeTag;
        // Same tagging as getSizeTag: at least screen size in both dimensions is big, exactly
        // 800x800 is size800, and all else is small. A 1080x2400 load on a 1080x2340 screen is
        // big.
        if (width >= DeviceDisplayUtils.getScreenWidth() &&
                height >= DeviceDisplayUtils.getScreenHeight()) {
            nextSizeTag = "big";
        } else if (width == 800 && height == 800) {
            nextSizeTag = "size800";
        } else {
            nextSizeTag = "small";
        }
        // A null or empty type name is counted as wifi, the same as the initial networkType.
        String nextNetType = NetworkStateTracker.getInstance().getNetworkType();
        if (TextUtils.isEmpty(nextNetType)) {
            nextNetType = "wifi";
        }

        // Each paired flag test is an equality check between the new load and the current batch.
        boolean canLoad = nextSizeTag.equals(loadSizeTag) &&
                ((fromCache && loadFromCache) || (!fromCache && !loadFromCache)) &&
                nextNetType.equals(networkType) &&
                ((isPreload && loadPreload) || (!isPreload && !loadPreload)) &&
                ((isOriginal && loadOriginal) || (!isOriginal && !loadOriginal));

        if (canLoad) {
            loadTimeSum += duration;
            loadBytesSum += fileSize;
            loadCount++;
        } else {
            // A batch with count 0, as after reportLoadStatistics, is replaced without a report.
            if (loadCount > 0) {
                StatisticsLogForMutilFields.getInstance().reportEventWithFlag("loadImage", true,
                        loadSizeTag,
                        String.valueOf(loadFromCache),
                        String.valueOf(loadCount),
                        String.valueOf(loadTimeSum),
                        networkType.toUpperCase(),
                        String.valueOf(loadPreload),
                        String.valueOf(loadOriginal) + "&" + String.valueOf(loadBytesSum));
            }
            loadSizeTag = nextSizeTag;
            loadFromCache = fromCache;
            loadCount = 1;
            loadTimeSum = duration;
            loadBytesSum = fileSize;
            networkType = nextNetType;
            loadPreload = isPreload;
            loadOriginal = isOriginal;
        }
    }

    /**
     * Every call first cancels LoadManager's pending tasks, even when the URL turns out not to be
     * counted.
     */
    public void onRequestLoaded(String url, Request request,
                                DataSource dataSource,
                                boolean isPreload,
                                boolean isOriginal) {
        if (loadManager != null) {
            loadManager.cancelPending();
        }

        // Only http and https URLs with a parsable size query parameter are counted; anything else
        // returns here or below.
        if (TextUtils.isEmpty(url) || (!url.startsWith("https://") && !url.startsWith("http://"))) {
            return;
        }

        String sizeParam = Uri.parse(url).getQueryParameter("size");
        if (TextUtils.isEmpty(sizeParam)) {
            return;
        }
        // The size value is split at the first underscore, skipping its first character and the
        // character after the underscore. For w300_h200, pos is 4, width is 300 and height is 200.
        // A pos of 1 or less, or nothing after the character following the underscore, returns.
        int pos = sizeParam.indexOf("_");
        if (pos <= 1 || pos + 2 >= sizeParam.length()) {
            return;
        }
        String widthStr = sizeParam.substring(1, pos);
        String heightStr = sizeParam.substring(pos + 2, sizeParam.length());
        int width;
        int height;
        try {
            // A width or height that does not parse as an integer ends the method without
            // counting.
            width = Integer.valueOf(widthStr);
            height = Integer.valueOf(heightStr);
        } catch (NumberFormatException e) {
            e.getMessage();
            return;
        }

        // Local data and all three cache sources count as from cache; REMOTE and a null source do
        // not.
        boolean isFromCache = dataSource != null && (dataSource == DataSource.LOCAL ||
                dataSource == DataSource.RESOURCE_DISK_CACHE ||
                dataSource == DataSource.DATA_DISK_CACHE ||
                dataSource == DataSource.MEMORY_CACHE);
        // Duration and byte size are only available from SingleRequest. Other request types are
        // not counted.
        // Glide 4.12's SingleRequest keeps no load time or byte count: the time counts as 0 and the
        // size is that of the cached source file, 0 when there is none.
        if (request != null && request instanceof SingleRequest) {
            // The size passed on is the length of whichever file getCachedFile finds, so it may be
            // the 96px copy's length.
            File cached = getCachedFile(url);
            recordLoadStats(width, height, isFromCache, 0L, isPreload,
                    isOriginal, cached != null ? cached.length() : 0L);
        }
    }

    public void setRequestsPaused(boolean isPaused) {
        if (loadManager != null) {
            loadManager.setRequestsPaused(isPaused);
        }
    }

    /**
     * If options.getOverrideWidth() is greater than -1, the options come back unchanged. Otherwise the same
     * object is changed in place and returned.
     */
    RequestOptions applyRequestOptions(String url, RequestOptions options) {
        // An override width above -1 means a size was already set, so the options are left alone;
        // -1 is the value RequestOptions reports when no override is set.
        if (options.getOverrideWidth() > -1) {
            return options;
        }

        // Defaults to 300x300 when the URL is not http(s) or has no size parameter.
        ThumbnailSize size = new ThumbnailSize(300, 300);
        String sizeParam = null;
        String md5 = null;
        // The http prefix test also accepts https URLs.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            sizeParam = Uri.parse(url).getQueryParameter("size");
            md5 = Uri.parse(url).getQueryParameter("md5");
            if (!TextUtils.isEmpty(sizeParam)) {
                // If parseThumbnailSize returns null, the null check below leaves the options
                // without any override.
                size = thumbnailHelper.parseThumbnailSize(sizeParam);
            }
        }
        if (size != null) {
            options.override(size.width, size.height);
        }

        // Cached resources are re-encoded at quality 50, and on Android 11 (API 30) and later as
        // lossy WebP.
        options.encodeQuality(50);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            options.encodeFormat(Bitmap.CompressFormat.WEBP_LOSSY);
        }
        // A usable md5 becomes the request signature, so the same URL with a different md5 gets
        // different cache keys; -1 and empty mean no signature.
        if (!TextUtils.isEmpty(md5) && !md5.equals("-1")) {
            options.signature(new ObjectKey(md5));
        }
        return options;
    }

    public void setPreloadEnabled(boolean enabled) {
        if (loadManager != null) {
            loadManager.setPreloadEnabled(enabled);
        }
    }

    public void resumePreload() {
        if (loadManager != null) {
            loadManager.resumePreload();
        }
    }

    public void preloadFragmentThumbnail(Fragment fragment,
                                         ThumbnailSizeType fileType,
                                         ThumbnailQuery callback) {
        loadManager.preloadFragmentThumbnail(fragment, fileType, callback);
    }

    /**
     * Goes through loadWithDefaults with no fallback URL.
     */
    public void loadImage(String imageUrl, int reqWidth, int errorRes, int preloadIconRes,
                          boolean scaleImage, ImageView imageView, GlideLoadingListener listener) {
        loadWithDefaults(imageUrl, null, reqWidth, errorRes, preloadIconRes, scaleImage,
                imageView, listener);
    }

    /** The view-first form of {@link #loadImageSized}. */
    public void loadImage(String imageUrl, ImageView imageView, int reqWidth, int errorRes,
                          int preloadIconRes, GlideLoadingListener listener) {
        loadImageSized(imageUrl, imageView, reqWidth, errorRes, preloadIconRes, listener);
    }

    /**
     * fallbackUrl is used only if it starts with http, in which case loadImageCore loads an
     * ImageSourcePair of both URLs.
     */
    public void loadImageWithFallback(String imageUrl, String fallbackUrl,
                                      int reqWidth, int errorRes, int preloadIconRes,
                                      boolean scaleImage, ImageView imageView, GlideLoadingListener listener) {
        loadWithDefaults(imageUrl, fallbackUrl, reqWidth, errorRes, preloadIconRes, scaleImage,
                imageView, listener);
    }

    /**
     * enableCache and scaleImage both take scaleImage, so false gives skipMemoryCache(true) with
     * DiskCacheStrategy.NONE and true keeps memory caching with DATA.
     */
    private void loadWithDefaults(String imageUrl, String fallbackUrl,
                                  int reqWidth, int errorRes, int preloadIconRes,
                                  boolean scaleImage, ImageView imageView, GlideLoadingListener listener) {
        loadImageWithOptions(imageUrl, fallbackUrl, reqWidth, errorRes, preloadIconRes,
                scaleImage, scaleImage, imageView, listener);
    }

    /**
     * Builds options from the drawables that are not null. enableCache true turns on the memory
     * cache and the DATA disk strategy; false skips both memory and disk caching.
     */
    public void loadFragmentImage(Fragment fragment,
                                  SimpleFileInfo fileInfo,
                                  Drawable placeholderDrawable,
                                  boolean disableFade,
                                  Drawable errorDrawable,
                                  Drawable fallbackDrawable,
                                  boolean enableCache,
                                  ThumbnailSizeType size,
                                  ImageView target,
                                  GlideLoadingListener loadingListener) {
        RequestOptions options = new RequestOptions();
        if (placeholderDrawable != null) {
            options.placeholder(placeholderDrawable);
        }
        if (errorDrawable != null) {
            options.error(errorDrawable);
        }
        if (fallbackDrawable != null) {
            options.fallback(fallbackDrawable);
        }
        if (disableFade) {
            options.dontAnimate();
        }
        options.skipMemoryCache(!enableCache).diskCacheStrategy(enableCache ? DiskCacheStrategy.DATA : DiskCacheStrategy.NONE);

        String thumbUrl = null;
        if (TextUtils.isEmpty(thumbUrl)) {
            preloadHelper.loadFragmentThumbnail(fragment, thumbUrl, fileInfo, size, null,
                    options, target, loadingListener);
        } else {
            loadImageCore(fragment, null, null, null,
                    options, target, loadingListener);
        }
    }

    /**
     * Null only when LoadManager is absent.
     */
    public String getThumbnailPath(SimpleFileInfo fileInfo, ThumbnailSizeType sizeType) {
        if (loadManager != null) {
            return loadManager.getThumbnailPath(fileInfo, sizeType);
        }
        return null;
    }

    public void preloadThumbnail(Fragment fragment, String thumbnail, String backup,
                                 RequestOptions options, ThumbnailSize size,
                                 IImagePreLoadTask.PreLoadResultListener listener) {

        if (loadManager != null) {
            loadManager.preloadThumbnail(fragment, thumbnail, backup, options, size, listener);
        }
    }

    public void preloadThumbnails(Fragment fragment, List<SimpleFileInfo> files, ThumbnailSizeType sizeType) {
        if (loadManager != null) {
            loadManager.preloadThumbnails(fragment, files, sizeType);
        }
    }

    /**
     * reqWidth is a drawable id, set as the placeholder. A reqWidth, errorRes or preloadIconRes of
     * zero or less leaves that option unset. Callers pass -1 to mean "none".
     */
    public void loadImageWithOptions(String imageUrl, String fallbackUrl, int reqWidth,
                                     int errorRes, int preloadIconRes, boolean enableCache,
                                     boolean scaleImage, ImageView imageView, GlideLoadingListener listener) {

        RequestOptions options = new RequestOptions();
        // reqWidth and preloadIconRes both set the placeholder; when both are positive,
        // preloadIconRes is applied last and wins.
        if (reqWidth > 0) {
            options.placeholder(reqWidth);
        }
        if (errorRes > 0) {
            options.error(errorRes);
        }
        if (preloadIconRes > 0) {
            options.placeholder(preloadIconRes);
        }
        // enableCache controls only the memory cache and scaleImage only the disk strategy: DATA
        // keeps the fetched source, NONE stores nothing on disk.
        options.skipMemoryCache(!enableCache).diskCacheStrategy(scaleImage ? DiskCacheStrategy.DATA : DiskCacheStrategy.NONE);

        // No fragment or thumbnail URL is passed, so the request is scoped to the application
        // context.
        loadImageCore(null, null, imageUrl, fallbackUrl, options, imageView, listener);
    }

    /**
     * Returns the cached source data for the URL. For a URL whose size parameter is present and
     * not the full-screen one, it falls back to the resource cached at the 96px thumbnail size.
     * Null for an empty URL or when neither is on disk.
     */
    public File getCachedFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The source key with the empty signature digests as Glide's data cache key.
        File file = getDiskCache().get(new com.bumptech.glide.load.model.GlideUrl(url));
        String sizeParam = Uri.parse(url).getQueryParameter("size");
        String fullScreenSizeStr = thumbnailHelper.getSizeParam(ThumbnailSizeType.THUMBNAIL_FULL_SCREEN_SIZE);
        // The fallback is skipped when the data file was found, when there is no size, or when the
        // size is the full-screen one.
        if (file != null || TextUtils.isEmpty(sizeParam) || sizeParam.equalsIgnoreCase(fullScreenSizeStr)) {
            return file;
        }

        // Fall back to the cached resource stored at the 96px thumbnail size
        ImageRequestHelper helper = new ImageRequestHelper(BaseApplication.getInstance2());
        ThumbnailSize oldSize = helper.getThumbnailSize(ThumbnailSizeType.THUMBNAIL_SIZE_96);
        file = getDiskCache().get(resourceCacheKey(url, oldSize.width, oldSize.height));
        return file;
    }

    /**
     * Created lazily by getDiskCache and reused by every lookup and by clearDiskCache.
     */
    private com.bumptech.glide.load.engine.cache.DiskCache diskCache;

    /** The disk cache that JaldevelGlideModule gives Glide: 500 MB in the app's cache folder. */
    private synchronized com.bumptech.glide.load.engine.cache.DiskCache getDiskCache() {
        if (diskCache == null) {
            diskCache = new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(
                    context, 500 * 1024 * 1024).build();
        }
        return diskCache;
    }

    /** The key of the url's resource cached at width x height: source key, then the two sizes. */
    private static com.bumptech.glide.load.Key resourceCacheKey(String url, int width, int height) {
        final com.bumptech.glide.load.model.GlideUrl source = new com.bumptech.glide.load.model.GlideUrl(url);
        // ByteBuffer writes big-endian, so 96x96 adds the bytes 00 00 00 60 00 00 00 60 after the
        // source key's digest.
        final byte[] dimensions = java.nio.ByteBuffer.allocate(8).putInt(width).putInt(height).array();
        return new com.bumptech.glide.load.Key() {
            @Override
            public void updateDiskCacheKey(@NonNull java.security.MessageDigest messageDigest) {
                source.updateDiskCacheKey(messageDigest);
                messageDigest.update(dimensions);
            }
        };
    }

    /**
     * Returns 2097152 bytes (2 x 1024 x 1024) on a low-RAM device and 4194304 bytes (4 MiB)
     * otherwise.
     */
    private int getBitmapPoolSize() {
        ActivityManager activityManager = (ActivityManager) BaseApplication.getInstance2().getSystemService("activity");
        return activityManager.isLowRamDevice() ? 2097152 : 4194304;
    }

    /**
     * Does nothing without a view or context. The main model is, in order, the cached source file,
     * the cached thumbnail file, or the URL (an ImageSourcePair when fallbackUrl is http). A
     * separate request for preloadUrl is attached as Glide's thumbnail. The caller's options
     * object is changed in place by applyRequestOptions.
     */
    public void loadImageCore(Fragment fragment, String thumbnailUrl, String imageUrl, String fallbackUrl,
                              RequestOptions options, ImageView target, GlideLoadingListener loadingListener) {
        if (target == null || context == null) {
            return;
        }

        // The view is wrapped in HeaderAwareDataObserver, the target the main request is loaded
        // into.
        HeaderAwareDataObserver observer = new HeaderAwareDataObserver(target, loadingListener);

        File cachedFile = null;
        // Cache checks run only for URLs starting with http.
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http")) {
            cachedFile = getCachedFile(imageUrl);
        }

        File thumbnailFile = null;
        String preloadUrl = null;
        // Without a cached source, a URL with a path and a size other than full-screen tries the
        // cached copy of the URL thumbnailHelper builds from that path.
        if (cachedFile == null && !TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http")) {
            String filePath = Uri.parse(imageUrl).getQueryParameter("path");
            String md5 = Uri.parse(imageUrl).getQueryParameter("md5");
            String sizeParam = Uri.parse(imageUrl).getQueryParameter("size");
            String fullScreenSize = thumbnailHelper.getSizeParam(ThumbnailSizeType.THUMBNAIL_FULL_SCREEN_SIZE);
            String size96Param = thumbnailHelper.getSizeParam(ThumbnailSizeType.THUMBNAIL_SIZE_96);
            if (TextUtils.isEmpty(sizeParam) || sizeParam.equalsIgnoreCase(fullScreenSize) || TextUtils.isEmpty(filePath)) {
                thumbnailFile = null;
            } else {
                String thumbUrl = thumbnailHelper.getFilePath(filePath);
                thumbnailFile = getCachedFile(thumbUrl);
            }

            // For a 96px request with no cached thumbnail and no caller preload URL, the cached
            // 64px preload thumbnail is shown first if it is on disk; otherwise preloadUrl stays
            // as thumbnailUrl.
            if (thumbnailFile == null && !TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(sizeParam)
                    && sizeParam.equalsIgnoreCase(size96Param)
                    && TextUtils.isEmpty(thumbnailUrl)) {
                SimpleFileInfo fileInfo = new SimpleFileInfo(filePath, md5);
                String preloadThumbnailUrl = getThumbnailPath(fileInfo, ThumbnailSizeType.THUMBNAIL_FULL_PRELOAD_SIZE_64);
                File preloadThumbFile = getCachedFile(preloadThumbnailUrl);
                preloadUrl = preloadThumbFile != null && preloadThumbFile.exists() ?
                        preloadThumbFile.getAbsolutePath() : thumbnailUrl;
            } else {
                preloadUrl = thumbnailUrl;
            }
        } else {
            preloadUrl = thumbnailUrl;
        }
        // The holder's last argument records whether a cached thumbnail file was chosen.
        ImageLoadHolder holder = new ImageLoadHolder(target, imageUrl, preloadUrl, thumbnailFile != null);

        Object thumbnailModel = null;
        if (!TextUtils.isEmpty(fallbackUrl) && fallbackUrl.startsWith("http")) {
            thumbnailModel = new ImageSourcePair(imageUrl, fallbackUrl);
        }
        RequestBuilder<Drawable> mainLoader;
        RequestBuilder<Drawable> preloadLoader;
        // A fragment whose activity is not finishing scopes the requests to that fragment;
        // otherwise they use the application context.
        if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            if (cachedFile != null) {
                mainLoader = Glide.with(fragment).load(cachedFile);
            } else if (thumbnailFile != null) {
                mainLoader = Glide.with(fragment).load(thumbnailFile);
            } else {
                // This branch loads the URL string as is, while the context branch wraps http URLs
                // in GlideUrl.
                mainLoader = Glide.with(fragment).load(thumbnailModel == null ? imageUrl : thumbnailModel);
            }
            if (!TextUtils.isEmpty(preloadUrl)) {
                // The preload gets its own copy of the options, so applyRequestOptions can set the
                // preload URL's size and md5 without touching the main request's options.
                RequestOptions preloadOptions = new RequestOptions();
                preloadOptions.apply(options);
                applyRequestOptions(preloadUrl, preloadOptions);
                preloadLoader = Glide.with(fragment).load(preloadUrl);
                preloadLoader.apply(preloadOptions);
                preloadLoader.addListener(holder.preloadListener);
                mainLoader.thumbnail(preloadLoader);
            }
        } else {
            if (cachedFile != null) {
                mainLoader = Glide.with(context).load(cachedFile);
            } else if (thumbnailFile != null) {
                mainLoader = Glide.with(context).load(thumbnailFile);
            } else if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http")) {
                // An http URL with no http fallback is wrapped in GlideUrl; with a fallback the
                // ImageSourcePair is loaded instead.
                Object imageModel = thumbnailModel == null ? new com.bumptech.glide.load.model.GlideUrl(imageUrl) : thumbnailModel;
                mainLoader = Glide.with(context).load(imageModel);

            } else {
                mainLoader = Glide.with(context).load(thumbnailModel == null ? imageUrl : thumbnailModel);
            }
            if (!TextUtils.isEmpty(preloadUrl)) {
                RequestOptions preloadOptions = new RequestOptions();
                preloadOptions.apply(options);
                applyRequestOptions(preloadUrl, preloadOptions);
                preloadLoader = Glide.with(context).load(preloadUrl);
                preloadLoader.apply(preloadOptions);
                preloadLoader.addListener(holder.preloadListener);
                mainLoader.thumbnail(preloadLoader);
            }
        }

        // This runs after the preload branch, which applies preloadUrl's parameters to its own
        // copy of the options.
        applyRequestOptions(imageUrl, options);
        try {
            mainLoader.apply(options);
            mainLoader.addListener(holder.loadListener);
            // Any exception from applying or starting the request is caught and ends the call.
            mainLoader.into(observer);
        } catch (Exception exception) {
            exception.getMessage();
        }
    }

    /**
     * Clears through a new observer around the same view, using the application context's request
     * manager.
     */
    public void cancelLoad(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        HeaderAwareDataObserver observer = new HeaderAwareDataObserver(imageView);
        Glide.with(context).clear(observer);
    }

    /**
     * Delegates to PreloadHelper; a null view is ignored.
     */
    public void releaseImage(ImageView imageView) {
        if (imageView != null) {
            preloadHelper.releaseView(imageView);
        }
    }

    /**
     * Glide's clearMemory must run on the main thread; any exception is caught and the method
     * returns.
     */
    public void clearMemoryCache() {
        try {
            Glide.get(context).clearMemory();
        } catch (Exception e) {
            String message = "clearMemoryCache e = " + e.toString();
        }
    }

    public void clearCacheForUrl(String imageUrl) {
        clearThumbnailCache(imageUrl, ThumbnailSizeType.THUMBNAIL_SIZE_48);
        clearThumbnailCache(imageUrl, ThumbnailSizeType.THUMBNAIL_SIZE_96);
        clearThumbnailCache(imageUrl, ThumbnailSizeType.THUMBNAIL_FULL_SCREEN_SIZE);
    }

    public void clearThumbnailCache(String filePath, ThumbnailSizeType size) {
        SimpleFileInfo fileInfo = new SimpleFileInfo(filePath, "");
        thumbnailHelper.getThumbnailUrl(fileInfo, size);
    }

    /**
     * Builds the thumbnail URL for the file and size type, then loads it as loadImage does.
     */
    public void loadThumbnail(SimpleFileInfo fileInfo, int reqWidth, int errorRes, int preloadIconRes,
                              boolean scaleImage, ThumbnailSizeType type, ImageView imageView,
                              GlideLoadingListener listener) {
        String url = thumbnailHelper.getThumbnailUrl(fileInfo, type);
        loadImage(url, reqWidth, errorRes, preloadIconRes, scaleImage, imageView, listener);
    }

    /** The thumbnail of the cloud file at filePath ({@link #loadThumbnailByUrl}). */
    public void loadThumbnail(String filePath, int reqWidth, int errorRes, int preloadIconRes,
                              boolean scaleImage, ThumbnailSizeType type, ImageView imageView,
                              GlideLoadingListener listener) {
        loadThumbnailByUrl(filePath, reqWidth, errorRes, preloadIconRes, scaleImage, type, imageView, listener);
    }

    public void loadFileInto(File file, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        HeaderAwareDataObserver observer = new HeaderAwareDataObserver(imageView);
        Glide.with(context).load(file).into(observer);
    }

    /**
     * Wraps the path in a SimpleFileInfo with an empty md5 and loads it through the SimpleFileInfo
     * overload.
     */
    public void loadThumbnailByUrl(String filePath, int reqWidth, int errorRes, int preloadIconRes,
                                   boolean scaleImage, ThumbnailSizeType type, ImageView imageView, GlideLoadingListener listener) {
        SimpleFileInfo fileInfo = new SimpleFileInfo(filePath, "");
        loadThumbnail(fileInfo, reqWidth, errorRes, preloadIconRes, scaleImage, type, imageView, listener);
    }

    /**
     * Success is counted by onRequestLoaded as neither preload nor original; failure cancels
     * LoadManager's pending tasks. A positive roundSize is used as both the placeholder and the
     * error drawable id.
     */
    public void loadThumbnailView(final String imageUrl, int roundSize, ImageView imageView, boolean cache) {
        if (imageView == null) {
            return;
        }

        RequestListener listener = new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                stopPreloadTask();
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                onRequestLoaded(imageUrl, target.getRequest(), dataSource, false, false);
                return false;
            }
        };

        RequestOptions options = new RequestOptions();
        if (cache) {
            options = options.clone();
        }
        if (roundSize > 0) {
            options.placeholder(roundSize).placeholder(roundSize).error(roundSize);
        }
        HeaderAwareDataObserver observer = new HeaderAwareDataObserver(imageView);
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(imageUrl);
        requestBuilder.apply(options);
        requestBuilder.addListener(listener);
        requestBuilder.into(observer);
    }

    /**
     * Error and preload icon are -1, so only reqWidth can set a placeholder.
     */
    public void loadImageWithSize(String imageUrl, int reqWidth, boolean scaleImage,
                                  ImageView imageView, GlideLoadingListener listener) {
        loadWithDefaults(imageUrl, null, reqWidth, -1, -1, scaleImage, imageView, listener);
    }

    public void loadImageSimple(String imageUrl, ImageView imageView) {
        // roundSize 0 skips both drawables, so nothing shows until the image arrives.
        loadImageWithOption(imageUrl, imageView, false);
    }

    public void loadImageWithOption(String imageUrl, ImageView imageView, boolean cache) {
        loadThumbnailView(imageUrl, 0, imageView, cache);
    }

    /**
     * A null options gets a fresh one; either way it is set to low priority in place.
     * preload(width, height) fills the caches at that size without a view.
     */
    public void preloadWithSize(final String imageUrl, RequestOptions options, int width, int height) {
        if (options == null) {
            options = new RequestOptions();
        }
        options.priority(Priority.LOW);
        RequestBuilder<Drawable> request = Glide.with(context).load(imageUrl);
        RequestListener listener = new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                stopPreloadTask();
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                if (target != null) {
                    onRequestLoaded(imageUrl, target.getRequest(), dataSource, true, false);
                }
                return false;
            }
        };
        request.apply(options);
        request.addListener(listener);
        request.preload(width, height);
    }

    /**
     * Parameters are passed on by position: sourceUrl becomes loadImageCore's thumbnailUrl and
     * thumbUrl becomes its fallbackUrl. A null options is replaced so loadImageCore can change it
     * in place.
     */
    public void loadImageFromSources(String imageUrl, String sourceUrl, String thumbUrl,
                                     ImageView imageView, RequestOptions options, GlideLoadingListener listener) {
        if (options == null) {
            options = new RequestOptions();
        }
        loadImageCore(null, sourceUrl, imageUrl, thumbUrl, options, imageView, listener);
    }

    /**
     * Parses the size parameter as onRequestLoaded does and tags it as recordLoadStats does; any
     * URL that cannot be parsed is small.
     */
    public String getSizeTag(String url) {
        if (TextUtils.isEmpty(url)) {
            return "small";
        }

        if (!url.startsWith("https://") && !url.startsWith("http://")) {
            return "small";
        }

        String sizeParam = Uri.parse(url).getQueryParameter("size");
        if (TextUtils.isEmpty(sizeParam)) {
            return "small";
        }

        int pos = sizeParam.indexOf("_");
        if (pos <= 1 || pos + 2 >= sizeParam.length()) {
            return "small";
        }

        String widthStr = sizeParam.substring(1, pos);
        String heightStr = sizeParam.substring(pos + 2);
        int width;
        int height;
        try {
            width = Integer.valueOf(widthStr);
            height = Integer.valueOf(heightStr);
        } catch (NumberFormatException e) {
            e.getMessage();
            return "small";
        }

        if (width >= DeviceDisplayUtils.getScreenWidth() &&
                height >= DeviceDisplayUtils.getScreenHeight()) {
            return "big";
        }
        if (width == 800 && height == 800) {
            return "size800";
        }

        return "small";
    }

    public void loadResourceImage(int resourceId, ImageView imageView) {
        // Zero or negative ids are ignored; the folder icon shows while the resource loads.
        if (resourceId <= 0) {
            return;
        }
        RequestOptions options = new RequestOptions();
        options.skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(com.valnetec.drive.R.drawable.icon_list_folder_n);
        RequestBuilder<Drawable> request = Glide.with(context).load(resourceId);
        request.apply(options);
        request.into(imageView);
    }

    /**
     * getUrlKey transforms the URL first; the memory cache is on and the disk strategy is NONE.
     */
    public void loadImageSized(String imageUrl, ImageView imageView, int reqWidth, int errorRes, int preloadIconRes, GlideLoadingListener listener) {
        loadImageWithOptions(ImageRequestHelper.getUrlKey(imageUrl), null, reqWidth, errorRes, preloadIconRes, true, false, imageView, listener);
    }

    /**
     * Same as loadImageSized, but with no placeholder or preload icon (each passed as -1).
     */
    public void loadImageWithHeight(String imageUrl, ImageView imageView, int errorRes, GlideLoadingListener listener) {
        loadImageWithOptions(ImageRequestHelper.getUrlKey(imageUrl), null, -1, errorRes, -1, true, false, imageView, listener);
    }

    /**
     * The caller's options are used as given and changed in place by applyRequestOptions.
     */
    public void loadImageWithRequest(String imageUrl, RequestOptions options, ImageView imageView, GlideLoadingListener listener) {
        loadImageCore(null, null, imageUrl, null, options, imageView, listener);
    }

    // The names below are the ones some callers use for the loads above.

    public void displayImage(String imageUrl, int reqWidth, int errorRes, int preloadIconRes,
                             boolean scaleImage, ImageView imageView, GlideLoadingListener listener) {
        loadImage(imageUrl, reqWidth, errorRes, preloadIconRes, scaleImage, imageView, listener);
    }

    public void showThumbnail(String imageUrl, int reqWidth, int errorRes, int preloadIconRes,
                              boolean scaleImage, ImageView imageView, GlideLoadingListener listener) {
        loadImage(imageUrl, reqWidth, errorRes, preloadIconRes, scaleImage, imageView, listener);
    }

    public void displayImage(String imageUrl, ImageView imageView) {
        loadImageSimple(imageUrl, imageView);
    }

    public void showImage(String imageUrl, ImageView imageView) {
        loadImageSimple(imageUrl, imageView);
    }

    /** Shows imageUrl with placeholderRes while it loads and when it fails. */
    public void displayImage(Context context, String imageUrl, ImageView imageView, int placeholderRes) {
        loadImageWithOptions(imageUrl, null, -1, placeholderRes, placeholderRes, true, true, imageView, null);
    }

    /** The same, with a listener for the result (the album list's cover photos). */
    public void displayImage(String imageUrl, ImageView imageView, int placeholderRes,
                             GlideLoadingListener listener) {
        loadImageWithOptions(imageUrl, null, -1, placeholderRes, placeholderRes, true, true, imageView, listener);
    }

    public void displayResourceImage(int resourceId, ImageView imageView) {
        loadResourceImage(resourceId, imageView);
    }

    public void showResource(int resourceId, ImageView imageView) {
        loadResourceImage(resourceId, imageView);
    }

    /** Drops the thumbnail preloads that have not started. */
    public void clearPreloadTasks() {
        stopPreloadTask();
    }

    /** Deletes every cached image file; it blocks, so callers run it off the main thread. */
    public void clearDiskCache() {
        // Clears Glide's own disk cache, then the instance from getDiskCache; any exception is
        // caught.
        try {
            Glide.get(context).clearDiskCache();
            getDiskCache().clear();
        } catch (Exception e) {
            e.getMessage();
        }
    }
}

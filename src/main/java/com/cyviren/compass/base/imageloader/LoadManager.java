package com.cyviren.compass.base.imageloader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jaldevel.drive.base.imageloader.IImagePreLoadTask;
import com.jaldevel.drive.base.imageloader.SimpleFileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Warms the disk cache with thumbnails that lists will show: each preload is a low-priority Glide
 * request kept until it is cancelled. Preloading can be switched off (e.g. off Wi-Fi) and paused;
 * while either holds, new preloads are dropped.
 */
public class LoadManager {

    private final Context context;
    private final ImageRequestHelper helper;
    private final List<FutureTarget<?>> pending = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean preloadEnabled = true;
    private volatile boolean paused;

    public LoadManager(Context context, ImageRequestHelper helper) {
        this.context = context;
        this.helper = helper;
    }

    private boolean canPreload() {
        return preloadEnabled && !paused;
    }

    private RequestManager requests(@Nullable Fragment fragment) {
        if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            return Glide.with(fragment);
        }
        return Glide.with(context);
    }

    /** Cancels the preloads still running. */
    public void cancelPending() {
        List<FutureTarget<?>> targets;
        synchronized (pending) {
            targets = new ArrayList<>(pending);
            pending.clear();
        }
        for (FutureTarget<?> target : targets) {
            target.cancel(false);
        }
    }

    /** Pauses preloading and cancels what runs. */
    public void pauseLoading() {
        setRequestsPaused(true);
    }

    public void setRequestsPaused(boolean isPaused) {
        paused = isPaused;
        if (isPaused) {
            cancelPending();
        }
    }

    public void setPreloadEnabled(boolean enabled) {
        preloadEnabled = enabled;
        if (!enabled) {
            cancelPending();
        }
    }

    public void resumePreload() {
        paused = false;
    }

    @Nullable
    public String getThumbnailPath(SimpleFileInfo fileInfo, ThumbnailSizeType sizeType) {
        return helper.getThumbnailUrl(fileInfo, sizeType);
    }

    /** Preloads the thumbnails at [sizeType] of the files. */
    public void preloadThumbnails(@Nullable Fragment fragment, List<SimpleFileInfo> files,
                                  ThumbnailSizeType sizeType) {
        if (!canPreload() || files == null) {
            return;
        }
        ThumbnailSize size = helper.getThumbnailSize(sizeType);
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)
                .priority(Priority.LOW);
        for (SimpleFileInfo file : files) {
            String url = helper.getThumbnailUrl(file, sizeType);
            if (!TextUtils.isEmpty(url)) {
                keep(requests(fragment).load(url).apply(options).submit(size.width, size.height));
            }
        }
    }

    /**
     * Preloads [thumbnail] (or [backup] when it is empty) at [size]; [listener] hears whether it
     * arrived, under the URL that was loaded.
     */
    public void preloadThumbnail(@Nullable Fragment fragment, String thumbnail, String backup,
                                 RequestOptions options, ThumbnailSize size,
                                 @Nullable IImagePreLoadTask.PreLoadResultListener listener) {
        final String url = TextUtils.isEmpty(thumbnail) ? backup : thumbnail;
        if (!canPreload() || TextUtils.isEmpty(url)) {
            return;
        }
        keep(requests(fragment).load(url).apply(options).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                        Target<Drawable> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onPreLoadFailed(url);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                if (listener != null) {
                    listener.onPreLoadSucceeded(url);
                }
                return false;
            }
        }).submit(size.width, size.height));
    }

    /**
     * Preloads at [sizeType] the thumbnails of the files that [query] finds (first column: path;
     * second, with md5: the md5). The query runs off the main thread.
     */
    public void preloadFragmentThumbnail(@Nullable Fragment fragment, ThumbnailSizeType sizeType,
                                         ThumbnailQuery query) {
        if (!canPreload() || query == null) {
            return;
        }
        Executors.newSingleThreadExecutor().execute(() -> {
            List<SimpleFileInfo> files = new ArrayList<>();
            try (Cursor cursor = context.getContentResolver().query(query.uri, query.projection,
                    query.selection, query.selectionArgs, query.sortOrder)) {
                while (cursor != null && cursor.moveToNext()) {
                    String md5 = query.withMd5 && cursor.getColumnCount() > 1 ? cursor.getString(1) : null;
                    files.add(new SimpleFileInfo(cursor.getString(0), md5));
                }
            } catch (RuntimeException e) {
                return;
            }
            mainHandler.post(() -> preloadThumbnails(fragment, files, sizeType));
        });
    }

    private void keep(FutureTarget<?> target) {
        synchronized (pending) {
            pending.add(target);
        }
    }
}
